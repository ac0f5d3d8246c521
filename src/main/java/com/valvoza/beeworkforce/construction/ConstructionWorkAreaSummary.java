/*
 * Reports whether the construction block is within range and how many blueprint targets exist or
 * fall outside it.
 */
package com.valvoza.beeworkforce.construction;

public record ConstructionWorkAreaSummary(
        boolean constructionBlockInRange,
        int blueprintTargetCount,
        int outOfRangeTargetCount
) {
    /**
     * Counts of zero or below read as having none, both here and for out-of-range targets.
     */
    public boolean hasBlueprintTargets() {
        return blueprintTargetCount > 0;
    }

    public boolean hasOutOfRangeTargets() {
        return outOfRangeTargetCount > 0;
    }
}
