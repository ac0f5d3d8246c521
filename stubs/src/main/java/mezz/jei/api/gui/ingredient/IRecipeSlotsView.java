// Stand-in for JEI 15's IRecipeSlotsView: only what Bee Workforce needs to compile.
package mezz.jei.api.gui.ingredient;

/** The slots of one laid-out recipe, handed to IRecipeCategory.draw. */
public interface IRecipeSlotsView {
}
