// Stand-in for Minecraft 1.20.1's BlockTags: only what Bee Workforce calls, with the vanilla members it needs.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BlockTags {
    /** FLOWERS tag */
    public static final TagKey<Block> f_13041_ = TagKey.create(Registries.BLOCK, new ResourceLocation("flowers")).with(
            Blocks.f_50111_, Blocks.f_50112_, Blocks.f_50114_, Blocks.f_50115_, Blocks.f_50116_, Blocks.f_50117_,
            Blocks.f_50118_, Blocks.f_50119_);

    private BlockTags() {
    }
}
