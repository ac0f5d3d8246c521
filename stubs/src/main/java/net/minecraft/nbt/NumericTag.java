// Stand-in for Minecraft 1.20.1's NumericTag: the tags (ids 1 to 6) whose value is a number.
package net.minecraft.nbt;

public interface NumericTag extends Tag {
    Number getAsNumber();

    @Override
    default Tag m_6426_() {
        return this;
    }
}
