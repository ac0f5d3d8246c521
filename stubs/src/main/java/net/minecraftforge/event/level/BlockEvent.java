// Stand-in for Forge 47's BlockEvent: only what Bee Workforce calls.
package net.minecraftforge.event.level;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class BlockEvent extends Event {
    private final LevelAccessor level;
    private final BlockPos pos;
    private final BlockState state;

    public BlockEvent(LevelAccessor level, BlockPos pos, BlockState state) {
        this.level = level;
        this.pos = pos;
        this.state = state;
    }

    public LevelAccessor getLevel() {
        return this.level;
    }

    public BlockPos getPos() {
        return this.pos;
    }

    public BlockState getState() {
        return this.state;
    }

    /** A player is about to break the block. */
    @Cancelable
    public static class BreakEvent extends BlockEvent {
        /**
         * The player is dropped, so there is no getPlayer and no experience to drop, unlike
         * Forge's BreakEvent, which keeps both.
         */
        public BreakEvent(LevelAccessor level, BlockPos pos, BlockState state, Player player) {
            super(level, pos, state);
        }
    }

    /** An entity has placed a block; the state before is the one it replaced. */
    @Cancelable
    public static class EntityPlaceEvent extends BlockEvent {
        private final BlockState placedBlock;
        @Nullable
        private final Entity entity;

        public EntityPlaceEvent(LevelAccessor level, BlockPos pos, BlockState replaced, BlockState placedBlock, @Nullable Entity entity) {
            super(level, pos, replaced);
            this.placedBlock = placedBlock;
            this.entity = entity;
        }

        public BlockState getPlacedBlock() {
            return this.placedBlock;
        }

        @Nullable
        public Entity getEntity() {
            return this.entity;
        }
    }
}
