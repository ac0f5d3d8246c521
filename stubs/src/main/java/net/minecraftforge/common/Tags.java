// Stand-in for Forge 47's Tags: only what Bee Workforce calls, with the vanilla ores as members.
package net.minecraftforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public final class Tags {
    private Tags() {
    }

    public static final class Blocks {
        /**
         * Members are fixed here; in Forge the tag's blocks come from data packs.
         */
        public static final TagKey<Block> ORES = TagKey.create(Registries.BLOCK, new ResourceLocation("forge", "ores")).with(
                net.minecraft.world.level.block.Blocks.f_49996_, net.minecraft.world.level.block.Blocks.f_152468_,
                net.minecraft.world.level.block.Blocks.f_50089_, net.minecraft.world.level.block.Blocks.f_152474_,
                net.minecraft.world.level.block.Blocks.f_50264_, net.minecraft.world.level.block.Blocks.f_152479_,
                net.minecraft.world.level.block.Blocks.f_50722_);

        private Blocks() {
        }
    }
}
