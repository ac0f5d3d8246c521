// Stand-in for Minecraft 1.20.1's BlockGetter: only what Bee Workforce calls.
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter {
    @Nullable
    BlockEntity m_7702_(BlockPos pos);

    BlockState m_8055_(BlockPos pos);

    /** Walks the segment in small steps and stops at the first block that collides: not air and not a liquid. */
    default BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        Vec3 delta = to.m_82546_(from);
        int steps = Math.max(1, (int) Math.ceil(delta.m_82553_() * 8.0D));
        for (int step = 0; step <= steps; step++) {
            Vec3 point = from.m_82549_(delta.m_82490_((double) step / steps));
            BlockPos pos = BlockPos.m_274446_(point);
            BlockState state = this.m_8055_(pos);
            if (!state.m_60795_() && !(state.m_60734_() instanceof LiquidBlock)) {
                return new BlockHitResult(point, Direction.UP, pos, false);
            }
        }
        return BlockHitResult.miss(to, Direction.UP, BlockPos.m_274446_(to));
    }
}
