// Stand-in for Minecraft 1.20.1's BuiltInRegistries: only what Bee Workforce calls.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

public final class BuiltInRegistries {
    /** The same registry that Forge hands out as ForgeRegistries.BLOCKS. */
    public static final DefaultedRegistry<Block> f_256975_ = ForgeRegistries.BLOCKS;

    private BuiltInRegistries() {
    }
}
