/*
 * Runs one item-finder trip that picks up a dropped item entity near the home and stores it in a
 * chest. tryStart needs the DROPPED_ITEM_SCAN job and a collection plan from BeeDroppedItemAccess.
 * The bee then flies to the item entity, takes the planned stack, and flies to the plan's deposit
 * chest. After pickup, the destination is read from the shared state's active chest rather than
 * from the plan. This lets an overflow redirect the bee to another chest without changing the
 * plan. Whatever no chest accepts is spilled at the last chest tried.
 */
package com.valvoza.beeworkforce.entity;

import com.valvoza.beeworkforce.bee.BeeSpecies;
import com.valvoza.beeworkforce.job.BeeWorkforceJobScheduler;
import com.valvoza.beeworkforce.job.BeeWorkforceJobSchedulers;
import com.valvoza.beeworkforce.job.BeeWorkforceJobType;
import com.valvoza.beeworkforce.logic.BeeBuilderChestAccess;
import com.valvoza.beeworkforce.logic.BeeDroppedItemAccess;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;

final class ItemFinderCollectionWorkflow {
    private static final int ITEM_SCAN_INTERVAL_TICKS = 200;

    private final ConstructionBeeEntity bee;
    private final ConstructionBeeWorkState state;
    private final HomeRecoveryWorkflow.PhaseTransition phaseTransition;
    /**
     * Holds the target item entity, the stack to take and the deposit chest; null means no trip is
     * running.
     */
    private BeeDroppedItemAccess.CollectionPlan activePlan;

    ItemFinderCollectionWorkflow(
            ConstructionBeeEntity bee,
            ConstructionBeeWorkState state,
            HomeRecoveryWorkflow.PhaseTransition phaseTransition
    ) {
        this.bee = bee;
        this.state = state;
        this.phaseTransition = phaseTransition;
    }

    boolean isItemFindingPhase(ConstructionBeeWorkPhase phase) {
        return phase == ConstructionBeeWorkPhase.MOVING_TO_DROPPED_ITEM
                || phase == ConstructionBeeWorkPhase.MOVING_TO_FOUND_ITEM_STORAGE;
    }

    /**
     * No active chest is set here, because the first destination is the item entity. The chest is
     * recorded only after a successful pickup.
     */
    boolean tryStart(ServerLevel serverLevel) {
        if (!canStartItemFinding(serverLevel)) {
            return false;
        }

        BeeDroppedItemAccess.CollectionPlan plan = BeeDroppedItemAccess.findCollectionPlan(
                serverLevel,
                bee.getBeeWorkforceHomePos(),
                bee.getCarryCapacity()
        );
        if (plan == null) {
            return false;
        }

        activePlan = plan;
        phaseTransition.transitionTo(ConstructionBeeWorkPhase.MOVING_TO_DROPPED_ITEM, true);
        return true;
    }

    /**
     * A null plan sends the bee home instead of leaving it in an item-finding phase.
     */
    void tick(ServerLevel serverLevel, ConstructionBeeWorkPhase phase) {
        if (activePlan == null) {
            finishAndReturnHome();
            return;
        }

        if (phase == ConstructionBeeWorkPhase.MOVING_TO_DROPPED_ITEM) {
            tickMovingToDroppedItem(serverLevel);
            return;
        }
        if (phase == ConstructionBeeWorkPhase.MOVING_TO_FOUND_ITEM_STORAGE) {
            tickMovingToStorage(serverLevel);
        }
    }

    void clear() {
        activePlan = null;
    }

    private void tickMovingToDroppedItem(ServerLevel serverLevel) {
        bee.setInsideHiveVisual(false);
        bee.setCurrentGoal(ConstructionBeeWorkGoal.MOVING_TO_DROPPED_ITEM);
        // Checked on every tick before moving, so a plan whose item entity is no longer
        // collectable ends at once instead of flying on.
        if (!BeeDroppedItemAccess.isCollectableDroppedItem(activePlan.itemEntity())) {
            finishAndReturnHome();
            return;
        }

        // The target is recomputed each tick from activePlan.itemEntity() rather than fixed when
        // the plan was made.
        if (!bee.moveTowards(ConstructionBeeEntity.visitPosition(activePlan.itemEntity().m_20183_()))) {
            return;
        }

        // Takes at most the bee's carry capacity from the entity, guided by the planned stack.
        ItemStack pickedUp = BeeDroppedItemAccess.extractPlannedStack(
                activePlan.itemEntity(),
                activePlan.plannedStack(),
                bee.getCarryCapacity()
        );
        // A stack reporting m_41619_ means nothing was taken, so the trip ends with empty hands.
        if (pickedUp.m_41619_()) {
            finishAndReturnHome();
            return;
        }

        // This goal is visible only until the next tick, when tickMovingToStorage replaces it with
        // MOVING_TO_FOUND_ITEM_STORAGE.
        bee.setCurrentGoal(ConstructionBeeWorkGoal.PICKING_UP_DROPPED_ITEM);
        bee.setCarriedItem(pickedUp);
        state.setActiveChest(activePlan.depositChestPos());
        bee.syncRecoveryActiveSnapshot(serverLevel);
        phaseTransition.transitionTo(ConstructionBeeWorkPhase.MOVING_TO_FOUND_ITEM_STORAGE, true);
    }

    private void tickMovingToStorage(ServerLevel serverLevel) {
        bee.setInsideHiveVisual(false);
        bee.setCurrentGoal(ConstructionBeeWorkGoal.MOVING_TO_FOUND_ITEM_STORAGE);
        // Uses the state's active chest, not the plan, because an overflow below may have
        // redirected the bee to another chest.
        if (!bee.moveTowards(ConstructionBeeEntity.visitPosition(state.activeChestPos()))) {
            return;
        }

        bee.setCurrentGoal(ConstructionBeeWorkGoal.DEPOSITING_FOUND_ITEM);
        ItemStack carriedItem = bee.getCarriedItem();
        bee.setCarriedItem(ItemStack.f_41583_);
        ItemStack remainder = BeeBuilderChestAccess.depositCarriedItemToChest(
                serverLevel,
                bee.getBeeWorkforceHomePos(),
                state.activeChestPos(),
                carriedItem
        );
        if (!remainder.m_41619_()) {
            // The current chest is excluded so the same full chest is not picked again. If another
            // chest is found, the bee keeps the remainder and stays in this phase. This repeats
            // until the item is stored or no chest is left.
            BlockPos nextChestPos = BeeBuilderChestAccess.findDepositChestForCarriedItemExcept(
                    serverLevel,
                    bee.getBeeWorkforceHomePos(),
                    remainder,
                    state.activeChestPos()
            );
            if (nextChestPos != null) {
                bee.setCarriedItem(remainder);
                state.setActiveChest(nextChestPos);
                bee.syncRecoveryActiveSnapshot(serverLevel);
                return;
            }
            // With no chest left, the remainder is spawned at the active chest position offset by
            // 0.5, 1.0 and 0.5 on its three coordinates.
            Containers.m_18992_(
                    serverLevel,
                    state.activeChestPos().m_123341_() + 0.5,
                    state.activeChestPos().m_123342_() + 1.0,
                    state.activeChestPos().m_123343_() + 0.5,
                    remainder
            );
        }

        clear();
        state.clearActiveChest();
        // When this returns false, no transition happens here. A later tick in this phase sees the
        // null plan and sends the bee home.
        if (!bee.consumeItemFindingAction(serverLevel)) {
            return;
        }
        phaseTransition.transitionTo(ConstructionBeeWorkPhase.RETURNING_HOME, true);
    }

    /**
     * Unlike the item carrier, no hive owner is required. The job is attempted only after the
     * species, home and empty-hands checks pass.
     */
    private boolean canStartItemFinding(ServerLevel serverLevel) {
        return bee.getBeeSpecies() == BeeSpecies.ITEM_FINDER
                && bee.hasBeeWorkforceHome()
                && !bee.hasCarriedItem()
                && BeeWorkforceJobSchedulers.tryAcquireHomeJob(
                        serverLevel,
                        bee.getBeeWorkforceHomePos(),
                        BeeWorkforceJobType.DROPPED_ITEM_SCAN
                )
                && bee.canStartEnvironmentSensitiveAction(serverLevel);
    }

    /**
     * Lets callers test whether gameTime is a DROPPED_ITEM_SCAN slot for this home, keyed by the
     * home position's m_121878_ value.
     */
    static boolean isItemScanTick(long gameTime, BlockPos homePos) {
        return BeeWorkforceJobScheduler.isScheduledTick(
                gameTime,
                homePos.m_121878_(),
                BeeWorkforceJobType.DROPPED_ITEM_SCAN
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
