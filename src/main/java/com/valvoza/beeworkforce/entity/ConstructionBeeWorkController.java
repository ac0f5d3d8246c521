/*
 * Runs one worker bee's job loop on each server tick, picking one action by a fixed priority and
 * handing it to one of several workflow objects. The workflows share the bee and a mutable work
 * state. They receive callbacks into this controller to change phase, release reservations, clear
 * reserved work, report work results or try the next job, so the phase field here changes through
 * those callbacks as well as directly. Tick checks home and lifetime first, then home recovery,
 * defense, combat, stray cargo, idle behavior, transport phases, logistics, item finding, already
 * reserved work, and finally a search for new work. The other entry points reset the workflows
 * when the bee dies, is collected, is loaded, is recovered, loses its home, is attacked or runs
 * out of combat actions.
 */
package com.valvoza.beeworkforce.entity;

import com.valvoza.beeworkforce.bee.BeeSpecies;
import com.valvoza.beeworkforce.construction.ReservationType;
import com.valvoza.beeworkforce.construction.ReservedWork;
import com.valvoza.beeworkforce.construction.WorkResult;
import com.valvoza.beeworkforce.data.ConstructionBeeRecoveryData;
import com.valvoza.beeworkforce.logic.WorkReservationService;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

final class ConstructionBeeWorkController {
    private final ConstructionBeeEntity bee;
    private final ConstructionBeeWorkState state;
    private final BlockBreakProgressController blockBreakProgressController;
    private final HomeRecoveryWorkflow homeRecoveryWorkflow;
    private final WorkSearchWorkflow workSearchWorkflow;
    private final CargoWorkflow cargoWorkflow;
    private final PlacementWorkflow placementWorkflow;
    private final RemovalWorkflow removalWorkflow;
    private final ConstructionBeeIdleBehaviorWorkflow idleBehaviorWorkflow;
    private final ConstructionBeeDefenseWorkflow defenseWorkflow;
    private final CombatBeeEngagementWorkflow combatEngagementWorkflow;
    private final ItemCarrierLogisticsWorkflow itemCarrierLogisticsWorkflow;
    private final ItemFinderCollectionWorkflow itemFinderCollectionWorkflow;

    /**
     * Every new controller starts idle. A loaded or recovered bee has its phase set by the reset
     * methods below.
     */
    private ConstructionBeeWorkPhase phase = ConstructionBeeWorkPhase.IDLE;

    ConstructionBeeWorkController(ConstructionBeeEntity bee, ConstructionBeeWorkState state) {
        this.bee = bee;
        this.state = state;
        this.blockBreakProgressController = new BlockBreakProgressController(bee, state);
        // The construction order matters: work search, cargo, placement and removal take workflows
        // built on earlier lines as constructor arguments. Moving one of those lines later would
        // pass them a null field.
        this.homeRecoveryWorkflow = new HomeRecoveryWorkflow(bee, state, this::releaseReservations, this::clearReservedWork, this::transitionTo);
        this.workSearchWorkflow = new WorkSearchWorkflow(bee, state, homeRecoveryWorkflow);
        this.cargoWorkflow = new CargoWorkflow(bee, state, homeRecoveryWorkflow, this::releaseCurrentReservation, this::clearReservedWork, this::transitionTo);
        this.placementWorkflow = new PlacementWorkflow(
                bee,
                state,
                homeRecoveryWorkflow,
                cargoWorkflow,
                this::releaseCurrentReservation,
                this::clearReservedWork,
                this::abortCurrentReservationAndTryAnother,
                this::handleWorkResult,
                this::transitionTo
        );
        this.removalWorkflow = new RemovalWorkflow(
                bee,
                state,
                blockBreakProgressController,
                homeRecoveryWorkflow,
                cargoWorkflow,
                this::releaseCurrentReservation,
                this::clearReservedWork,
                this::handleWorkResult,
                this::transitionTo
        );
        this.idleBehaviorWorkflow = new ConstructionBeeIdleBehaviorWorkflow(bee, this::transitionTo, this::tryReserveAndBeginNextWork);
        this.defenseWorkflow = new ConstructionBeeDefenseWorkflow(bee, this::transitionTo);
        this.combatEngagementWorkflow = new CombatBeeEngagementWorkflow(bee, this::transitionTo);
        this.itemCarrierLogisticsWorkflow = new ItemCarrierLogisticsWorkflow(bee, state, this::transitionTo);
        this.itemFinderCollectionWorkflow = new ItemFinderCollectionWorkflow(bee, state, this::transitionTo);
    }

    ConstructionBeeWorkPhase getPhase() {
        return phase;
    }

    /**
     * The one-argument form always also sets the bee's goal to the phase's default goal.
     */
    private void transitionTo(ConstructionBeeWorkPhase nextPhase) {
        transitionTo(nextPhase, true);
    }

    /**
     * Passing false changes only the phase and leaves the current goal alone. Reset paths use this
     * and then set the goal to NONE themselves where needed.
     */
    private void transitionTo(ConstructionBeeWorkPhase nextPhase, boolean updateCurrentGoal) {
        this.phase = nextPhase;
        if (updateCurrentGoal) {
            bee.setCurrentGoal(nextPhase.defaultGoal());
        }
    }

    /**
     * Each branch returns once it has acted, so one workflow drives the bee per tick. The only
     * exception is the last step, which falls back to no-work behavior when no new job could be
     * reserved.
     */
    void tick(ServerLevel serverLevel) {
        // A bee without a home drops everything each tick: reservations, carried item, transport
        // state and idle and item-finder state, and its goal becomes NONE.
        if (!bee.hasBeeWorkforceHome()) {
            releaseReservations(serverLevel);
            cargoWorkflow.dropCarriedItemAtCurrentPosition(serverLevel);
            clearTransportState();
            idleBehaviorWorkflow.clear();
            itemFinderCollectionWorkflow.clear();
            bee.setCurrentGoal(ConstructionBeeWorkGoal.NONE);
            return;
        }

        // When lifetime is used up, reservations are released and cargo is dropped before the
        // recovery snapshot is retired and the final entity call is made. This is the same
        // sequence handleWorkResult uses.
        if (!bee.hasUsableLifetime()) {
            releaseReservations(serverLevel);
            cargoWorkflow.dropCarriedItemAtCurrentPosition(serverLevel);
            idleBehaviorWorkflow.clear();
            itemFinderCollectionWorkflow.clear();
            bee.retireRecoverySnapshot(serverLevel);
            bee.m_146870_();
            return;
        }

        // This phase check comes before the deadline check, so a bee already waiting for its home
        // runs only the waiting logic and never re-enters handleMissingHome.
        if (phase == ConstructionBeeWorkPhase.WAITING_HOME_MISSING) {
            homeRecoveryWorkflow.tickWaitingHomeMissing(serverLevel);
            return;
        }
        if (bee.hasHomeMissingDeathDeadline()) {
            homeRecoveryWorkflow.handleMissingHome(serverLevel);
            return;
        }
        // Defense and ongoing combat take priority over cargo, idle behavior and work, so an
        // engaged bee keeps fighting while holding an item.
        if (defenseWorkflow.isDefensePhase(phase)) {
            defenseWorkflow.tick(serverLevel, phase);
            return;
        }
        if (combatEngagementWorkflow.isCombatPhase(phase)) {
            combatEngagementWorkflow.tick(serverLevel);
            return;
        }
        if (combatEngagementWorkflow.tryStartHiveEngagement(serverLevel)) {
            return;
        }
        // An item carried with no reservation and outside a transport phase is handled first by
        // the logistics workflow. Only when that workflow reports it did nothing does the next
        // branch start a deposit trip or drop the item.
        if (!state.hasReservedWork() && !isTransportPhaseActive() && bee.hasCarriedItem()
                && itemCarrierLogisticsWorkflow.dropUntrackedCarriedItem(serverLevel, cargoWorkflow)) {
            return;
        }
        if (!state.hasReservedWork() && !isTransportPhaseActive() && bee.hasCarriedItem()) {
            cargoWorkflow.beginDepositCarriedItemTransportOrDrop(serverLevel);
            return;
        }
        // Idle behavior is reached only after stray cargo is handled, so a bee never idles while
        // still holding an untracked item.
        if (idleBehaviorWorkflow.isIdleBehaviorPhase(phase)) {
            idleBehaviorWorkflow.tick(serverLevel, phase);
            return;
        }
        if (isTransportPhaseActive()) {
            tickTransportPhase(serverLevel);
            return;
        }
        if (itemCarrierLogisticsWorkflow.tryStart(serverLevel)) {
            return;
        }
        if (itemFinderCollectionWorkflow.tryStart(serverLevel)) {
            return;
        }
        // Reserved work outside a transport phase, for example after another workflow set the
        // phase to IDLE, restarts its trip by type. A type that is neither PLACE nor REMOVE is
        // released and cleared.
        if (state.hasReservedWork()) {
            if (state.reservedWorkType() == ReservationType.PLACE) {
                placementWorkflow.beginTransport(serverLevel);
            } else if (state.reservedWorkType() == ReservationType.REMOVE) {
                removalWorkflow.beginTransport(serverLevel);
            } else {
                releaseCurrentReservation(serverLevel);
                clearReservedWork();
                bee.setCurrentGoal(ConstructionBeeWorkGoal.NONE);
            }
            return;
        }
        // A bee that has just returned home may spend this tick on its home-return idle behavior
        // before searching for new work.
        if (idleBehaviorWorkflow.tryStartAfterHomeReturnIdle(serverLevel)) {
            return;
        }
        if (!tryReserveAndBeginNextWork(serverLevel)) {
            idleBehaviorWorkflow.tryStartNoWorkBehavior(serverLevel);
        }
    }

    /**
     * Only block-break progress is cleared here. Reservations and cargo are handled by the other
     * preparation methods.
     */
    void beforeRemoved(ServerLevel serverLevel) {
        blockBreakProgressController.clear(serverLevel);
    }

    /**
     * Releases every reservation by home position before clearing local state, then drops any
     * cargo where the bee is and sets the goal to NONE.
     */
    void prepareForDeath(ServerLevel serverLevel) {
        releaseReservations(serverLevel);
        transitionTo(ConstructionBeeWorkPhase.IDLE, false);
        idleBehaviorWorkflow.clear();
        defenseWorkflow.clear();
        combatEngagementWorkflow.clear();
        itemCarrierLogisticsWorkflow.clear();
        itemFinderCollectionWorkflow.clear();
        state.clearActiveChest();
        clearReservedWork();
        cargoWorkflow.dropCarriedItemAtCurrentPosition(serverLevel);
        bee.setCurrentGoal(ConstructionBeeWorkGoal.NONE);
    }

    /**
     * A null level skips only the reservation release. Unlike death, collection does not drop the
     * carried item.
     */
    void prepareForCollection(ServerLevel serverLevel) {
        if (serverLevel != null) {
            releaseReservations(serverLevel);
        }
        transitionTo(ConstructionBeeWorkPhase.IDLE, false);
        idleBehaviorWorkflow.clear();
        defenseWorkflow.clear();
        combatEngagementWorkflow.clear();
        itemCarrierLogisticsWorkflow.clear();
        itemFinderCollectionWorkflow.clear();
        state.clearActiveChest();
        clearReservedWork();
    }

    /**
     * Reserved work and search tracking do not survive a load. A bee with a home is sent back in
     * RETURNING_HOME, and a homeless bee starts idle; both get the phase's default goal.
     */
    void resetInterruptedWorkAfterLoad() {
        clearReservedWork();
        state.clearActiveChest();
        state.resetWorkSearchTracking();
        idleBehaviorWorkflow.clear();
        defenseWorkflow.clear();
        combatEngagementWorkflow.clear();
        itemCarrierLogisticsWorkflow.clear();
        itemFinderCollectionWorkflow.clear();
        if (bee.hasBeeWorkforceHome()) {
            transitionTo(ConstructionBeeWorkPhase.RETURNING_HOME, true);
        } else {
            transitionTo(ConstructionBeeWorkPhase.IDLE, true);
        }
    }

    /**
     * The recovered ledger state decides the phase. HOME_MISSING_WAITING resumes
     * WAITING_HOME_MISSING, any other state with a home resumes RETURNING_HOME, and no home means
     * IDLE.
     */
    void resetInterruptedWorkAfterRecovery(ConstructionBeeRecoveryData.RecoveryLedgerState recoveredState) {
        clearReservedWork();
        state.clearActiveChest();
        state.resetWorkSearchTracking();
        idleBehaviorWorkflow.clear();
        defenseWorkflow.clear();
        combatEngagementWorkflow.clear();
        itemCarrierLogisticsWorkflow.clear();
        itemFinderCollectionWorkflow.clear();
        if (!bee.hasBeeWorkforceHome()) {
            transitionTo(ConstructionBeeWorkPhase.IDLE, true);
        } else if (recoveredState == ConstructionBeeRecoveryData.RecoveryLedgerState.HOME_MISSING_WAITING) {
            transitionTo(ConstructionBeeWorkPhase.WAITING_HOME_MISSING, true);
        } else {
            transitionTo(ConstructionBeeWorkPhase.RETURNING_HOME, true);
        }
    }

    /**
     * The side workflows are cleared first so that handleMissingHome starts from a bee with no
     * idle, defense, combat, logistics or item-finder activity.
     */
    void handleHomeLostNotification(ServerLevel serverLevel) {
        idleBehaviorWorkflow.clear();
        defenseWorkflow.clear();
        combatEngagementWorkflow.clear();
        itemCarrierLogisticsWorkflow.clear();
        itemFinderCollectionWorkflow.clear();
        homeRecoveryWorkflow.handleMissingHome(serverLevel);
    }

    /**
     * Attacks are ignored when there is no level or attacker, when the attacker is the bee itself,
     * when the bee has no home, or while its home is missing. An attack during defense or combat
     * only updates the current target.
     */
    void handleAttacked(ServerLevel serverLevel, LivingEntity attacker) {
        if (serverLevel == null
                || attacker == null
                || attacker == bee
                || !bee.hasBeeWorkforceHome()
                || bee.hasHomeMissingDeathDeadline()
                || phase == ConstructionBeeWorkPhase.WAITING_HOME_MISSING) {
            return;
        }
        if (defenseWorkflow.isDefensePhase(phase)) {
            defenseWorkflow.refreshCurrentDefense(serverLevel, attacker);
            return;
        }
        if (combatEngagementWorkflow.isCombatPhase(phase)) {
            combatEngagementWorkflow.refreshTargetIfHostile(serverLevel, attacker);
            return;
        }

        // Otherwise the bee abandons all work and cargo and clears every workflow before defense
        // starts, so no stale reservation or chest outlives the switch. The recovery snapshot is
        // then synced.
        releaseReservations(serverLevel);
        cargoWorkflow.dropCarriedItemAtCurrentPosition(serverLevel);
        state.clearActiveChest();
        clearReservedWork();
        idleBehaviorWorkflow.clear();
        defenseWorkflow.clear();
        combatEngagementWorkflow.clear();
        itemCarrierLogisticsWorkflow.clear();
        itemFinderCollectionWorkflow.clear();
        defenseWorkflow.start(serverLevel, attacker);
        bee.syncRecoveryActiveSnapshot(serverLevel);
    }

    /**
     * True only for a COMBAT-species bee with a home and no missing-home deadline that has empty
     * hands, no reservation, no active chest, no transport, defense or combat phase, and is IDLE
     * or in an idle behavior phase.
     */
    boolean canJoinCombatEngagement() {
        return bee.getBeeSpecies() == BeeSpecies.COMBAT
                && bee.hasBeeWorkforceHome()
                && !bee.hasHomeMissingDeathDeadline()
                && !bee.hasCarriedItem()
                && !state.hasReservedWork()
                && !state.hasActiveChest()
                && !isTransportPhaseActive()
                && !defenseWorkflow.isDefensePhase(phase)
                && !combatEngagementWorkflow.isCombatPhase(phase)
                && (phase == ConstructionBeeWorkPhase.IDLE || idleBehaviorWorkflow.isIdleBehaviorPhase(phase));
    }

    /**
     * No reservation release or cargo drop is needed here, because canJoinCombatEngagement already
     * requires that there is no reserved work and no carried item.
     */
    void startCombatEngagement(ServerLevel serverLevel, LivingEntity target) {
        if (!canJoinCombatEngagement()) {
            return;
        }
        idleBehaviorWorkflow.clear();
        defenseWorkflow.clear();
        itemCarrierLogisticsWorkflow.clear();
        itemFinderCollectionWorkflow.clear();
        state.clearActiveChest();
        clearReservedWork();
        combatEngagementWorkflow.start(serverLevel, target);
        bee.syncRecoveryActiveSnapshot(serverLevel);
    }

    /**
     * Performs the same full reset as prepareForDeath but without retiring anything. The bee stays
     * alive, idle and with no goal.
     */
    void handleCombatActionExhausted(ServerLevel serverLevel) {
        releaseReservations(serverLevel);
        cargoWorkflow.dropCarriedItemAtCurrentPosition(serverLevel);
        transitionTo(ConstructionBeeWorkPhase.IDLE, false);
        idleBehaviorWorkflow.clear();
        defenseWorkflow.clear();
        combatEngagementWorkflow.clear();
        itemCarrierLogisticsWorkflow.clear();
        itemFinderCollectionWorkflow.clear();
        state.clearActiveChest();
        clearReservedWork();
        bee.setCurrentGoal(ConstructionBeeWorkGoal.NONE);
    }

    /**
     * Logistics and item-finding phases are checked before the placement and removal phases. Any
     * phase not matched below falls back to IDLE.
     */
    private void tickTransportPhase(ServerLevel serverLevel) {
        if (itemCarrierLogisticsWorkflow.isLogisticsPhase(phase)) {
            itemCarrierLogisticsWorkflow.tick(serverLevel, phase);
            return;
        }
        if (itemFinderCollectionWorkflow.isItemFindingPhase(phase)) {
            itemFinderCollectionWorkflow.tick(serverLevel, phase);
            return;
        }

        if (phase == ConstructionBeeWorkPhase.MOVING_TO_CHEST) {
            placementWorkflow.tickMovingToChest(serverLevel);
        } else if (phase == ConstructionBeeWorkPhase.MOVING_TO_TARGET) {
            placementWorkflow.tickMovingToTarget(serverLevel);
        } else if (phase == ConstructionBeeWorkPhase.WAITING_TO_PLACE) {
            placementWorkflow.tickWaitingToPlace(serverLevel);
        } else if (phase == ConstructionBeeWorkPhase.MOVING_TO_REMOVE_TARGET) {
            removalWorkflow.tickMovingToTarget(serverLevel);
        } else if (phase == ConstructionBeeWorkPhase.MINING_REMOVE_TARGET) {
            removalWorkflow.tickMining(serverLevel);
        } else if (phase == ConstructionBeeWorkPhase.MOVING_TO_DEPOSIT_CHEST) {
            // moveTowards is given the visit position of the active chest, and the deposit runs
            // only on a tick when that call returns true.
            bee.setCurrentGoal(ConstructionBeeWorkGoal.MOVING_TO_DEPOSIT_CHEST);
            if (bee.moveTowards(ConstructionBeeEntity.visitPosition(state.activeChestPos()))) {
                cargoWorkflow.depositCarriedItem(serverLevel);
            }
        } else if (phase == ConstructionBeeWorkPhase.RETURNING_HOME) {
            // previousPhase is always RETURNING_HOME here, because it is captured before
            // tickReturningHome can change the phase through the transition callback. The check
            // detects a change to IDLE during this tick. The suppression flag is consumed only
            // when that change happened, and when it was not set, the next tick is marked for a
            // work decision after returning home.
            ConstructionBeeWorkPhase previousPhase = phase;
            homeRecoveryWorkflow.tickReturningHome(serverLevel);
            if (previousPhase == ConstructionBeeWorkPhase.RETURNING_HOME
                    && phase == ConstructionBeeWorkPhase.IDLE
                    && !idleBehaviorWorkflow.consumeSuppressNextReturningHomeWorkDecision()) {
                idleBehaviorWorkflow.markReturnedHomeForWorkDecision();
            }
        } else {
            transitionTo(ConstructionBeeWorkPhase.IDLE);
        }
    }

    /**
     * Work that did something costs one lifetime action and sets the goal from the result:
     * REMOVED_BLOCK gives REMOVING_BLOCK, PLACED_BLOCK gives PLACING_BLOCK, and any other working
     * result gives NONE. A result with no work only sets NONE.
     */
    private void handleWorkResult(ServerLevel serverLevel, WorkResult workResult) {
        if (workResult.didWork()) {
            boolean hasUsableLifetime = bee.consumeLifetimeAction();
            if (workResult == WorkResult.REMOVED_BLOCK) {
                bee.setCurrentGoal(ConstructionBeeWorkGoal.REMOVING_BLOCK);
            } else if (workResult == WorkResult.PLACED_BLOCK) {
                bee.setCurrentGoal(ConstructionBeeWorkGoal.PLACING_BLOCK);
            } else {
                bee.setCurrentGoal(ConstructionBeeWorkGoal.NONE);
            }
            // The goal is set before this check, so a bee that spends its last action still shows
            // the matching goal when it is retired.
            if (!hasUsableLifetime) {
                releaseReservations(serverLevel);
                cargoWorkflow.dropCarriedItemAtCurrentPosition(serverLevel);
                bee.retireRecoverySnapshot(serverLevel);
                bee.m_146870_();
                return;
            }
            bee.syncRecoveryActiveSnapshot(serverLevel);
        } else {
            bee.setCurrentGoal(ConstructionBeeWorkGoal.NONE);
        }
    }

    /**
     * Gives up the current job and its chest, then tries to reserve another job at once. If none
     * is found, the bee heads home instead of staying idle.
     */
    private void abortCurrentReservationAndTryAnother(ServerLevel serverLevel) {
        releaseCurrentReservation(serverLevel);
        clearReservedWork();
        state.clearActiveChest();
        transitionTo(ConstructionBeeWorkPhase.IDLE);
        if (!tryReserveAndBeginNextWork(serverLevel)) {
            transitionTo(ConstructionBeeWorkPhase.RETURNING_HOME);
        }
    }

    /**
     * Returns true only when a PLACE or REMOVE job was reserved and its trip began. A reserved job
     * of any other type is released again and reported as false.
     */
    private boolean tryReserveAndBeginNextWork(ServerLevel serverLevel) {
        ReservedWork reservedWork = tryReserveNextSpeciesWork(serverLevel);
        if (!reservedWork.hasWork()) {
            return false;
        }
        setReservedWork(reservedWork);
        // Temporary chunk loading is updated from the home position, the construction block, and a
        // position read from the bee, before the trip starts.
        WorkReservationService.updateTemporaryChunkLoadingForReservedWork(
                serverLevel,
                bee.getBeeWorkforceHomePos(),
                reservedWork.constructionBlockPos(),
                bee.m_20183_()
        );
        if (reservedWork.type() == ReservationType.REMOVE) {
            removalWorkflow.beginTransport(serverLevel);
            return true;
        }
        if (reservedWork.type() == ReservationType.PLACE) {
            placementWorkflow.beginTransport(serverLevel);
            return true;
        }
        releaseCurrentReservation(serverLevel);
        clearReservedWork();
        bee.setCurrentGoal(ConstructionBeeWorkGoal.NONE);
        return false;
    }

    /**
     * MINING and LANDFILL bees use their own searches. Any other species searches blueprint work
     * limited to its allowed types, and an empty set returns ReservedWork.none() without
     * searching.
     */
    private ReservedWork tryReserveNextSpeciesWork(ServerLevel serverLevel) {
        if (bee.getBeeSpecies() == BeeSpecies.MINING) {
            return workSearchWorkflow.tryReserveNextMiningWork(serverLevel);
        }
        if (bee.getBeeSpecies() == BeeSpecies.LANDFILL) {
            return workSearchWorkflow.tryReserveNextLandfillWork(serverLevel);
        }
        Set<ReservationType> allowedWorkTypes = allowedBlueprintWorkTypes(bee.getBeeSpecies());
        if (allowedWorkTypes.isEmpty()) {
            return ReservedWork.none();
        }
        return workSearchWorkflow.tryReserveNextWork(serverLevel, allowedWorkTypes);
    }

    /**
     * Only CONSTRUCTION may both remove and place. Every other species gets an empty set, so a
     * COMBAT bee, for example, never reserves blueprint work.
     */
    static Set<ReservationType> allowedBlueprintWorkTypes(BeeSpecies species) {
        if (species == BeeSpecies.CONSTRUCTION) {
            return EnumSet.of(ReservationType.REMOVE, ReservationType.PLACE);
        }
        return EnumSet.noneOf(ReservationType.class);
    }

    /**
     * Mining state is reset whenever a new job is stored, so break progress from an earlier target
     * never carries over to the new one.
     */
    private void setReservedWork(ReservedWork reservedWork) {
        state.setReservedWork(reservedWork.constructionBlockPos(), reservedWork.targetPos(), reservedWork.type());
        clearRemovalMiningState();
    }

    private void clearReservedWork() {
        state.clearReservedWork();
        clearRemovalMiningState();
    }

    private void clearRemovalMiningState() {
        blockBreakProgressController.clearCurrentLevel();
        state.clearRemovalMining();
    }

    /**
     * Used only on the homeless path, after the carried item has been dropped. It then sets the
     * carried item to the shown stack constant and clears all phase, workflow, chest and work
     * state.
     */
    private void clearTransportState() {
        transitionTo(ConstructionBeeWorkPhase.IDLE, false);
        idleBehaviorWorkflow.clear();
        defenseWorkflow.clear();
        combatEngagementWorkflow.clear();
        itemCarrierLogisticsWorkflow.clear();
        itemFinderCollectionWorkflow.clear();
        state.clearActiveChest();
        bee.setCarriedItem(ItemStack.f_41583_);
        clearReservedWork();
    }

    /**
     * Releases every reservation this bee holds under its home position. The call is skipped when
     * the bee has no home.
     */
    private void releaseReservations(ServerLevel serverLevel) {
        if (bee.hasBeeWorkforceHome()) {
            WorkReservationService.releaseReservationsFor(serverLevel, bee.getBeeWorkforceHomePos(), bee.m_20148_());
        }
    }

    /**
     * Releases only the one reservation recorded in the state, keyed by its construction block,
     * target, type and the bee. It does nothing when there is none.
     */
    private void releaseCurrentReservation(ServerLevel serverLevel) {
        if (!state.hasReservedWork()) {
            return;
        }
        WorkReservationService.releaseReservation(
                serverLevel,
                state.reservedConstructionBlockPos(),
                state.reservedTargetPos(),
                state.reservedWorkType(),
                bee.m_20148_()
        );
    }

    /**
     * The phase enum decides which phases count as transport, and the tick branches above rely on
     * that answer.
     */
    private boolean isTransportPhaseActive() {
        return phase.isTransportActive();
    }
}
