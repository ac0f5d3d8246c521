/*
 * Finds and reserves the next piece of work in a stored blueprint project for one worker. A call
 * first resolves the project from the reservation's reference; if that fails it marks the build
 * BLOCKED. It then gathers chest items only if placement is allowed and scans a bounded slice of
 * entries, starting at the cursor saved on the reservation. Each entry is judged by
 * evaluateProjectEntry, and the scan stops at the first usable one. The advanced cursor is stored
 * on the reservation before the reservation attempt, so successive calls walk the project
 * incrementally and wrap to the start after a full pass.
 */
package com.valvoza.beeworkforce.logic;

import com.valvoza.beeworkforce.blockentity.BeeConstructionBlockEntity;
import com.valvoza.beeworkforce.construction.BuildState;
import com.valvoza.beeworkforce.construction.ReservationType;
import com.valvoza.beeworkforce.construction.ReservedWork;
import com.valvoza.beeworkforce.item.BlueprintItemData;
import com.valvoza.beeworkforce.item.BlueprintProjectCardData;
import com.valvoza.beeworkforce.item.BlueprintProjectPlanResolver;
import com.valvoza.beeworkforce.item.BlueprintProjectSectionData;
import com.valvoza.beeworkforce.item.BlueprintProjectWorkCursor;
import com.valvoza.beeworkforce.item.BlueprintProjectWorkSearch;

import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;

final class LargeProjectWorkReservationService {
    /**
     * These limits cap the work done in one call; the cursor carries progress forward, so large
     * projects are covered across many calls.
     */
    private static final int PROJECT_SEARCH_MAX_SECTIONS = 2;
    private static final int PROJECT_SEARCH_MAX_ENTRIES = 256;

    private LargeProjectWorkReservationService() {
    }

    /**
     * The reservation must not be null because it is dereferenced before any check. Returns
     * ReservedWork.none() when the project cannot be resolved, no entry qualifies, or the
     * reservation refuses the candidate.
     */
    static ReservedWork tryReserveNextProjectWork(
            ServerLevel level,
            BlockPos homePos,
            UUID workerUuid,
            BeeConstructionBlockEntity reservation,
            boolean canReserveRemoval,
            boolean canReservePlacement) {
        BlueprintProjectPlanResolver.ResolvedProject project = resolveProject(reservation);
        if (project == null) {
            reservation.setBuildState(BuildState.BLOCKED);
            return ReservedWork.none();
        }

        // Chest contents are read only when placement may be reserved; otherwise the empty set
        // makes every PLACE check fail.
        Set<Item> availableItems = canReservePlacement
                ? BeeBuilderChestAccess.collectAvailableItems(level, homePos)
                : Set.of();
        // Short-circuits, so the chest lookup is skipped whenever removal is not allowed.
        boolean hasBuilderChest = canReserveRemoval && BeeBuilderChestAccess.hasBuilderChest(level, homePos);
        ProjectWorkSearchResult searchResult = findNextProjectWork(
                level,
                homePos,
                reservation,
                project,
                canReserveRemoval,
                canReservePlacement,
                hasBuilderChest,
                availableItems);
        // Stored even when no candidate is found or the reservation below fails, so the next call
        // continues from where this scan stopped rather than rescanning the same slice.
        reservation.setProjectWorkCursor(searchResult.nextCursor());

        ProjectWorkCandidate candidate = searchResult.candidate();
        if (candidate == null) {
            return ReservedWork.none();
        }
        // The candidate's full list of logical targets is passed along with its main position, so
        // the reservation covers every position the entry touches.
        if (reservation.tryReserveWork(
                candidate.targetPos(),
                candidate.reservationType(),
                workerUuid,
                level.m_46467_(),
                candidate.logicalTargets())) {
            return new ReservedWork(
                    true,
                    reservation.m_58899_().m_7949_(),
                    candidate.targetPos().m_7949_(),
                    candidate.reservationType());
        }
        return ReservedWork.none();
    }

    /**
     * Returns null for a missing reference, an empty resolve result, or an IOException or
     * IllegalArgumentException; the caller treats all of these as BLOCKED.
     */
    private static BlueprintProjectPlanResolver.ResolvedProject resolveProject(BeeConstructionBlockEntity reservation) {
        BlueprintProjectCardData.ProjectReference reference = reservation.getProjectReference();
        if (reference == null) {
            return null;
        }
        try {
            return BlueprintProjectPlanResolver.resolve(
                    BlueprintProjectPlanResolver.defaultProjectStoreDirectory(),
                    reference).orElse(null);
        } catch (IOException | IllegalArgumentException ex) {
            return null;
        }
    }

    private static ProjectWorkSearchResult findNextProjectWork(
            ServerLevel level,
            BlockPos homePos,
            BeeConstructionBlockEntity reservation,
            BlueprintProjectPlanResolver.ResolvedProject project,
            boolean canReserveRemoval,
            boolean canReservePlacement,
            boolean hasBuilderChest,
            Set<Item> availableItems) {
        // A holder is needed because the callback lambda can only capture effectively final locals
        // but must hand back the candidate it finds.
        AtomicReference<ProjectWorkCandidate> foundCandidate = new AtomicReference<>();
        try {
            BlueprintProjectWorkSearch.SearchResult searchResult = BlueprintProjectWorkSearch.findNextEntry(
                    project.projectDirectory(),
                    project.index(),
                    reservation.getProjectWorkCursor(),
                    PROJECT_SEARCH_MAX_SECTIONS,
                    PROJECT_SEARCH_MAX_ENTRIES,
                    (section, entryIndex, entry) -> {
                        // Returning true stops the search at this entry; returning false lets it
                        // move on within the section and entry limits.
                        ProjectWorkCandidate candidate = evaluateProjectEntry(
                                level,
                                homePos,
                                reservation,
                                section,
                                entry,
                                canReserveRemoval,
                                canReservePlacement,
                                hasBuilderChest,
                                availableItems);
                        if (candidate == null) {
                            return false;
                        }
                        foundCandidate.set(candidate);
                        return true;
                    });
            // Wrap around to the start once the whole project has been scanned
            BlueprintProjectWorkCursor nextCursor = searchResult.exhausted()
                    ? BlueprintProjectWorkCursor.start()
                    : searchResult.nextCursor();
            return new ProjectWorkSearchResult(foundCandidate.get(), nextCursor);
        } catch (IOException | IllegalArgumentException ex) {
            // On a read or argument failure the cursor is left unchanged, so the same slice is
            // attempted again on the next call.
            reservation.setBuildState(BuildState.BLOCKED);
            return new ProjectWorkSearchResult(null, reservation.getProjectWorkCursor());
        }
    }

    /**
     * Returns null for anything not workable right now; every non-null result is either a REMOVE
     * or a PLACE candidate.
     */
    private static ProjectWorkCandidate evaluateProjectEntry(
            ServerLevel level,
            BlockPos homePos,
            BeeConstructionBlockEntity reservation,
            BlueprintProjectSectionData section,
            BlueprintItemData.BlockEntry entry,
            boolean canReserveRemoval,
            boolean canReservePlacement,
            boolean hasBuilderChest,
            Set<Item> availableItems) {
        if (entry == null || entry.state() == null) {
            return null;
        }

        // Entry coordinates are relative to their section's origin. For example, an origin
        // component of 16 plus an entry component of 3 gives 19, which the reservation then maps
        // to a world position.
        int projectX = section.originX() + entry.x();
        int projectY = section.originY() + entry.y();
        int projectZ = section.originZ() + entry.z();
        BlockPos targetPos = reservation.getTargetPos(projectX, projectY, projectZ);
        // The rotated state is used for every later step, so the logical targets, the satisfaction
        // check and the required item all follow the build facing.
        BlockState targetState = ConstructionBlockOperations.rotateBlueprintState(
                entry.state(),
                reservation.getBuildFacing());
        List<BlockPos> logicalTargets = ConstructionBlockOperations.logicalWorkReservationTargets(
                reservation,
                targetPos,
                targetState);

        // Every logical target, not only the main one, must be inside the plan box and in a loaded
        // chunk; an empty target list fails here.
        if (!ConstructionWorkAreaRules.areInConstructionPlanAccessRange(homePos, reservation, logicalTargets)
                || !areChunksLoaded(level, logicalTargets)) {
            return null;
        }

        BlockState currentState = level.m_8055_(targetPos);
        // Once satisfied, the skip marks are cleared from all logical targets so that stale marks
        // do not linger.
        if (ConstructionBlockOperations.isBlueprintTargetSatisfied(level, reservation, targetPos, targetState)) {
            for (BlockPos logicalTarget : logicalTargets) {
                reservation.clearSkippedTarget(logicalTarget);
            }
            return null;
        }
        // A skipped target is retried only once it has become air or removable
        if (reservation.isSkippedTarget(targetPos)) {
            if (currentState.m_60795_()
                    || ConstructionBlockOperations.canRemoveForConstruction(level, targetPos, currentState)) {
                reservation.clearSkippedTarget(targetPos);
            } else {
                return null;
            }
        }
        // A non-removable block is marked skipped. A removable one yields REMOVE only when removal
        // is allowed and a builder chest exists; otherwise it returns null without marking.
        if (!currentState.m_60795_()) {
            if (!ConstructionBlockOperations.canRemoveForConstruction(level, targetPos, currentState)) {
                reservation.addSkippedTarget(targetPos);
                return null;
            }
            if (canReserveRemoval && hasBuilderChest) {
                return new ProjectWorkCandidate(targetPos, ReservationType.REMOVE, logicalTargets);
            }
            return null;
        }
        // Placement is considered only for air. Door upper halves and bed head parts are never
        // reserved on their own, and preparePlacementTarget runs only after the cheaper checks
        // have passed.
        if (canReservePlacement
                && !ConstructionBlockOperations.isDoorUpperHalf(targetState)
                && !ConstructionBlockOperations.isBedHeadPart(targetState)
                && ConstructionBlockOperations.preparePlacementTarget(level, reservation, targetPos, targetState)) {
            Item requiredItem = targetState.m_60734_().m_5456_();
            // The required item must differ from the excluded item constant and be present in the
            // collected chest items.
            if (requiredItem != Items.f_41852_
                    && availableItems.contains(requiredItem)) {
                return new ProjectWorkCandidate(targetPos, ReservationType.PLACE, logicalTargets);
            }
        }
        return null;
    }

    /**
     * Returns false for a null or empty list, any null element, or any position that fails the
     * level's check.
     */
    private static boolean areChunksLoaded(ServerLevel level, List<BlockPos> targetPositions) {
        if (targetPositions == null || targetPositions.isEmpty()) {
            return false;
        }
        for (BlockPos targetPos : targetPositions) {
            if (targetPos == null || !level.m_46805_(targetPos)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Pairs the candidate found, which may be null, with the cursor to persist for the next call.
     */
    private record ProjectWorkSearchResult(
            ProjectWorkCandidate candidate,
            BlueprintProjectWorkCursor nextCursor) {
    }

    /**
     * Holds the main target and reservation type together with every position reserved alongside
     * it.
     */
    private record ProjectWorkCandidate(
            BlockPos targetPos,
            ReservationType reservationType,
            List<BlockPos> logicalTargets) {
    }
}
