// Stand-in for Minecraft 1.20.1's Containers: only what Bee Workforce calls.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class Containers {
    private Containers() {
    }

    public static void m_19002_(Level level, BlockPos pos, Container container) {
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            m_18992_(level, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), container.m_8020_(slot));
        }
    }

    /** Spawns the stack as item entities of at most a stack each, at a random spot inside the block that holds the point. */
    public static void m_18992_(Level level, double x, double y, double z, ItemStack stack) {
        double spotX = Math.floor(x) + 0.125D + level.f_46441_.m_188500_() * 0.75D;
        double spotY = Math.floor(y) + level.f_46441_.m_188500_() * 0.75D;
        double spotZ = Math.floor(z) + 0.125D + level.f_46441_.m_188500_() * 0.75D;
        while (!stack.m_41619_()) {
            level.m_7967_(new ItemEntity(level, spotX, spotY, spotZ, stack.m_41620_(stack.m_41741_())));
        }
    }
}
