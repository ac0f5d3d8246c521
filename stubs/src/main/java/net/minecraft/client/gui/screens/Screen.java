// Stand-in for Minecraft 1.20.1's Screen: a titled screen with widgets, sized and initialised when it opens.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.network.chat.Component;

public abstract class Screen implements Renderable {
    private static final int BACKGROUND_TOP = 0xC0101010;
    private static final int BACKGROUND_BOTTOM = 0xD0101010;
    protected final Component f_96539_;
    @Nullable
    protected Minecraft f_96541_;
    public int f_96543_;
    public int f_96544_;
    protected Font f_96547_;
    private final List<AbstractWidget> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    public Component getTitle() {
        return this.f_96539_;
    }

    /** Called when the screen opens (or is resized): takes the size, drops old widgets and lays them out again. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        this.children.clear();
        this.renderables.clear();
        this.m_7856_();
    }

    protected void m_7856_() {
    }

    protected <T extends AbstractWidget> T m_142416_(T widget) {
        this.renderables.add(widget);
        this.children.add(widget);
        return widget;
    }

    public List<AbstractWidget> children() {
        return Collections.unmodifiableList(this.children);
    }

    public List<Renderable> renderables() {
        return Collections.unmodifiableList(this.renderables);
    }

    /** Draws the widgets, in the order they were added. */
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable renderable : this.renderables) {
            renderable.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        }
    }

    /** In a world the background is a dark translucent wash over the whole screen. */
    public void m_280273_(GuiGraphics guiGraphics) {
        guiGraphics.fillGradient(0, 0, this.f_96543_, this.f_96544_, BACKGROUND_TOP, BACKGROUND_BOTTOM);
    }

    public boolean m_7043_() {
        return true;
    }

    /** Escape or a close button: the screen goes away. */
    public void m_7379_() {
        if (this.f_96541_ != null) {
            this.f_96541_.m_91152_(null);
        }
    }

    /** Called when another screen (or none) replaces this one. */
    public void removed() {
    }
}
