// Stand-in for Minecraft 1.20.1's Level: blocks, block entities, entities, time and weather over a shared WorldState.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, new ResourceLocation("overworld"));
    private static final int MIN_BUILD_HEIGHT = -64;
    private static final int MAX_BUILD_HEIGHT = 320;
    private static final int WORLD_BORDER = 30_000_000;
    public final RandomSource f_46441_;
    public final boolean f_46443_;
    protected final WorldState world;
    private final ResourceKey<Level> dimension;

    protected Level(WorldState world, boolean isClientSide, ResourceKey<Level> dimension) {
        this.world = world;
        this.f_46443_ = isClientSide;
        this.f_46441_ = world.random;
        this.dimension = dimension;
    }

    public WorldState getWorldState() {
        return this.world;
    }

    public ResourceKey<Level> m_46472_() {
        return this.dimension;
    }

    @Override
    public boolean m_5776_() {
        return this.f_46443_;
    }

    public long m_46467_() {
        return this.world.gameTime;
    }

    public long m_46468_() {
        return this.world.dayTime;
    }

    public boolean m_46471_() {
        return this.world.raining;
    }

    public boolean m_46470_() {
        return this.world.thundering;
    }

    @Override
    public int m_141937_() {
        return MIN_BUILD_HEIGHT;
    }

    @Override
    public int m_151558_() {
        return MAX_BUILD_HEIGHT;
    }

    public boolean isInWorldBounds(BlockPos pos) {
        return pos.m_123342_() >= MIN_BUILD_HEIGHT && pos.m_123342_() < MAX_BUILD_HEIGHT
                && Math.abs(pos.m_123341_()) < WORLD_BORDER && Math.abs(pos.m_123343_()) < WORLD_BORDER;
    }

    @Override
    public Holder<Biome> m_204166_(BlockPos pos) {
        // Vanilla biomes vary with height as well; this stub keeps one biome per x, z column and
        // ignores y.
        return Biomes.holders().get(this.world.biomeAt(pos.m_123341_(), pos.m_123343_()).m_135782_());
    }

    public LevelChunk m_46745_(BlockPos pos) {
        // Vanilla returns the loaded chunk; this stub builds a new LevelChunk on every call.
        return new LevelChunk(this, new ChunkPos(pos));
    }

    // Blocks.

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState state = this.world.blocks.get(pos);
        // Vanilla gives void air outside the build height; this stub gives plain air for any unset
        // position.
        return state != null ? state : Blocks.f_50016_.m_49966_();
    }

    /**
     * Sets the state; the old block's onRemove runs, a block entity is made for a block that has one, and with
     * flag 1 the neighbours hear of the change.
     */
    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (!this.isInWorldBounds(pos)) {
            return false;
        }
        BlockPos key = pos.m_7949_();
        BlockState old = this.m_8055_(key);
        if (old == state) {
            return false;
        }
        if (state.m_60795_()) {
            this.world.blocks.remove(key);
        } else {
            this.world.blocks.put(key, state);
        }
        if (!this.f_46443_) {
            old.m_60734_().m_6810_(old, this, key, state, false);
        }
        if (state.m_155947_()) {
            BlockEntity existing = this.world.blockEntities.get(key);
            if (existing == null || !existing.getType().isValid(state)) {
                BlockEntity created = state.newBlockEntity(key);
                if (created != null) {
                    this.setBlockEntity(created);
                }
            } else {
                existing.setBlockState(state);
            }
        } else if (this.world.blockEntities.containsKey(key)) {
            this.removeBlockEntity(key);
        }
        // Vanilla also runs the new state's onPlace and, unless flag 16 is set, neighbour shape
        // updates; this stub only notifies neighbours on flag 1.
        if ((flags & 1) != 0) {
            this.m_46672_(key, state.m_60734_());
        }
        return true;
    }

    public void m_46672_(BlockPos pos, Block changed) {
        for (Direction direction : Direction.values()) {
            BlockPos neighbor = pos.m_121945_(direction);
            BlockState state = this.m_8055_(neighbor);
            state.m_60734_().m_6861_(state, this, neighbor, changed, pos, false);
        }
    }

    /** Comparators read this; there are none in this world, so no block needs telling. */
    public void m_46717_(BlockPos pos, Block changed) {
    }

    /** Both views read the same state, so the client needs no separate update. */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public void m_6801_(int breakerId, BlockPos pos, int progress) {
        if (progress < 0 || progress >= 10) {
            this.world.breakProgress.remove(pos);
        } else {
            // Vanilla keys break progress by breaker id; this stub ignores breakerId and keeps one
            // value per position.
            this.world.breakProgress.put(pos.m_7949_(), progress);
        }
    }

    // Block entities.

    @Override
    @Nullable
    public BlockEntity m_7702_(BlockPos pos) {
        return this.world.blockEntities.get(pos);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockEntity previous = this.world.blockEntities.put(blockEntity.m_58899_(), blockEntity);
        if (previous != null && previous != blockEntity) {
            previous.setRemoved();
        }
        blockEntity.setLevel(this);
        blockEntity.onLoad();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = this.world.blockEntities.remove(pos);
        if (removed != null) {
            removed.setRemoved();
        }
    }

    // Entities.

    @Override
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : this.world.entities.values()) {
            if (type.isInstance(entity) && !entity.m_213877_() && entity.getBoundingBox().intersects(box)) {
                T typed = type.cast(entity);
                if (filter.test(typed)) {
                    found.add(typed);
                }
            }
        }
        return found;
    }
}
