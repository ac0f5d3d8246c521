/*
 * Draws crack progress on the block a bee is reserved to remove, mapping its mining ticks onto ten
 * stages that are sent under the bee's entity id. The shared work state remembers the last drawn
 * position and stage, so only changes are sent and old cracks can be erased.
 */
package com.valvoza.beeworkforce.entity;

import com.valvoza.beeworkforce.construction.ReservationType;

import net.minecraft.server.level.ServerLevel;

final class BlockBreakProgressController {
    private static final int PROGRESS_STAGE_COUNT = 10;

    private final ConstructionBeeEntity bee;
    private final ConstructionBeeWorkState state;

    BlockBreakProgressController(ConstructionBeeEntity bee, ConstructionBeeWorkState state) {
        this.bee = bee;
        this.state = state;
    }

    void update(ServerLevel serverLevel) {
        if (!this.state.hasReservedWork() || this.state.reservedWorkType() != ReservationType.REMOVE || this.state.removalMiningRequiredTicks() <= 0) {
            return;
        }
        // Stage is ticks*10/required, capped at 9; e.g. 13 of 40 ticks gives 3, and 40 of 40 gives
        // 10, capped to 9. Long math keeps the product from overflowing.
        int progressStage = (int) Math.min(PROGRESS_STAGE_COUNT - 1L, this.state.removalMiningTicks() * (long) PROGRESS_STAGE_COUNT / this.state.removalMiningRequiredTicks());
        // When the reservation has moved to another block, the cracks on the old position are
        // erased with -1 first.
        if (this.state.removalMiningVisualStage() >= 0 && !this.state.removalMiningVisualTargetPos().equals(this.state.reservedTargetPos())) {
            serverLevel.m_6801_(this.bee.m_19879_(), this.state.removalMiningVisualTargetPos(), -1);
            this.state.clearRemovalMiningVisualStage();
        }
        // Nothing is sent if this stage is already shown on this block.
        if (this.state.removalMiningVisualStage() == progressStage && this.state.removalMiningVisualTargetPos().equals(this.state.reservedTargetPos())) {
            return;
        }
        this.state.setRemovalMiningVisual(this.state.reservedTargetPos(), progressStage);
        serverLevel.m_6801_(this.bee.m_19879_(), this.state.removalMiningVisualTargetPos(), this.state.removalMiningVisualStage());
    }

    void clear(ServerLevel serverLevel) {
        if (this.state.removalMiningVisualStage() >= 0) {
            serverLevel.m_6801_(this.bee.m_19879_(), this.state.removalMiningVisualTargetPos(), -1);
        }
        this.state.clearRemovalMiningVisual();
    }

    /**
     * Without a server level no erase can be sent, so only the remembered visual is reset.
     */
    void clearCurrentLevel() {
        if (this.bee.m_9236_() instanceof ServerLevel serverLevel) {
            clear(serverLevel);
            return;
        }
        this.state.clearRemovalMiningVisual();
    }
}
