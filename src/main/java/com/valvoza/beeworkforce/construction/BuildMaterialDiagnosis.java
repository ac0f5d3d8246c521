/*
 * Reports material availability for a build: whether an evaluation home exists and where, the
 * recognized chest count, out-of-range targets and per-item availability.
 */
package com.valvoza.beeworkforce.construction;

import java.util.List;

import net.minecraft.core.BlockPos;

public record BuildMaterialDiagnosis(
        boolean hasEvaluationHome,
        BlockPos evaluationHomePos,
        int recognizedChestCount,
        int outOfRangeTargetCount,
        List<MaterialAvailability> materials
) {
    /**
     * The position is BlockPos.f_121853_ rather than null, and the counts and list are empty.
     */
    public static BuildMaterialDiagnosis noEvaluationHome() {
        return new BuildMaterialDiagnosis(false, BlockPos.f_121853_, 0, 0, List.of());
    }
}
