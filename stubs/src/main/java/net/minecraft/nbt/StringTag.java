// Stand-in for Minecraft 1.20.1's StringTag: one string, written as modified UTF-8.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Objects;

public record StringTag(String value) implements Tag {
    public StringTag {
        Objects.requireNonNull(value, "Null string not allowed");
    }

    @Override
    public byte getId() {
        return TAG_STRING;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeUTF(value);
    }

    @Override
    public Tag m_6426_() {
        return this;
    }

    @Override
    public String toString() {
        return quote(value);
    }

    static String quote(String text) {
        // Always uses double quotes, unlike the game, which uses single quotes for text whose
        // first quote character is a double quote.
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
