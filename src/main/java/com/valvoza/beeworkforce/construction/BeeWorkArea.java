/*
 * An immutable cube of influence around a home position, with a default radius of 16. Membership
 * tests and corner helpers all derive from the same radius.
 */
package com.valvoza.beeworkforce.construction;

import net.minecraft.core.BlockPos;

public record BeeWorkArea(BlockPos homePos, int radius) {
    public static final int DEFAULT_RADIUS = 16;

    public static BeeWorkArea around(BlockPos homePos) {
        return new BeeWorkArea(homePos, DEFAULT_RADIUS);
    }

    /**
     * Membership is inclusive: each of the three compared components may differ from homePos by up
     * to radius, so radius 16 spans 33 values per component.
     */
    public boolean contains(BlockPos position) {
        return Math.abs(position.m_123341_() - homePos.m_123341_()) <= radius
                && Math.abs(position.m_123342_() - homePos.m_123342_()) <= radius
                && Math.abs(position.m_123343_() - homePos.m_123343_()) <= radius;
    }

    public BlockPos min() {
        return homePos.m_7918_(-radius, -radius, -radius);
    }

    public BlockPos max() {
        return homePos.m_7918_(radius, radius, radius);
    }

    /**
     * horizontalMin and horizontalMax keep the middle offset at zero, unlike min and max.
     */
    public BlockPos horizontalMin() {
        return homePos.m_7918_(-radius, 0, -radius);
    }

    public BlockPos horizontalMax() {
        return homePos.m_7918_(radius, 0, radius);
    }
}
