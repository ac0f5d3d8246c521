/*
 * Whether a reservation overlaps, and the construction block involved.
 */
package com.valvoza.beeworkforce.construction;

import net.minecraft.core.BlockPos;

public record ReservationOverlap(boolean overlaps, BlockPos constructionBlockPos) {
    public static ReservationOverlap none() {
        // No overlap, with BlockPos.f_121853_ filling the position.
        return new ReservationOverlap(false, BlockPos.f_121853_);
    }
}
