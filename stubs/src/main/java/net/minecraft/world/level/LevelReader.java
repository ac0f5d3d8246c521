// Stand-in for Minecraft 1.20.1's LevelReader: only what Bee Workforce calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;

public interface LevelReader extends BlockGetter, LevelHeightAccessor {
    Holder<Biome> m_204166_(BlockPos pos);

    boolean m_5776_();

    /** Every chunk counts as loaded. */
    default boolean m_7232_(int chunkX, int chunkZ) {
        return true;
    }

    default boolean m_46805_(BlockPos pos) {
        return this.m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }
}
