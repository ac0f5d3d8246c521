/*
 * Runs a construction bee through one block-removal job: it checks the REMOVE reservation and the
 * home, flies to the target, mines for a planned number of ticks, then breaks the block and passes
 * the drop to the cargo workflow. beginTransport starts the job, and the owner calls
 * tickMovingToTarget and tickMining once per tick in their phases; those reach beginMining and
 * removeReservedBlock. Mining progress lives in the shared ConstructionBeeWorkState. Phase
 * changes, releasing and clearing the reservation, and reporting work results all go through
 * callbacks from the owner. Most failed checks release and clear the reservation and send the bee
 * home.
 */
package com.valvoza.beeworkforce.entity;

import com.valvoza.beeworkforce.construction.RemovalMiningPlan;
import com.valvoza.beeworkforce.construction.RemovalTransportResult;
import com.valvoza.beeworkforce.construction.ReservationType;
import com.valvoza.beeworkforce.construction.WorkResult;
import com.valvoza.beeworkforce.item.ConstructionBeeItemData;
import com.valvoza.beeworkforce.logic.ConstructionBuildStateUpdater;
import com.valvoza.beeworkforce.logic.RemovalWorkService;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

final class RemovalWorkflow {
    /**
     * Mining ticks between reservation re-checks. With 250 required ticks, checks run at ticks 100
     * and 200, and at 250 the block is removed without a check.
     */
    private static final int REMOVAL_RESERVATION_REFRESH_INTERVAL_TICKS = 100;
    /**
     * Scales the item-derived speed factor before it reaches the mining plan; an item factor of
     * 2.0 becomes 1.0.
     */
    private static final float BASE_REMOVAL_SPEED_MULTIPLIER = 0.5F;

    private final ConstructionBeeEntity bee;
    private final ConstructionBeeWorkState state;
    private final BlockBreakProgressController blockBreakProgressController;
    private final HomeRecoveryWorkflow homeRecoveryWorkflow;
    private final CargoWorkflow cargoWorkflow;
    /**
     * These callbacks are the only route this class has to release or clear a reservation, report
     * a result or change phase.
     */
    private final Consumer<ServerLevel> releaseCurrentReservation;
    private final Runnable clearReservedWork;
    private final BiConsumer<ServerLevel, WorkResult> handleWorkResult;
    private final PhaseTransition phaseTransition;

    RemovalWorkflow(ConstructionBeeEntity bee, ConstructionBeeWorkState state, BlockBreakProgressController blockBreakProgressController, HomeRecoveryWorkflow homeRecoveryWorkflow, CargoWorkflow cargoWorkflow, Consumer<ServerLevel> releaseCurrentReservation, Runnable clearReservedWork, BiConsumer<ServerLevel, WorkResult> handleWorkResult, PhaseTransition phaseTransition) {
        this.bee = bee;
        this.state = state;
        this.blockBreakProgressController = blockBreakProgressController;
        this.homeRecoveryWorkflow = homeRecoveryWorkflow;
        this.cargoWorkflow = cargoWorkflow;
        this.releaseCurrentReservation = releaseCurrentReservation;
        this.clearReservedWork = clearReservedWork;
        this.handleWorkResult = handleWorkResult;
        this.phaseTransition = phaseTransition;
    }

    /**
     * Without a REMOVE reservation, it clears whatever is reserved and sets goal NONE but leaves
     * the phase unchanged. If the home check fails it returns and leaves the reservation in place.
     */
    void beginTransport(ServerLevel serverLevel) {
        if (!state.hasReservedWork() || state.reservedWorkType() != ReservationType.REMOVE) {
            this.clearReservedWork.run();
            this.bee.setCurrentGoal(ConstructionBeeWorkGoal.NONE);
            return;
        }

        if (!this.homeRecoveryWorkflow.ensureHomeValidBeforeWork(serverLevel)) {
            return;
        }

        // Any cargo is handed to the cargo workflow before the transport check, so a removal trip
        // never starts with the old item through this path.
        if (this.bee.hasCarriedItem()) {
            this.cargoWorkflow.returnCarriedItemOrDrop(serverLevel);
        }

        // If the service refuses the transport, the reservation is released, then cleared, and the
        // bee heads home.
        if (!RemovalWorkService.canStartRemovalTransport(
                serverLevel,
                this.bee.getBeeWorkforceHomePos(),
                this.bee.m_20148_(),
                this.state.reservedConstructionBlockPos(),
                this.state.reservedTargetPos()
        )) {
            this.releaseCurrentReservation.accept(serverLevel);
            this.clearReservedWork.run();
            this.phaseTransition.transitionTo(ConstructionBeeWorkPhase.RETURNING_HOME);
            return;
        }

        // The active chest is cleared so the later deposit step does not reuse a chest from
        // earlier work.
        this.state.clearActiveChest();
        this.phaseTransition.transitionTo(ConstructionBeeWorkPhase.MOVING_TO_REMOVE_TARGET);
    }

    void tickMovingToTarget(ServerLevel serverLevel) {
        this.bee.setCurrentGoal(ConstructionBeeWorkGoal.MOVING_TO_REMOVE_TARGET);
        // moveTowards returning true means the bee has arrived, and mining setup runs on that same
        // tick.
        if (this.bee.moveTowards(ConstructionBeeEntity.visitPosition(this.state.reservedTargetPos()))) {
            this.beginMining(serverLevel);
        }
    }

    void tickMining(ServerLevel serverLevel) {
        this.bee.setCurrentGoal(ConstructionBeeWorkGoal.MINING_REMOVE_TARGET);
        // Rejects a reservation that is no longer REMOVE, a plan with zero or negative ticks, or a
        // missing or m_60795_ expected state. Each of these aborts the job rather than mining
        // forever.
        if (!this.state.hasReservedWork()
                || this.state.reservedWorkType() != ReservationType.REMOVE
                || this.state.removalMiningRequiredTicks() <= 0
                || this.state.removalMiningExpectedState() == null
                || this.state.removalMiningExpectedState().m_60795_()) {
            this.abortWorkAndReturnHome(serverLevel);
            return;
        }

        this.bee.holdAt(ConstructionBeeEntity.visitPosition(this.state.reservedTargetPos()));
        // The counter is incremented before the progress update, so the controller draws the stage
        // for the new tick count.
        this.state.incrementRemovalMiningTicks();
        this.blockBreakProgressController.update(serverLevel);

        // Periodically re-validate the reservation while mining is still in progress.
        if (this.state.removalMiningTicks() < this.state.removalMiningRequiredTicks()
                && this.state.removalMiningTicks() % REMOVAL_RESERVATION_REFRESH_INTERVAL_TICKS == 0) {
            boolean refreshed = RemovalWorkService.refreshRemovalMiningReservation(
                    serverLevel,
                    this.bee.getBeeWorkforceHomePos(),
                    this.bee.m_20148_(),
                    this.state.reservedConstructionBlockPos(),
                    this.state.reservedTargetPos(),
                    this.state.removalMiningExpectedState()
            );
            // A failed refresh means the block or reservation no longer matches what mining began
            // on, so the job is abandoned.
            if (!refreshed) {
                this.abortWorkAndReturnHome(serverLevel);
                return;
            }
        }

        // Removal happens on the tick where the count first reaches the required total.
        if (this.state.removalMiningTicks() < this.state.removalMiningRequiredTicks()) {
            return;
        }

        this.removeReservedBlock(serverLevel);
    }

    /**
     * The mining plan is built from the current home, target and speed factor. The state is filled
     * before the phase change so the next tickMining passes its guard, and the progress update
     * shows the starting stage at once.
     */
    private void beginMining(ServerLevel serverLevel) {
        if (!this.homeRecoveryWorkflow.ensureHomeValidBeforeWork(serverLevel)) {
            return;
        }

        RemovalMiningPlan miningPlan = RemovalWorkService.createRemovalMiningPlan(
                serverLevel,
                this.bee.getBeeWorkforceHomePos(),
                this.bee.m_20148_(),
                this.state.reservedConstructionBlockPos(),
                this.state.reservedTargetPos(),
                this.miningSpeedMultiplier()
        );
        if (!miningPlan.canStart()) {
            this.abortWorkAndReturnHome(serverLevel);
            return;
        }

        this.state.beginRemovalMining(miningPlan.requiredTicks(), miningPlan.expectedCurrentState());
        this.phaseTransition.transitionTo(ConstructionBeeWorkPhase.MINING_REMOVE_TARGET);
        this.blockBreakProgressController.update(serverLevel);
    }

    private float miningSpeedMultiplier() {
        return BASE_REMOVAL_SPEED_MULTIPLIER
                * ConstructionBeeItemData.miningSpeedMultiplier(this.bee.getEffectiveMiningSpeed());
    }

    /**
     * The order matters: release, then clear, then refresh the build state for the captured
     * position, then clear the chest and go home. Build state is refreshed only when a reservation
     * existed.
     */
    private void abortWorkAndReturnHome(ServerLevel serverLevel) {
        // Capture the position before the reservation is cleared so the build state can be refreshed afterwards.
        BlockPos constructionBlockPos = this.state.hasReservedWork()
                ? this.state.reservedConstructionBlockPos().m_7949_()
                : null;
        this.releaseCurrentReservation.accept(serverLevel);
        this.clearReservedWork.run();
        if (constructionBlockPos != null) {
            ConstructionBuildStateUpdater.updateConstructionBlockBuildState(
                    serverLevel,
                    this.bee.getBeeWorkforceHomePos(),
                    constructionBlockPos
            );
        }
        this.state.clearActiveChest();
        this.phaseTransition.transitionTo(ConstructionBeeWorkPhase.RETURNING_HOME);
    }

    /**
     * The home check runs again right before breaking, because the home may have become invalid
     * during mining.
     */
    private void removeReservedBlock(ServerLevel serverLevel) {
        if (!this.homeRecoveryWorkflow.ensureHomeValidBeforeWork(serverLevel)) {
            return;
        }

        this.bee.setCurrentGoal(ConstructionBeeWorkGoal.REMOVING_BLOCK);
        RemovalTransportResult removalResult = RemovalWorkService.removeBlockForTransport(
                serverLevel,
                this.bee.getBeeWorkforceHomePos(),
                this.bee.m_20148_(),
                this.state.reservedConstructionBlockPos(),
                this.state.reservedTargetPos(),
                this.state.removalMiningExpectedState(),
                this.bee.getBeeEnchantments()
        );
        if (!removalResult.removed()) {
            this.abortWorkAndReturnHome(serverLevel);
            return;
        }

        // Mining state is cleared before the result is reported, so the break overlay and counters
        // never outlive the block.
        this.clearRemovalMiningState();
        this.bee.setCarriedItem(removalResult.carriedItem());
        this.handleWorkResult.accept(serverLevel, WorkResult.REMOVED_BLOCK);
        // Reporting the result can lead to m_213877_ being true; the bee then only drops its
        // reservation and does nothing more.
        if (this.bee.m_213877_()) {
            this.clearReservedWork.run();
            return;
        }

        // An empty-handed bee ends the transport here and goes home. A bee with an item starts a
        // deposit trip or drops the item.
        if (!this.bee.hasCarriedItem()) {
            this.cargoWorkflow.completeRemovalTransport(serverLevel);
            this.phaseTransition.transitionTo(ConstructionBeeWorkPhase.RETURNING_HOME);
        } else {
            this.cargoWorkflow.beginDepositCarriedItemTransportOrDrop(serverLevel);
        }
    }

    /**
     * Clears the shown break stage and the mining counters together so neither goes stale.
     */
    private void clearRemovalMiningState() {
        this.blockBreakProgressController.clearCurrentLevel();
        this.state.clearRemovalMining();
    }

    /**
     * Lets the owner apply phase changes; this class never sets the phase itself.
     */
    @FunctionalInterface
    interface PhaseTransition {
        void transitionTo(ConstructionBeeWorkPhase nextPhase);
    }
}
