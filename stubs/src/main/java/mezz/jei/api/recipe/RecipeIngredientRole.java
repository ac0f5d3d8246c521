// Stand-in for JEI 15's RecipeIngredientRole: only what Bee Workforce uses.
package mezz.jei.api.recipe;

public enum RecipeIngredientRole {
    INPUT,
    OUTPUT
}
