// Stand-in for Minecraft 1.20.1's GuiGraphics: records what a screen draws (strings, fills, items, tooltips).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joml.Vector3f;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** Positions are recorded in screen pixels, after the pose's transform; nothing is drawn. */
public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final List<Drawn> drawn = new ArrayList<>();

    /** The screen is the client's scaled window. */
    public int guiWidth() {
        // This returns a fixed size, whereas the game's GuiGraphics reads the window's current
        // scaled width and height.
        return Minecraft.GUI_WIDTH;
    }

    public int guiHeight() {
        return Minecraft.GUI_HEIGHT;
    }

    public PoseStack pose() {
        return this.pose;
    }

    /** Everything recorded, in drawing order. */
    public List<Drawn> drawn() {
        return List.copyOf(this.drawn);
    }

    /** What the player could see: what lies at least partly inside the screen. */
    public List<Drawn> visible() {
        return this.drawn.stream().filter(drawn -> drawn.x() < this.guiWidth() && drawn.y() < this.guiHeight()
                && drawn.x() + drawn.width() > 0 && drawn.y() + drawn.height() > 0).toList();
    }

    public void m_280509_(int minX, int minY, int maxX, int maxY, int color) {
        this.fillGradient(minX, minY, maxX, maxY, color, color);
    }

    /** Corners may come in either order; an empty area records nothing. */
    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        int[] from = this.transform(Math.min(x1, x2), Math.min(y1, y2));
        int[] to = this.transform(Math.max(x1, x2), Math.max(y1, y2));
        if (from[0] == to[0] || from[1] == to[1]) {
            return;
        }
        this.drawn.add(new Fill(from[0], from[1], to[0] - from[0], to[1] - from[1], colorFrom, colorTo));
    }

    /** Returns the x just past the drawn text. */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        String string = text.getString();
        int[] at = this.transform(x, y);
        this.drawn.add(new Text(string, at[0], at[1], font.width(string), font.lineHeight, color, dropShadow));
        return x + font.width(string) + (dropShadow ? 1 : 0);
    }

    /** Centred on centerX, with a drop shadow. */
    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
        this.m_280614_(font, text, centerX - font.width(text) / 2, y, color, true);
    }

    /** An empty stack draws nothing. */
    public void m_280480_(ItemStack stack, int x, int y) {
        if (stack.m_41619_()) {
            return;
        }
        int[] at = this.transform(x, y);
        this.drawn.add(new Item(stack.m_41777_(), at[0], at[1]));
    }

    public void renderTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
        if (lines.isEmpty()) {
            return;
        }
        List<String> strings = lines.stream().map(Component::getString).toList();
        int width = strings.stream().mapToInt(font::width).max().orElse(0);
        // The tooltip is put 12 pixels right of and 12 above the mouse and never moved, whereas
        // the game shifts it left of the cursor or up when it would run past the screen's right or
        // bottom edge.
        int[] at = this.transform(mouseX + 12, mouseY - 12);
        this.drawn.add(new Tooltip(strings, at[0], at[1], width, strings.size() * (font.lineHeight + 1)));
    }

    private int[] transform(int x, int y) {
        Vector3f point = this.pose.last().pose().transformPosition(new Vector3f(x, y, 0.0F));
        // Positions are rounded to whole pixels here, whereas the game passes the pose's float
        // coordinates through to the vertices.
        return new int[] {Math.round(point.x()), Math.round(point.y())};
    }

    /** One recorded draw, with its screen area; describe() gives the line the console prints. */
    public sealed interface Drawn permits Fill, Text, Item, Tooltip {
        int x();

        int y();

        int width();

        int height();

        String describe();
    }

    public record Fill(int x, int y, int width, int height, int colorFrom, int colorTo) implements Drawn {
        @Override
        public String describe() {
            String color = this.colorFrom == this.colorTo ? String.format(Locale.ROOT, "#%08X", this.colorFrom)
                    : String.format(Locale.ROOT, "#%08X to #%08X", this.colorFrom, this.colorTo);
            return String.format(Locale.ROOT, "fill (%d, %d) to (%d, %d) %s", this.x, this.y, this.x + this.width,
                    this.y + this.height, color);
        }
    }

    public record Text(String text, int x, int y, int width, int height, int color, boolean dropShadow) implements Drawn {
        @Override
        public String describe() {
            return String.format(Locale.ROOT, "text \"%s\" at (%d, %d) #%06X", this.text, this.x, this.y, this.color & 0xFFFFFF);
        }
    }

    public record Item(ItemStack stack, int x, int y) implements Drawn {
        @Override
        public int width() {
            return 16;
        }

        @Override
        public int height() {
            return 16;
        }

        @Override
        public String describe() {
            return String.format(Locale.ROOT, "item %s at (%d, %d)", this.stack, this.x, this.y);
        }
    }

    public record Tooltip(List<String> lines, int x, int y, int width, int height) implements Drawn {
        @Override
        public String describe() {
            return String.format(Locale.ROOT, "tooltip at (%d, %d): %s", this.x, this.y, String.join(" | ", this.lines));
        }
    }
}
