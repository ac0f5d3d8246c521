/*
 * Pairs a parent species and selection policy with an offspring species and its chance.
 */
package com.valvoza.beeworkforce.genetics;

import com.valvoza.beeworkforce.bee.BeeSpecies;

public record BeeSpeciesMutationRoute(
    BeeSpecies parentSpecies,
    BreedingSelectionPolicy selectionPolicy,
    BeeSpecies offspringSpecies,
    float chance
) {
    /**
     * A chance of 0.375 becomes 37.5, which Math.round turns into 38.
     */
    public int chancePercent() {
        return Math.round(chance * 100f);
    }
}
