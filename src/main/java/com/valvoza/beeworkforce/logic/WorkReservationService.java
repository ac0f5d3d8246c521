/*
 * Hands worker bees exclusive work targets from a home hive: blueprint removals and placements at
 * the nearest construction block, plus mining removals and landfill placements at worksites the
 * hive's owner owns. Each tryReserve method scans candidates in a fixed order and returns the
 * first target whose block entity accepts the worker's reservation, or ReservedWork.none().
 * Reservations are stored on the construction or worksite block entities. The release methods and
 * the getXIfValid checks find those entities again from the positions carried in ReservedWork.
 * Construction sites that have a project plan are handed to LargeProjectWorkReservationService.
 */
package com.valvoza.beeworkforce.logic;

import com.valvoza.beeworkforce.blockentity.BeeConstructionBlockEntity;
import com.valvoza.beeworkforce.blockentity.BeeWorksiteBlockEntity;
import com.valvoza.beeworkforce.construction.BeeWorkArea;
import com.valvoza.beeworkforce.construction.BuildState;
import com.valvoza.beeworkforce.construction.ReservationType;
import com.valvoza.beeworkforce.construction.ReservedWork;
import com.valvoza.beeworkforce.data.BeeWorkforceHiveData;
import com.valvoza.beeworkforce.item.BlueprintItemData;
import com.valvoza.beeworkforce.worksite.BeeWorksiteArea;
import com.valvoza.beeworkforce.worksite.BeeWorksiteType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class WorkReservationService {
	private WorkReservationService() {
	}

	/**
	 * Allows both types, so removal is always tried before placement.
	 */
	public static ReservedWork tryReserveNextWork(ServerLevel level, BlockPos homePos, UUID workerUuid) {
		return tryReserveNextWork(level, homePos, workerUuid, Set.of(ReservationType.REMOVE, ReservationType.PLACE));
	}

	/**
	 * Works in two passes over the blueprint entries, removal and then placement. If the removal
	 * pass finds any removable target in range, it returns without ever reaching placement, even
	 * when it could reserve nothing. For example, if worker A holds the only blocking block,
	 * worker B gets none rather than a placement elsewhere.
	 */
	public static ReservedWork tryReserveNextWork(ServerLevel level, BlockPos homePos, UUID workerUuid,
			Set<ReservationType> allowedReservationTypes) {
		if (workerUuid == null || allowedReservationTypes == null || allowedReservationTypes.isEmpty()) {
			return ReservedWork.none();
		}
		boolean canReserveRemoval = allowedReservationTypes.contains(ReservationType.REMOVE);
		boolean canReservePlacement = allowedReservationTypes.contains(ReservationType.PLACE);

		// Only the nearest construction block is considered; if it offers no work, no other site
		// is tried in this call.
		BeeConstructionBlockEntity reservation = ConstructionSiteLocator.findNearestReservation(level, homePos);
		if (reservation == null) {
			return ReservedWork.none();
		}
		// Recorded before the project-plan branch, so the delegated path also sees this home.
		reservation.rememberEvaluationHome(homePos);

		if (reservation.hasProjectPlan()) {
			return LargeProjectWorkReservationService.tryReserveNextProjectWork(level, homePos, workerUuid, reservation, canReserveRemoval, canReservePlacement);
		}

		List<BlueprintItemData.BlockEntry> entries = reservation.getBlueprintEntries();
		// An empty blueprint has nothing to do, so the site is marked IDLE rather than left in its
		// previous state.
		if (entries.isEmpty()) {
			reservation.setBuildState(BuildState.IDLE);
			return ReservedWork.none();
		}

		// Returned in ReservedWork so that later release and validation calls can locate this
		// block entity.
		BlockPos constructionBlockPos = reservation.m_58899_();

		boolean hasRemovableTarget = false;
		if (canReserveRemoval) {
			// The builder chest is looked up lazily, at most once per call and only after a
			// removable target has been found.
			boolean checkedBuilderChestForRemoval = false;
			boolean hasBuilderChestForRemoval = false;
			for (BlueprintItemData.BlockEntry entry : entries) {
				BlockPos targetPos = reservation.getTargetPos(entry);
				BlockState targetState = ConstructionBlockOperations.rotateBlueprintState(entry.state(), reservation.getBuildFacing());
				List<BlockPos> logicalTargets = ConstructionBlockOperations.logicalWorkReservationTargets(reservation, targetPos, targetState);
				// Out-of-range entries are skipped without touching their skipped-target marks.
				if (!ConstructionWorkAreaRules.areInConstructionPlanAccessRange(homePos, reservation, logicalTargets)) {
					continue;
				}
				BlockState currentState = level.m_8055_(targetPos);
				// A target needs no removal when the blueprint block is already there or
				// currentState.m_60795_() holds. Skip marks are cleared for every logical target,
				// not just targetPos, so all parts of a multi-position target become eligible
				// again.
				if (ConstructionBlockOperations.isBlueprintTargetSatisfied(level, reservation, targetPos, targetState) || currentState.m_60795_()) {
					for (BlockPos logicalTarget : logicalTargets) {
						reservation.clearSkippedTarget(logicalTarget);
					}
					continue;
				}
				// A previously skipped target stays skipped while it is still not removable. Once
				// it becomes removable, the mark is cleared and the entry falls through to be
				// reserved.
				if (reservation.isSkippedTarget(targetPos)) {
					if (!ConstructionBlockOperations.canRemoveForConstruction(level, targetPos, currentState)) {
						continue;
					}
					reservation.clearSkippedTarget(targetPos);
				}
				if (!ConstructionBlockOperations.canRemoveForConstruction(level, targetPos, currentState)) {
					// Marking the target lets the placement pass pass over it too, unless the
					// position changes.
					reservation.addSkippedTarget(targetPos);
					continue;
				}
				// Set before the chest check, so a hive without a builder chest still blocks the
				// placement pass while removable blocks remain.
				hasRemovableTarget = true;
				if (!checkedBuilderChestForRemoval) {
					hasBuilderChestForRemoval = BeeBuilderChestAccess.hasBuilderChest(level, homePos);
					checkedBuilderChestForRemoval = true;
				}
				if (!hasBuilderChestForRemoval) {
					continue;
				}
				// The reservation covers all logical targets and is stamped with the current game
				// time. If it is refused, the loop moves on to the next entry.
				if (reservation.tryReserveWork(targetPos, ReservationType.REMOVE, workerUuid, level.m_46467_(), logicalTargets)) {
					return new ReservedWork(true, constructionBlockPos.m_7949_(), targetPos.m_7949_(), ReservationType.REMOVE);
				}
			}
			if (hasRemovableTarget) {
				ConstructionBuildStateUpdater.updateReservationBuildState(level, homePos, reservation);
				return ReservedWork.none();
			}
		}
		// Reached when removal was not allowed or found no removable target; the build state is
		// refreshed even though nothing is reserved.
		if (!canReservePlacement) {
			ConstructionBuildStateUpdater.updateReservationBuildState(level, homePos, reservation);
			return ReservedWork.none();
		}
		// Collected once per call as a set, so only the presence of an item counts, not how many
		// there are.
		Set<Item> availableItems = BeeBuilderChestAccess.collectAvailableItems(level, homePos);

		for (BlueprintItemData.BlockEntry entry : entries) {
			BlockPos targetPos = reservation.getTargetPos(entry);
			BlockState targetState = ConstructionBlockOperations.rotateBlueprintState(entry.state(), reservation.getBuildFacing());
			List<BlockPos> logicalTargets = ConstructionBlockOperations.logicalWorkReservationTargets(reservation, targetPos, targetState);
			if (!ConstructionWorkAreaRules.areInConstructionPlanAccessRange(homePos, reservation, logicalTargets)) {
				continue;
			}
			BlockState currentState = level.m_8055_(targetPos);
			// Door upper halves and bed head parts never get a PLACE reservation of their own in
			// this pass.
			if (ConstructionBlockOperations.isDoorUpperHalf(targetState) || ConstructionBlockOperations.isBedHeadPart(targetState)) {
				continue;
			}
			// A skipped target stays skipped only while it is occupied, not yet satisfied, and not
			// removable. In every other case the mark is cleared and placement is reconsidered.
			if (reservation.isSkippedTarget(targetPos)) {
				if (!currentState.m_60795_() && !ConstructionBlockOperations.isBlueprintTargetSatisfied(level, reservation, targetPos, targetState)
						&& !ConstructionBlockOperations.canRemoveForConstruction(level, targetPos, currentState)) {
					continue;
				}
				reservation.clearSkippedTarget(targetPos);
			}
			if (ConstructionBlockOperations.isBlueprintTargetSatisfied(level, reservation, targetPos, targetState)) {
				continue;
			}
			// Placement requires currentState.m_60795_() and a successful preparePlacementTarget;
			// preparation runs only when the first condition holds.
			if (!currentState.m_60795_()
					|| !ConstructionBlockOperations.preparePlacementTarget(level, reservation, targetPos, targetState)) {
				continue;
			}
			// The block's own item must be in the builder chest. A result of Items.f_41852_ means
			// there is nothing to supply, so the target is skipped.
			Item requiredItem = targetState.m_60734_().m_5456_();
			if (requiredItem == Items.f_41852_ || !availableItems.contains(requiredItem)) {
				continue;
			}
			if (reservation.tryReserveWork(targetPos, ReservationType.PLACE, workerUuid, level.m_46467_(), logicalTargets)) {
				return new ReservedWork(true, constructionBlockPos.m_7949_(), targetPos.m_7949_(), ReservationType.PLACE);
			}
		}

		ConstructionBuildStateUpdater.updateReservationBuildState(level, homePos, reservation);
		return ReservedWork.none();
	}

	/**
	 * Requires an owner for the hive and a builder chest. Worksites are tried nearest first, and
	 * the first worksite that yields a target wins.
	 */
	public static ReservedWork tryReserveNextMiningWork(ServerLevel level, BlockPos homePos, UUID workerUuid) {
		if (level == null || homePos == null || workerUuid == null) {
			return ReservedWork.none();
		}
		UUID ownerUuid = BeeWorkforceHiveData.get(level).getOwnerUuid(homePos);
		if (ownerUuid == null || !BeeBuilderChestAccess.hasBuilderChest(level, homePos)) {
			return ReservedWork.none();
		}
		for (BeeWorksiteBlockEntity worksite : findWorksitesInUseOrder(level, homePos, ownerUuid, BeeWorksiteType.MINING)) {
			ReservedWork reservedWork = tryReserveNextMiningWorkAt(level, homePos, workerUuid, worksite);
			if (reservedWork.hasWork()) {
				return reservedWork;
			}
		}
		return ReservedWork.none();
	}

	public static ReservedWork tryReserveNextLandfillWork(ServerLevel level, BlockPos homePos, UUID workerUuid) {
		if (level == null || homePos == null || workerUuid == null) {
			return ReservedWork.none();
		}
		UUID ownerUuid = BeeWorkforceHiveData.get(level).getOwnerUuid(homePos);
		// firstAvailableLandfillMaterial returns Items.f_41852_ when the chest holds none of the
		// landfill materials, so no landfill work is offered without material.
		if (ownerUuid == null || firstAvailableLandfillMaterial(BeeBuilderChestAccess.collectAvailableItems(level, homePos)) == Items.f_41852_) {
			return ReservedWork.none();
		}
		for (BeeWorksiteBlockEntity worksite : findWorksitesInUseOrder(level, homePos, ownerUuid, BeeWorksiteType.LANDFILL)) {
			ReservedWork reservedWork = tryReserveNextLandfillWorkAt(level, homePos, workerUuid, worksite);
			if (reservedWork.hasWork()) {
				return reservedWork;
			}
		}
		return ReservedWork.none();
	}

	/**
	 * Visits every position in BeeWorkArea.around(homePos) and drops this worker's reservations on
	 * both construction and worksite entities. The cost grows with the volume of the area.
	 */
	public static void releaseReservationsFor(ServerLevel level, BlockPos homePos, UUID workerUuid) {
		if (workerUuid == null) {
			return;
		}
		BeeWorkArea workArea = BeeWorkArea.around(homePos);
		for (BlockPos pos : BlockPos.m_121940_(workArea.min(), workArea.max())) {
			BlockEntity blockEntity = level.m_7702_(pos);
			if (blockEntity instanceof BeeConstructionBlockEntity reservation) {
				reservation.releaseWorkReservationsFor(workerUuid);
			} else if (blockEntity instanceof BeeWorksiteBlockEntity worksite) {
				worksite.releaseWorkReservationsFor(workerUuid);
			}
		}
	}

	/**
	 * The position may name either entity kind; a construction entity is checked first, and any
	 * other block entity is ignored.
	 */
	public static void releaseReservation(ServerLevel level, BlockPos constructionBlockPos, BlockPos targetPos,
			ReservationType reservationType, UUID workerUuid) {
		if (workerUuid == null || constructionBlockPos == null || targetPos == null || reservationType == null) {
			return;
		}
		BlockEntity blockEntity = level.m_7702_(constructionBlockPos);
		if (blockEntity instanceof BeeConstructionBlockEntity reservation) {
			reservation.releaseWorkReservation(targetPos, reservationType, workerUuid);
			return;
		}
		if (blockEntity instanceof BeeWorksiteBlockEntity worksite) {
			worksite.releaseWorkReservation(targetPos, reservationType, workerUuid);
		}
	}

	/**
	 * Only construction entities update chunk loading; a worksite at this position gets nothing.
	 */
	public static void updateTemporaryChunkLoadingForReservedWork(ServerLevel level, BlockPos homePos, BlockPos constructionBlockPos, BlockPos... additionalRequiredPositions) {
		if (level == null || homePos == null || constructionBlockPos == null) {
			return;
		}
		BlockEntity blockEntity = level.m_7702_(constructionBlockPos);
		if (blockEntity instanceof BeeConstructionBlockEntity reservation) {
			reservation.updateTemporaryChunkLoading(level, homePos, additionalRequiredPositions);
		}
	}

	/**
	 * Returns the entity only while its build is active and the worker still holds a reservation
	 * of this type at this target at the current game time. Any failed check gives null.
	 */
	static BeeConstructionBlockEntity getReservationIfValid(ServerLevel level, UUID workerUuid, BlockPos constructionBlockPos, BlockPos targetPos, ReservationType reservationType) {
		if (workerUuid == null || constructionBlockPos == null || targetPos == null || reservationType == null) {
			return null;
		}
		BlockEntity rawReservation = level.m_7702_(constructionBlockPos);
		if (!(rawReservation instanceof BeeConstructionBlockEntity reservation) || !reservation.isBuildActive()) {
			return null;
		}
		if (!reservation.hasWorkReservation(targetPos, reservationType, workerUuid, level.m_46467_())) {
			return null;
		}
		return reservation;
	}

	/**
	 * Re-checks everything reservation assumed: a REMOVE type, a MINING worksite, a target inside
	 * its area and in activity range, and a worksite that is still usable for this home.
	 */
	static BeeWorksiteBlockEntity getMiningWorksiteIfValid(ServerLevel level, BlockPos homePos, UUID workerUuid, BlockPos worksitePos, BlockPos targetPos, ReservationType reservationType) {
		if (level == null || homePos == null || workerUuid == null || worksitePos == null || targetPos == null || reservationType != ReservationType.REMOVE) {
			return null;
		}
		BlockEntity rawReservation = level.m_7702_(worksitePos);
		if (!(rawReservation instanceof BeeWorksiteBlockEntity worksite) || worksite.getWorksiteType() != BeeWorksiteType.MINING || !worksite.getWorkArea().contains(targetPos) || !ConstructionWorkAreaRules.isInActivityRange(homePos, targetPos) || !isUsableWorksite(level, homePos, worksite)) {
			return null;
		}
		if (!worksite.hasWorkReservation(targetPos, reservationType, workerUuid, level.m_46467_())) {
			return null;
		}
		return worksite;
	}

	/**
	 * Landfill counterpart of the mining check; it accepts only PLACE reservations on LANDFILL
	 * worksites.
	 */
	static BeeWorksiteBlockEntity getLandfillWorksiteIfValid(ServerLevel level, BlockPos homePos, UUID workerUuid, BlockPos worksitePos, BlockPos targetPos, ReservationType reservationType) {
		if (level == null || homePos == null || workerUuid == null || worksitePos == null || targetPos == null || reservationType != ReservationType.PLACE) {
			return null;
		}
		BlockEntity rawReservation = level.m_7702_(worksitePos);
		if (!(rawReservation instanceof BeeWorksiteBlockEntity worksite) || worksite.getWorksiteType() != BeeWorksiteType.LANDFILL || !worksite.getWorkArea().contains(targetPos) || !ConstructionWorkAreaRules.isInActivityRange(homePos, targetPos) || !isUsableWorksite(level, homePos, worksite)) {
			return null;
		}
		if (!worksite.hasWorkReservation(targetPos, reservationType, workerUuid, level.m_46467_())) {
			return null;
		}
		return worksite;
	}

	private static ReservedWork tryReserveNextMiningWorkAt(ServerLevel level, BlockPos homePos, UUID workerUuid, BeeWorksiteBlockEntity worksite) {
		BeeWorksiteArea area = worksite.getWorkArea();
		// Candidates go top layer first, and the first in-range, removable target the worksite
		// accepts is returned.
		for (BlockPos targetPos : miningTargetPositions(area)) {
			if (!ConstructionWorkAreaRules.isInActivityRange(homePos, targetPos)) {
				continue;
			}
			BlockState currentState = level.m_8055_(targetPos);
			if (!ConstructionBlockOperations.canRemoveForConstruction(level, targetPos, currentState)) {
				continue;
			}
			if (worksite.tryReserveWork(targetPos, ReservationType.REMOVE, workerUuid, level.m_46467_())) {
				return new ReservedWork(true, worksite.m_58899_().m_7949_(), targetPos.m_7949_(), ReservationType.REMOVE);
			}
		}
		return ReservedWork.none();
	}

	private static ReservedWork tryReserveNextLandfillWorkAt(ServerLevel level, BlockPos homePos, UUID workerUuid, BeeWorksiteBlockEntity worksite) {
		BeeWorksiteArea area = worksite.getWorkArea();
		// Only positions that are empty by m_60795_ or hold a liquid are offered for landfill.
		for (BlockPos targetPos : landfillTargetPositions(area)) {
			if (!ConstructionWorkAreaRules.isInActivityRange(homePos, targetPos) || !canPlaceLandfillAt(level, targetPos)) {
				continue;
			}
			if (worksite.tryReserveWork(targetPos, ReservationType.PLACE, workerUuid, level.m_46467_())) {
				return new ReservedWork(true, worksite.m_58899_().m_7949_(), targetPos.m_7949_(), ReservationType.PLACE);
			}
		}
		return ReservedWork.none();
	}

	/**
	 * Collects the owner's worksites of the given type, skipping positions that fail
	 * level.m_46805_ before their block entity is read. They are sorted by squared distance to
	 * home, with ties broken by m_121878_, so equal distances still give a stable order.
	 */
	private static List<BeeWorksiteBlockEntity> findWorksitesInUseOrder(ServerLevel level, BlockPos homePos, UUID ownerUuid, BeeWorksiteType worksiteType) {
		List<BeeWorksiteBlockEntity> worksites = new ArrayList<>();
		BeeWorkArea workArea = BeeWorkArea.around(homePos);
		for (BlockPos pos : BlockPos.m_121940_(workArea.min(), workArea.max())) {
			if (!level.m_46805_(pos)) {
				continue;
			}
			BlockEntity blockEntity = level.m_7702_(pos);
			if (!(blockEntity instanceof BeeWorksiteBlockEntity worksite) || worksite.getWorksiteType() != worksiteType || !worksite.isOwnedBy(ownerUuid)) {
				continue;
			}
			worksites.add(worksite);
		}
		worksites.sort(Comparator.comparingDouble((BeeWorksiteBlockEntity worksite) -> worksite.m_58899_().m_123331_(homePos))
				.thenComparingLong(worksite -> worksite.m_58899_().m_121878_()));
		return worksites;
	}

	/**
	 * Orders y from max down to min, then x and z ascending. For min (0,60,0) and max (1,61,1)
	 * this gives (0,61,0), (0,61,1), (1,61,0), (1,61,1), and then the same four at y 60, eight in
	 * all.
	 */
	private static List<BlockPos> miningTargetPositions(BeeWorksiteArea area) {
		List<BlockPos> positions = new ArrayList<>();
		for (int y = area.max().m_123342_(); y >= area.min().m_123342_(); y--) {
			for (int x = area.min().m_123341_(); x <= area.max().m_123341_(); x++) {
				for (int z = area.min().m_123343_(); z <= area.max().m_123343_(); z++) {
					positions.add(new BlockPos(x, y, z));
				}
			}
		}
		return positions;
	}

	/**
	 * Uses the origin's y, not the area's vertical bounds. For min (0,5,0), max (2,9,2) and an
	 * origin at y 7, it yields the nine positions at y 7.
	 */
	private static List<BlockPos> landfillTargetPositions(BeeWorksiteArea area) {
		List<BlockPos> positions = new ArrayList<>();
		for (int x = area.min().m_123341_(); x <= area.max().m_123341_(); x++) {
			for (int z = area.min().m_123343_(); z <= area.max().m_123343_(); z++) {
				positions.add(new BlockPos(x, area.origin().m_123342_(), z));
			}
		}
		return positions;
	}

	static boolean canPlaceLandfillAt(ServerLevel level, BlockPos targetPos) {
		BlockState currentState = level.m_8055_(targetPos);
		// Any LiquidBlock counts as fillable, in addition to states passing m_60795_().
		return currentState.m_60795_() || currentState.m_60734_() instanceof LiquidBlock;
	}

	/**
	 * List order is the preference order that firstAvailableLandfillMaterial follows.
	 */
	static List<Item> landfillMaterialItems() {
		return List.of(Items.f_41830_, Items.f_41832_, Items.f_41831_);
	}

	static boolean isLandfillMaterial(Item item) {
		return landfillMaterialItems().contains(item);
	}

	/**
	 * Returns the earliest material in landfillMaterialItems order that is present, or
	 * Items.f_41852_ when the set is null, empty or holds none of them.
	 */
	static Item firstAvailableLandfillMaterial(Set<Item> availableItems) {
		if (availableItems == null || availableItems.isEmpty()) {
			return Items.f_41852_;
		}
		for (Item item : landfillMaterialItems()) {
			if (availableItems.contains(item)) {
				return item;
			}
		}
		return Items.f_41852_;
	}

	/**
	 * The owner is read again from hive data on every call. The worksite must belong to that owner
	 * and sit within activity range of the home.
	 */
	private static boolean isUsableWorksite(ServerLevel level, BlockPos homePos, BeeWorksiteBlockEntity worksite) {
		UUID ownerUuid = BeeWorkforceHiveData.get(level).getOwnerUuid(homePos);
		return ownerUuid != null && worksite.isOwnedBy(ownerUuid) && ConstructionWorkAreaRules.isInActivityRange(homePos, worksite.m_58899_());
	}
}
