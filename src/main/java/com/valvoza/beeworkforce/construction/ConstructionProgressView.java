/*
 * A flat snapshot of build progress, reservation counts and materials, with a valid flag.
 */
package com.valvoza.beeworkforce.construction;

import java.util.List;

public record ConstructionProgressView(
        boolean valid,
        int totalBlocks,
        int correctBlocks,
        int needsRemoval,
        int needsPlacement,
        int blocked,
        int skipped,
        int removeReservations,
        int placeReservations,
        int totalMaterialTypes,
        List<ProgressMaterial> materials
) {
    public ConstructionProgressView {
        // The copy is unmodifiable, so later changes to the caller's list don't show here; null
        // elements throw.
        materials = List.copyOf(materials);
    }
}
