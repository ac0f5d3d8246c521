// Stand-in for JEI 15's UidContext: only what the runtime uses.
package mezz.jei.api.ingredients.subtypes;

/** Where a subtype id is asked for: the ingredient list or a recipe look-up. */
public enum UidContext {
    Ingredient,
    Recipe
}
