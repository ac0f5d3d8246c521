// Stand-in for JEI 15's IRecipeCatalystRegistration: only what Bee Workforce calls.
package mezz.jei.api.registration;

import mezz.jei.api.recipe.RecipeType;
import net.minecraft.world.item.ItemStack;

/** Names the stacks (machines, blocks) that perform recipes of the given types. */
public interface IRecipeCatalystRegistration {
    void addRecipeCatalyst(ItemStack ingredient, RecipeType<?>... recipeTypes);
}
