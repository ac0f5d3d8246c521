// Stand-in for Minecraft 1.20.1's Direction: only what Bee Workforce calls.
package net.minecraft.core;

import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.util.StringRepresentable;

public enum Direction implements StringRepresentable {
    DOWN(0, -1, 0, Axis.Y),
    UP(0, 1, 0, Axis.Y),
    NORTH(0, 0, -1, Axis.Z),
    SOUTH(0, 0, 1, Axis.Z),
    WEST(-1, 0, 0, Axis.X),
    EAST(1, 0, 0, Axis.X);

    private final int stepX;
    private final int stepY;
    private final int stepZ;
    private final Axis axis;

    Direction(int stepX, int stepY, int stepZ, Axis axis) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
        this.axis = axis;
    }

    @Nullable
    public static Direction m_122402_(@Nullable String name) {
        if (name == null) {
            return null;
        }
        for (Direction direction : values()) {
            if (direction.m_122433_().equals(name)) {
                return direction;
            }
        }
        return null;
    }

    /** The horizontal direction of a yaw in degrees (0 south, 90 west, 180 north, 270 east). */
    public static Direction fromYRot(double yRot) {
        int index = (int) Math.floor(yRot / 90.0D + 0.5D) & 3;
        return new Direction[] {SOUTH, WEST, NORTH, EAST}[index];
    }

    public float toYRot() {
        return switch (this) {
            case SOUTH -> 0.0F;
            case WEST -> 90.0F;
            case NORTH -> 180.0F;
            case EAST -> 270.0F;
            // UP and DOWN give 0 here; the game works this out from the horizontal index, which is
            // -1 for them, and so gives 270.
            default -> 0.0F;
        };
    }

    public Direction m_122424_() {
        return switch (this) {
            case DOWN -> UP;
            case UP -> DOWN;
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case WEST -> EAST;
            case EAST -> WEST;
        };
    }

    public Direction m_122427_() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }


    public int m_122429_() {
        return this.stepX;
    }

    public int getStepY() {
        return this.stepY;
    }

    public int m_122431_() {
        return this.stepZ;
    }

    public String m_122433_() {
        return this.name().toLowerCase(Locale.ROOT);
    }

    public Axis m_122434_() {
        return this.axis;
    }

    @Override
    public String getSerializedName() {
        return this.m_122433_();
    }

    public enum Axis {
        X,
        Y,
        Z;

        public boolean m_122478_() {
            return this == Y;
        }
    }
}
