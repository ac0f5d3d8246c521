/*
 * Applies build-state, evaluation-home and skipped-target changes through ConstructionPlanState
 * and runs side effects only when planState reports a change. Build-state, reactivation and
 * skipped-target changes mark the global BuildChangeTracker and then call setChangedAndNotify.
 * Remembering an evaluation home calls only setChanged, and clearing it calls neither callback.
 */
package com.valvoza.beeworkforce.blockentity;

import com.valvoza.beeworkforce.construction.BuildState;
import com.valvoza.beeworkforce.logic.BuildChangeTracker;

import net.minecraft.core.BlockPos;

/**
 * Coordinates small runtime owner-boundary transitions around the construction plan state.
 *
 * <p>The coordinator keeps methods such as {@code setBuildState(...)} and the
 * skipped-target APIs at the block-entity boundary while delegating the actual plan mutations
 * to {@link ConstructionPlanState}. Each mutating path marks the plan as changed only when the
 * underlying state actually changed.</p>
 */
final class ConstructionPlanRuntimeCoordinator {
    private final ConstructionPlanState planState;
    private final Runnable releaseTemporaryChunkLoading;
    private final Runnable setChanged;
    private final Runnable setChangedAndNotify;

    ConstructionPlanRuntimeCoordinator(
            ConstructionPlanState planState,
            Runnable releaseTemporaryChunkLoading,
            Runnable setChanged,
            Runnable setChangedAndNotify
    ) {
        this.planState = planState;
        this.releaseTemporaryChunkLoading = releaseTemporaryChunkLoading;
        this.setChanged = setChanged;
        this.setChangedAndNotify = setChangedAndNotify;
    }

    /**
     * A refused update does nothing; after an accepted one, any state other than ACTIVE releases
     * temporary chunk loading before the change is marked.
     */
    void setBuildState(BuildState buildState) {
        if (!planState.setBuildState(buildState)) {
            return;
        }
        if (planState.getBuildState() != BuildState.ACTIVE) {
            releaseTemporaryChunkLoading.run();
        }
        markPlanChanged();
    }

    /**
     * Returns planState's result and marks a change only when that result is true.
     */
    boolean reactivateIfWaitingForMaterials() {
        if (!planState.reactivateIfWaitingForMaterials()) {
            return false;
        }

        markPlanChanged();
        return true;
    }

    /**
     * Saved with setChanged alone, so no notify runs and BuildChangeTracker is not marked.
     */
    void rememberEvaluationHome(BlockPos homePos) {
        if (planState.rememberEvaluationHome(homePos)) {
            setChanged.run();
        }
    }

    BlockPos getLastEvaluationHomePos() {
        return planState.getLastEvaluationHomePos();
    }

    /**
     * Clears the remembered home without marking anything as changed.
     */
    void clearLastEvaluationHome() {
        planState.clearLastEvaluationHome();
    }

    boolean isSkippedTarget(BlockPos targetPos) {
        return planState.isSkippedTarget(targetPos);
    }

    /**
     * Returns false and marks nothing when planState reports no change; clearSkippedTarget follows
     * the same rule.
     */
    boolean addSkippedTarget(BlockPos targetPos) {
        if (!planState.addSkippedTarget(targetPos)) {
            return false;
        }

        markPlanChanged();
        return true;
    }

    boolean clearSkippedTarget(BlockPos targetPos) {
        if (!planState.clearSkippedTarget(targetPos)) {
            return false;
        }

        markPlanChanged();
        return true;
    }

    int getSkippedTargetCount() {
        return planState.getSkippedTargetCount();
    }

    private void markPlanChanged() {
        BuildChangeTracker.markChanged();
        setChangedAndNotify.run();
    }
}
