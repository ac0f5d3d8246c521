/*
 * Pairs a build analysis with the skipped-target changes found while inspecting the plan.
 */
package com.valvoza.beeworkforce.construction;

import java.util.List;

public record ConstructionPlanInspection(
        BuildAnalysis analysis,
        List<SkippedTargetChange> skippedTargetChanges
) {
    public ConstructionPlanInspection {
        // List.copyOf keeps an unmodifiable copy and rejects a null list or null elements.
        skippedTargetChanges = List.copyOf(skippedTargetChanges);
    }
}
