/*
 * Whether removal mining may start, the block state expected at the target, and the ticks
 * required.
 */
package com.valvoza.beeworkforce.construction;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public record RemovalMiningPlan(boolean canStart, BlockState expectedCurrentState, int requiredTicks) {
    public static RemovalMiningPlan none() {
        // canStart is false, with zero ticks and the default state of Blocks.f_50016_.
        return new RemovalMiningPlan(false, Blocks.f_50016_.m_49966_(), 0);
    }
}
