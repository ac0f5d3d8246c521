/*
 * Holds a fixed table of species mutation routes. Each route pairs a parent species and a breeding
 * selection policy with an offspring species and a chance. BALANCED routes use the low chance, and
 * PIONEER and STEWARD routes use the high one. routesFor replaces null arguments with the defaults
 * and filters the table, keeping table order, which the cumulative pick in BeeSpeciesMutationRules
 * depends on. The table is built once as an immutable list.
 */
package com.valvoza.beeworkforce.genetics;

import com.valvoza.beeworkforce.bee.BeeSpecies;

import java.util.List;

public final class BeeSpeciesMutationRoutes {
    /**
     * Chance for each BALANCED route. A parent with several BALANCED routes has their chances
     * summed, so CONSTRUCTION, with three routes, leaves its species on a roll below about 0.15.
     */
    public static final float BALANCED_MUTATION_CHANCE = 0.05F;
    /**
     * Chance for each PIONEER or STEWARD route. The table gives each parent at most one route per
     * directed policy, so a roll below 0.5 mutates a parent that has one.
     */
    public static final float DIRECTED_MUTATION_CHANCE = 0.50F;

    /**
     * Order within one parent and policy decides which route claims the lower slice of the roll.
     * The sums stay between 0.05 and 0.15 for BALANCED and at 0.5 for directed policies, so rolls
     * above the sum keep the inherited species. ITEM_FINDER and ITEM_CARRIER have no PIONEER
     * route, and MINING and LANDFILL have no STEWARD route, so those pairs never mutate.
     */
    private static final List<BeeSpeciesMutationRoute> ROUTES = List.of(
            route(BeeSpecies.HONEY_FORAGER, BreedingSelectionPolicy.BALANCED, BeeSpecies.CONSTRUCTION, BALANCED_MUTATION_CHANCE),
            route(BeeSpecies.HONEY_FORAGER, BreedingSelectionPolicy.BALANCED, BeeSpecies.COMBAT, BALANCED_MUTATION_CHANCE),
            route(BeeSpecies.CONSTRUCTION, BreedingSelectionPolicy.BALANCED, BeeSpecies.MINING, BALANCED_MUTATION_CHANCE),
            route(BeeSpecies.CONSTRUCTION, BreedingSelectionPolicy.BALANCED, BeeSpecies.LANDFILL, BALANCED_MUTATION_CHANCE),
            route(BeeSpecies.CONSTRUCTION, BreedingSelectionPolicy.BALANCED, BeeSpecies.HONEY_FORAGER, BALANCED_MUTATION_CHANCE),
            route(BeeSpecies.MINING, BreedingSelectionPolicy.BALANCED, BeeSpecies.CONSTRUCTION, BALANCED_MUTATION_CHANCE),
            route(BeeSpecies.LANDFILL, BreedingSelectionPolicy.BALANCED, BeeSpecies.CONSTRUCTION, BALANCED_MUTATION_CHANCE),
            route(BeeSpecies.COMBAT, BreedingSelectionPolicy.BALANCED, BeeSpecies.ITEM_FINDER, BALANCED_MUTATION_CHANCE),
            route(BeeSpecies.COMBAT, BreedingSelectionPolicy.BALANCED, BeeSpecies.ITEM_CARRIER, BALANCED_MUTATION_CHANCE),
            route(BeeSpecies.COMBAT, BreedingSelectionPolicy.BALANCED, BeeSpecies.HONEY_FORAGER, BALANCED_MUTATION_CHANCE),
            route(BeeSpecies.ITEM_FINDER, BreedingSelectionPolicy.BALANCED, BeeSpecies.COMBAT, BALANCED_MUTATION_CHANCE),
            route(BeeSpecies.ITEM_CARRIER, BreedingSelectionPolicy.BALANCED, BeeSpecies.COMBAT, BALANCED_MUTATION_CHANCE),
            route(BeeSpecies.HONEY_FORAGER, BreedingSelectionPolicy.PIONEER, BeeSpecies.CONSTRUCTION, DIRECTED_MUTATION_CHANCE),
            route(BeeSpecies.CONSTRUCTION, BreedingSelectionPolicy.PIONEER, BeeSpecies.MINING, DIRECTED_MUTATION_CHANCE),
            route(BeeSpecies.MINING, BreedingSelectionPolicy.PIONEER, BeeSpecies.CONSTRUCTION, DIRECTED_MUTATION_CHANCE),
            route(BeeSpecies.LANDFILL, BreedingSelectionPolicy.PIONEER, BeeSpecies.CONSTRUCTION, DIRECTED_MUTATION_CHANCE),
            route(BeeSpecies.COMBAT, BreedingSelectionPolicy.PIONEER, BeeSpecies.ITEM_FINDER, DIRECTED_MUTATION_CHANCE),
            route(BeeSpecies.HONEY_FORAGER, BreedingSelectionPolicy.STEWARD, BeeSpecies.COMBAT, DIRECTED_MUTATION_CHANCE),
            route(BeeSpecies.CONSTRUCTION, BreedingSelectionPolicy.STEWARD, BeeSpecies.LANDFILL, DIRECTED_MUTATION_CHANCE),
            route(BeeSpecies.COMBAT, BreedingSelectionPolicy.STEWARD, BeeSpecies.ITEM_CARRIER, DIRECTED_MUTATION_CHANCE),
            route(BeeSpecies.ITEM_FINDER, BreedingSelectionPolicy.STEWARD, BeeSpecies.COMBAT, DIRECTED_MUTATION_CHANCE),
            route(BeeSpecies.ITEM_CARRIER, BreedingSelectionPolicy.STEWARD, BeeSpecies.COMBAT, DIRECTED_MUTATION_CHANCE)
    );

    private BeeSpeciesMutationRoutes() {
    }

    /**
     * Returns the shared immutable table itself rather than a copy.
     */
    public static List<BeeSpeciesMutationRoute> all() {
        return ROUTES;
    }

    /**
     * Returns the matching routes in table order, or an empty list when none match. For example,
     * CONSTRUCTION with BALANCED yields MINING, LANDFILL and then HONEY_FORAGER.
     */
    public static List<BeeSpeciesMutationRoute> routesFor(
            BeeSpecies parentSpecies,
            BreedingSelectionPolicy selectionPolicy
    ) {
        // Null species or policy are replaced by their defaults so the filter never compares
        // against null.
        BeeSpecies normalizedSpecies = parentSpecies == null ? BeeSpecies.DEFAULT : parentSpecies;
        BreedingSelectionPolicy normalizedPolicy = selectionPolicy == null
                ? BreedingSelectionPolicy.DEFAULT
                : selectionPolicy;
        return ROUTES.stream()
                .filter(route -> route.parentSpecies() == normalizedSpecies)
                .filter(route -> route.selectionPolicy() == normalizedPolicy)
                .toList();
    }

    private static BeeSpeciesMutationRoute route(
            BeeSpecies parentSpecies,
            BreedingSelectionPolicy selectionPolicy,
            BeeSpecies offspringSpecies,
            float chance
    ) {
        return new BeeSpeciesMutationRoute(parentSpecies, selectionPolicy, offspringSpecies, chance);
    }
}
