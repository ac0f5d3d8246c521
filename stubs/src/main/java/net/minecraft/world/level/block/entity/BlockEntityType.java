// Stand-in for Minecraft 1.20.1's BlockEntityType: only what Bee Workforce calls.
package net.minecraft.world.level.block.entity;

import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Minecraft defines many more types; only the beehive and hopper types exist here.
 */
public class BlockEntityType<T extends BlockEntity> {
    public static final BlockEntityType<BeehiveBlockEntity> BEEHIVE =
            register("beehive", Builder.m_155273_(BeehiveBlockEntity::new, Blocks.f_50717_, Blocks.f_50718_));
    public static final BlockEntityType<HopperBlockEntity> HOPPER =
            register("hopper", Builder.m_155273_(HopperBlockEntity::new, Blocks.HOPPER));

    private final BlockEntitySupplier<? extends T> factory;
    private final Set<Block> validBlocks;

    private BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {
        this.factory = factory;
        this.validBlocks = validBlocks;
    }

    private static <T extends BlockEntity> BlockEntityType<T> register(String path, Builder<T> builder) {
        BlockEntityType<T> type = builder.m_58966_(null);
        // Minecraft adds vanilla types to its built-in block entity type registry instead.
        ForgeRegistries.BLOCK_ENTITY_TYPES.register(new ResourceLocation(path), type);
        return type;
    }

    @Nullable
    public T create(BlockPos pos, BlockState state) {
        return this.factory.create(pos, state);
    }

    public boolean isValid(BlockState state) {
        return this.validBlocks.contains(state.m_60734_());
    }

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }

    public static final class Builder<T extends BlockEntity> {
        private final BlockEntitySupplier<? extends T> factory;
        private final Set<Block> validBlocks;

        private Builder(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {
            this.factory = factory;
            this.validBlocks = validBlocks;
        }

        public static <T extends BlockEntity> Builder<T> m_155273_(BlockEntitySupplier<? extends T> factory, Block... validBlocks) {
            // Set.of throws on a repeated block, unlike Minecraft's builder, which drops
            // duplicates.
            return new Builder<>(factory, Set.of(validBlocks));
        }

        /** The data fixer type is not used here. */
        public BlockEntityType<T> m_58966_(@Nullable Object dataFixerType) {
            return new BlockEntityType<>(this.factory, this.validBlocks);
        }
    }
}
