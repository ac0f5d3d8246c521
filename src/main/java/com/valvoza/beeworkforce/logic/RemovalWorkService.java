/*
 * Decides whether a worker bee may remove a block, works out how many ticks the removal takes,
 * keeps the worker's REMOVE reservation alive while it digs, and then removes the block and hands
 * back one item for the bee to carry. Each public entry first looks for a valid REMOVE reservation
 * on a construction blueprint. Only when none exists does it fall back to a mining worksite
 * reservation through the private mining variants. The blueprint checks run in a fixed order
 * (target state, access range, already satisfied or air, removability) and update the blueprint's
 * skipped-target set along the way. Removal treats doors and beds as two-block pairs and can empty
 * containers and nearby chest minecarts into the drops. Everything past the single carried item is
 * spilled at the block's centre.
 */
package com.valvoza.beeworkforce.logic;

import com.valvoza.beeworkforce.blockentity.BeeConstructionBlockEntity;
import com.valvoza.beeworkforce.blockentity.BeeWorksiteBlockEntity;
import com.valvoza.beeworkforce.construction.RemovalMiningPlan;
import com.valvoza.beeworkforce.construction.RemovalTransportResult;
import com.valvoza.beeworkforce.construction.ReservationType;
import com.valvoza.beeworkforce.enchantment.BeeEnchantmentEffects;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.vehicle.MinecartChest;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.Tags;

/**
 * Static helpers only; the private constructor below stops anyone from creating an instance.
 */
public final class RemovalWorkService {
    /**
     * Divisor used when the state's m_60834_ check is false. Ticks are destroy speed times this
     * divisor, divided by the dig-speed multiplier; for example, speed 1.5 at multiplier 1 gives
     * 45 ticks.
     */
    private static final double VANILLA_HARVESTABLE_BREAK_DIVISOR = 30.0D;
    /**
     * Used instead of the 30 divisor when m_60834_ is true, so the same 1.5-speed block takes 150
     * ticks at multiplier 1.
     */
    private static final double VANILLA_UNHARVESTABLE_BREAK_DIVISOR = 100.0D;

    private RemovalWorkService() {
    }

    /**
     * Pre-check for a removal. It computes no ticks and refreshes no reservation, but it can still
     * change the blueprint's skipped-target set. Returns true only when the worker holds a valid
     * blueprint REMOVE reservation for this target, the hive has a builder chest, and the target
     * is in the blueprint, in range, not already satisfied, not air, and removable. Without a
     * blueprint reservation it defers to the mining-worksite check.
     */
    public static boolean canStartRemovalTransport(
        ServerLevel serverLevel,
        BlockPos beehivePos,
        UUID workerUuid,
        BlockPos worksitePos,
        BlockPos targetPos
    ) {
        BeeConstructionBlockEntity blueprint = WorkReservationService.getReservationIfValid(serverLevel, workerUuid, worksitePos, targetPos, ReservationType.REMOVE);
        if (blueprint == null) {
            return canStartMiningTransport(serverLevel, beehivePos, workerUuid, worksitePos, targetPos);
        }

        if (!BeeBuilderChestAccess.hasBuilderChest(serverLevel, beehivePos)) {
            return false;
        }

        BlockState targetState = ConstructionBlockOperations.findBlueprintTargetState(blueprint, targetPos);
        if (targetState == null) {
            return false;
        }

        // Range is checked over every position logicalWorkReservationTargets returns for this
        // target, not only targetPos.
        List<BlockPos> reservationTargets = ConstructionBlockOperations.logicalWorkReservationTargets(blueprint, targetPos, targetState);
        if (!ConstructionWorkAreaRules.areInConstructionPlanAccessRange(beehivePos, blueprint, reservationTargets)) {
            return false;
        }

        BlockState currentState = serverLevel.m_8055_(targetPos);
        // A target that already matches the blueprint, or is air, needs no removal, so its skipped
        // mark is cleared.
        if (ConstructionBlockOperations.isBlueprintTargetSatisfied(serverLevel, blueprint, targetPos, targetState) || currentState.m_60795_()) {
            blueprint.clearSkippedTarget(targetPos);
            return false;
        }

        // Unremovable blocks are marked as skipped on the blueprint. A later call that finds the
        // block removable clears the mark on the next line.
        if (!ConstructionBlockOperations.canRemoveForConstruction(serverLevel, targetPos, currentState)) {
            blueprint.addSkippedTarget(targetPos);
            return false;
        }
        blueprint.clearSkippedTarget(targetPos);

        return true;
    }

    /**
     * Builds the plan a worker follows while digging: the state it expects to break and the ticks
     * needed. On success it also refreshes the worker's REMOVE reservation with the current game
     * time, so every plan that allows removal comes with a renewed reservation.
     */
    public static RemovalMiningPlan createRemovalMiningPlan(
        ServerLevel serverLevel,
        BlockPos beehivePos,
        UUID workerUuid,
        BlockPos worksitePos,
        BlockPos targetPos,
        float digSpeedMultiplier
    ) {
        // Rejects NaN, infinite, zero and negative multipliers before any lookup. A zero would
        // otherwise make the tick count unbounded.
        if (!Float.isFinite(digSpeedMultiplier) || digSpeedMultiplier <= 0.0F) {
            return RemovalMiningPlan.none();
        }

        BeeConstructionBlockEntity blueprint = WorkReservationService.getReservationIfValid(serverLevel, workerUuid, worksitePos, targetPos, ReservationType.REMOVE);
        if (blueprint == null) {
            return createMiningRemovalPlan(serverLevel, beehivePos, workerUuid, worksitePos, targetPos, digSpeedMultiplier);
        }

        if (!BeeBuilderChestAccess.hasBuilderChest(serverLevel, beehivePos)) {
            return RemovalMiningPlan.none();
        }

        BlockState targetState = ConstructionBlockOperations.findBlueprintTargetState(blueprint, targetPos);
        if (targetState == null) {
            return RemovalMiningPlan.none();
        }

        List<BlockPos> reservationTargets = ConstructionBlockOperations.logicalWorkReservationTargets(blueprint, targetPos, targetState);
        if (!ConstructionWorkAreaRules.areInConstructionPlanAccessRange(beehivePos, blueprint, reservationTargets)) {
            return RemovalMiningPlan.none();
        }

        BlockState currentState = serverLevel.m_8055_(targetPos);
        if (ConstructionBlockOperations.isBlueprintTargetSatisfied(serverLevel, blueprint, targetPos, targetState) || currentState.m_60795_()) {
            blueprint.clearSkippedTarget(targetPos);
            return RemovalMiningPlan.none();
        }

        if (!ConstructionBlockOperations.canRemoveForConstruction(serverLevel, targetPos, currentState)) {
            blueprint.addSkippedTarget(targetPos);
            return RemovalMiningPlan.none();
        }

        // A non-positive count means the destroy speed was negative or not finite, so no plan is
        // made.
        int requiredTicks = calculateRemovalMiningTicks(serverLevel, targetPos, currentState, digSpeedMultiplier);
        if (requiredTicks <= 0) {
            return RemovalMiningPlan.none();
        }

        // The skipped mark is cleared only once the tick count is known to be usable.
        blueprint.clearSkippedTarget(targetPos);

        // If the blueprint refuses the refresh, the plan is dropped even though every other check
        // passed.
        if (!blueprint.refreshWorkReservation(targetPos, ReservationType.REMOVE, workerUuid, serverLevel.m_46467_())) {
            return RemovalMiningPlan.none();
        }

        return new RemovalMiningPlan(true, currentState, requiredTicks);
    }

    /**
     * Renews the reservation during digging. expectedCurrentState is the state captured in the
     * plan, and a null or air expectation fails at once. No builder chest check is made here.
     */
    public static boolean refreshRemovalMiningReservation(
        ServerLevel serverLevel,
        BlockPos beehivePos,
        UUID workerUuid,
        BlockPos worksitePos,
        BlockPos targetPos,
        BlockState expectedCurrentState
    ) {
        if (expectedCurrentState == null || expectedCurrentState.m_60795_()) {
            return false;
        }

        BeeConstructionBlockEntity blueprint = WorkReservationService.getReservationIfValid(serverLevel, workerUuid, worksitePos, targetPos, ReservationType.REMOVE);
        if (blueprint == null) {
            return refreshMiningReservation(serverLevel, beehivePos, workerUuid, worksitePos, targetPos, expectedCurrentState);
        }

        BlockState targetState = ConstructionBlockOperations.findBlueprintTargetState(blueprint, targetPos);
        if (targetState == null) {
            return false;
        }

        List<BlockPos> reservationTargets = ConstructionBlockOperations.logicalWorkReservationTargets(blueprint, targetPos, targetState);
        if (!ConstructionWorkAreaRules.areInConstructionPlanAccessRange(beehivePos, blueprint, reservationTargets)) {
            return false;
        }

        BlockState currentState = serverLevel.m_8055_(targetPos);
        if (ConstructionBlockOperations.isBlueprintTargetSatisfied(serverLevel, blueprint, targetPos, targetState) || currentState.m_60795_()) {
            blueprint.clearSkippedTarget(targetPos);
            return false;
        }

        // Only the block type is compared, not the full state. A change of properties on the same
        // block still matches, but a different block ends the dig.
        if (!currentState.m_60713_(expectedCurrentState.m_60734_())) {
            return false;
        }

        if (!ConstructionBlockOperations.canRemoveForConstruction(serverLevel, targetPos, currentState)) {
            blueprint.addSkippedTarget(targetPos);
            return false;
        }

        blueprint.clearSkippedTarget(targetPos);
        return blueprint.refreshWorkReservation(targetPos, ReservationType.REMOVE, workerUuid, serverLevel.m_46467_());
    }

    /**
     * Overload with no expected state, so the block-type match before removal is skipped.
     */
    public static RemovalTransportResult removeBlockForTransport(
        ServerLevel serverLevel,
        BlockPos beehivePos,
        UUID workerUuid,
        BlockPos worksitePos,
        BlockPos targetPos
    ) {
        return removeBlockForTransport(serverLevel, beehivePos, workerUuid, worksitePos, targetPos, null);
    }

    /**
     * Passes null enchantment data through to the removal.
     */
    public static RemovalTransportResult removeBlockForTransport(
        ServerLevel serverLevel,
        BlockPos beehivePos,
        UUID workerUuid,
        BlockPos worksitePos,
        BlockPos targetPos,
        BlockState expectedCurrentState
    ) {
        return removeBlockForTransport(serverLevel, beehivePos, workerUuid, worksitePos, targetPos, expectedCurrentState, null);
    }

    /**
     * Performs the removal. The finally block releases the REMOVE reservation on every path that
     * does not remove the block, including early returns and thrown exceptions.
     */
    public static RemovalTransportResult removeBlockForTransport(
        ServerLevel serverLevel,
        BlockPos beehivePos,
        UUID workerUuid,
        BlockPos worksitePos,
        BlockPos targetPos,
        BlockState expectedCurrentState,
        CompoundTag enchantmentData
    ) {
        BeeConstructionBlockEntity blueprint = WorkReservationService.getReservationIfValid(serverLevel, workerUuid, worksitePos, targetPos, ReservationType.REMOVE);
        if (blueprint == null) {
            return removeMiningBlockForTransport(serverLevel, beehivePos, workerUuid, worksitePos, targetPos, expectedCurrentState, enchantmentData);
        }

        // Starts false so that any early return or exception releases the reservation.
        boolean keepReservation = false;
        try {
            BlockState targetState = ConstructionBlockOperations.findBlueprintTargetState(blueprint, targetPos);
            if (targetState == null) {
                return RemovalTransportResult.none();
            }

            List<BlockPos> reservationTargets = ConstructionBlockOperations.logicalWorkReservationTargets(blueprint, targetPos, targetState);
            if (!ConstructionWorkAreaRules.areInConstructionPlanAccessRange(beehivePos, blueprint, reservationTargets)) {
                return RemovalTransportResult.none();
            }

            BlockState currentState = serverLevel.m_8055_(targetPos);
            // Unlike the start and plan checks, a satisfied or air target returns here without
            // touching the skipped-target set.
            if (ConstructionBlockOperations.isBlueprintTargetSatisfied(serverLevel, blueprint, targetPos, targetState) || currentState.m_60795_()) {
                return RemovalTransportResult.none();
            }

            // The block-type check runs only when a non-air expectation was given. For example, a
            // planned stone block that has become dirt while digging is not removed.
            if (expectedCurrentState != null && !expectedCurrentState.m_60795_() && !currentState.m_60713_(expectedCurrentState.m_60734_())) {
                return RemovalTransportResult.none();
            }

            if (!ConstructionBlockOperations.canRemoveForConstruction(serverLevel, targetPos, currentState)) {
                blueprint.addSkippedTarget(targetPos);
                return RemovalTransportResult.none();
            }
            blueprint.clearSkippedTarget(targetPos);

            RemovalResult removalResult = removeBlockAndCarryFirstDrop(serverLevel, targetPos, currentState, enchantmentData);
            RemovalTransportResult result = removalResult.removed()
                ? new RemovalTransportResult(true, removalResult.carriedItem())
                : RemovalTransportResult.none();
            // After a successful removal the reservation stays held by this worker; this method
            // does not release it.
            keepReservation = result.removed();
            return result;
        } finally {
            if (!keepReservation) {
                blueprint.releaseWorkReservation(targetPos, ReservationType.REMOVE, workerUuid);
            }
        }
    }

    /**
     * Mining-worksite fallback for the start check. It needs a valid worksite reservation and a
     * builder chest, then only asks whether the current block is removable. This path has no
     * blueprint target, range or skipped-target bookkeeping.
     */
    private static boolean canStartMiningTransport(
        ServerLevel serverLevel,
        BlockPos beehivePos,
        UUID workerUuid,
        BlockPos worksitePos,
        BlockPos targetPos
    ) {
        BeeWorksiteBlockEntity worksite = WorkReservationService.getMiningWorksiteIfValid(serverLevel, beehivePos, workerUuid, worksitePos, targetPos, ReservationType.REMOVE);
        if (worksite == null || !BeeBuilderChestAccess.hasBuilderChest(serverLevel, beehivePos)) {
            return false;
        }

        BlockState currentState = serverLevel.m_8055_(targetPos);
        return ConstructionBlockOperations.canRemoveForConstruction(serverLevel, targetPos, currentState);
    }

    /**
     * Mining counterpart of the blueprint plan. It uses the same tick calculation and renews the
     * reservation on the worksite, but makes no target-state, range or skipped-target checks.
     */
    private static RemovalMiningPlan createMiningRemovalPlan(
        ServerLevel serverLevel,
        BlockPos beehivePos,
        UUID workerUuid,
        BlockPos worksitePos,
        BlockPos targetPos,
        float digSpeedMultiplier
    ) {
        BeeWorksiteBlockEntity worksite = WorkReservationService.getMiningWorksiteIfValid(serverLevel, beehivePos, workerUuid, worksitePos, targetPos, ReservationType.REMOVE);
        if (worksite == null || !BeeBuilderChestAccess.hasBuilderChest(serverLevel, beehivePos)) {
            return RemovalMiningPlan.none();
        }

        BlockState currentState = serverLevel.m_8055_(targetPos);
        if (!ConstructionBlockOperations.canRemoveForConstruction(serverLevel, targetPos, currentState)) {
            return RemovalMiningPlan.none();
        }

        // digSpeedMultiplier was already checked as finite and positive by createRemovalMiningPlan
        // before this method is reached.
        int requiredTicks = calculateRemovalMiningTicks(serverLevel, targetPos, currentState, digSpeedMultiplier);
        if (requiredTicks <= 0) {
            return RemovalMiningPlan.none();
        }

        if (!worksite.refreshWorkReservation(targetPos, ReservationType.REMOVE, workerUuid, serverLevel.m_46467_())) {
            return RemovalMiningPlan.none();
        }

        return new RemovalMiningPlan(true, currentState, requiredTicks);
    }

    /**
     * Same expected-state rule as the blueprint refresh. The live block must be the expected block
     * type and still removable before the worksite reservation is renewed with the current game
     * time.
     */
    private static boolean refreshMiningReservation(
        ServerLevel serverLevel,
        BlockPos beehivePos,
        UUID workerUuid,
        BlockPos worksitePos,
        BlockPos targetPos,
        BlockState expectedCurrentState
    ) {
        if (expectedCurrentState == null || expectedCurrentState.m_60795_()) {
            return false;
        }

        BeeWorksiteBlockEntity worksite = WorkReservationService.getMiningWorksiteIfValid(serverLevel, beehivePos, workerUuid, worksitePos, targetPos, ReservationType.REMOVE);
        if (worksite == null) {
            return false;
        }

        BlockState currentState = serverLevel.m_8055_(targetPos);
        if (!currentState.m_60713_(expectedCurrentState.m_60734_()) || !ConstructionBlockOperations.canRemoveForConstruction(serverLevel, targetPos, currentState)) {
            return false;
        }

        return worksite.refreshWorkReservation(targetPos, ReservationType.REMOVE, workerUuid, serverLevel.m_46467_());
    }

    /**
     * Worksite version of the removal, with the same release-unless-removed rule in its finally
     * block. Unremovable blocks fail here without being recorded as skipped.
     */
    private static RemovalTransportResult removeMiningBlockForTransport(
        ServerLevel serverLevel,
        BlockPos beehivePos,
        UUID workerUuid,
        BlockPos worksitePos,
        BlockPos targetPos,
        BlockState expectedCurrentState,
        CompoundTag enchantmentData
    ) {
        BeeWorksiteBlockEntity worksite = WorkReservationService.getMiningWorksiteIfValid(serverLevel, beehivePos, workerUuid, worksitePos, targetPos, ReservationType.REMOVE);
        if (worksite == null) {
            return RemovalTransportResult.none();
        }

        boolean keepReservation = false;
        try {
            BlockState currentState = serverLevel.m_8055_(targetPos);
            if (expectedCurrentState != null && !expectedCurrentState.m_60795_() && !currentState.m_60713_(expectedCurrentState.m_60734_())) {
                return RemovalTransportResult.none();
            }

            if (!ConstructionBlockOperations.canRemoveForConstruction(serverLevel, targetPos, currentState)) {
                return RemovalTransportResult.none();
            }

            RemovalResult removalResult = removeBlockAndCarryFirstDrop(serverLevel, targetPos, currentState, enchantmentData);
            RemovalTransportResult result = removalResult.removed()
                ? new RemovalTransportResult(true, removalResult.carriedItem())
                : RemovalTransportResult.none();
            keepReservation = result.removed();
            return result;
        } finally {
            if (!keepReservation) {
                worksite.releaseWorkReservation(targetPos, ReservationType.REMOVE, workerUuid);
            }
        }
    }

    /**
     * Computes destroySpeed × divisor ÷ multiplier, rounds up, and returns at least 1. Traced:
     * speed 1.5, divisor 30, multiplier 2.0 gives 22.5, returned as 23. Speed 50, divisor 100,
     * multiplier 1 gives 5000. A negative or non-finite speed returns 0, which callers treat as no
     * plan.
     */
    private static int calculateRemovalMiningTicks(ServerLevel serverLevel, BlockPos targetPos, BlockState currentState, float digSpeedMultiplier) {
        float destroySpeed = currentState.m_60800_(serverLevel, targetPos);
        if (!Float.isFinite(destroySpeed) || destroySpeed < 0.0F) {
            return 0;
        }

        // Zero-speed blocks still take one tick, so a plan always has a positive duration.
        if (destroySpeed == 0.0F) {
            return 1;
        }

        double vanillaBreakDivisor = currentState.m_60834_()
            ? VANILLA_UNHARVESTABLE_BREAK_DIVISOR
            : VANILLA_HARVESTABLE_BREAK_DIVISOR;
        double requiredTicks = destroySpeed * vanillaBreakDivisor / digSpeedMultiplier;
        // Counts that are infinite or too large for an int are capped at Integer.MAX_VALUE. That
        // is still positive, so the caller makes a plan with the longest possible duration.
        if (!Double.isFinite(requiredTicks) || requiredTicks >= Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }

        return Math.max(1, (int) Math.ceil(requiredTicks));
    }

    private static RemovalResult removeBlockAndCarryFirstDrop(ServerLevel serverLevel, BlockPos targetPos, BlockState currentState) {
        return removeBlockAndCarryFirstDrop(serverLevel, targetPos, currentState, null);
    }

    /**
     * Breaks the block and returns one item for the bee to carry; any further drops are spilled at
     * the block's centre. Doors and beds take their own two-block paths. Other blocks gather their
     * drops while the block entity still exists, then set the position to air.
     */
    private static RemovalResult removeBlockAndCarryFirstDrop(
        ServerLevel serverLevel,
        BlockPos targetPos,
        BlockState currentState,
        CompoundTag enchantmentData
    ) {
        if (currentState.m_60734_() instanceof DoorBlock) {
            return removeDoorAndCarryItem(serverLevel, targetPos, currentState);
        }
        if (currentState.m_60734_() instanceof BedBlock) {
            return removeBedAndCarryItem(serverLevel, targetPos, currentState);
        }

        // The block entity is read before the block is replaced, because both the loot and the
        // container contents depend on it.
        BlockEntity blockEntity = serverLevel.m_7702_(targetPos);
        List<ItemStack> drops = new ArrayList<>();
        // Silk-touch removal yields exactly one of the block's own item in place of its normal
        // loot.
        if (isBeeSilkTouchRemoval(currentState, blockEntity, enchantmentData)) {
            drops.add(new ItemStack(currentState.m_60734_().m_5456_()));
        } else if (isContainerContentsRemoval(currentState, blockEntity)) {
            // Container slots are copied into drops and cleared in place, so the container is
            // already empty when its loot is computed and the block is replaced.
            collectContainerContentsForRemoval((Container) blockEntity, drops);
            drops.addAll(Block.m_49869_(currentState, serverLevel, targetPos, blockEntity));
        } else {
            drops.addAll(Block.m_49869_(currentState, serverLevel, targetPos, blockEntity));
        }

        // When the loot gives nothing, the block's own item is used as a fallback, unless the
        // block has no item form.
        if (drops.isEmpty()) {
            Item item = currentState.m_60734_().m_5456_();
            if (item != Items.f_41852_) {
                drops.add(new ItemStack(item));
            }
        }

        // If the position cannot be set to air, nothing is carried or spilled.
        boolean removed = serverLevel.m_7731_(targetPos, Blocks.f_50016_.m_49966_(), 3);
        if (!removed) {
            return RemovalResult.none();
        }

        // Chest minecarts on the block are collected only after the block is gone. Their items go
        // to the front of the list.
        collectChestMinecartDropsForRemoval(serverLevel, targetPos, drops);

        // The first single item is carried by the bee; everything else is dropped in the world.
        ItemStack carriedItem = ItemStack.f_41583_;
        boolean tookCarriedItem = false;
        for (ItemStack stack : drops) {
            // Null and empty entries are skipped, so the carried item always comes from the first
            // real drop.
            if (stack == null || stack.m_41619_()) {
                continue;
            }

            // The copy leaves the list entries unchanged. Splitting one item off the copy leaves
            // the rest as the remainder; for example, a first stack of 3 gives a carried item of 1
            // and spills 2, and later stacks are spilled whole.
            ItemStack remainder = stack.m_41777_();
            if (!tookCarriedItem) {
                carriedItem = remainder.m_41620_(1);
                tookCarriedItem = true;
            }

            if (!remainder.m_41619_()) {
                Containers.m_18992_(
                    serverLevel,
                    targetPos.m_123341_() + 0.5D,
                    targetPos.m_123342_() + 0.5D,
                    targetPos.m_123343_() + 0.5D,
                    remainder
                );
            }
        }

        return new RemovalResult(true, carriedItem);
    }

    /**
     * Shulker boxes are excluded, so their contents stay in the block entity and go through the
     * ordinary loot path. Other containers also need canRemoveBlockEntityForConstruction to
     * approve.
     */
    private static boolean isContainerContentsRemoval(BlockState currentState, BlockEntity blockEntity) {
        return blockEntity instanceof Container
            && !(currentState.m_60734_() instanceof ShulkerBoxBlock)
            && ConstructionBlockOperations.canRemoveBlockEntityForConstruction(currentState, blockEntity);
    }

    /**
     * Package-private so other logic can test the same targets. Only blocks without a block entity
     * qualify, and only if they are in the Forge ores tag or are Blocks.f_50129_; a null state
     * never qualifies.
     */
    static boolean isBeeSilkTouchRemovalTarget(BlockState currentState, BlockEntity blockEntity) {
        return blockEntity == null
            && currentState != null
            && (currentState.m_204336_(Tags.Blocks.ORES) || currentState.m_60713_(Blocks.f_50129_));
    }

    /**
     * Needs silk touch in the enchantment data, a qualifying target, and a block with a real item
     * form, since that item becomes the single drop.
     */
    private static boolean isBeeSilkTouchRemoval(BlockState currentState, BlockEntity blockEntity, CompoundTag enchantmentData) {
        return BeeEnchantmentEffects.hasBeeSilkTouch(enchantmentData)
            && isBeeSilkTouchRemovalTarget(currentState, blockEntity)
            && currentState.m_60734_().m_5456_() != Items.f_41852_;
    }

    /**
     * Copies each non-empty slot into drops and empties the slot, then marks the container changed
     * once at the end. drops is only appended to.
     */
    private static void collectContainerContentsForRemoval(Container container, List<ItemStack> drops) {
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            ItemStack stack = container.m_8020_(slot);
            if (stack.m_41619_()) {
                continue;
            }

            drops.add(stack.m_41777_());
            container.m_6836_(slot, ItemStack.f_41583_);
        }

        container.m_6596_();
    }

    /**
     * Finds living chest minecarts in the block's space, extended two blocks upward and grown by
     * 0.125 on every side. Each cart becomes a chest minecart item plus its emptied contents, and
     * the cart is discarded.
     */
    private static void collectChestMinecartDropsForRemoval(ServerLevel serverLevel, BlockPos targetPos, List<ItemStack> drops) {
        AABB searchBox = new AABB(targetPos)
            .m_82363_(0.0D, 2.0D, 0.0D)
            .m_82400_(0.125D);
        List<MinecartChest> minecarts = serverLevel.m_6443_(
            MinecartChest.class,
            searchBox,
            cart -> cart.m_6084_()
        );

        List<ItemStack> minecartDrops = new ArrayList<>();
        List<ItemStack> containerDrops = new ArrayList<>();
        for (MinecartChest minecart : minecarts) {
            minecartDrops.add(new ItemStack(Items.f_42519_));
            collectContainerContentsForRemoval(minecart, containerDrops);
            minecart.m_146870_();
        }

        // Inserting containerDrops and then minecartDrops at index 0 gives the order carts, cart
        // contents, block drops, so a found cart becomes the carried item. For example, one cart
        // holding 5 cobblestone: the bee carries the chest minecart item, and the cobblestone and
        // block drops are spilled.
        if (!minecartDrops.isEmpty()) {
            drops.addAll(0, containerDrops);
            drops.addAll(0, minecartDrops);
        }
    }

    /**
     * Removes both halves of a door, whichever half was targeted, and returns one door item in
     * place of the loot table.
     */
    private static RemovalResult removeDoorAndCarryItem(ServerLevel serverLevel, BlockPos targetPos, BlockState currentState) {
        // An upper-half target steps down one block, so lowerPos is always the bottom half.
        BlockPos lowerPos = ConstructionBlockOperations.isDoorUpperHalf(currentState) ? targetPos.m_7495_() : targetPos;
        BlockPos upperPos = lowerPos.m_7494_();
        BlockState lowerState = serverLevel.m_8055_(lowerPos);
        BlockState upperState = serverLevel.m_8055_(upperPos);
        // The item comes from the lower half when it is still a door, otherwise from the targeted
        // state.
        BlockState itemSourceState = lowerState.m_60734_() instanceof DoorBlock ? lowerState : currentState;
        Item doorItem = itemSourceState.m_60734_().m_5456_();
        // Client update without neighbour shape updates, so the other half does not drop an item.
        int quietFlags = 18;

        boolean removed = false;
        // The upper half is cleared first with the quiet flags, then the lower half with the
        // normal flags. If the lower half is not a door, targetPos is cleared instead.
        if (upperState.m_60734_() instanceof DoorBlock) {
            removed |= serverLevel.m_7731_(upperPos, Blocks.f_50016_.m_49966_(), quietFlags);
        }
        if (lowerState.m_60734_() instanceof DoorBlock) {
            removed |= serverLevel.m_7731_(lowerPos, Blocks.f_50016_.m_49966_(), 3);
        } else {
            removed |= serverLevel.m_7731_(targetPos, Blocks.f_50016_.m_49966_(), 3);
        }

        // removed is true if any write succeeded, so a door with only one half cleared still
        // counts as removed.
        if (!removed) {
            return RemovalResult.none();
        }

        ItemStack carriedItem = doorItem == Items.f_41852_ ? ItemStack.f_41583_ : new ItemStack(doorItem);
        return new RemovalResult(true, carriedItem);
    }

    /**
     * Same pattern as doors: finds foot and head from the targeted half, clears the head quietly
     * and then the foot, and returns one bed item.
     */
    private static RemovalResult removeBedAndCarryItem(ServerLevel serverLevel, BlockPos targetPos, BlockState currentState) {
        BlockPos footPos = ConstructionBlockOperations.bedFootPos(targetPos, currentState);
        BlockState footState = serverLevel.m_8055_(footPos);
        // If the foot is not a bed, targetPos is used as the head position, and the else branch
        // below clears targetPos as well.
        BlockPos headPos = footState.m_60734_() instanceof BedBlock ? ConstructionBlockOperations.bedHeadPos(footPos, footState) : targetPos;
        BlockState headState = serverLevel.m_8055_(headPos);
        BlockState itemSourceState = footState.m_60734_() instanceof BedBlock ? footState : currentState;
        Item bedItem = itemSourceState.m_60734_().m_5456_();
        // Client update without neighbour shape updates, so the other half does not drop an item.
        int quietFlags = 18;

        boolean removed = false;
        if (headState.m_60734_() instanceof BedBlock) {
            removed |= serverLevel.m_7731_(headPos, Blocks.f_50016_.m_49966_(), quietFlags);
        }
        if (footState.m_60734_() instanceof BedBlock) {
            removed |= serverLevel.m_7731_(footPos, Blocks.f_50016_.m_49966_(), 3);
        } else {
            removed |= serverLevel.m_7731_(targetPos, Blocks.f_50016_.m_49966_(), 3);
        }

        if (!removed) {
            return RemovalResult.none();
        }

        ItemStack carriedItem = bedItem == Items.f_41852_ ? ItemStack.f_41583_ : new ItemStack(bedItem);
        return new RemovalResult(true, carriedItem);
    }

    /**
     * Internal result of a removal. none() means nothing was removed and the carried item is
     * empty.
     */
    private record RemovalResult(boolean removed, ItemStack carriedItem) {
        private static RemovalResult none() {
            return new RemovalResult(false, ItemStack.f_41583_);
        }
    }
}
