/*
 * Registers Bee Workforce content with JEI: each bee species becomes its own construction bee
 * entry, one such entry per species is added to the ingredient list, and the breeding category is
 * registered with its recipes built from the mutation routes. The breeding hive is registered as
 * that category's catalyst. JEI finds the class through the @JeiPlugin annotation and calls the
 * register methods itself.
 */
package com.valvoza.beeworkforce.compat.jei;

import com.valvoza.beeworkforce.bee.BeeSpecies;
import com.valvoza.beeworkforce.item.ConstructionBeeItemData;
import com.valvoza.beeworkforce.registry.ModItems;

import java.util.Arrays;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.registration.IExtraIngredientRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.ISubtypeRegistration;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

@JeiPlugin
public final class BeeWorkforceJeiPlugin implements IModPlugin {
    private static final ResourceLocation PLUGIN_ID =
            new ResourceLocation("beeworkforce", "jei");

    @Override
    public ResourceLocation getPluginUid() {
        return PLUGIN_ID;
    }

    @Override
    public void registerItemSubtypes(ISubtypeRegistration registration) {
        // Without an interpreter JEI treats every stack of one item as the same entry; keying on
        // the species id splits construction bees so each species shows and matches on its own.
        registration.registerSubtypeInterpreter(
                ModItems.CONSTRUCTION_BEE_ITEM.get(),
                (stack, context) -> ConstructionBeeItemData.getBeeSpecies(stack).id()
        );
    }

    @Override
    public void registerExtraIngredients(IExtraIngredientRegistration registration) {
        registration.addExtraItemStacks(allBeeSpeciesStacks());
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        registration.addRecipeCategories(new BeeBreedingRecipeCategory(registration.getJeiHelpers().getGuiHelper()));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // Recipes go under the same RECIPE_TYPE that the category reports, which is how JEI
        // matches them to that category.
        registration.addRecipes(BeeBreedingRecipeCategory.RECIPE_TYPE, BeeBreedingJeiRecipes.create());
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        registration.addRecipeCatalyst(
                new ItemStack(ModItems.BEE_BREEDING_HIVE_ITEM.get()),
                BeeBreedingRecipeCategory.RECIPE_TYPE
        );
    }

    /**
     * Builds one stack per BeeSpecies constant, in enum declaration order.
     */
    private static List<ItemStack> allBeeSpeciesStacks() {
        return Arrays.stream(BeeSpecies.values())
                .map(BeeWorkforceJeiPlugin::beeStack)
                .toList();
    }

    private static ItemStack beeStack(BeeSpecies species) {
        ItemStack stack = new ItemStack(ModItems.CONSTRUCTION_BEE_ITEM.get());
        ConstructionBeeItemData.ensureInitialized(stack);
        ConstructionBeeItemData.setBeeSpecies(stack, species);
        return stack;
    }
}
