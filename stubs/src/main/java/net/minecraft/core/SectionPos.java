// Stand-in for Minecraft 1.20.1's SectionPos: only what Bee Workforce calls.
package net.minecraft.core;

public final class SectionPos {
    private SectionPos() {
    }

    public static int m_123171_(int blockCoord) {
        return blockCoord >> 4;
    }
}
