/*
 * Builds one JEI breeding recipe per mutation route, in the order BeeSpeciesMutationRoutes.all()
 * gives them, as an unmodifiable list.
 */
package com.valvoza.beeworkforce.compat.jei;

import com.valvoza.beeworkforce.genetics.BeeSpeciesMutationRoutes;

import java.util.List;

public final class BeeBreedingJeiRecipes {
    private BeeBreedingJeiRecipes() {
    }

    public static List<BeeBreedingJeiRecipe> create() {
        return BeeSpeciesMutationRoutes.all().stream()
                .map(BeeBreedingJeiRecipe::fromMutationRoute)
                .toList();
    }
}
