/*
 * Drives a worker's place job in three calls. A pickup plan picks a chest that holds the needed
 * item, an extraction pulls one item from that chest, and a placement sets the carried item into
 * the world. Each public method first looks up the worker's PLACE reservation on a construction
 * blueprint. When there is none, it falls back to a landfill worksite reservation for the same
 * worker and target. The blueprint path rebuilds the target state and repeats the same range and
 * preparation checks on every call rather than carrying results between calls.
 */
package com.valvoza.beeworkforce.logic;

import com.valvoza.beeworkforce.blockentity.BeeConstructionBlockEntity;
import com.valvoza.beeworkforce.blockentity.BeeWorksiteBlockEntity;
import com.valvoza.beeworkforce.construction.PlacementPickupPlan;
import com.valvoza.beeworkforce.construction.ReservationType;
import com.valvoza.beeworkforce.construction.WorkResult;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds static helpers only; the private constructor blocks instances.
 */
public final class PlacementWorkService {
    private PlacementWorkService() {
    }

    /**
     * Returns none on any failed check. The plan's item is the item form of the blueprint's block
     * at targetPos, and the chest is the nearest one from home holding that item. The blueprint
     * updates its temporary chunk loading for home and that chest only when a chest is found.
     */
    public static PlacementPickupPlan createPlacementPickupPlan(ServerLevel level, BlockPos home, UUID workerId, BlockPos workBlockPos, BlockPos targetPos) {
        BeeConstructionBlockEntity blueprint = WorkReservationService.getReservationIfValid(level, workerId, workBlockPos, targetPos, ReservationType.PLACE);
        if (blueprint == null) {
            return createLandfillPlacementPickupPlan(level, home, workerId, workBlockPos, targetPos);
        }

        BlockState targetState = ConstructionBlockOperations.findBlueprintTargetState(blueprint, targetPos);
        List<BlockPos> logicalTargets = ConstructionBlockOperations.logicalWorkReservationTargets(blueprint, targetPos, targetState);
        // One target can map to several logical positions, and every one of them must be inside
        // the plan's access range, not just targetPos.
        if (!ConstructionWorkAreaRules.areInConstructionPlanAccessRange(home, blueprint, logicalTargets)) {
            return PlacementPickupPlan.none();
        }

        // preparePlacementTarget runs before any chest search; when it reports false the job is
        // dropped here, with no chest looked up.
        if (!ConstructionBlockOperations.preparePlacementTarget(level, blueprint, targetPos, targetState)) {
            return PlacementPickupPlan.none();
        }

        Item requiredItem = targetState.m_60734_().m_5456_();
        // A block whose item form is this Items constant has nothing a chest could supply, so no
        // plan is made.
        if (requiredItem == Items.f_41852_) {
            return PlacementPickupPlan.none();
        }

        BlockPos sourceChest = BeeBuilderChestAccess.findNearestChestPositionWithItem(level, home, requiredItem);
        if (sourceChest == null) {
            return PlacementPickupPlan.none();
        }

        blueprint.updateTemporaryChunkLoading(level, home, sourceChest);
        return new PlacementPickupPlan(true, sourceChest, requiredItem);
    }

    /**
     * Repeats the checks of createPlacementPickupPlan but searches while skipping excludedChest,
     * and returns only a position or null. In the landfill fallback, the matched material is
     * discarded and only its chest is returned.
     */
    public static BlockPos findPlacementPickupChestForReservedWorkExcept(ServerLevel level, BlockPos home, UUID workerId, BlockPos workBlockPos, BlockPos targetPos, BlockPos excludedChest) {
        BeeConstructionBlockEntity blueprint = WorkReservationService.getReservationIfValid(level, workerId, workBlockPos, targetPos, ReservationType.PLACE);
        if (blueprint == null) {
            LandfillPickup landfillPickup = findLandfillPickupChestForReservedWorkExcept(level, home, workerId, workBlockPos, targetPos, excludedChest);
            return landfillPickup == null ? null : landfillPickup.chestPos();
        }

        BlockState targetState = ConstructionBlockOperations.findBlueprintTargetState(blueprint, targetPos);
        List<BlockPos> logicalTargets = ConstructionBlockOperations.logicalWorkReservationTargets(blueprint, targetPos, targetState);
        if (!ConstructionWorkAreaRules.areInConstructionPlanAccessRange(home, blueprint, logicalTargets)) {
            return null;
        }

        if (!ConstructionBlockOperations.preparePlacementTarget(level, blueprint, targetPos, targetState)) {
            return null;
        }

        Item requiredItem = targetState.m_60734_().m_5456_();
        if (requiredItem == Items.f_41852_) {
            return null;
        }

        BlockPos sourceChest = BeeBuilderChestAccess.findNearestChestPositionWithItemExcept(level, home, requiredItem, excludedChest);
        if (sourceChest != null) {
            blueprint.updateTemporaryChunkLoading(level, home, sourceChest);
        }
        return sourceChest;
    }

    /**
     * Takes from the given chestPos instead of searching again. A blueprint reservation whose
     * chestPos lies outside the activity range also drops to the landfill path, which checks that
     * range again itself.
     */
    public static ItemStack extractPlacementItemFromChest(ServerLevel level, BlockPos home, UUID workerId, BlockPos workBlockPos, BlockPos targetPos, BlockPos chestPos) {
        BeeConstructionBlockEntity blueprint = WorkReservationService.getReservationIfValid(level, workerId, workBlockPos, targetPos, ReservationType.PLACE);
        if (blueprint == null || !ConstructionWorkAreaRules.isInActivityRange(home, chestPos)) {
            return extractLandfillItemFromChest(level, home, workerId, workBlockPos, targetPos, chestPos);
        }

        BlockState targetState = ConstructionBlockOperations.findBlueprintTargetState(blueprint, targetPos);
        List<BlockPos> logicalTargets = ConstructionBlockOperations.logicalWorkReservationTargets(blueprint, targetPos, targetState);
        if (!ConstructionWorkAreaRules.areInConstructionPlanAccessRange(home, blueprint, logicalTargets)) {
            return ItemStack.f_41583_;
        }

        if (!ConstructionBlockOperations.preparePlacementTarget(level, blueprint, targetPos, targetState)) {
            return ItemStack.f_41583_;
        }

        Item requiredItem = targetState.m_60734_().m_5456_();
        if (requiredItem == Items.f_41852_) {
            return ItemStack.f_41583_;
        }

        // The item is re-derived from the blueprint at this moment, so it matches the plan's item
        // only while the blueprint target at targetPos is unchanged.
        return BeeBuilderChestAccess.extractOneFromChest(level, home, chestPos, requiredItem);
    }

    /**
     * Once a blueprint reservation is found, the finally block releases it on every return,
     * including each NONE. A failed attempt therefore still ends the reservation.
     */
    public static WorkResult placeCarriedBlock(ServerLevel level, BlockPos home, UUID workerId, BlockPos workBlockPos, BlockPos targetPos, ItemStack carried) {
        BeeConstructionBlockEntity blueprint = WorkReservationService.getReservationIfValid(level, workerId, workBlockPos, targetPos, ReservationType.PLACE);
        if (blueprint == null) {
            return placeLandfillBlock(level, home, workerId, workBlockPos, targetPos, carried);
        }

        try {
            BlockState targetState = ConstructionBlockOperations.findBlueprintTargetState(blueprint, targetPos);
            List<BlockPos> logicalTargets = ConstructionBlockOperations.logicalWorkReservationTargets(blueprint, targetPos, targetState);
            if (!ConstructionWorkAreaRules.areInConstructionPlanAccessRange(home, blueprint, logicalTargets)) {
                return WorkResult.NONE;
            }

            if (!ConstructionBlockOperations.preparePlacementTarget(level, blueprint, targetPos, targetState)) {
                return WorkResult.NONE;
            }

            Item requiredItem = targetState.m_60734_().m_5456_();
            // The carried stack must pass isUsableMaterial for the required item; otherwise
            // nothing is placed, yet the reservation is still released below.
            if (requiredItem == Items.f_41852_ || !ConstructionMaterialStacks.isUsableMaterial(carried, requiredItem)) {
                return WorkResult.NONE;
            }

            boolean placed = placeBlueprintTarget(level, blueprint, targetPos, targetState);
            if (!placed) {
                return WorkResult.NONE;
            }

            // The carried stack is adjusted only after a successful set, never on a NONE result.
            carried.m_41774_(1);
            return WorkResult.PLACED_BLOCK;
        } finally {
            blueprint.releaseWorkReservation(targetPos, ReservationType.PLACE, workerId);
        }
    }

    /**
     * A landfill plan needs a valid worksite reservation and a target where landfill can go. The
     * plan item is the first landfill material, in list order, that some chest holds, with no
     * chest excluded.
     */
    private static PlacementPickupPlan createLandfillPlacementPickupPlan(ServerLevel level, BlockPos home, UUID workerId, BlockPos workBlockPos, BlockPos targetPos) {
        BeeWorksiteBlockEntity worksite = WorkReservationService.getLandfillWorksiteIfValid(level, home, workerId, workBlockPos, targetPos, ReservationType.PLACE);
        if (worksite == null || !WorkReservationService.canPlaceLandfillAt(level, targetPos)) {
            return PlacementPickupPlan.none();
        }

        LandfillPickup pickup = findLandfillPickupChest(level, home, null);
        return pickup == null
                ? PlacementPickupPlan.none()
                : new PlacementPickupPlan(true, pickup.chestPos(), pickup.requiredItem());
    }

    private static LandfillPickup findLandfillPickupChestForReservedWorkExcept(ServerLevel level, BlockPos home, UUID workerId, BlockPos workBlockPos, BlockPos targetPos, BlockPos excludedChest) {
        BeeWorksiteBlockEntity worksite = WorkReservationService.getLandfillWorksiteIfValid(level, home, workerId, workBlockPos, targetPos, ReservationType.PLACE);
        if (worksite == null || !WorkReservationService.canPlaceLandfillAt(level, targetPos)) {
            return null;
        }

        return findLandfillPickupChest(level, home, excludedChest);
    }

    /**
     * Tries each landfill material in list order against this one chest and returns the first
     * extracted stack for which m_41619_ is false. It may therefore yield a different material
     * than the plan named. Example: with materials [A, B] and a chest holding only B, the A
     * attempt fails and one B is returned.
     */
    private static ItemStack extractLandfillItemFromChest(ServerLevel level, BlockPos home, UUID workerId, BlockPos workBlockPos, BlockPos targetPos, BlockPos chestPos) {
        BeeWorksiteBlockEntity worksite = WorkReservationService.getLandfillWorksiteIfValid(level, home, workerId, workBlockPos, targetPos, ReservationType.PLACE);
        if (worksite == null
                || !ConstructionWorkAreaRules.isInActivityRange(home, chestPos)
                || !WorkReservationService.canPlaceLandfillAt(level, targetPos)) {
            return ItemStack.f_41583_;
        }

        for (Item item : WorkReservationService.landfillMaterialItems()) {
            ItemStack extracted = BeeBuilderChestAccess.extractOneFromChest(level, home, chestPos, item);
            if (!extracted.m_41619_()) {
                return extracted;
            }
        }

        return ItemStack.f_41583_;
    }

    /**
     * Returns NONE without releasing anything when no worksite reservation is found; past that
     * point, the finally block releases the reservation on every exit.
     */
    private static WorkResult placeLandfillBlock(ServerLevel level, BlockPos home, UUID workerId, BlockPos workBlockPos, BlockPos targetPos, ItemStack carried) {
        BeeWorksiteBlockEntity worksite = WorkReservationService.getLandfillWorksiteIfValid(level, home, workerId, workBlockPos, targetPos, ReservationType.PLACE);
        if (worksite == null) {
            return WorkResult.NONE;
        }

        try {
            // Unlike the blueprint path, carried is checked for null here, and the material test
            // uses the stack's own item.
            if (!WorkReservationService.canPlaceLandfillAt(level, targetPos)
                    || carried == null
                    || carried.m_41619_()
                    || !WorkReservationService.isLandfillMaterial(carried.m_41720_())) {
                return WorkResult.NONE;
            }

            // The placed block is derived from the carried item rather than from a plan. An item
            // that maps to the Blocks constant, or a refused set with flags 3, yields NONE.
            Block targetBlock = Block.m_49814_(carried.m_41720_());
            if (targetBlock == Blocks.f_50016_ || !level.m_7731_(targetPos, targetBlock.m_49966_(), 3)) {
                return WorkResult.NONE;
            }

            carried.m_41774_(1);
            return WorkResult.PLACED_BLOCK;
        } finally {
            worksite.releaseWorkReservation(targetPos, ReservationType.PLACE, workerId);
        }
    }

    /**
     * The outer loop runs over materials and the inner search is by distance, so material order
     * beats distance. Example: with materials [A, B], A only in a far chest and B in a near one,
     * the far chest with A is returned.
     */
    private static LandfillPickup findLandfillPickupChest(ServerLevel level, BlockPos home, BlockPos excludedChest) {
        for (Item item : WorkReservationService.landfillMaterialItems()) {
            BlockPos chestPos = BeeBuilderChestAccess.findNearestChestPositionWithItemExcept(level, home, item, excludedChest);
            if (chestPos != null) {
                return new LandfillPickup(chestPos, item);
            }
        }

        return null;
    }

    /**
     * Pairs the chest that was found with the material that made it match.
     */
    private record LandfillPickup(BlockPos chestPos, Item requiredItem) {
    }

    /**
     * Doors and beds are placed as two-block pairs starting from their lower or foot half. Any
     * other state is set directly with flags 3, and the set result is returned.
     */
    private static boolean placeBlueprintTarget(ServerLevel level, BeeConstructionBlockEntity blueprint, BlockPos targetPos, BlockState targetState) {
        if (ConstructionBlockOperations.isDoorLowerHalf(targetState)) {
            return placeDoorTarget(level, blueprint, targetPos, targetState);
        }

        if (ConstructionBlockOperations.isBedFootPart(targetState)) {
            return placeBedTarget(level, blueprint, targetPos, targetState);
        }

        return level.m_7731_(targetPos, targetState, 3);
    }

    /**
     * Fails unless the blueprint has a matching upper state, both cells pass the m_60795_ check,
     * and the lower state passes m_60710_ at lowerPos. The upper half goes at lowerPos.m_7494_().
     */
    private static boolean placeDoorTarget(ServerLevel level, BeeConstructionBlockEntity blueprint, BlockPos lowerPos, BlockState lowerState) {
        BlockState upperState = ConstructionBlockOperations.findDoorUpperTargetState(blueprint, lowerPos, lowerState);
        if (upperState == null) {
            return false;
        }

        BlockPos upperPos = lowerPos.m_7494_();
        if (!level.m_8055_(lowerPos).m_60795_() || !level.m_8055_(upperPos).m_60795_()) {
            return false;
        }

        if (!lowerState.m_60710_(level, lowerPos)) {
            return false;
        }

        // Place both halves without neighbour updates, then notify once both exist
        int quietPlaceFlags = 2 | 16;
        if (!level.m_7731_(lowerPos, lowerState, quietPlaceFlags)) {
            return false;
        }

        if (!level.m_7731_(upperPos, upperState, quietPlaceFlags)) {
            // Rolls back the lower half that was already set, so a failed upper placement leaves
            // no lone half.
            level.m_7731_(lowerPos, Blocks.f_50016_.m_49966_(), 3);
            return false;
        }

        // Each half is notified with its own block, lower first, and only after both sets
        // succeeded.
        level.m_46672_(lowerPos, lowerState.m_60734_());
        level.m_46672_(upperPos, upperState.m_60734_());
        return true;
    }

    /**
     * Mirrors placeDoorTarget, except the head position comes from bedHeadPos, which depends on
     * the foot state, rather than from a fixed offset.
     */
    private static boolean placeBedTarget(ServerLevel level, BeeConstructionBlockEntity blueprint, BlockPos footPos, BlockState footState) {
        BlockState headState = ConstructionBlockOperations.findBedHeadTargetState(blueprint, footPos, footState);
        if (headState == null) {
            return false;
        }

        BlockPos headPos = ConstructionBlockOperations.bedHeadPos(footPos, footState);
        if (!level.m_8055_(footPos).m_60795_() || !level.m_8055_(headPos).m_60795_()) {
            return false;
        }

        if (!footState.m_60710_(level, footPos)) {
            return false;
        }

        // Place both halves without neighbour updates, then notify once both exist
        int quietPlaceFlags = 2 | 16;
        if (!level.m_7731_(footPos, footState, quietPlaceFlags)) {
            return false;
        }

        if (!level.m_7731_(headPos, headState, quietPlaceFlags)) {
            // Same rollback as for doors: the foot is reset if the head cannot be set.
            level.m_7731_(footPos, Blocks.f_50016_.m_49966_(), 3);
            return false;
        }

        level.m_46672_(footPos, footState.m_60734_());
        level.m_46672_(headPos, headState.m_60734_());
        return true;
    }
}
