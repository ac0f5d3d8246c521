// Stand-in for Minecraft 1.20.1's NbtAccounter: a quota on the bytes read for one NBT read.
package net.minecraft.nbt;

import java.io.IOException;

public class NbtAccounter {
    public static final NbtAccounter f_128917_ = new NbtAccounter(Long.MAX_VALUE);

    private final long quota;
    private long usage;

    public NbtAccounter(long quota) {
        this.quota = quota;
    }

    /** Counts bytes about to be read; fails once the total passes the quota. UNLIMITED keeps no count. */
    public void accountBytes(long bytes) throws IOException {
        if (quota == Long.MAX_VALUE) {
            return;
        }
        usage += bytes;
        if (usage > quota) {
            throw new IOException("NBT data too big: " + usage + " bytes read, at most " + quota + " allowed");
        }
    }
}
