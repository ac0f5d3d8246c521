/*
 * Defines the JEI page for bee breeding: a blank 150 by 70 panel with the breeding hive item as
 * icon, two parent slots, one offspring slot and text for the selection policy, chance and
 * requirement. The plugin registers this category, then adds recipes and the hive catalyst under
 * RECIPE_TYPE, so that one id ties all three together.
 */
package com.valvoza.beeworkforce.compat.jei;

import com.valvoza.beeworkforce.registry.ModItems;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class BeeBreedingRecipeCategory implements IRecipeCategory<BeeBreedingJeiRecipe> {
    /**
     * The id is beeworkforce:bee_breeding, and the plugin passes this same object when adding
     * recipes and the catalyst, so changing it here moves both with it.
     */
    public static final RecipeType<BeeBreedingJeiRecipe> RECIPE_TYPE = RecipeType.create(
            "beeworkforce",
            "bee_breeding",
            BeeBreedingJeiRecipe.class
    );

    /**
     * Positions below are chosen to fit inside this size: the output slot starts at x 124 of 150
     * and the lowest text row is at y 56 of 70.
     */
    private static final int WIDTH = 150;
    private static final int HEIGHT = 70;

    private final IDrawable background;
    private final IDrawable icon;

    public BeeBreedingRecipeCategory(IGuiHelper guiHelper) {
        background = guiHelper.createBlankDrawable(WIDTH, HEIGHT);
        icon = guiHelper.createDrawableItemStack(new ItemStack(ModItems.BEE_BREEDING_HIVE_ITEM.get()));
    }

    @Override
    public RecipeType<BeeBreedingJeiRecipe> getRecipeType() {
        return RECIPE_TYPE;
    }

    @Override
    public Component getTitle() {
        return Component.m_237115_("jei.beeworkforce.bee_breeding");
    }

    @Override
    public IDrawable getBackground() {
        return background;
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, BeeBreedingJeiRecipe recipe, IFocusGroup focuses) {
        // The input role lets JEI list this recipe among the uses of the parent bee, and the
        // output role lists it when looking up how the offspring is made; the plugin's subtype
        // interpreter keeps each species a distinct stack for these lookups.
        builder.addSlot(RecipeIngredientRole.INPUT, 8, 18).addItemStack(recipe.firstParentStack());
        builder.addSlot(RecipeIngredientRole.INPUT, 32, 18).addItemStack(recipe.secondParentStack());
        builder.addSlot(RecipeIngredientRole.OUTPUT, 124, 18).addItemStack(recipe.offspringStack());
    }

    @Override
    public void draw(
            BeeBreedingJeiRecipe recipe,
            IRecipeSlotsView recipeSlotsView,
            GuiGraphics guiGraphics,
            double mouseX,
            double mouseY
    ) {
        // Text positions follow the slots: the + at x 26 sits between the inputs at 8 and 32, and
        // the arrow at 78 sits between the second input and the output at 124. The policy line at
        // y 2 is above the slots at y 18, and the chance and requirement lines at 45 and 56 are
        // below them.
        Minecraft minecraft = Minecraft.m_91087_();
        guiGraphics.m_280614_(
                minecraft.f_91062_,
                Component.m_237115_(recipe.selectionPolicy().translationKey()),
                8,
                2,
                0x404040,
                false
        );
        guiGraphics.m_280614_(minecraft.f_91062_, Component.m_237113_("+"), 26, 22, 0x404040, false);
        guiGraphics.m_280614_(minecraft.f_91062_, Component.m_237113_("->"), 78, 22, 0x404040, false);
        guiGraphics.m_280614_(
                minecraft.f_91062_,
                Component.m_237110_("jei.beeworkforce.bee_breeding.chance", recipe.chancePercent()),
                8,
                45,
                0x404040,
                false
        );
        guiGraphics.m_280614_(
                minecraft.f_91062_,
                Component.m_237115_("jei.beeworkforce.bee_breeding.requirement"),
                8,
                56,
                0x404040,
                false
        );
    }
}
