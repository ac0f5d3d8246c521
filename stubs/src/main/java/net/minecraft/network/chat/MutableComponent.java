// Stand-in for Minecraft 1.20.1's MutableComponent: only what Bee Workforce calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    @Nullable
    private final String literal;
    @Nullable
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private final List<ChatFormatting> formats = new ArrayList<>();

    MutableComponent(@Nullable String literal, @Nullable String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public MutableComponent m_130940_(ChatFormatting format) {
        this.formats.add(format);
        return this;
    }

    public MutableComponent m_7220_(Component sibling) {
        this.siblings.add(sibling);
        return this;
    }

    @Override
    public MutableComponent m_6881_() {
        MutableComponent copy = new MutableComponent(this.literal, this.key, this.args.clone());
        copy.siblings.addAll(this.siblings);
        copy.formats.addAll(this.formats);
        return copy;
    }

    @Nullable
    public String getKey() {
        return this.key;
    }

    @Override
    public String getString() {
        StringBuilder text = new StringBuilder(this.literal != null ? this.literal : Language.getInstance().format(this.key, this.args));
        for (Component sibling : this.siblings) {
            text.append(sibling.getString());
        }
        return text.toString();
    }

    @Override
    public boolean equals(Object other) {
        // Formats are left out here and in hashCode, unlike the game, where components that differ
        // only in style are not equal.
        return other instanceof MutableComponent component
                && Objects.equals(component.literal, this.literal)
                && Objects.equals(component.key, this.key)
                && Arrays.equals(component.args, this.args)
                && component.siblings.equals(this.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.literal, this.key, Arrays.hashCode(this.args), this.siblings);
    }

    @Override
    public String toString() {
        // Gives the plain text, whereas the game's toString gives a structural debug form of
        // contents, siblings and style.
        return this.getString();
    }
}
