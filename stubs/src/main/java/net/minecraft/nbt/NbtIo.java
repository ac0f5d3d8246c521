// Stand-in for Minecraft 1.20.1's NbtIo: reads and writes the binary NBT form, plain or gzip-compressed.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private static final int MAX_DEPTH = 512;

    private NbtIo() {
    }

    /** read: a root compound (type byte 10, a name, then the payload). */
    public static CompoundTag m_128934_(DataInput in, NbtAccounter accounter) throws IOException {
        accounter.accountBytes(1);
        if (in.readByte() != Tag.TAG_COMPOUND) {
            throw new IOException("Root tag must be a named compound tag");
        }
        readString(in, accounter);
        return (CompoundTag) readPayload(Tag.TAG_COMPOUND, in, accounter, 0);
    }

    /** write: the compound as a root tag with the empty name. */
    public static void m_128941_(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(Tag.TAG_COMPOUND);
        out.writeUTF("");
        tag.write(out);
    }

    /** A gzip-compressed root compound, as the game's .dat and .nbt files hold it. */
    public static CompoundTag readCompressed(InputStream stream) throws IOException {
        try (DataInputStream in = new DataInputStream(new GZIPInputStream(stream))) {
            return m_128934_(in, NbtAccounter.f_128917_);
        }
    }

    public static void writeCompressed(CompoundTag tag, OutputStream stream) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(stream))) {
            m_128941_(tag, out);
        }
    }

    private static Tag readPayload(byte id, DataInput in, NbtAccounter accounter, int depth) throws IOException {
        // Throws IOException here, while the game throws a RuntimeException at the same depth
        // limit of 512.
        if (depth > MAX_DEPTH) {
            throw new IOException("NBT nested deeper than " + MAX_DEPTH);
        }
        switch (id) {
            case Tag.TAG_END:
                return EndTag.INSTANCE;
            case Tag.TAG_BYTE:
                // Counts only the bytes on the wire. The game counts a larger estimate of each
                // tag's memory, so a given quota is reached later here.
                accounter.accountBytes(1);
                return new ByteTag(in.readByte());
            case Tag.TAG_SHORT:
                accounter.accountBytes(2);
                return new ShortTag(in.readShort());
            case Tag.TAG_INT:
                accounter.accountBytes(4);
                return new IntTag(in.readInt());
            case Tag.TAG_LONG:
                accounter.accountBytes(8);
                return new LongTag(in.readLong());
            case Tag.TAG_FLOAT:
                accounter.accountBytes(4);
                return new FloatTag(in.readFloat());
            case Tag.TAG_DOUBLE:
                accounter.accountBytes(8);
                return new DoubleTag(in.readDouble());
            case Tag.TAG_BYTE_ARRAY: {
                byte[] value = new byte[readLength(in, accounter, 1)];
                in.readFully(value);
                return new ByteArrayTag(value);
            }
            case Tag.TAG_STRING:
                return new StringTag(readString(in, accounter));
            case Tag.TAG_LIST: {
                accounter.accountBytes(1);
                byte type = in.readByte();
                int size = readLength(in, accounter, 0);
                if (type == Tag.TAG_END && size > 0) {
                    // The game throws a RuntimeException for a list with no element type, not an
                    // IOException.
                    throw new IOException("List of " + size + " tags without an element type");
                }
                ListTag list = new ListTag(type);
                for (int i = 0; i < size; i++) {
                    list.add(readPayload(type, in, accounter, depth + 1));
                }
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag compound = new CompoundTag();
                while (true) {
                    accounter.accountBytes(1);
                    byte type = in.readByte();
                    if (type == Tag.TAG_END) {
                        return compound;
                    }
                    String key = readString(in, accounter);
                    compound.m_128365_(key, readPayload(type, in, accounter, depth + 1));
                }
            }
            case Tag.TAG_INT_ARRAY: {
                int[] value = new int[readLength(in, accounter, 4)];
                for (int i = 0; i < value.length; i++) {
                    value[i] = in.readInt();
                }
                return new IntArrayTag(value);
            }
            case Tag.TAG_LONG_ARRAY: {
                long[] value = new long[readLength(in, accounter, 8)];
                for (int i = 0; i < value.length; i++) {
                    value[i] = in.readLong();
                }
                return new LongArrayTag(value);
            }
            default:
                throw new IOException("Unknown NBT tag type " + id);
        }
    }

    /** Reads a non-negative count and accounts it with the bytes of that many elements. */
    private static int readLength(DataInput in, NbtAccounter accounter, int elementBytes) throws IOException {
        accounter.accountBytes(4);
        int length = in.readInt();
        if (length < 0) {
            throw new IOException("Negative NBT length " + length);
        }
        accounter.accountBytes((long) length * elementBytes);
        return length;
    }

    /** Reads a modified UTF-8 string and accounts its length prefix and encoded bytes. */
    private static String readString(DataInput in, NbtAccounter accounter) throws IOException {
        // The game counts a string as a fixed overhead plus two bytes per char, not by its encoded
        // size.
        String value = in.readUTF();
        long bytes = 2;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            bytes += c != 0 && c < 0x80 ? 1 : c < 0x800 ? 2 : 3;
        }
        accounter.accountBytes(bytes);
        return value;
    }
}
