package com.valvoza.beeworkforce.blockentity;

import com.valvoza.beeworkforce.construction.BuildMaterialDiagnosis;
import com.valvoza.beeworkforce.construction.BuildProgressSummary;
import com.valvoza.beeworkforce.construction.ConstructionProgressAnalysis;
import com.valvoza.beeworkforce.construction.ConstructionWorkAreaSummary;
import com.valvoza.beeworkforce.construction.ReservationType;
import com.valvoza.beeworkforce.logic.ConstructionBuildStateUpdater;
import com.valvoza.beeworkforce.logic.ConstructionMaterialAnalyzer;
import com.valvoza.beeworkforce.logic.ConstructionProgressAnalyzer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

/**
 * Progress refresh for a construction hub. It recomputes progress/material/work-area
 * summaries, tries to re-activate a blocked plan, and captures the resulting
 * {@link ConstructionProgressSnapshot}.
 *
 * <p>Stateless; the owning {@link BeeConstructionBlockEntity} delegates to it.</p>
 */
final class ConstructionProgressRefreshWorkflow {
    private ConstructionProgressRefreshWorkflow() {
    }

    /**
     * @param blockEntity The construction hub whose progress is being refreshed.
     * @param player Optional requesting player for status messages; may be null.
     * @return {@code true} when a construction plan existed and progress was
     *         refreshed; {@code false} when there was no plan (snapshot cleared).
     */
    static boolean refresh(BeeConstructionBlockEntity blockEntity, Player player) {
        // Both a non-server level and a missing plan clear the snapshot and still notify, so
        // clients stop showing old progress.
        if (!(blockEntity.m_58904_() instanceof ServerLevel level) || !blockEntity.hasConstructionPlan()) {
            blockEntity.progressSnapshot().clear();
            blockEntity.setChangedAndNotify();
            if (player != null) {
                BeeConstructionStatusReporter.sendNoBlueprint(player);
            }
            return false;
        }
        // Large-project plans get no block scan. The snapshot is cleared, yet true is returned
        // because a plan exists.
        if (blockEntity.hasProjectPlan()) {
            blockEntity.progressSnapshot().clear();
            blockEntity.setChangedAndNotify();
            if (player != null) {
                BeeConstructionStatusReporter.sendProjectProgressLightweight(player);
            }
            return true;
        }
        // This is null when no home has been remembered, and it is passed to the analyzers as it
        // is.
        BlockPos evaluationHomePos = blockEntity.getLastEvaluationHomePos();
        ConstructionProgressAnalysis progressAnalysis = ConstructionProgressAnalyzer.summarizeBuildProgressAndWorkArea(
                level,
                blockEntity,
                evaluationHomePos);
        BuildProgressSummary summary = progressAnalysis.progressSummary();
        ConstructionWorkAreaSummary workAreaSummary = progressAnalysis.workAreaSummary();
        // A refresh is a chance to re-arm a plan that was blocked.
        ConstructionBuildStateUpdater.tryReactivateBlockedBuildState(level, evaluationHomePos, blockEntity, summary, workAreaSummary);
        // Reservation counts are taken at the current game time, so the figures shown match this
        // scan.
        long scanTick = level.m_46467_();
        blockEntity.progressSnapshot().capture(
                summary,
                blockEntity.getActiveReservationCount(ReservationType.REMOVE, scanTick),
                blockEntity.getActiveReservationCount(ReservationType.PLACE, scanTick));
        blockEntity.setChangedAndNotify();
        if (player != null) {
            BeeConstructionStatusReporter.sendProgressRefreshed(player);
            // The material diagnosis is computed only when a player asked, because it is only sent
            // to that player.
            BuildMaterialDiagnosis diagnosis = ConstructionMaterialAnalyzer.diagnoseBuildMaterials(
                    level,
                    blockEntity,
                    evaluationHomePos,
                    summary,
                    workAreaSummary);
            BeeConstructionStatusReporter.sendMaterialDiagnosis(player, diagnosis);
        }
        return true;
    }
}
