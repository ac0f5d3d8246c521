/*
 * Holds one bee's working memory: its reserved construction job, the chest it is using, a
 * placement wait counter, removal-mining progress with its visual stage and target, and a version
 * stamp that lets repeated work searches be skipped. Each group has a set or begin method that
 * fills it and a clear method that restores the fields to their reset constants. The boolean flags
 * hasReservedWork and hasActiveChest decide whether a group is in use, not the positions, because
 * a cleared position still holds a real coordinate.
 */
package com.valvoza.beeworkforce.entity;

import com.valvoza.beeworkforce.construction.ReservationType;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Server-side work bookkeeping for one construction bee.
 */
final class ConstructionBeeWorkState {
    private boolean hasReservedWork;
    private BlockPos reservedConstructionBlockPos = BlockPos.f_121853_;
    private BlockPos reservedTargetPos = BlockPos.f_121853_;
    private ReservationType reservedWorkType;

    private boolean hasActiveChest;
    private BlockPos activeChestPos = BlockPos.f_121853_;

    /**
     * Zeroed whenever reserved work is set or cleared, so a new job never inherits the wait from
     * an earlier one.
     */
    private int placementWaitTicks;

    private int removalMiningTicks;
    private int removalMiningRequiredTicks;
    private BlockState removalMiningExpectedState = Blocks.f_50016_.m_49966_();
    /**
     * -1 means no visual stage. clearRemovalMiningVisualStage restores this value without touching
     * the visual target position.
     */
    private int removalMiningVisualStage = -1;
    private BlockPos removalMiningVisualTargetPos = BlockPos.f_121853_;

    /**
     * Together these gate work searches: after a search is skipped at some version,
     * shouldSearchForWork stays false until the version changes or allowWorkSearch is called.
     */
    private long lastSeenBuildReservationChangeVersion;
    private boolean skippedWorkSearchBecauseReservationVersionUnchanged;

    boolean hasReservedWork() {
        return hasReservedWork;
    }

    BlockPos reservedConstructionBlockPos() {
        return reservedConstructionBlockPos;
    }

    BlockPos reservedTargetPos() {
        return reservedTargetPos;
    }

    ReservationType reservedWorkType() {
        return reservedWorkType;
    }

    /**
     * Replaces any earlier reservation in place and restarts the placement wait at 0.
     */
    void setReservedWork(BlockPos constructionBlockPos, BlockPos targetPos, ReservationType workType) {
        hasReservedWork = true;
        reservedConstructionBlockPos = constructionBlockPos.m_7949_();
        reservedTargetPos = targetPos.m_7949_();
        reservedWorkType = workType;
        placementWaitTicks = 0;
    }

    void clearReservedWork() {
        hasReservedWork = false;
        reservedConstructionBlockPos = BlockPos.f_121853_;
        reservedTargetPos = BlockPos.f_121853_;
        reservedWorkType = null;
        placementWaitTicks = 0;
    }

    boolean hasActiveChest() {
        return hasActiveChest;
    }

    BlockPos activeChestPos() {
        return activeChestPos;
    }

    void setActiveChest(BlockPos activeChestPos) {
        hasActiveChest = true;
        this.activeChestPos = activeChestPos.m_7949_();
    }

    void clearActiveChest() {
        hasActiveChest = false;
        activeChestPos = BlockPos.f_121853_;
    }

    void resetPlacementWait() {
        placementWaitTicks = 0;
    }

    int incrementPlacementWaitTicks() {
        placementWaitTicks++;
        return placementWaitTicks;
    }

    int removalMiningTicks() {
        return removalMiningTicks;
    }

    int removalMiningRequiredTicks() {
        return removalMiningRequiredTicks;
    }

    BlockState removalMiningExpectedState() {
        return removalMiningExpectedState;
    }

    /**
     * Values below 1 are raised to 1, so 0 or -5 still require one tick. Progress restarts at 0
     * for each new mining target.
     */
    void beginRemovalMining(int requiredTicks, BlockState expectedState) {
        removalMiningTicks = 0;
        removalMiningRequiredTicks = Math.max(1, requiredTicks);
        removalMiningExpectedState = expectedState;
    }

    /**
     * Stops at Integer.MAX_VALUE instead of wrapping to a negative number, so a very long mining
     * run cannot look like progress that reset.
     */
    int incrementRemovalMiningTicks() {
        if (removalMiningTicks < Integer.MAX_VALUE) {
            removalMiningTicks++;
        }
        return removalMiningTicks;
    }

    void clearRemovalMining() {
        removalMiningTicks = 0;
        removalMiningRequiredTicks = 0;
        removalMiningExpectedState = Blocks.f_50016_.m_49966_();
    }

    int removalMiningVisualStage() {
        return removalMiningVisualStage;
    }

    BlockPos removalMiningVisualTargetPos() {
        return removalMiningVisualTargetPos;
    }

    void setRemovalMiningVisual(BlockPos targetPos, int stage) {
        removalMiningVisualTargetPos = targetPos.m_7949_();
        removalMiningVisualStage = stage;
    }

    void clearRemovalMiningVisualStage() {
        removalMiningVisualStage = -1;
    }

    /**
     * Resets only the visual fields; mining progress stays as it is, unlike with
     * clearRemovalMining.
     */
    void clearRemovalMiningVisual() {
        clearRemovalMiningVisualStage();
        removalMiningVisualTargetPos = BlockPos.f_121853_;
    }

    /**
     * Example: after recordSkippedWorkSearch(5), shouldSearchForWork(5) is false and
     * shouldSearchForWork(6) is true. After recordSuccessfulWorkReservation(5) it is true for
     * every version.
     */
    boolean shouldSearchForWork(long currentVersion) {
        return !skippedWorkSearchBecauseReservationVersionUnchanged
            || lastSeenBuildReservationChangeVersion != currentVersion;
    }

    void recordSkippedWorkSearch(long currentVersion) {
        skippedWorkSearchBecauseReservationVersionUnchanged = true;
        lastSeenBuildReservationChangeVersion = currentVersion;
    }

    void recordSuccessfulWorkReservation(long currentVersion) {
        skippedWorkSearchBecauseReservationVersionUnchanged = false;
        lastSeenBuildReservationChangeVersion = currentVersion;
    }

    void allowWorkSearch() {
        skippedWorkSearchBecauseReservationVersionUnchanged = false;
    }

    /**
     * Also forgets the last seen version, whereas allowWorkSearch keeps it.
     */
    void resetWorkSearchTracking() {
        skippedWorkSearchBecauseReservationVersionUnchanged = false;
        lastSeenBuildReservationChangeVersion = 0L;
    }
}
