// Stand-in for JEI 15's IIngredientSubtypeInterpreter: only what Bee Workforce and the runtime use.
package mezz.jei.api.ingredients.subtypes;

/** Gives the part of an ingredient that tells its subtypes apart; NONE when it has no subtype. */
@FunctionalInterface
public interface IIngredientSubtypeInterpreter<T> {
    String NONE = "";

    String apply(T ingredient, UidContext context);
}
