// Stand-in for JEI 15's gui helper: the drawables Bee Workforce's category asks for.
package mezz.jei.runtime;

import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.helpers.IGuiHelper;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

final class GuiHelper implements IGuiHelper {
    private static final int ITEM_SIZE = 16;

    @Override
    public IDrawable createBlankDrawable(int width, int height) {
        return new IDrawable() {
            @Override
            public int getWidth() {
                return width;
            }

            @Override
            public int getHeight() {
                return height;
            }

            @Override
            public void draw(GuiGraphics guiGraphics, int xOffset, int yOffset) {
            }
        };
    }

    @Override
    public IDrawable createDrawableItemStack(ItemStack ingredient) {
        return new IDrawable() {
            @Override
            public int getWidth() {
                return ITEM_SIZE;
            }

            @Override
            public int getHeight() {
                return ITEM_SIZE;
            }

            @Override
            public void draw(GuiGraphics guiGraphics, int xOffset, int yOffset) {
                guiGraphics.m_280480_(ingredient, xOffset, yOffset);
            }
        };
    }
}
