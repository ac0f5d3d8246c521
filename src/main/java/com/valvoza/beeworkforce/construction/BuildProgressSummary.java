/*
 * Counts blueprint blocks by state and lists the materials still required; empty() gives all-zero
 * counts and an immutable empty list.
 */
package com.valvoza.beeworkforce.construction;

import java.util.List;

public record BuildProgressSummary(
        int totalBlocks,
        int correctBlocks,
        int needsRemoval,
        int needsPlacement,
        int blocked,
        int skipped,
        List<MaterialRequirement> requiredMaterials
) {
    public static BuildProgressSummary empty() {
        return new BuildProgressSummary(0, 0, 0, 0, 0, 0, List.of());
    }
}
