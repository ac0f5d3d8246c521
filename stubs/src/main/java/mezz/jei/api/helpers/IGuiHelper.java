// Stand-in for JEI 15's IGuiHelper: only what Bee Workforce calls.
package mezz.jei.api.helpers;

import mezz.jei.api.gui.drawable.IDrawable;
import net.minecraft.world.item.ItemStack;

public interface IGuiHelper {
    /** A drawable of the given size that draws nothing. */
    IDrawable createBlankDrawable(int width, int height);

    /** A 16x16 drawable that renders the stack. */
    IDrawable createDrawableItemStack(ItemStack ingredient);
}
