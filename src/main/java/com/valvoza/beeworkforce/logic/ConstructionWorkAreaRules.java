/*
 * Decides whether block positions are within a worker's reach. There are two checks: a plain test
 * against the work area built around a home position, and a construction-plan test. The plan test
 * also requires the construction block to sit inside that area and every target to lie in the
 * plan's inclusive build box. All plan-check overloads, whether they take a block entity, a single
 * target or varargs, end in the collection-based version, so null and empty handling is decided
 * there.
 */
package com.valvoza.beeworkforce.logic;

import com.valvoza.beeworkforce.blockentity.BeeConstructionBlockEntity;
import com.valvoza.beeworkforce.construction.BeeWorkArea;

import java.util.Arrays;
import java.util.Collection;

import net.minecraft.core.BlockPos;

final class ConstructionWorkAreaRules {
    private ConstructionWorkAreaRules() {
    }

    /**
     * Returns false instead of throwing when either position is null; a new work area is built
     * around the home on every call.
     */
    static boolean isInActivityRange(BlockPos homePos, BlockPos targetPos) {
        return homePos != null
                && targetPos != null
                && BeeWorkArea.around(homePos).contains(targetPos);
    }

    /**
     * Builds the area once and rejects the whole batch at the first null or out-of-area entry. An
     * empty array passes every iteration trivially and yields true, unlike the plan checks, which
     * reject empty input.
     */
    static boolean areInActivityRange(BlockPos homePos, BlockPos... targetPositions) {
        if (homePos == null || targetPositions == null) {
            return false;
        }
        BeeWorkArea workArea = BeeWorkArea.around(homePos);
        for (BlockPos targetPos : targetPositions) {
            if (targetPos == null || !workArea.contains(targetPos)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same rules as the array form, including returning true for an empty collection.
     */
    static boolean areInActivityRange(BlockPos homePos, Collection<BlockPos> targetPositions) {
        if (homePos == null || targetPositions == null) {
            return false;
        }
        BeeWorkArea workArea = BeeWorkArea.around(homePos);
        for (BlockPos targetPos : targetPositions) {
            if (targetPos == null || !workArea.contains(targetPos)) {
                return false;
            }
        }
        return true;
    }

    static boolean isInConstructionPlanAccessRange(
            BlockPos homePos,
            BeeConstructionBlockEntity reservation,
            BlockPos targetPos) {
        // Rejected here because the overload below reads the reservation's position and build-box
        // corners directly.
        if (reservation == null) {
            return false;
        }
        return isInConstructionPlanAccessRange(
                homePos,
                reservation.m_58899_(),
                reservation.getBuildAreaMin(),
                reservation.getBuildAreaMax(),
                targetPos);
    }

    static boolean areInConstructionPlanAccessRange(
            BlockPos homePos,
            BeeConstructionBlockEntity reservation,
            Collection<BlockPos> targetPositions) {
        if (reservation == null) {
            return false;
        }
        return areInConstructionPlanAccessRange(
                homePos,
                reservation.m_58899_(),
                reservation.getBuildAreaMin(),
                reservation.getBuildAreaMax(),
                targetPositions);
    }

    /**
     * The single target becomes a one-element array, so a null target fails the per-target null
     * check later instead of being read as "no targets".
     */
    static boolean isInConstructionPlanAccessRange(
            BlockPos homePos,
            BlockPos constructionBlockPos,
            BlockPos buildAreaMin,
            BlockPos buildAreaMax,
            BlockPos targetPos) {
        return areInConstructionPlanAccessRange(
                homePos,
                constructionBlockPos,
                buildAreaMin,
                buildAreaMax,
                targetPos);
    }

    static boolean areInConstructionPlanAccessRange(
            BlockPos homePos,
            BlockPos constructionBlockPos,
            BlockPos buildAreaMin,
            BlockPos buildAreaMax,
            BlockPos... targetPositions) {
        if (targetPositions == null) {
            return false;
        }
        return areInConstructionPlanAccessRange(
                homePos,
                constructionBlockPos,
                buildAreaMin,
                buildAreaMax,
                Arrays.asList(targetPositions));
    }

    static boolean areInConstructionPlanAccessRange(
            BlockPos homePos,
            BlockPos constructionBlockPos,
            BlockPos buildAreaMin,
            BlockPos buildAreaMax,
            Collection<BlockPos> targetPositions) {
        // Only the construction block must be inside the worker's activity area; targets only need
        // to be inside the build box, and an empty collection never grants access.
        if (!isInActivityRange(homePos, constructionBlockPos)
                || buildAreaMin == null
                || buildAreaMax == null
                || targetPositions == null
                || targetPositions.isEmpty()) {
            return false;
        }

        for (BlockPos targetPos : targetPositions) {
            if (targetPos == null || !isInsideInclusive(buildAreaMin, buildAreaMax, targetPos)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Corners may come in any order because each component is normalised with min and max, and
     * both bounds are inclusive. For example, corner components 10 and 4 give the range 4..10: a
     * target component of 4 or 10 passes, and 11 fails.
     */
    private static boolean isInsideInclusive(BlockPos firstCorner, BlockPos secondCorner, BlockPos targetPos) {
        int minX = Math.min(firstCorner.m_123341_(), secondCorner.m_123341_());
        int minY = Math.min(firstCorner.m_123342_(), secondCorner.m_123342_());
        int minZ = Math.min(firstCorner.m_123343_(), secondCorner.m_123343_());
        int maxX = Math.max(firstCorner.m_123341_(), secondCorner.m_123341_());
        int maxY = Math.max(firstCorner.m_123342_(), secondCorner.m_123342_());
        int maxZ = Math.max(firstCorner.m_123343_(), secondCorner.m_123343_());

        return targetPos.m_123341_() >= minX
                && targetPos.m_123341_() <= maxX
                && targetPos.m_123342_() >= minY
                && targetPos.m_123342_() <= maxY
                && targetPos.m_123343_() >= minZ
                && targetPos.m_123343_() <= maxZ;
    }
}
