/*
 * Decides when a bee may look for new work and records each search result in its work state. Each
 * of the three entry points runs the same gates: the bee m_213877_ flag, a home, a usable
 * lifetime, a valid home block, a search throttle with a home job slot, and the environment. It
 * then calls the matching WorkReservationService search. An empty search stores the
 * BuildChangeTracker version read before the search, and a success stores the version read after
 * it.
 */
package com.valvoza.beeworkforce.entity;

import com.valvoza.beeworkforce.construction.ReservationType;
import com.valvoza.beeworkforce.construction.ReservedWork;
import com.valvoza.beeworkforce.job.BeeWorkforceJobSchedulers;
import com.valvoza.beeworkforce.job.BeeWorkforceJobType;
import com.valvoza.beeworkforce.logic.BuildChangeTracker;
import com.valvoza.beeworkforce.logic.WorkReservationService;

import java.util.Set;

import net.minecraft.server.level.ServerLevel;

final class WorkSearchWorkflow {
    private final ConstructionBeeEntity bee;
    private final ConstructionBeeWorkState state;
    private final HomeRecoveryWorkflow homeRecoveryWorkflow;

    WorkSearchWorkflow(ConstructionBeeEntity bee, ConstructionBeeWorkState state, HomeRecoveryWorkflow homeRecoveryWorkflow) {
        this.bee = bee;
        this.state = state;
        this.homeRecoveryWorkflow = homeRecoveryWorkflow;
    }

    /**
     * Returns none without touching the goal or state if the allowed set is null or empty. The
     * type set is passed to the service unchanged.
     */
    ReservedWork tryReserveNextWork(ServerLevel serverLevel, Set<ReservationType> allowedReservationTypes) {
        if (this.bee.m_213877_()
                || !this.bee.hasBeeWorkforceHome()
                || !this.bee.hasUsableLifetime()
                || allowedReservationTypes == null
                || allowedReservationTypes.isEmpty()) {
            return ReservedWork.none();
        }
        // An invalid home block goes to home recovery instead of searching.
        if (!this.homeRecoveryWorkflow.isHomeBlockValid(serverLevel)) {
            this.homeRecoveryWorkflow.handleMissingHome(serverLevel);
            return ReservedWork.none();
        }
        // Throttled or environment-blocked searches set goal NONE so the bee does not keep showing
        // an old goal.
        if (!this.shouldSearchForWorkNow(serverLevel)) {
            this.bee.setCurrentGoal(ConstructionBeeWorkGoal.NONE);
            return ReservedWork.none();
        }
        if (!this.bee.canStartEnvironmentSensitiveAction(serverLevel)) {
            this.bee.setCurrentGoal(ConstructionBeeWorkGoal.NONE);
            return ReservedWork.none();
        }

        // This version is read before the search, so a build change made while searching is newer
        // than the recorded value.
        long buildReservationChangeVersionBeforeSearch = BuildChangeTracker.currentVersion();
        ReservedWork reservedWork = WorkReservationService.tryReserveNextWork(
                serverLevel,
                this.bee.getBeeWorkforceHomePos(),
                this.bee.m_20148_(),
                allowedReservationTypes
        );
        if (!reservedWork.hasWork()) {
            // Recording a skipped search lets the state hold off further searches until the change
            // version moves.
            this.state.recordSkippedWorkSearch(buildReservationChangeVersionBeforeSearch);
            this.bee.setCurrentGoal(ConstructionBeeWorkGoal.NONE);
            return reservedWork;
        }

        // The version is read again here, so it may be higher than the value captured before the
        // search.
        this.state.recordSuccessfulWorkReservation(BuildChangeTracker.currentVersion());
        return reservedWork;
    }

    /**
     * Same gates and bookkeeping as tryReserveNextWork, but the allowed-type set is not needed.
     */
    ReservedWork tryReserveNextMiningWork(ServerLevel serverLevel) {
        if (this.bee.m_213877_() || !this.bee.hasBeeWorkforceHome() || !this.bee.hasUsableLifetime()) {
            return ReservedWork.none();
        }
        if (!this.homeRecoveryWorkflow.isHomeBlockValid(serverLevel)) {
            this.homeRecoveryWorkflow.handleMissingHome(serverLevel);
            return ReservedWork.none();
        }
        if (!this.shouldSearchForWorkNow(serverLevel)) {
            this.bee.setCurrentGoal(ConstructionBeeWorkGoal.NONE);
            return ReservedWork.none();
        }
        if (!this.bee.canStartEnvironmentSensitiveAction(serverLevel)) {
            this.bee.setCurrentGoal(ConstructionBeeWorkGoal.NONE);
            return ReservedWork.none();
        }

        long buildReservationChangeVersionBeforeSearch = BuildChangeTracker.currentVersion();
        ReservedWork reservedWork = WorkReservationService.tryReserveNextMiningWork(serverLevel, this.bee.getBeeWorkforceHomePos(), this.bee.m_20148_());
        if (!reservedWork.hasWork()) {
            this.state.recordSkippedWorkSearch(buildReservationChangeVersionBeforeSearch);
            this.bee.setCurrentGoal(ConstructionBeeWorkGoal.NONE);
            return reservedWork;
        }

        this.state.recordSuccessfulWorkReservation(BuildChangeTracker.currentVersion());
        return reservedWork;
    }

    /**
     * Same flow as the mining variant, using the landfill search instead.
     */
    ReservedWork tryReserveNextLandfillWork(ServerLevel serverLevel) {
        if (this.bee.m_213877_() || !this.bee.hasBeeWorkforceHome() || !this.bee.hasUsableLifetime()) {
            return ReservedWork.none();
        }
        if (!this.homeRecoveryWorkflow.isHomeBlockValid(serverLevel)) {
            this.homeRecoveryWorkflow.handleMissingHome(serverLevel);
            return ReservedWork.none();
        }
        if (!this.shouldSearchForWorkNow(serverLevel)) {
            this.bee.setCurrentGoal(ConstructionBeeWorkGoal.NONE);
            return ReservedWork.none();
        }
        if (!this.bee.canStartEnvironmentSensitiveAction(serverLevel)) {
            this.bee.setCurrentGoal(ConstructionBeeWorkGoal.NONE);
            return ReservedWork.none();
        }

        long buildReservationChangeVersionBeforeSearch = BuildChangeTracker.currentVersion();
        ReservedWork reservedWork = WorkReservationService.tryReserveNextLandfillWork(serverLevel, this.bee.getBeeWorkforceHomePos(), this.bee.m_20148_());
        if (!reservedWork.hasWork()) {
            this.state.recordSkippedWorkSearch(buildReservationChangeVersionBeforeSearch);
            this.bee.setCurrentGoal(ConstructionBeeWorkGoal.NONE);
            return reservedWork;
        }

        this.state.recordSuccessfulWorkReservation(BuildChangeTracker.currentVersion());
        return reservedWork;
    }

    /**
     * The && short-circuits, so the home's WORK_RESERVATION_SEARCH job is requested only when the
     * state says a search is due.
     */
    private boolean shouldSearchForWorkNow(ServerLevel serverLevel) {
        long currentVersion = BuildChangeTracker.currentVersion();
        return this.state.shouldSearchForWork(currentVersion)
                && BeeWorkforceJobSchedulers.tryAcquireHomeJob(
                        serverLevel,
                        this.bee.getBeeWorkforceHomePos(),
                        BeeWorkforceJobType.WORK_RESERVATION_SEARCH
                );
    }
}
