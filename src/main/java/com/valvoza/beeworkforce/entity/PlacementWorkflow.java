/*
 * Carries out one reserved block placement. beginTransport checks for a PLACE reservation and
 * builds a pickup plan. The bee then flies to the chosen chest, extracts the item, flies to the
 * target, waits a set number of ticks and places the block. Reservation bookkeeping and result
 * handling go through callbacks supplied by the owner. Phase changes go through this class's own
 * single-argument PhaseTransition. The reserved construction block and target positions are read
 * from the shared state throughout. Pickup, the start of the wait, and placement each re-check the
 * home with homeRecoveryWorkflow and return without acting if that fails.
 */
package com.valvoza.beeworkforce.entity;

import com.valvoza.beeworkforce.construction.PlacementPickupPlan;
import com.valvoza.beeworkforce.construction.ReservationType;
import com.valvoza.beeworkforce.construction.WorkResult;
import com.valvoza.beeworkforce.logic.ConstructionBuildStateUpdater;
import com.valvoza.beeworkforce.logic.PlacementWorkService;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

final class PlacementWorkflow {
    private final ConstructionBeeEntity bee;
    private final ConstructionBeeWorkState state;
    private final HomeRecoveryWorkflow homeRecoveryWorkflow;
    private final CargoWorkflow cargoWorkflow;
    /**
     * This class never changes reservations itself. Releasing, clearing, aborting-and-retrying and
     * reacting to results are all delegated to these owner callbacks.
     */
    private final Consumer<ServerLevel> releaseCurrentReservation;
    private final Runnable clearReservedWork;
    private final Consumer<ServerLevel> abortCurrentReservationAndTryAnother;
    private final BiConsumer<ServerLevel, WorkResult> handleWorkResult;
    private final PhaseTransition phaseTransition;

    PlacementWorkflow(
            ConstructionBeeEntity bee,
            ConstructionBeeWorkState state,
            HomeRecoveryWorkflow homeRecoveryWorkflow,
            CargoWorkflow cargoWorkflow,
            Consumer<ServerLevel> releaseCurrentReservation,
            Runnable clearReservedWork,
            Consumer<ServerLevel> abortCurrentReservationAndTryAnother,
            BiConsumer<ServerLevel, WorkResult> handleWorkResult,
            PhaseTransition phaseTransition
    ) {
        this.bee = bee;
        this.state = state;
        this.homeRecoveryWorkflow = homeRecoveryWorkflow;
        this.cargoWorkflow = cargoWorkflow;
        this.releaseCurrentReservation = releaseCurrentReservation;
        this.clearReservedWork = clearReservedWork;
        this.abortCurrentReservationAndTryAnother = abortCurrentReservationAndTryAnother;
        this.handleWorkResult = handleWorkResult;
        this.phaseTransition = phaseTransition;
    }

    void beginTransport(ServerLevel serverLevel) {
        // Without a PLACE reservation, any reservation record is cleared and the goal reset. The
        // phase is left as it is.
        if (!state.hasReservedWork() || state.reservedWorkType() != ReservationType.PLACE) {
            clearReservedWork.run();
            bee.setCurrentGoal(ConstructionBeeWorkGoal.NONE);
            return;
        }

        // On failure this returns without changing the phase or the reservation.
        if (!homeRecoveryWorkflow.ensureHomeValidBeforeWork(serverLevel)) {
            return;
        }

        // Any item still held is passed to cargoWorkflow before a new pickup is planned.
        if (bee.hasCarriedItem()) {
            cargoWorkflow.returnCarriedItemOrDrop(serverLevel);
        }

        PlacementPickupPlan plan = PlacementWorkService.createPlacementPickupPlan(
                serverLevel,
                bee.getBeeWorkforceHomePos(),
                bee.m_20148_(),
                state.reservedConstructionBlockPos(),
                state.reservedTargetPos()
        );
        // The reservation is released before the local record is cleared, while the state still
        // describes it.
        if (!plan.canStart()) {
            releaseCurrentReservation.accept(serverLevel);
            clearReservedWork.run();
            phaseTransition.transitionTo(ConstructionBeeWorkPhase.RETURNING_HOME);
            return;
        }

        // The plan's chest becomes the active chest that tickMovingToChest flies to.
        state.setActiveChest(plan.chestPos());
        phaseTransition.transitionTo(ConstructionBeeWorkPhase.MOVING_TO_CHEST);
    }

    void tickMovingToChest(ServerLevel serverLevel) {
        bee.setCurrentGoal(ConstructionBeeWorkGoal.MOVING_TO_CHEST);
        // Pickup is attempted only on the tick moveTowards reports arrival.
        if (bee.moveTowards(ConstructionBeeEntity.visitPosition(state.activeChestPos()))) {
            pickupItem(serverLevel);
        }
    }

    void tickMovingToTarget(ServerLevel serverLevel) {
        bee.setCurrentGoal(ConstructionBeeWorkGoal.MOVING_TO_TARGET);
        if (bee.moveTowards(ConstructionBeeEntity.visitPosition(state.reservedTargetPos()))) {
            beginWait(serverLevel);
        }
    }

    /**
     * The counter is reset in beginWait and advanced once per tick here. For example, if
     * incrementPlacementWaitTicks returns 1 on the first tick and getPlacementWaitTicks is 20,
     * placement happens on the twentieth waiting tick.
     */
    void tickWaitingToPlace(ServerLevel serverLevel) {
        bee.setCurrentGoal(ConstructionBeeWorkGoal.WAITING_TO_PLACE);
        bee.holdAt(ConstructionBeeEntity.visitPosition(state.reservedTargetPos()));
        int placementWaitTicks = state.incrementPlacementWaitTicks();
        if (placementWaitTicks < bee.getPlacementWaitTicks()) {
            return;
        }

        // Reset before placing, so the counter starts from zero for the next wait.
        state.resetPlacementWait();
        placeCarriedBlock(serverLevel);
    }

    private void pickupItem(ServerLevel serverLevel) {
        if (!homeRecoveryWorkflow.ensureHomeValidBeforeWork(serverLevel)) {
            return;
        }

        bee.setCurrentGoal(ConstructionBeeWorkGoal.PICKING_UP_ITEM);
        ItemStack pickedUp = PlacementWorkService.extractPlacementItemFromChest(
                serverLevel,
                bee.getBeeWorkforceHomePos(),
                bee.m_20148_(),
                state.reservedConstructionBlockPos(),
                state.reservedTargetPos(),
                state.activeChestPos()
        );
        // An empty pickup makes the bee try another chest for the same reservation, excluding the
        // one just tried. Only when none is left is the reservation aborted and another one
        // sought.
        if (pickedUp.m_41619_()) {
            BlockPos nextChestPos = PlacementWorkService.findPlacementPickupChestForReservedWorkExcept(
                    serverLevel,
                    bee.getBeeWorkforceHomePos(),
                    bee.m_20148_(),
                    state.reservedConstructionBlockPos(),
                    state.reservedTargetPos(),
                    state.activeChestPos()
            );
            if (nextChestPos != null) {
                state.setActiveChest(nextChestPos);
                phaseTransition.transitionTo(ConstructionBeeWorkPhase.MOVING_TO_CHEST);
                return;
            }

            abortCurrentReservationAndTryAnother.accept(serverLevel);
            return;
        }

        bee.setCarriedItem(pickedUp);
        // Synced after the item is set, so the snapshot records what is being carried to the
        // target.
        bee.syncRecoveryActiveSnapshot(serverLevel);
        phaseTransition.transitionTo(ConstructionBeeWorkPhase.MOVING_TO_TARGET);
    }

    private void beginWait(ServerLevel serverLevel) {
        if (!homeRecoveryWorkflow.ensureHomeValidBeforeWork(serverLevel)) {
            return;
        }

        // Clearing the counter here keeps a count left from an earlier wait from shortening this
        // one.
        state.resetPlacementWait();
        phaseTransition.transitionTo(ConstructionBeeWorkPhase.WAITING_TO_PLACE);
    }

    private void placeCarriedBlock(ServerLevel serverLevel) {
        if (!homeRecoveryWorkflow.ensureHomeValidBeforeWork(serverLevel)) {
            return;
        }

        bee.setCurrentGoal(ConstructionBeeWorkGoal.PLACING_BLOCK);
        // The construction block position is captured before clearReservedWork runs below, so the
        // build-state update does not depend on the state after clearing.
        BlockPos constructionBlockPos = state.reservedConstructionBlockPos().m_7949_();
        ItemStack carriedItem = bee.getCarriedItem();
        WorkResult workResult = PlacementWorkService.placeCarriedBlock(
                serverLevel,
                bee.getBeeWorkforceHomePos(),
                bee.m_20148_(),
                state.reservedConstructionBlockPos(),
                state.reservedTargetPos(),
                carriedItem
        );
        // The build state is refreshed for every result, not only for a successful placement.
        ConstructionBuildStateUpdater.updateConstructionBlockBuildState(
                serverLevel,
                bee.getBeeWorkforceHomePos(),
                constructionBlockPos
        );
        // The reservation is cleared on every outcome. Only the handling of the carried item
        // differs below.
        clearReservedWork.run();

        if (workResult == WorkResult.PLACED_BLOCK) {
            bee.setCarriedItem(ItemStack.f_41583_);
            handleWorkResult.accept(serverLevel, workResult);
            // handleWorkResult runs first. The return-home transition is made only when m_213877_
            // is false afterwards.
            if (!bee.m_213877_()) {
                phaseTransition.transitionTo(ConstructionBeeWorkPhase.RETURNING_HOME);
            }
            return;
        }

        // For any result other than PLACED_BLOCK, the bee still holds the item, and cargoWorkflow
        // either takes it to a deposit chest or drops it.
        cargoWorkflow.beginDepositCarriedItemTransportOrDrop(serverLevel);
    }

    /**
     * A phase switch that takes only the phase, unlike HomeRecoveryWorkflow.PhaseTransition, which
     * the other two workflows call with an extra boolean.
     */
    @FunctionalInterface
    interface PhaseTransition {
        void transitionTo(ConstructionBeeWorkPhase phase);
    }
}
