/*
 * Bundles a build progress summary with the matching work-area summary.
 */
package com.valvoza.beeworkforce.construction;

public record ConstructionProgressAnalysis(
        BuildProgressSummary progressSummary,
        ConstructionWorkAreaSummary workAreaSummary
) {
}
