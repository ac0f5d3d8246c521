/*
 * Maps between blueprint-local coordinates and world positions for a construction block with a
 * given facing. Every method first normalizes the facing, so null falls back to EAST. The origin
 * comes from getHorizontalOrigin, transformLocalOffset rotates local offsets, and
 * toBlueprintLocalPos projects world positions back into local ones. getBuildAreaBounds combines
 * the origin and the rotation to find the world-space box that a blueprint of a given size covers.
 */
package com.valvoza.beeworkforce.construction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Rotation;

public final class ConstructionSiteGeometry {
    private ConstructionSiteGeometry() {
    }

    public static Direction normalizeHorizontalDirection(Direction direction) {
        // Null and any direction the chained check accepts both become EAST, so later code in this
        // class never sees a null facing.
        return direction == null || direction.m_122434_().m_122478_() ? Direction.EAST : direction;
    }

    public static BlockPos getHorizontalOrigin(BlockPos baseBlockPos, Direction facing) {
        return baseBlockPos.m_121945_(normalizeHorizontalDirection(facing));
    }

    /**
     * Without a facing, the origin is computed as if the build faced EAST.
     */
    public static BlockPos getBuildOrigin(BlockPos constructionBlockPos) {
        return getBuildOrigin(constructionBlockPos, Direction.EAST);
    }

    public static BlockPos getBuildOrigin(BlockPos constructionBlockPos, Direction buildFacing) {
        return getHorizontalOrigin(constructionBlockPos, buildFacing);
    }

    /**
     * The local offset is rotated first and then combined with the build origin; localY passes
     * through unchanged.
     */
    public static BlockPos getTargetPos(BlockPos constructionBlockPos, int localX, int localY, int localZ, Direction buildFacing) {
        return getBuildOrigin(constructionBlockPos, buildFacing).m_121955_(transformLocalOffset(localX, localY, localZ, buildFacing));
    }

    /**
     * Uses the same two directions as transformLocalOffset with their components transposed, which
     * undoes that mapping when the two directions are perpendicular unit steps; y stays the raw
     * difference from the origin.
     */
    public static BlockPos toBlueprintLocalPos(BlockPos constructionBlockPos, BlockPos targetPos, Direction buildFacing) {
        BlockPos origin = getBuildOrigin(constructionBlockPos, buildFacing);
        int offsetX = targetPos.m_123341_() - origin.m_123341_();
        int offsetY = targetPos.m_123342_() - origin.m_123342_();
        int offsetZ = targetPos.m_123343_() - origin.m_123343_();

        Direction localXDirection = normalizeHorizontalDirection(buildFacing);
        Direction localZDirection = localXDirection.m_122427_();
        int localX = offsetX * localXDirection.m_122429_() + offsetZ * localXDirection.m_122431_();
        int localZ = offsetX * localZDirection.m_122429_() + offsetZ * localZDirection.m_122431_();
        return new BlockPos(localX, offsetY, localZ);
    }

    public static BlockPos getBuildAreaMin(BlockPos constructionBlockPos, int sizeX, int sizeY, int sizeZ, Direction buildFacing) {
        return getBuildAreaBounds(constructionBlockPos, sizeX, sizeY, sizeZ, buildFacing).min();
    }

    public static BlockPos getBuildAreaMax(BlockPos constructionBlockPos, int sizeX, int sizeY, int sizeZ, Direction buildFacing) {
        return getBuildAreaBounds(constructionBlockPos, sizeX, sizeY, sizeZ, buildFacing).max();
    }

    public static ConstructionSiteBounds getBuildAreaBounds(
            BlockPos constructionBlockPos,
            int sizeX,
            int sizeY,
            int sizeZ,
            Direction buildFacing
    ) {
        // Sizes below 1 are raised to 1: sizeX 5, sizeY 3, sizeZ 0 give local extents 0..4, 0..2
        // and 0..0, never an empty or inverted box.
        int safeSizeX = Math.max(1, sizeX);
        int safeSizeY = Math.max(1, sizeY);
        int safeSizeZ = Math.max(1, sizeZ);
        BlockPos origin = getBuildOrigin(constructionBlockPos, buildFacing);

        // All eight local corners are transformed because the rotation can flip the sign of either
        // horizontal component, so the local origin need not be the world minimum.
        BlockPos[] corners = new BlockPos[] {
                origin.m_121955_(transformLocalOffset(0, 0, 0, buildFacing)),
                origin.m_121955_(transformLocalOffset(safeSizeX - 1, 0, 0, buildFacing)),
                origin.m_121955_(transformLocalOffset(0, 0, safeSizeZ - 1, buildFacing)),
                origin.m_121955_(transformLocalOffset(safeSizeX - 1, 0, safeSizeZ - 1, buildFacing)),
                origin.m_121955_(transformLocalOffset(0, safeSizeY - 1, 0, buildFacing)),
                origin.m_121955_(transformLocalOffset(safeSizeX - 1, safeSizeY - 1, 0, buildFacing)),
                origin.m_121955_(transformLocalOffset(0, safeSizeY - 1, safeSizeZ - 1, buildFacing)),
                origin.m_121955_(transformLocalOffset(safeSizeX - 1, safeSizeY - 1, safeSizeZ - 1, buildFacing))
        };

        int minX = corners[0].m_123341_();
        int minY = corners[0].m_123342_();
        int minZ = corners[0].m_123343_();
        int maxX = corners[0].m_123341_();
        int maxY = corners[0].m_123342_();
        int maxZ = corners[0].m_123343_();

        // The loop visits corners[0] again, which leaves the starting values unchanged.
        for (BlockPos corner : corners) {
            minX = Math.min(minX, corner.m_123341_());
            minY = Math.min(minY, corner.m_123342_());
            minZ = Math.min(minZ, corner.m_123343_());
            maxX = Math.max(maxX, corner.m_123341_());
            maxY = Math.max(maxY, corner.m_123342_());
            maxZ = Math.max(maxZ, corner.m_123343_());
        }

        return new ConstructionSiteBounds(new BlockPos(minX, minY, minZ), new BlockPos(maxX, maxY, maxZ));
    }

    /**
     * Turns a state scanned under this facing into the blueprint's stored orientation, which faces
     * EAST: the reverse of the rotation the build side applies for the same facing.
     */
    public static Rotation rotationToBlueprint(Direction facing) {
        // Null, and any facing that normalizes to EAST, reaches the default branch and returns
        // NONE.
        return switch (normalizeHorizontalDirection(facing)) {
            case SOUTH -> Rotation.COUNTERCLOCKWISE_90;
            case WEST -> Rotation.CLOCKWISE_180;
            case NORTH -> Rotation.CLOCKWISE_90;
            default -> Rotation.NONE;
        };
    }

    public static BlockPos transformLocalOffset(int x, int y, int z, Direction buildFacing) {
        // The local z direction always follows from the local x direction via m_122427_, so one
        // facing fixes both axes.
        Direction localXDirection = normalizeHorizontalDirection(buildFacing);
        Direction localZDirection = localXDirection.m_122427_();
        return new BlockPos(
                localXDirection.m_122429_() * x + localZDirection.m_122429_() * z,
                y,
                localXDirection.m_122431_() * x + localZDirection.m_122431_() * z
        );
    }
}
