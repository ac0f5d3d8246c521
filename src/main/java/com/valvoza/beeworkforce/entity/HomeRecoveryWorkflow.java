/*
 * Handles a construction bee whose home hive is no longer valid. The bee drops its reserved work
 * and chest, flies to the home visit position, and either returns to IDLE if the home is valid
 * again or waits there while a death deadline runs. When the deadline passes, the bee first tries
 * to move into another hive within a small radius, and only if that fails is m_6074_ called on it.
 * Every phase change goes through the injected PhaseTransition with forced status sync, and
 * releasing reservations and clearing reserved work are done through the supplied callbacks.
 */
package com.valvoza.beeworkforce.entity;

import com.valvoza.beeworkforce.data.BeeWorkforceHiveData;
import com.valvoza.beeworkforce.genetics.ConstructionBeeTraitScores;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Owns the home-loss recovery branch of a construction bee's work.
 */
final class HomeRecoveryWorkflow {
    /**
     * Grace period passed to beginHomeMissingDeathDeadline, measured against m_46467_ values.
     */
    private static final int HOME_MISSING_GRACE_PERIOD_TICKS = 600;
    /**
     * Used as both radius arguments of findHomeLossRescueHive.
     */
    private static final int HOME_LOSS_RESCUE_RADIUS_BLOCKS = 3;
    private static final float HOME_RETURN_RECOVERY_PER_LEVEL = 0.5F;

    private final ConstructionBeeEntity bee;
    private final ConstructionBeeWorkState state;
    private final Consumer<ServerLevel> releaseReservations;
    private final Runnable clearReservedWork;
    private final PhaseTransition phaseTransition;

    HomeRecoveryWorkflow(
        ConstructionBeeEntity bee,
        ConstructionBeeWorkState state,
        Consumer<ServerLevel> releaseReservations,
        Runnable clearReservedWork,
        PhaseTransition phaseTransition
    ) {
        this.bee = bee;
        this.state = state;
        this.releaseReservations = releaseReservations;
        this.clearReservedWork = clearReservedWork;
        this.phaseTransition = phaseTransition;
    }

    /**
     * A bee with no home is invalid. If m_46805_ fails for the home position, the home counts as
     * valid without checking hive data. Otherwise the bee must still be registered at that
     * position under its m_20148_ value.
     */
    boolean isHomeBlockValid(ServerLevel serverLevel) {
        if (!bee.hasBeeWorkforceHome()) {
            return false;
        }

        if (!serverLevel.m_46805_(bee.getBeeWorkforceHomePos())) {
            return true;
        }

        return BeeWorkforceHiveData.get(serverLevel).isBeeRegistered(bee.getBeeWorkforceHomePos(), bee.m_20148_());
    }

    boolean ensureHomeValidBeforeWork(ServerLevel serverLevel) {
        if (isHomeBlockValid(serverLevel)) {
            return true;
        }

        handleMissingHome(serverLevel);
        return false;
    }

    /**
     * The deadline is started first. Reservations are then released through the callback before
     * the local reserved work and chest are cleared. If moveTowards returns true, the bee goes
     * straight to WAITING_HOME_MISSING; otherwise it keeps flying in RETURNING_HOME.
     */
    void handleMissingHome(ServerLevel serverLevel) {
        beginHomeMissingCountdown(serverLevel);
        releaseReservations.accept(serverLevel);
        clearReservedWork.run();
        state.clearActiveChest();
        if (bee.moveTowards(bee.homeVisitPosition())) {
            bee.syncRecoveryHomeMissingSnapshot(serverLevel);
            phaseTransition.transitionTo(ConstructionBeeWorkPhase.WAITING_HOME_MISSING, true);
        } else {
            phaseTransition.transitionTo(ConstructionBeeWorkPhase.RETURNING_HOME, true);
        }
    }

    /**
     * While the home is invalid, the countdown keeps running during the flight, and a valid home
     * clears it. If the countdown rescues or ends the bee this tick, nothing else runs.
     */
    void tickReturningHome(ServerLevel serverLevel) {
        boolean homeValid = isHomeBlockValid(serverLevel);
        if (homeValid) {
            resetHomeMissingCountdown();
        } else if (tickHomeMissingCountdown(serverLevel)) {
            return;
        }

        bee.setCurrentGoal(ConstructionBeeWorkGoal.RETURNING_HOME);
        if (!bee.moveTowards(bee.homeVisitPosition())) {
            return;
        }

        state.clearActiveChest();
        // Uses the validity sampled at the start of this tick rather than a fresh check.
        if (homeValid) {
            bee.recoverAfterHomeReturn();
            bee.syncRecoveryActiveSnapshot(serverLevel);
            phaseTransition.transitionTo(ConstructionBeeWorkPhase.IDLE, true);
        } else {
            bee.syncRecoveryHomeMissingSnapshot(serverLevel);
            phaseTransition.transitionTo(ConstructionBeeWorkPhase.WAITING_HOME_MISSING, true);
        }
    }

    /**
     * Example: if sanitizeScore returns 3, raw is 1.5, giving 1 guaranteed plus 1 more when roll <
     * 0.5, so 1 or 2. A score of 4 gives exactly 2 whatever the roll.
     */
    static float homeReturnRecoveryAmount(float recoveryPower, float roll) {
        float rawRecovery = ConstructionBeeTraitScores.sanitizeScore(recoveryPower) * HOME_RETURN_RECOVERY_PER_LEVEL;
        int guaranteedRecovery = (int) Math.floor(rawRecovery);
        float fractionalRecovery = rawRecovery - guaranteedRecovery;
        return guaranteedRecovery + (roll < fractionalRecovery ? 1.0F : 0.0F);
    }

    void tickWaitingHomeMissing(ServerLevel serverLevel) {
        if (tickHomeMissingCountdown(serverLevel)) {
            return;
        }

        bee.holdAt(bee.homeVisitPosition());
    }

    private void beginHomeMissingCountdown(ServerLevel serverLevel) {
        if (bee.beginHomeMissingDeathDeadline(serverLevel.m_46467_(), HOME_MISSING_GRACE_PERIOD_TICKS)) {
            bee.syncRecoveryHomeMissingSnapshot(serverLevel);
        }
    }

    /**
     * Returns true when the bee was handled this tick, either moved to a rescue hive or ended with
     * m_6074_, so callers must stop ticking. The snapshot in beginHomeMissingCountdown is synced
     * only when beginHomeMissingDeathDeadline returns true.
     */
    private boolean tickHomeMissingCountdown(ServerLevel serverLevel) {
        beginHomeMissingCountdown(serverLevel);

        if (!bee.isHomeMissingDeathDeadlineReached(serverLevel.m_46467_())) {
            return false;
        }

        if (tryRescueFromNearbyHive(serverLevel)) {
            return true;
        }

        bee.m_6074_();
        return true;
    }

    private boolean tryRescueFromNearbyHive(ServerLevel serverLevel) {
        BlockPos rescueHomePos = BeeWorkforceHiveData.get(serverLevel).findHomeLossRescueHive(
            bee.m_20183_(),
            bee.getHiveOwnerUuid(),
            bee.m_20148_(),
            HOME_LOSS_RESCUE_RADIUS_BLOCKS,
            HOME_LOSS_RESCUE_RADIUS_BLOCKS
        );
        // A null search result and a failed transfer both return false, which leads the caller to
        // m_6074_.
        if (rescueHomePos == null || !bee.transferHomeToHive(serverLevel, rescueHomePos)) {
            return false;
        }

        state.clearActiveChest();
        phaseTransition.transitionTo(ConstructionBeeWorkPhase.IDLE, true);
        return true;
    }

    private void resetHomeMissingCountdown() {
        bee.clearHomeMissingDeathDeadline();
    }

    /**
     * Lets the owner supply its phase-change routine, including the force-sync flag, as a lambda.
     */
    @FunctionalInterface
    interface PhaseTransition {
        void transitionTo(ConstructionBeeWorkPhase phase, boolean forceStatusSync);
    }
}
