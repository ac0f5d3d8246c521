// Stand-in for Minecraft 1.20.1's ByteArrayTag: a byte array, written as its length then the elements.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * A record rather than a list of ByteTag elements like Minecraft's ByteArrayTag, so it offers no
 * size, get, set or add over its bytes.
 */
public record ByteArrayTag(byte[] value) implements Tag {
    @Override
    public byte getId() {
        return TAG_BYTE_ARRAY;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(value.length);
        for (byte element : value) {
            out.writeByte(element);
        }
    }

    @Override
    public Tag m_6426_() {
        return new ByteArrayTag(value.clone());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ByteArrayTag tag && Arrays.equals(value, tag.value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }

    @Override
    public String toString() {
        return IntStream.range(0, value.length).mapToObj(i -> value[i] + "B")
                .collect(Collectors.joining(",", "[B;", "]"));
    }
}
