/*
 * Chooses a child's species in two steps. A random boolean picks which parent's species is
 * inherited. A single float roll is then walked across the cumulative chances of the routes for
 * that species and the selection policy. A roll inside a route's slice yields that route's
 * offspring species; otherwise the inherited species is kept.
 */
package com.valvoza.beeworkforce.genetics;

import com.valvoza.beeworkforce.bee.BeeSpecies;

import java.util.List;

import net.minecraft.util.RandomSource;

final class BeeSpeciesMutationRules {
    private BeeSpeciesMutationRules() {
    }

    static BeeSpecies createOffspringSpecies(
            BeeSpecies firstParent,
            BeeSpecies secondParent,
            BreedingSelectionPolicy selectionPolicy,
            RandomSource random
    ) {
        BeeSpecies inheritedSpecies = random.m_188499_()
                ? normalizeSpecies(firstParent)
                : normalizeSpecies(secondParent);
        // The parent choice and the roll both come from the same random source, one after the
        // other, so callers share its sequence of draws.
        return mutate(inheritedSpecies, selectionPolicy, random.m_188501_());
    }

    static BeeSpecies mutate(
            BeeSpecies inheritedSpecies,
            BreedingSelectionPolicy selectionPolicy,
            float roll
    ) {
        BeeSpecies species = normalizeSpecies(inheritedSpecies);
        BreedingSelectionPolicy policy = selectionPolicy == null
                ? BreedingSelectionPolicy.DEFAULT
                : selectionPolicy;
        // A switch expression over the enum must name every constant, so adding a policy fails to
        // compile until it is handled here.
        return switch (policy) {
            case BALANCED, PIONEER, STEWARD -> pick(
                    species,
                    roll,
                    BeeSpeciesMutationRoutes.routesFor(species, policy)
            );
        };
    }

    private static BeeSpecies pick(
            BeeSpecies fallback,
            float roll,
            List<BeeSpeciesMutationRoute> candidates
    ) {
        // NaN, infinite or negative rolls never mutate. A roll at or above the last cumulative sum
        // also falls through to the fallback.
        if (!Float.isFinite(roll) || roll < 0.0F) {
            return fallback;
        }
        float cumulative = 0.0F;
        // Example: CONSTRUCTION with BALANCED gives sums of 0.05, 0.10 and 0.15, so a roll of 0.07
        // picks LANDFILL and a roll of 0.2 keeps CONSTRUCTION.
        for (BeeSpeciesMutationRoute candidate : candidates) {
            cumulative += candidate.chance();
            if (roll < cumulative) {
                return candidate.offspringSpecies();
            }
        }
        return fallback;
    }

    private static BeeSpecies normalizeSpecies(BeeSpecies species) {
        return species == null ? BeeSpecies.DEFAULT : species;
    }
}
