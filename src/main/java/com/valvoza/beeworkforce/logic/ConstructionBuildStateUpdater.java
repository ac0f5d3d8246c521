/*
 * Moves a construction reservation between build states based on its plan, its active bee
 * reservations and a full plan inspection. updateReservationBuildState is the general entry point;
 * it runs an inspection only when a construction plan exists, there is no project plan, and no
 * reservation is live at the current game time. An inspection first records the evaluation home,
 * then applies skipped-target additions and removals, then maps the analysis to a build state.
 * tryReactivateBlockedBuildState is a separate, cheaper path that lifts BLOCKED to ACTIVE from
 * summaries already computed.
 */
package com.valvoza.beeworkforce.logic;

import com.valvoza.beeworkforce.blockentity.BeeConstructionBlockEntity;
import com.valvoza.beeworkforce.construction.BuildAnalysis;
import com.valvoza.beeworkforce.construction.BuildProgressSummary;
import com.valvoza.beeworkforce.construction.BuildState;
import com.valvoza.beeworkforce.construction.ConstructionPlanInspection;
import com.valvoza.beeworkforce.construction.ConstructionWorkAreaSummary;
import com.valvoza.beeworkforce.construction.SkippedTargetChange;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class ConstructionBuildStateUpdater {

	private ConstructionBuildStateUpdater() {
	}

	/**
	 * Does nothing if the position is null or the block entity there is not a construction
	 * reservation.
	 */
	public static void updateConstructionBlockBuildState(ServerLevel level, BlockPos homePos, BlockPos constructionBlockPos) {
		if (constructionBlockPos == null) {
			return;
		}

		BlockEntity blockEntity = level.m_7702_(constructionBlockPos);

		if (blockEntity instanceof BeeConstructionBlockEntity reservation) {
			updateReservationBuildState(level, homePos, reservation);
		}
	}

	/**
	 * Lifts BLOCKED to ACTIVE only when no reservation is live, the work area has blueprint
	 * targets, and a progress summary exists with zero blocked targets. It returns whether the
	 * state reads ACTIVE afterwards, so it reports false if setting the state did not take effect.
	 */
	public static boolean tryReactivateBlockedBuildState(
			ServerLevel level,
			BlockPos homePos,
			BeeConstructionBlockEntity reservation,
			BuildProgressSummary progressSummary,
			ConstructionWorkAreaSummary workAreaSummary
	) {
		if (level == null || homePos == null || reservation == null || !reservation.hasBlueprint() || workAreaSummary == null) {
			return false;
		}

		if (reservation.getBuildState() != BuildState.BLOCKED) {
			return false;
		}

		if (reservation.getActiveReservationCount(level.m_46467_()) > 0) {
			return false;
		}

		if (hasBlockingCondition(workAreaSummary, progressSummary)) {
			return false;
		}

		reservation.rememberEvaluationHome(homePos);
		reservation.setBuildState(BuildState.ACTIVE);

		return reservation.getBuildState() == BuildState.ACTIVE;
	}

	private static boolean hasBlockingCondition(
			ConstructionWorkAreaSummary workAreaSummary,
			BuildProgressSummary progressSummary
	) {
		if (!workAreaSummary.hasBlueprintTargets()) {
			return true;
		}

		// A missing progress summary counts as blocking, so reactivation never happens without
		// one.
		return progressSummary == null
				|| progressSummary.blocked() > 0;
	}

	/**
	 * Re-inspects only reservations that are waiting for materials or blocked; all other states
	 * are left alone.
	 */
	static void reevaluateInactiveIncompleteCandidate(
			ServerLevel level,
			BlockPos homePos,
			BeeConstructionBlockEntity reservation
	) {
		BuildState buildState = reservation.getBuildState();

		if (buildState != BuildState.WAITING_FOR_MATERIALS && buildState != BuildState.BLOCKED) {
			return;
		}

		inspectAndApplyBuildState(level, homePos, reservation);
	}

	static void updateReservationBuildState(ServerLevel level, BlockPos homePos, BeeConstructionBlockEntity reservation) {
		if (!reservation.hasConstructionPlan()) {
			reservation.setBuildState(BuildState.IDLE);

			return;
		}

		// With a project plan, a waiting or blocked state is forced to ACTIVE without inspection,
		// and every other state is kept.
		if (reservation.hasProjectPlan()) {
			if (reservation.getBuildState() == BuildState.WAITING_FOR_MATERIALS
					|| reservation.getBuildState() == BuildState.BLOCKED) {
				reservation.setBuildState(BuildState.ACTIVE);
			}

			return;
		}

		// Inspection is deferred while any bee holds a live reservation at the current game time.
		if (reservation.getActiveReservationCount(level.m_46467_()) > 0) {
			return;
		}

		inspectAndApplyBuildState(level, homePos, reservation);
	}

	private static void inspectAndApplyBuildState(
			ServerLevel level,
			BlockPos homePos,
			BeeConstructionBlockEntity reservation
	) {
		reservation.rememberEvaluationHome(homePos);

		ConstructionPlanInspection inspection = ConstructionPlanInspector.inspect(level, homePos, reservation);
		applySkippedTargetChanges(reservation, inspection);
		applyBuildState(reservation, inspection.analysis());
	}

	private static void applySkippedTargetChanges(
			BeeConstructionBlockEntity reservation,
			ConstructionPlanInspection inspection
	) {
		for (SkippedTargetChange change : inspection.skippedTargetChanges()) {
			if (change.skipped()) {
				reservation.addSkippedTarget(change.targetPos());
			} else {
				reservation.clearSkippedTarget(change.targetPos());
			}
		}
	}

	/**
	 * Any analysis other than the three named values, including null, maps to ACTIVE.
	 */
	private static void applyBuildState(BeeConstructionBlockEntity reservation, BuildAnalysis analysis) {
		if (analysis == BuildAnalysis.COMPLETED) {
			reservation.setBuildState(BuildState.COMPLETED);
		} else if (analysis == BuildAnalysis.WAITING_FOR_MATERIALS) {
			reservation.setBuildState(BuildState.WAITING_FOR_MATERIALS);
		} else if (analysis == BuildAnalysis.BLOCKED) {
			reservation.setBuildState(BuildState.BLOCKED);
		} else {
			reservation.setBuildState(BuildState.ACTIVE);
		}
	}
}
