/*
 * Turns a breeding mutation route into what JEI displays: the parent species, selection policy,
 * offspring species and chance percent. It also builds the item stacks for the slots on demand,
 * each a construction bee item set to one species.
 */
package com.valvoza.beeworkforce.compat.jei;

import com.valvoza.beeworkforce.bee.BeeSpecies;
import com.valvoza.beeworkforce.genetics.BeeSpeciesMutationRoute;
import com.valvoza.beeworkforce.genetics.BreedingSelectionPolicy;
import com.valvoza.beeworkforce.item.ConstructionBeeItemData;
import com.valvoza.beeworkforce.registry.ModItems;

import net.minecraft.world.item.ItemStack;

public record BeeBreedingJeiRecipe(
        BeeSpecies parentSpecies,
        BreedingSelectionPolicy selectionPolicy,
        BeeSpecies offspringSpecies,
        int chancePercent
) {
    /**
     * Copies the four route fields one for one, without changing or checking any value.
     */
    public static BeeBreedingJeiRecipe fromMutationRoute(BeeSpeciesMutationRoute route) {
        return new BeeBreedingJeiRecipe(
                route.parentSpecies(),
                route.selectionPolicy(),
                route.offspringSpecies(),
                route.chancePercent()
        );
    }

    public ItemStack firstParentStack() {
        return beeStack(parentSpecies);
    }

    /**
     * Reads parentSpecies just like firstParentStack, so both input slots show the same species.
     */
    public ItemStack secondParentStack() {
        return beeStack(parentSpecies);
    }

    public ItemStack offspringStack() {
        return beeStack(offspringSpecies);
    }

    /**
     * Builds a new stack on every call, so no two slots share one instance.
     */
    private static ItemStack beeStack(BeeSpecies species) {
        ItemStack stack = new ItemStack(ModItems.CONSTRUCTION_BEE_ITEM.get());
        ConstructionBeeItemData.ensureInitialized(stack);
        ConstructionBeeItemData.setBeeSpecies(stack, species);
        return stack;
    }
}
