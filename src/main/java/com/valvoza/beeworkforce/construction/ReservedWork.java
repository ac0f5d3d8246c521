/*
 * A reserved task: its construction block, target position and reservation type.
 */
package com.valvoza.beeworkforce.construction;

import net.minecraft.core.BlockPos;

public record ReservedWork(boolean hasWork, BlockPos constructionBlockPos, BlockPos targetPos, ReservationType type) {
    public static ReservedWork none() {
        // type is null here, so check hasWork before reading it.
        return new ReservedWork(false, BlockPos.f_121853_, BlockPos.f_121853_, null);
    }
}
