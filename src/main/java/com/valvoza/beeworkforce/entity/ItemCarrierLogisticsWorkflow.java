/*
 * Runs one item-carrier transfer between two chests near the bee's home. tryStart checks the bee
 * and its home, asks BeeLogisticsChestAccess for a transfer plan, stores it and switches to
 * MOVING_TO_SHIPPING_CHEST. tick then dispatches on the phase: at the shipping chest the planned
 * stack is extracted and carried, and at the receiving chest it is deposited, with any remainder
 * dropped around that chest. activePlan and the shared state's active chest move together, and
 * every path that ends a run clears both. tick expects tryStart to have succeeded first; with no
 * plan it just sends the bee home.
 */
package com.valvoza.beeworkforce.entity;

import com.valvoza.beeworkforce.bee.BeeSpecies;
import com.valvoza.beeworkforce.job.BeeWorkforceJobScheduler;
import com.valvoza.beeworkforce.job.BeeWorkforceJobSchedulers;
import com.valvoza.beeworkforce.job.BeeWorkforceJobType;
import com.valvoza.beeworkforce.logic.BeeLogisticsChestAccess;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

final class ItemCarrierLogisticsWorkflow {
    private static final int LOGISTICS_SCAN_INTERVAL_TICKS = 200;

    private final ConstructionBeeEntity bee;
    private final ConstructionBeeWorkState state;
    private final HomeRecoveryWorkflow.PhaseTransition phaseTransition;
    /**
     * A null value means no run is in progress; tick treats that as a reason to send the bee home.
     */
    private BeeLogisticsChestAccess.TransferPlan activePlan;

    ItemCarrierLogisticsWorkflow(
            ConstructionBeeEntity bee,
            ConstructionBeeWorkState state,
            HomeRecoveryWorkflow.PhaseTransition phaseTransition
    ) {
        this.bee = bee;
        this.state = state;
        this.phaseTransition = phaseTransition;
    }

    /**
     * Lets the caller route ticks here only for the two phases this workflow owns.
     */
    boolean isLogisticsPhase(ConstructionBeeWorkPhase phase) {
        return phase == ConstructionBeeWorkPhase.MOVING_TO_SHIPPING_CHEST
                || phase == ConstructionBeeWorkPhase.MOVING_TO_RECEIVING_CHEST;
    }

    /**
     * Returns true only when a plan was found and the phase was switched. The job in
     * canStartLogisticsWork is acquired before the plan search, so a search that finds no plan has
     * still gone through tryAcquireHomeJob.
     */
    boolean tryStart(ServerLevel serverLevel) {
        if (!canStartLogisticsWork(serverLevel)) {
            return false;
        }

        BeeLogisticsChestAccess.TransferPlan plan = BeeLogisticsChestAccess.findTransferPlan(
                serverLevel,
                bee.getBeeWorkforceHomePos(),
                bee.getHiveOwnerUuid(),
                bee.getCarryCapacity()
        );
        if (plan == null) {
            return false;
        }

        activePlan = plan;
        // The active chest starts as the shipping chest and is swapped to the receiving chest only
        // after a successful pickup.
        state.setActiveChest(plan.shippingChestPos());
        phaseTransition.transitionTo(ConstructionBeeWorkPhase.MOVING_TO_SHIPPING_CHEST, true);
        return true;
    }

    void tick(ServerLevel serverLevel, ConstructionBeeWorkPhase phase) {
        // Ends the run rather than leaving the bee in a logistics phase with nothing to do.
        if (activePlan == null) {
            finishAndReturnHome();
            return;
        }

        if (phase == ConstructionBeeWorkPhase.MOVING_TO_SHIPPING_CHEST) {
            tickMovingToShippingChest(serverLevel);
            return;
        }
        if (phase == ConstructionBeeWorkPhase.MOVING_TO_RECEIVING_CHEST) {
            tickMovingToReceivingChest(serverLevel);
        }
    }

    void clear() {
        activePlan = null;
    }

    /**
     * Recovery path for an item carrier still holding an item: drop it where the bee is and
     * abandon the run. Returns false for other species or empty-handed bees, leaving all state
     * untouched.
     */
    boolean dropUntrackedCarriedItem(ServerLevel serverLevel, CargoWorkflow cargoWorkflow) {
        if (bee.getBeeSpecies() != BeeSpecies.ITEM_CARRIER || !bee.hasCarriedItem()) {
            return false;
        }

        cargoWorkflow.dropCarriedItemAtCurrentPosition(serverLevel);
        clear();
        state.clearActiveChest();
        phaseTransition.transitionTo(ConstructionBeeWorkPhase.RETURNING_HOME, true);
        return true;
    }

    private void tickMovingToShippingChest(ServerLevel serverLevel) {
        bee.setInsideHiveVisual(false);
        bee.setCurrentGoal(ConstructionBeeWorkGoal.MOVING_TO_SHIPPING_CHEST);
        // moveTowards returns false while the bee is still travelling, so chest work happens only
        // on the tick it reports arrival.
        if (!bee.moveTowards(ConstructionBeeEntity.visitPosition(activePlan.shippingChestPos()))) {
            return;
        }

        // Extraction is given the home, owner, both chests and capacity again rather than relying
        // on the plan alone.
        ItemStack extracted = BeeLogisticsChestAccess.extractPlannedStack(
                serverLevel,
                bee.getBeeWorkforceHomePos(),
                bee.getHiveOwnerUuid(),
                activePlan.shippingChestPos(),
                activePlan.receivingChestPos(),
                activePlan.plannedStack(),
                bee.getCarryCapacity()
        );
        // A stack reporting m_41619_ ends the run with nothing carried.
        if (extracted.m_41619_()) {
            finishAndReturnHome();
            return;
        }

        bee.setCarriedItem(extracted);
        state.setActiveChest(activePlan.receivingChestPos());
        // Synced after both the carried item and the new active chest are set, so the snapshot
        // sees them together.
        bee.syncRecoveryActiveSnapshot(serverLevel);
        phaseTransition.transitionTo(ConstructionBeeWorkPhase.MOVING_TO_RECEIVING_CHEST, true);
    }

    private void tickMovingToReceivingChest(ServerLevel serverLevel) {
        bee.setInsideHiveVisual(false);
        bee.setCurrentGoal(ConstructionBeeWorkGoal.MOVING_TO_RECEIVING_CHEST);
        if (!bee.moveTowards(ConstructionBeeEntity.visitPosition(activePlan.receivingChestPos()))) {
            return;
        }

        ItemStack carriedItem = bee.getCarriedItem();
        // The carried slot is emptied before depositing, so whatever the chest refuses comes back
        // only as the returned remainder.
        bee.setCarriedItem(ItemStack.f_41583_);
        ItemStack remainder = BeeLogisticsChestAccess.depositIntoReceivingChest(
                serverLevel,
                bee.getBeeWorkforceHomePos(),
                bee.getHiveOwnerUuid(),
                activePlan.receivingChestPos(),
                carriedItem
        );
        if (!remainder.m_41619_()) {
            // A refused remainder is dropped around the receiving chest instead of returned to the
            // bee, so the bee always leaves empty-handed.
            BeeLogisticsChestAccess.dropAroundChest(
                    serverLevel,
                    activePlan.receivingChestPos(),
                    remainder
            );
        }
        clear();
        state.clearActiveChest();
        // When this returns false no phase change happens here. If the bee is still in this phase
        // on a later tick, tick finds activePlan null and sends it home.
        if (!bee.consumeLogisticsAction(serverLevel)) {
            return;
        }
        phaseTransition.transitionTo(ConstructionBeeWorkPhase.RETURNING_HOME, true);
    }

    /**
     * The checks short-circuit in order: the scheduler job is attempted only for an item carrier
     * that has a home and an owner and is carrying nothing, and the environment check runs last.
     */
    private boolean canStartLogisticsWork(ServerLevel serverLevel) {
        return bee.getBeeSpecies() == BeeSpecies.ITEM_CARRIER
                && bee.hasBeeWorkforceHome()
                && bee.hasHiveOwner()
                && !bee.hasCarriedItem()
                && BeeWorkforceJobSchedulers.tryAcquireHomeJob(
                        serverLevel,
                        bee.getBeeWorkforceHomePos(),
                        BeeWorkforceJobType.LOGISTICS_CHEST_SCAN
                )
                && bee.canStartEnvironmentSensitiveAction(serverLevel);
    }

    /**
     * Lets callers test whether gameTime is a LOGISTICS_CHEST_SCAN slot for this home, keyed by
     * the home position's m_121878_ value.
     */
    static boolean isLogisticsScanTick(long gameTime, BlockPos homePos) {
        return BeeWorkforceJobScheduler.isScheduledTick(
                gameTime,
                homePos.m_121878_(),
                BeeWorkforceJobType.LOGISTICS_CHEST_SCAN
        );
    }

    /**
     * Shared exit that drops the plan and the active chest together before returning home.
     */
    private void finishAndReturnHome() {
        clear();
        state.clearActiveChest();
        phaseTransition.transitionTo(ConstructionBeeWorkPhase.RETURNING_HOME, true);
    }
}
