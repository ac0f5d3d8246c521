// Stand-in for JEI 15's IRecipeLayoutBuilder: only what Bee Workforce calls.
package mezz.jei.api.gui.builder;

import mezz.jei.api.recipe.RecipeIngredientRole;

/** Given to IRecipeCategory.setRecipe to lay out one recipe's slots. */
public interface IRecipeLayoutBuilder {
    /** Adds a slot whose top-left corner is at x, y inside the category's area. */
    IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y);
}
