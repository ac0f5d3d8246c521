// Stand-in for Minecraft 1.20.1's IntArrayTag: a int array, written as its length then the elements.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * A record rather than a list of IntTag elements like Minecraft's IntArrayTag, so it offers no
 * size, get, set or add over its ints.
 */
public record IntArrayTag(int[] value) implements Tag {
    @Override
    public byte getId() {
        return TAG_INT_ARRAY;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(value.length);
        for (int element : value) {
            out.writeInt(element);
        }
    }

    @Override
    public Tag m_6426_() {
        return new IntArrayTag(value.clone());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof IntArrayTag tag && Arrays.equals(value, tag.value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }

    @Override
    public String toString() {
        return IntStream.range(0, value.length).mapToObj(i -> value[i] + "")
                .collect(Collectors.joining(",", "[I;", "]"));
    }
}
