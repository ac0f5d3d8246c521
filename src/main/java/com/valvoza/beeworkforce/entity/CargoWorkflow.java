/*
 * Moves a bee's carried item into a builder chest at its home, or drops it where the bee is, and
 * finishes removal work once the item is handled. Choosing a chest records it as the active chest
 * and switches to MOVING_TO_DEPOSIT_CHEST; depositCarriedItem then runs on arrival and, if items
 * are left over, tries another chest. Releasing the reservation, clearing it and changing phase
 * are done through callbacks supplied by the owner, which shares the same work state.
 */
package com.valvoza.beeworkforce.entity;

import com.valvoza.beeworkforce.construction.ReservationType;
import com.valvoza.beeworkforce.logic.BeeBuilderChestAccess;
import com.valvoza.beeworkforce.logic.ConstructionBuildStateUpdater;
import com.valvoza.beeworkforce.logic.WorkReservationService;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;

final class CargoWorkflow {
    private final ConstructionBeeEntity bee;
    private final ConstructionBeeWorkState state;
    private final HomeRecoveryWorkflow homeRecoveryWorkflow;
    private final Consumer<ServerLevel> releaseCurrentReservation;
    private final Runnable clearReservedWork;
    private final PhaseTransition phaseTransition;

    @FunctionalInterface
    interface PhaseTransition {
        void transitionTo(ConstructionBeeWorkPhase nextPhase);
    }

    CargoWorkflow(ConstructionBeeEntity bee, ConstructionBeeWorkState state, HomeRecoveryWorkflow homeRecoveryWorkflow, Consumer<ServerLevel> releaseCurrentReservation, Runnable clearReservedWork, PhaseTransition phaseTransition) {
        this.bee = bee;
        this.state = state;
        this.homeRecoveryWorkflow = homeRecoveryWorkflow;
        this.releaseCurrentReservation = releaseCurrentReservation;
        this.clearReservedWork = clearReservedWork;
        this.phaseTransition = phaseTransition;
    }

    /**
     * With nothing carried the bee goes straight home. Otherwise the home must be valid; if it is
     * not, the method returns without changing phase.
     */
    void beginDepositCarriedItemTransportOrDrop(ServerLevel serverLevel) {
        if (!this.bee.hasCarriedItem()) {
            this.state.clearActiveChest();
            this.phaseTransition.transitionTo(ConstructionBeeWorkPhase.RETURNING_HOME);
            return;
        }
        if (!this.homeRecoveryWorkflow.ensureHomeValidBeforeWork(serverLevel)) {
            return;
        }
        ItemStack carriedItem = this.bee.getCarriedItem();
        // A chest suited to this item is preferred; failing that, the nearest builder chest is
        // used.
        BlockPos chestPos = BeeBuilderChestAccess.findDepositChestForCarriedItem(serverLevel, this.bee.getBeeWorkforceHomePos(), carriedItem);
        if (chestPos == null) {
            chestPos = BeeBuilderChestAccess.findNearestBuilderChest(serverLevel, this.bee.getBeeWorkforceHomePos());
        }
        // With no chest at all, the item is dropped on the spot and the removal is finished now
        // instead of after a deposit.
        if (chestPos == null) {
            dropCarriedItemAtCurrentPosition(serverLevel);
            this.state.clearActiveChest();
            completeRemovalTransport(serverLevel);
            this.phaseTransition.transitionTo(ConstructionBeeWorkPhase.RETURNING_HOME);
            return;
        }
        this.state.setActiveChest(chestPos);
        // The chest's chunk is added to the reserved work's temporary chunk loading before the bee
        // travels there.
        updateTemporaryChunkLoadingForActiveChest(serverLevel, chestPos);
        this.phaseTransition.transitionTo(ConstructionBeeWorkPhase.MOVING_TO_DEPOSIT_CHEST);
    }

    /**
     * Runs once the bee reaches the active chest; anything that does not fit comes back as the
     * remainder.
     */
    void depositCarriedItem(ServerLevel serverLevel) {
        if (!this.homeRecoveryWorkflow.ensureHomeValidBeforeWork(serverLevel)) {
            return;
        }
        this.bee.setCurrentGoal(ConstructionBeeWorkGoal.DEPOSITING_ITEM);
        if (this.bee.hasCarriedItem()) {
            ItemStack carriedItem = this.bee.getCarriedItem();
            ItemStack remainder = BeeBuilderChestAccess.depositCarriedItemToChest(serverLevel, this.bee.getBeeWorkforceHomePos(), this.state.activeChestPos(), carriedItem);
            // The hand is emptied first and refilled with only the remainder, so an item that was
            // fully stored is not also still held.
            this.bee.setCarriedItem(ItemStack.f_41583_);
            if (!remainder.m_41619_()) {
                this.bee.setCarriedItem(remainder);
                this.bee.syncRecoveryActiveSnapshot(serverLevel);
                // The search for another chest excludes the one that just refused the item, so the
                // bee does not go back to a full chest.
                BlockPos fallbackChestPos = BeeBuilderChestAccess.findDepositChestForCarriedItemExcept(serverLevel, this.bee.getBeeWorkforceHomePos(), remainder, this.state.activeChestPos());
                if (fallbackChestPos != null) {
                    this.state.setActiveChest(fallbackChestPos);
                    updateTemporaryChunkLoadingForActiveChest(serverLevel, fallbackChestPos);
                    this.phaseTransition.transitionTo(ConstructionBeeWorkPhase.MOVING_TO_DEPOSIT_CHEST);
                    return;
                }
                // With no other chest, the leftover is dropped and the flow continues as it would
                // after a full deposit.
                dropCarriedItemAtCurrentPosition(serverLevel);
            }
        }
        this.bee.syncRecoveryActiveSnapshot(serverLevel);
        this.state.clearActiveChest();
        completeRemovalTransport(serverLevel);
        this.phaseTransition.transitionTo(ConstructionBeeWorkPhase.RETURNING_HOME);
    }

    /**
     * Only REMOVE reservations are finished here. The construction position is read as an
     * immutable copy before the reservation is released and cleared, so it is still available for
     * the build-state update that follows.
     */
    void completeRemovalTransport(ServerLevel serverLevel) {
        if (!this.state.hasReservedWork() || this.state.reservedWorkType() != ReservationType.REMOVE) {
            return;
        }
        BlockPos constructionPos = this.state.reservedConstructionBlockPos().m_7949_();
        this.releaseCurrentReservation.accept(serverLevel);
        this.clearReservedWork.run();
        ConstructionBuildStateUpdater.updateConstructionBlockBuildState(serverLevel, this.bee.getBeeWorkforceHomePos(), constructionPos);
    }

    /**
     * Unlike the deposit path, this inserts into the nearest builder chests at once without
     * travelling and drops whatever does not fit at the bee's position.
     */
    void returnCarriedItemOrDrop(ServerLevel serverLevel) {
        if (!this.bee.hasCarriedItem()) {
            return;
        }
        ItemStack carriedItem = this.bee.getCarriedItem();
        ItemStack remainder = BeeBuilderChestAccess.insertIntoNearestBuilderChests(serverLevel, this.bee.getBeeWorkforceHomePos(), carriedItem);
        this.bee.setCarriedItem(ItemStack.f_41583_);
        if (!remainder.m_41619_()) {
            Containers.m_18992_(serverLevel, this.bee.m_20185_(), this.bee.m_20186_(), this.bee.m_20189_(), remainder);
        }
        this.bee.syncRecoveryActiveSnapshot(serverLevel);
    }

    /**
     * Spawns the carried stack as items at the bee, empties its hand, then resyncs the recovery
     * snapshot to match the empty hand.
     */
    void dropCarriedItemAtCurrentPosition(ServerLevel serverLevel) {
        if (!this.bee.hasCarriedItem()) {
            return;
        }
        ItemStack carriedItem = this.bee.getCarriedItem();
        Containers.m_18992_(serverLevel, this.bee.m_20185_(), this.bee.m_20186_(), this.bee.m_20189_(), carriedItem);
        this.bee.setCarriedItem(ItemStack.f_41583_);
        this.bee.syncRecoveryActiveSnapshot(serverLevel);
    }

    /**
     * Skipped when no work is reserved, because the chunk loading is tied to the reserved
     * construction block.
     */
    private void updateTemporaryChunkLoadingForActiveChest(ServerLevel serverLevel, BlockPos activeChestPos) {
        if (!this.state.hasReservedWork()) {
            return;
        }
        WorkReservationService.updateTemporaryChunkLoadingForReservedWork(serverLevel, this.bee.getBeeWorkforceHomePos(), this.state.reservedConstructionBlockPos(), activeChestPos);
    }
}
