/*
 * Computes the axis-aligned block box that a worksite works on, extending from the origin downward
 * and turned to the worksite's horizontal facing, and tests whether a position lies inside it. The
 * mining and landfill factories differ only in size and share belowWorksite, which rotates the box
 * corners through ConstructionSiteGeometry and then takes their bounds.
 */
package com.valvoza.beeworkforce.worksite;

import com.valvoza.beeworkforce.construction.ConstructionSiteGeometry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public record BeeWorksiteArea(BlockPos origin, BlockPos min, BlockPos max) {

    /**
     * The overloads without a facing default to EAST, so callers that know the block's facing
     * should pass it.
     */
    public static BeeWorksiteArea mining(BlockPos worksitePos) {
        return mining(worksitePos, Direction.EAST);
    }

    public static BeeWorksiteArea mining(BlockPos worksitePos, Direction facing) {
        // Mining covers 16 blocks on each local horizontal axis and 16 layers in depth, with local
        // y offsets running from 0 down to -15.
        return belowWorksite(worksitePos, 16, 16, 16, facing);
    }

    public static BeeWorksiteArea landfill(BlockPos worksitePos) {
        return landfill(worksitePos, Direction.EAST);
    }

    public static BeeWorksiteArea landfill(BlockPos worksitePos, Direction facing) {
        // A depth of 1 makes 1 - sizeY zero, so the lower corners coincide with the upper ones and
        // the box is a single layer.
        return belowWorksite(worksitePos, 16, 1, 16, facing);
    }

    private static BeeWorksiteArea belowWorksite(
        BlockPos worksitePos,
        int sizeX,
        int sizeY,
        int sizeZ,
        Direction facing
    ) {
        // The origin is derived from worksitePos with m_7495_. The facing is normalized to a
        // horizontal direction before any offset is rotated.
        BlockPos origin = worksitePos.m_7495_();
        Direction normalizedFacing = ConstructionSiteGeometry.normalizeHorizontalDirection(facing);
        // Rotate all eight box corners by the facing, then take their bounds
        BlockPos[] corners = new BlockPos[] {
            origin.m_121955_(ConstructionSiteGeometry.transformLocalOffset(0, 0, 0, normalizedFacing)),
            origin.m_121955_(ConstructionSiteGeometry.transformLocalOffset(sizeX - 1, 0, 0, normalizedFacing)),
            origin.m_121955_(ConstructionSiteGeometry.transformLocalOffset(0, 0, sizeZ - 1, normalizedFacing)),
            origin.m_121955_(ConstructionSiteGeometry.transformLocalOffset(sizeX - 1, 0, sizeZ - 1, normalizedFacing)),
            origin.m_121955_(ConstructionSiteGeometry.transformLocalOffset(0, 1 - sizeY, 0, normalizedFacing)),
            origin.m_121955_(ConstructionSiteGeometry.transformLocalOffset(sizeX - 1, 1 - sizeY, 0, normalizedFacing)),
            origin.m_121955_(ConstructionSiteGeometry.transformLocalOffset(0, 1 - sizeY, sizeZ - 1, normalizedFacing)),
            origin.m_121955_(ConstructionSiteGeometry.transformLocalOffset(sizeX - 1, 1 - sizeY, sizeZ - 1, normalizedFacing))
        };

        // Seeding with the first corner keeps the bounds exact. After rotation, a local far corner
        // can land on either side of the origin, so min and max must be taken over all eight
        // corners rather than assumed from corners 0 and 7.
        int minX = corners[0].m_123341_();
        int minY = corners[0].m_123342_();
        int minZ = corners[0].m_123343_();
        int maxX = corners[0].m_123341_();
        int maxY = corners[0].m_123342_();
        int maxZ = corners[0].m_123343_();
        for (BlockPos corner : corners) {
            minX = Math.min(minX, corner.m_123341_());
            minY = Math.min(minY, corner.m_123342_());
            minZ = Math.min(minZ, corner.m_123343_());
            maxX = Math.max(maxX, corner.m_123341_());
            maxY = Math.max(maxY, corner.m_123342_());
            maxZ = Math.max(maxZ, corner.m_123343_());
        }
        return new BeeWorksiteArea(origin.m_7949_(), new BlockPos(minX, minY, minZ), new BlockPos(maxX, maxY, maxZ));
    }

    /**
     * Bounds are inclusive on every axis: with min x 0 and max x 15, x 15 is inside and x 16 is
     * not. A null position counts as outside.
     */
    public boolean contains(BlockPos pos) {
        if (pos == null) return false;
        return pos.m_123341_() >= min.m_123341_() && pos.m_123341_() <= max.m_123341_()
            && pos.m_123342_() >= min.m_123342_() && pos.m_123342_() <= max.m_123342_()
            && pos.m_123343_() >= min.m_123343_() && pos.m_123343_() <= max.m_123343_();
    }
}
