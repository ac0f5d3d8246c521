// Stand-in for Minecraft 1.20.1's ListTag: only what Bee Workforce calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** Tags of one type; the first tag added sets the type, and a tag of another type is refused. */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type;

    public ListTag() {
        this(TAG_END);
    }

    /** An empty list that already has an element type, as read from the binary form. */
    ListTag(byte type) {
        this.type = type;
    }

    byte getElementType() {
        return type;
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(list.isEmpty() ? TAG_END : type);
        out.writeInt(list.size());
        for (Tag tag : list) {
            tag.write(out);
        }
    }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag(type);
        list.forEach(tag -> copy.list.add(tag.m_6426_()));
        return copy;
    }

    /** getCompound by index: the stored compound, or a new empty one when out of range or not a compound. */
    public CompoundTag m_128728_(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag tag
                ? tag : new CompoundTag();
    }

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    /** Appends the tag; false (nothing added) when its type differs from the list's. */
    @Override
    public boolean add(Tag tag) {
        if (!acceptType(tag)) {
            return false;
        }
        list.add(tag);
        modCount++;
        return true;
    }

    @Override
    public void add(int index, Tag tag) {
        if (!acceptType(tag)) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId()
                    + " to list of " + type);
        }
        list.add(index, tag);
        modCount++;
    }

    private boolean acceptType(Tag tag) {
        byte id = tag.getId();
        if (id == TAG_END) {
            return false;
        }
        if (type == TAG_END) {
            type = id;
        }
        return type == id;
    }

    @Override
    public String toString() {
        return list.stream().map(String::valueOf).collect(Collectors.joining(",", "[", "]"));
    }
}
