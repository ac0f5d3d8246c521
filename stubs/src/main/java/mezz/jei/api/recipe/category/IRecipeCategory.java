// Stand-in for JEI 15's IRecipeCategory: only what Bee Workforce implements and the runtime calls.
package mezz.jei.api.recipe.category;

import javax.annotation.Nullable;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeType;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** One kind of recipe: its title, icon, area, slot layout and extra drawing. */
public interface IRecipeCategory<T> {
    RecipeType<T> getRecipeType();

    Component getTitle();

    IDrawable getBackground();

    default int getWidth() {
        return this.getBackground().getWidth();
    }

    default int getHeight() {
        return this.getBackground().getHeight();
    }

    @Nullable
    IDrawable getIcon();

    void setRecipe(IRecipeLayoutBuilder builder, T recipe, IFocusGroup focuses);

    /** Draws over the background, in the category's own coordinates. */
    default void draw(T recipe, IRecipeSlotsView recipeSlotsView, GuiGraphics guiGraphics, double mouseX, double mouseY) {
    }
}
