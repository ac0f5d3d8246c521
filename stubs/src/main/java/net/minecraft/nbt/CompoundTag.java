// Stand-in for Minecraft 1.20.1's CompoundTag: only what Bee Workforce calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/** Named tags; a getter returns 0, "", false or an empty tag when the key is missing or of another type. */
public class CompoundTag implements Tag {
    private static final Pattern PLAIN_KEY = Pattern.compile("[A-Za-z0-9._+-]+");

    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            out.writeByte(entry.getValue().getId());
            out.writeUTF(entry.getKey());
            entry.getValue().write(out);
        }
        out.writeByte(TAG_END);
    }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, tag) -> copy.tags.put(key, tag.m_6426_()));
        return copy;
    }

    /** put: stores the tag and returns the one it replaced, or null. */
    public Tag m_128365_(String key, Tag tag) {
        Objects.requireNonNull(tag, () -> "Null NBT value for key " + key);
        return tags.put(key, tag);
    }

    public void m_128350_(String key, float value) {
        tags.put(key, new FloatTag(value));
    }

    public void m_128356_(String key, long value) {
        tags.put(key, new LongTag(value));
    }

    public void m_128359_(String key, String value) {
        tags.put(key, new StringTag(value));
    }

    public void m_128376_(String key, short value) {
        tags.put(key, new ShortTag(value));
    }

    public void m_128379_(String key, boolean value) {
        tags.put(key, new ByteTag((byte) (value ? 1 : 0)));
    }

    public void m_128405_(String key, int value) {
        tags.put(key, new IntTag(value));
    }

    /** contains(key, type): 99 accepts any numeric type (byte to double). */
    public boolean m_128425_(String key, int type) {
        Tag tag = tags.get(key);
        if (tag == null) {
            return false;
        }
        int id = tag.getId();
        return id == type || type == TAG_ANY_NUMERIC && id >= TAG_BYTE && id <= TAG_DOUBLE;
    }

    /** getAllKeys: a live view of the keys. */
    public Set<String> m_128431_() {
        return tags.keySet();
    }

    /** getList: the stored list, or a new empty one when missing or holding another element type. */
    public ListTag m_128437_(String key, int elementType) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == elementType)) {
            return list;
        }
        return new ListTag();
    }

    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    public short m_128448_(String key) {
        return tags.get(key) instanceof NumericTag tag ? tag.getAsNumber().shortValue() : 0;
    }

    public int m_128451_(String key) {
        return tags.get(key) instanceof NumericTag tag ? tag.getAsNumber().intValue() : 0;
    }

    public long m_128454_(String key) {
        return tags.get(key) instanceof NumericTag tag ? tag.getAsNumber().longValue() : 0L;
    }

    public boolean m_128456_() {
        return tags.isEmpty();
    }

    public float m_128457_(String key) {
        return tags.get(key) instanceof NumericTag tag ? tag.getAsNumber().floatValue() : 0.0F;
    }

    public String m_128461_(String key) {
        return tags.get(key) instanceof StringTag tag ? tag.value() : "";
    }

    /** getCompound: the stored compound, or a new empty one (not stored) when missing or of another type. */
    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public boolean m_128471_(String key) {
        return tags.get(key) instanceof NumericTag tag && tag.getAsNumber().byteValue() != 0;
    }

    public void m_128473_(String key) {
        tags.remove(key);
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof CompoundTag tag && tags.equals(tag.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        return tags.entrySet().stream()
                .map(e -> (PLAIN_KEY.matcher(e.getKey()).matches() ? e.getKey() : StringTag.quote(e.getKey()))
                        + ":" + e.getValue())
                .collect(Collectors.joining(",", "{", "}"));
    }
}
