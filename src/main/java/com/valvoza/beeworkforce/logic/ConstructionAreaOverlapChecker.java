/*
 * Links construction blocks to the per-level ConstructionReservationAreaData store. It turns a
 * blueprint's size and facing into build-area bounds, checks those bounds for overlap with stored
 * reservations, and adds, updates or removes a block's reservation. The store is reached only
 * through a ServerLevel; on any other Level the queries report ReservationOverlap.none() and the
 * writes do nothing. The blueprint overloads lead to the bounds overload, which runs the query.
 */
package com.valvoza.beeworkforce.logic;

import com.valvoza.beeworkforce.construction.BuildState;
import com.valvoza.beeworkforce.construction.ConstructionSiteBounds;
import com.valvoza.beeworkforce.construction.ConstructionSiteGeometry;
import com.valvoza.beeworkforce.construction.ReservationOverlap;
import com.valvoza.beeworkforce.data.ConstructionReservationAreaData;
import com.valvoza.beeworkforce.item.BlueprintItemData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class ConstructionAreaOverlapChecker {
    private ConstructionAreaOverlapChecker() {
    }

    public static ReservationOverlap findOverlappingReservation(Level level, BlockPos constructionBlockPos, ItemStack blueprintStack) {
        // With no facing given, EAST is used.
        return findOverlappingReservation(level, constructionBlockPos, blueprintStack, Direction.EAST);
    }

    public static ReservationOverlap findOverlappingReservation(Level level,
                                                                BlockPos constructionBlockPos,
                                                                ItemStack blueprintStack,
                                                                Direction buildFacing) {
        if (level == null || constructionBlockPos == null || !BlueprintItemData.hasBlueprint(blueprintStack)) {
            return ReservationOverlap.none();
        }

        int sizeX = BlueprintItemData.getSizeX(blueprintStack);
        int sizeY = BlueprintItemData.getSizeY(blueprintStack);
        int sizeZ = BlueprintItemData.getSizeZ(blueprintStack);
        // A non-positive dimension on any axis means no usable area, which is reported as no
        // overlap rather than as an error.
        if (sizeX <= 0 || sizeY <= 0 || sizeZ <= 0) {
            return ReservationOverlap.none();
        }

        return findOverlappingReservation(level, constructionBlockPos, buildAreaBounds(constructionBlockPos, sizeX, sizeY, sizeZ, buildFacing));
    }

    public static ReservationOverlap findOverlappingReservation(Level level,
                                                                BlockPos constructionBlockPos,
                                                                ConstructionSiteBounds candidateBounds) {
        // A non-server Level has no reservation store to query, so it reports no overlap.
        if (!(level instanceof ServerLevel serverLevel) || constructionBlockPos == null || candidateBounds == null) {
            return ReservationOverlap.none();
        }
        return ConstructionReservationAreaData.get(serverLevel).findOverlap(constructionBlockPos, candidateBounds);
    }

    public static ConstructionSiteBounds buildAreaBounds(BlockPos constructionBlockPos, int sizeX, int sizeY, int sizeZ, Direction buildFacing) {
        // The facing goes through ConstructionSiteGeometry.normalizeHorizontalDirection first, so
        // callers may pass any Direction.
        return ConstructionSiteGeometry.getBuildAreaBounds(
                constructionBlockPos,
                sizeX,
                sizeY,
                sizeZ,
                ConstructionSiteGeometry.normalizeHorizontalDirection(buildFacing));
    }

    /**
     * The min corner must be at least m_141937_ and the max corner strictly below m_151558_, both
     * compared on the m_123342_ component; a null level or bounds fails.
     */
    public static boolean isWithinBuildHeight(Level level, ConstructionSiteBounds bounds) {
        return level != null
                && bounds != null
                && bounds.min().m_123342_() >= level.m_141937_()
                && bounds.max().m_123342_() < level.m_151558_();
    }

    public static void syncReservationArea(Level level,
                                           BlockPos constructionBlockPos,
                                           ConstructionSiteBounds bounds,
                                           BuildState buildState) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        // Writes go to the same ConstructionReservationAreaData that findOverlap reads, so a
        // reservation synced here appears in later overlap checks for that level.
        ConstructionReservationAreaData.get(serverLevel).upsert(constructionBlockPos, bounds, buildState);
    }

    public static void removeReservationArea(Level level, BlockPos constructionBlockPos) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        // Removal is keyed by the construction block position alone, so it needs no bounds or
        // state.
        ConstructionReservationAreaData.get(serverLevel).remove(constructionBlockPos);
    }
}
