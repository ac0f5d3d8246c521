/*
 * Decides, for one bee home and one construction reservation, whether there is work now, the build
 * is waiting for materials, it is blocked, or it is complete. It also works out which targets
 * should gain or lose the skipped flag. inspect walks the blueprint entries in order and asks
 * ConstructionBlockOperations and ConstructionWorkAreaRules about each target. It returns HAS_WORK
 * as soon as it finds a removable obstruction, or a placeable block whose item is in the home's
 * chests. Skip changes are staged in SkippedTargetInspectionState and returned with the verdict
 * rather than written to the reservation.
 */
package com.valvoza.beeworkforce.logic;

import com.valvoza.beeworkforce.blockentity.BeeConstructionBlockEntity;
import com.valvoza.beeworkforce.construction.BuildAnalysis;
import com.valvoza.beeworkforce.construction.ConstructionPlanInspection;
import com.valvoza.beeworkforce.construction.SkippedTargetChange;
import com.valvoza.beeworkforce.item.BlueprintItemData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;

final class ConstructionPlanInspector {
    private ConstructionPlanInspector() {
    }

    static ConstructionPlanInspection inspect(ServerLevel level, BlockPos homePos, BeeConstructionBlockEntity reservation) {
        SkippedTargetInspectionState skippedTargets = new SkippedTargetInspectionState(reservation);
        // A reservation outside the home's activity range is reported as HAS_WORK before any entry
        // is inspected, so no skip changes are produced.
        if (!ConstructionWorkAreaRules.isInActivityRange(homePos, reservation.m_58899_())) {
            return skippedTargets.finish(BuildAnalysis.HAS_WORK);
        }
        List<BlueprintItemData.BlockEntry> blueprintEntries = reservation.getBlueprintEntries();
        // An empty blueprint counts as BLOCKED, not COMPLETED.
        if (blueprintEntries.isEmpty()) {
            return skippedTargets.finish(BuildAnalysis.BLOCKED);
        }

        // Chest contents are gathered once up front, so each entry needs only a set lookup.
        Set<Item> availableItems = BeeBuilderChestAccess.collectAvailableItems(level, homePos);
        boolean waitingForMaterials = false;
        boolean blocked = false;
        boolean outOfRangeForHome = false;

        for (BlueprintItemData.BlockEntry entry : blueprintEntries) {
            BlockPos targetPos = reservation.getTargetPos(entry);
            BlockState targetState = ConstructionBlockOperations.rotateBlueprintState(entry.state(), reservation.getBuildFacing());
            // A state that cannot be rotated marks the plan blocked, but the loop keeps looking
            // for work in other entries.
            if (targetState == null) {
                blocked = true;
                continue;
            }
            List<BlockPos> logicalTargets = ConstructionBlockOperations.logicalWorkReservationTargets(reservation, targetPos, targetState);
            // Every logical target of the entry must be in access range. One target out of range
            // excludes the whole entry and only sets outOfRangeForHome.
            if (!ConstructionWorkAreaRules.areInConstructionPlanAccessRange(
                homePos,
                reservation,
                logicalTargets
            )) {
                outOfRangeForHome = true;
                continue;
            }

            BlockState currentState = level.m_8055_(targetPos);
            // A satisfied target clears the skip flag on all of its logical targets, so positions
            // skipped earlier are released once the block is in place.
            if (ConstructionBlockOperations.isBlueprintTargetSatisfied(level, reservation, targetPos, targetState)) {
                for (BlockPos logicalTarget : logicalTargets) {
                    skippedTargets.clear(logicalTarget);
                }
                continue;
            }

            // A skipped target stays skipped while it holds something that cannot be removed. Once
            // it is empty or removable, the flag is cleared and the entry is examined again below.
            if (skippedTargets.isSkipped(targetPos)) {
                if (!currentState.m_60795_() && !ConstructionBlockOperations.canRemoveForConstruction(level, targetPos, currentState)) {
                    continue;
                }
                skippedTargets.clear(targetPos);
            }

            // Upper door halves and bed heads are never placed on their own. An empty spot needs
            // nothing, and an occupied spot is either work now (removable) or gets skipped.
            if (ConstructionBlockOperations.isDoorUpperHalf(targetState) || ConstructionBlockOperations.isBedHeadPart(targetState)) {
                if (currentState.m_60795_()) {
                    continue;
                }
                if (ConstructionBlockOperations.canRemoveForConstruction(level, targetPos, currentState)) {
                    return skippedTargets.finish(BuildAnalysis.HAS_WORK);
                }
                skippedTargets.skip(targetPos);
                continue;
            }

            // Any other occupied target must be cleared before placement. A removable block is
            // work now; an unremovable one is skipped.
            if (!currentState.m_60795_()) {
                if (ConstructionBlockOperations.canRemoveForConstruction(level, targetPos, currentState)) {
                    return skippedTargets.finish(BuildAnalysis.HAS_WORK);
                }
                skippedTargets.skip(targetPos);
                continue;
            }

            // A lower door half counts as placeable only once its upper position can be resolved.
            // A missing upper state, or an upper spot outside access range, blocks it. An occupied
            // upper spot is treated as an obstruction.
            if (ConstructionBlockOperations.isDoorLowerHalf(targetState)) {
                BlockState upperTargetState = ConstructionBlockOperations.findDoorUpperTargetState(reservation, targetPos, targetState);
                if (upperTargetState == null) {
                    blocked = true;
                    continue;
                }

                BlockPos upperPos = targetPos.m_7494_();
                if (!ConstructionWorkAreaRules.isInConstructionPlanAccessRange(homePos, reservation, upperPos)) {
                    blocked = true;
                    continue;
                }
                BlockState upperCurrentState = level.m_8055_(upperPos);
                if (!upperCurrentState.m_60795_()) {
                    if (ConstructionBlockOperations.canRemoveForConstruction(level, upperPos, upperCurrentState)) {
                        return skippedTargets.finish(BuildAnalysis.HAS_WORK);
                    }
                    skippedTargets.skip(upperPos);
                    continue;
                }
            }

            // For a bed foot, the head position from bedHeadPos is checked the same way, but
            // without an access-range check.
            if (ConstructionBlockOperations.isBedFootPart(targetState)) {
                BlockState headTargetState = ConstructionBlockOperations.findBedHeadTargetState(reservation, targetPos, targetState);
                if (headTargetState == null) {
                    blocked = true;
                    continue;
                }

                BlockPos headPos = ConstructionBlockOperations.bedHeadPos(targetPos, targetState);
                BlockState headCurrentState = level.m_8055_(headPos);
                if (!headCurrentState.m_60795_()) {
                    if (ConstructionBlockOperations.canRemoveForConstruction(level, headPos, headCurrentState)) {
                        return skippedTargets.finish(BuildAnalysis.HAS_WORK);
                    }
                    skippedTargets.skip(headPos);
                    continue;
                }
            }

            // A state that fails m_60710_ at the target, or whose block yields Items.f_41852_,
            // marks the plan blocked.
            if (!targetState.m_60710_(level, targetPos)) {
                blocked = true;
                continue;
            }

            Item requiredItem = targetState.m_60734_().m_5456_();
            if (requiredItem == Items.f_41852_) {
                blocked = true;
                continue;
            }

            // The first placeable entry whose item is in the chests ends the scan. Otherwise the
            // entry only sets the waiting flag, and later entries may still turn up work.
            if (availableItems.contains(requiredItem)) {
                return skippedTargets.finish(BuildAnalysis.HAS_WORK);
            }
            waitingForMaterials = true;
        }

        // When no entry gave work, waiting beats blocked, blocked beats out-of-range, and
        // out-of-range beats completed. For example, one blocked entry plus one waiting entry
        // gives WAITING_FOR_MATERIALS, while entries that were only out of range give HAS_WORK.
        if (waitingForMaterials) {
            return skippedTargets.finish(BuildAnalysis.WAITING_FOR_MATERIALS);
        }
        if (blocked) {
            return skippedTargets.finish(BuildAnalysis.BLOCKED);
        }
        if (outOfRangeForHome) {
            return skippedTargets.finish(BuildAnalysis.HAS_WORK);
        }
        return skippedTargets.finish(BuildAnalysis.COMPLETED);
    }

    // Tracks skip flags changed during one inspection without touching the reservation itself.
    private static final class SkippedTargetInspectionState {
        private final BeeConstructionBlockEntity reservation;
        /**
         * Overlay of flags changed during this inspection, keyed by immutable position. An entry
         * here overrides the flag stored on the reservation.
         */
        private final Map<BlockPos, Boolean> inspectedStates = new HashMap<>();
        /**
         * Changes are kept in the order they happened, and finish hands this list to the result.
         */
        private final List<SkippedTargetChange> changes = new ArrayList<>();

        private SkippedTargetInspectionState(BeeConstructionBlockEntity reservation) {
            this.reservation = reservation;
        }

        private boolean isSkipped(BlockPos targetPos) {
            // Positions are made immutable so that a mutable BlockPos passed in cannot alter map
            // keys later.
            BlockPos immutableTarget = targetPos.m_7949_();
            if (this.inspectedStates.containsKey(immutableTarget)) {
                return this.inspectedStates.get(immutableTarget);
            }
            return this.reservation.isSkippedTarget(immutableTarget);
        }

        private void skip(BlockPos targetPos) {
            BlockPos immutableTarget = targetPos.m_7949_();
            // Skipping a position that is already skipped, by the overlay or by the reservation,
            // records nothing. A clear followed by a skip within one inspection records both.
            if (isSkipped(immutableTarget)) {
                return;
            }
            this.inspectedStates.put(immutableTarget, true);
            this.changes.add(SkippedTargetChange.skip(immutableTarget));
        }

        private void clear(BlockPos targetPos) {
            BlockPos immutableTarget = targetPos.m_7949_();
            // Clearing a position that is not skipped is likewise a no-op.
            if (!isSkipped(immutableTarget)) {
                return;
            }
            this.inspectedStates.put(immutableTarget, false);
            this.changes.add(SkippedTargetChange.clear(immutableTarget));
        }

        private ConstructionPlanInspection finish(BuildAnalysis analysis) {
            // Every return from inspect goes through finish, so changes staged before an early
            // HAS_WORK return are still reported.
            return new ConstructionPlanInspection(analysis, this.changes);
        }
    }
}
