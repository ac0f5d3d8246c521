// Stand-in for Minecraft 1.20.1's LevelChunk: a handle on one 16x16 column of a level.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    @Override
    public String toString() {
        return "LevelChunk" + this.pos + " of " + this.level.m_46472_().m_135782_();
    }
}
