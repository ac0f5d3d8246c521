// Stand-in for JEI 15's IRecipeSlotBuilder: only what Bee Workforce calls.
package mezz.jei.api.gui.builder;

import net.minecraft.world.item.ItemStack;

/** One slot of a recipe layout; the stacks added to it are shown in turn. */
public interface IRecipeSlotBuilder {
    IRecipeSlotBuilder addItemStack(ItemStack itemStack);
}
