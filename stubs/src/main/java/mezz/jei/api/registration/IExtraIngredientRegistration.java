// Stand-in for JEI 15's IExtraIngredientRegistration: only what Bee Workforce calls.
package mezz.jei.api.registration;

import java.util.Collection;

import net.minecraft.world.item.ItemStack;

/** Adds stacks to the ingredient list beside the registered items. */
public interface IExtraIngredientRegistration {
    void addExtraItemStacks(Collection<ItemStack> extraItemStacks);
}
