// Stand-in for Minecraft 1.20.1's LongArrayTag: a long array, written as its length then the elements.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * A record rather than a list of LongTag elements like Minecraft's LongArrayTag, so it offers no
 * size, get, set or add over its longs.
 */
public record LongArrayTag(long[] value) implements Tag {
    @Override
    public byte getId() {
        return TAG_LONG_ARRAY;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(value.length);
        for (long element : value) {
            out.writeLong(element);
        }
    }

    @Override
    public Tag m_6426_() {
        return new LongArrayTag(value.clone());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof LongArrayTag tag && Arrays.equals(value, tag.value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }

    @Override
    public String toString() {
        return IntStream.range(0, value.length).mapToObj(i -> value[i] + "L")
                .collect(Collectors.joining(",", "[L;", "]"));
    }
}
