/*
 * Picks the active construction reservation nearest to a bee home. It first checks the positions
 * listed in the ConstructionReservationAreaData index within the home's work area, pruning index
 * entries that no longer hold a qualifying reservation. It then scans every position in the work
 * area that the index did not list and that passes m_46805_, without pruning. Candidates from both
 * passes go through chooseNearest, so the winner does not depend on which pass found it.
 */
package com.valvoza.beeworkforce.logic;

import com.valvoza.beeworkforce.blockentity.BeeConstructionBlockEntity;
import com.valvoza.beeworkforce.construction.BeeWorkArea;
import com.valvoza.beeworkforce.data.ConstructionReservationAreaData;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

final class ConstructionSiteLocator {
    private ConstructionSiteLocator() {
    }

    static BeeConstructionBlockEntity findNearestReservation(ServerLevel level, BlockPos homePos) {
        BeeWorkArea workArea = BeeWorkArea.around(homePos);
        ConstructionReservationAreaData reservationAreas = ConstructionReservationAreaData.get(level);
        Set<Long> indexedPositions = new HashSet<>();
        LocatedReservation best = null;

        for (BlockPos pos : reservationAreas.findActiveConstructionBlockPositionsWithin(workArea)) {
            // Indexed positions are remembered by their packed long, so the fallback scan does not
            // check them a second time.
            indexedPositions.add(pos.m_121878_());
            best = chooseNearest(best, loadIndexedReservation(level, homePos, reservationAreas, pos), homePos);
        }
        // Fall back to scanning loaded positions that are not in the index.
        for (BlockPos pos : BlockPos.m_121940_(workArea.min(), workArea.max())) {
            if (indexedPositions.contains(pos.m_121878_()) || !level.m_46805_(pos)) {
                continue;
            }
            // Passing false leaves the index untouched for positions it never listed.
            best = chooseNearest(best, validateReservation(level, homePos, reservationAreas, pos, false), homePos);
        }
        return best == null ? null : best.reservation();
    }

    private static BeeConstructionBlockEntity loadIndexedReservation(
        ServerLevel level,
        BlockPos homePos,
        ConstructionReservationAreaData reservationAreas,
        BlockPos pos
    ) {
        level.m_46745_(pos);
        return validateReservation(level, homePos, reservationAreas, pos, true);
    }

    private static BeeConstructionBlockEntity validateReservation(
        ServerLevel level,
        BlockPos homePos,
        ConstructionReservationAreaData reservationAreas,
        BlockPos pos,
        boolean removeStaleIndex
    ) {
        BlockEntity blockEntity = level.m_7702_(pos);
        // Any other block entity, or none, at an indexed position makes that index entry stale.
        if (!(blockEntity instanceof BeeConstructionBlockEntity candidate)) {
            if (removeStaleIndex) {
                reservationAreas.remove(pos);
            }
            return null;
        }
        // An inactive candidate is reevaluated first, and this may change its state. The tests
        // that follow read the state after that call.
        if (!candidate.isBuildActive()) {
            ConstructionBuildStateUpdater.reevaluateInactiveIncompleteCandidate(level, homePos, candidate);
        }
        // A reservation that no longer blocks new reservation areas is dropped from the index. One
        // that still blocks but is not active stays indexed but is not returned.
        if (!candidate.blocksNewReservationArea()) {
            if (removeStaleIndex) {
                reservationAreas.remove(pos);
            }
            return null;
        }
        return candidate.isBuildActive() ? candidate : null;
    }

    // Equal distances are broken by the smaller packed position.
    private static LocatedReservation chooseNearest(LocatedReservation best, BeeConstructionBlockEntity candidate, BlockPos homePos) {
        // A failed validation passes in null, which leaves the current best unchanged.
        if (candidate == null) {
            return best;
        }

        BlockPos pos = candidate.m_58899_();
        double distance = pos.m_123331_(homePos);
        long posKey = pos.m_121878_();
        if (best == null || distance < best.distance() || distance == best.distance() && posKey < best.posKey()) {
            return new LocatedReservation(candidate, distance, posKey);
        }
        return best;
    }

    /**
     * Holds the distance and packed position alongside the reservation, so later comparisons do
     * not recompute them for the current best.
     */
    private record LocatedReservation(BeeConstructionBlockEntity reservation, double distance, long posKey) {
    }
}
