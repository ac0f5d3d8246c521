/*
 * Marks a target position as skipped or clears that mark; skip and clear each build one case.
 */
package com.valvoza.beeworkforce.construction;

import net.minecraft.core.BlockPos;

public record SkippedTargetChange(BlockPos targetPos, boolean skipped) {
    public SkippedTargetChange {
        // Stores the result of m_7949_ instead of the given position; a null targetPos throws
        // NullPointerException here.
        targetPos = targetPos.m_7949_();
    }

    public static SkippedTargetChange skip(BlockPos targetPos) {
        return new SkippedTargetChange(targetPos, true);
    }

    public static SkippedTargetChange clear(BlockPos targetPos) {
        return new SkippedTargetChange(targetPos, false);
    }
}
