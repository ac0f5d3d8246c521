// Stand-in for JEI 15's IFocusGroup: only what Bee Workforce needs to compile.
package mezz.jei.api.recipe;

/** The ingredients the player is looking up, handed to IRecipeCategory.setRecipe. */
public interface IFocusGroup {
}
