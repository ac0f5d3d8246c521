// Stand-in for Minecraft 1.20.1's Rotation: only what Bee Workforce calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

/**
 * Minecraft's enum also combines rotations and rotates integer indices.
 */
public enum Rotation {
    NONE,
    CLOCKWISE_90,
    CLOCKWISE_180,
    COUNTERCLOCKWISE_90;

    public Direction rotate(Direction direction) {
        if (direction.m_122434_().m_122478_()) {
            return direction;
        }
        return switch (this) {
            case NONE -> direction;
            case CLOCKWISE_90 -> direction.m_122427_();
            case CLOCKWISE_180 -> direction.m_122424_();
            case COUNTERCLOCKWISE_90 -> direction.m_122427_().m_122424_();
        };
    }
}
