// Stand-in for JEI 15's IDrawable: only what Bee Workforce and the runtime use.
package mezz.jei.api.gui.drawable;

import net.minecraft.client.gui.GuiGraphics;

/** Something of a fixed size that draws itself at an offset. */
public interface IDrawable {
    int getWidth();

    int getHeight();

    void draw(GuiGraphics guiGraphics, int xOffset, int yOffset);
}
