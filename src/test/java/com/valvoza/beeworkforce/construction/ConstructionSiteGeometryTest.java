/*
 * Checks how a construction site maps blueprint-local offsets to world positions for each facing,
 * and back. Two fixed cases pin the rotation. The loop then round-trips every cell of a 3 by 4
 * footprint and checks that each target lies inside the area bounds computed for the same site and
 * facing.
 */
package com.valvoza.beeworkforce.construction;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

import org.junit.jupiter.api.Test;

class ConstructionSiteGeometryTest {
    private static final BlockPos SITE = new BlockPos(10, 64, -5);

    @Test
    void localOffsetsRoundTripForEveryFacingAndBoundsHoldThem() {
        // Facing east, local (2, 0, 2) lands 3 blocks east and 2 blocks south of the site at (10,
        // 64, -5); facing north it lands 2 east and 3 north.
        assertEquals(new BlockPos(13, 64, -3), ConstructionSiteGeometry.getTargetPos(SITE, 2, 0, 2, Direction.EAST));
        assertEquals(new BlockPos(12, 64, -8), ConstructionSiteGeometry.getTargetPos(SITE, 2, 0, 2, Direction.NORTH));
        // A vertical facing yields the same build origin as east.
        assertEquals(ConstructionSiteGeometry.getBuildOrigin(SITE, Direction.EAST), ConstructionSiteGeometry.getBuildOrigin(SITE, Direction.UP));
        for (Direction facing : new Direction[] {Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST}) {
            ConstructionSiteBounds bounds = ConstructionSiteGeometry.getBuildAreaBounds(SITE, 3, 2, 4, facing);
            for (int x = 0; x < 3; x++) {
                for (int z = 0; z < 4; z++) {
                    BlockPos target = ConstructionSiteGeometry.getTargetPos(SITE, x, 1, z, facing);
                    // Converting a target back gives the exact local offset for every facing, so
                    // the two methods are inverses.
                    assertEquals(new BlockPos(x, 1, z), ConstructionSiteGeometry.toBlueprintLocalPos(SITE, target, facing), facing.toString());
                    // Only the two coordinates compared here are checked against the bounds; the
                    // third is not tested.
                    assertEquals(true, target.m_123341_() >= bounds.min().m_123341_() && target.m_123341_() <= bounds.max().m_123341_()
                            && target.m_123343_() >= bounds.min().m_123343_() && target.m_123343_() <= bounds.max().m_123343_(), facing.toString());
                }
            }
        }
    }
}
