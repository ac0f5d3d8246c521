// Stand-in for JEI 15's IRecipeRegistration: only what Bee Workforce calls.
package mezz.jei.api.registration;

import java.util.List;

import mezz.jei.api.recipe.RecipeType;

public interface IRecipeRegistration {
    /** Adds recipes to the category registered for the recipe type. */
    <T> void addRecipes(RecipeType<T> recipeType, List<T> recipes);
}
