/*
 * Picks a dropped item entity inside the home's work area for a bee to pick up, then later takes
 * the planned amount out of it. findCollectionPlan gathers entities that pass
 * isCollectableDroppedItem and orders them by distance from homePos. It trims each to the carry
 * limit and returns the first whose trimmed stack BeeBuilderChestAccess can place in a deposit
 * chest. extractPlannedStack is the second step: it checks the entity again and splits off at most
 * the carry limit, because the entity can change between planning and pickup.
 */
package com.valvoza.beeworkforce.logic;

import com.valvoza.beeworkforce.construction.BeeWorkArea;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

public final class BeeDroppedItemAccess {
    private BeeDroppedItemAccess() {
    }

    public static CollectionPlan findCollectionPlan(ServerLevel level, BlockPos homePos, int carryCapacity) {
        if (level == null || homePos == null) {
            return null;
        }
        BeeWorkArea workArea = BeeWorkArea.around(homePos);
        // Each value taken from max() gets 1.0 added, so the box reaches the far faces of the max
        // corner block rather than stopping at its origin.
        AABB searchArea = new AABB(
                workArea.min().m_123341_(),
                workArea.min().m_123342_(),
                workArea.min().m_123343_(),
                workArea.max().m_123341_() + 1.0D,
                workArea.max().m_123342_() + 1.0D,
                workArea.max().m_123343_() + 1.0D);
        List<ItemEntity> candidates = level.m_6443_(ItemEntity.class, searchArea, BeeDroppedItemAccess::isCollectableDroppedItem);
        // Ties in distance fall back to the UUID string, so equally close items come out in the
        // same order on every call whatever order the query returned them in.
        candidates.sort(Comparator
                .comparingDouble((ItemEntity itemEntity) -> itemEntity.m_20183_().m_123331_(homePos))
                .thenComparing(itemEntity -> itemEntity.m_20148_().toString()));

        for (ItemEntity candidate : candidates) {
            ItemStack plannedStack = plannedStack(candidate, carryCapacity);
            if (plannedStack.m_41619_()) {
                continue;
            }
            // An item that no chest can take is passed over, so a closer unstorable item does not
            // block farther ones that can be stored.
            BlockPos depositChestPos = BeeBuilderChestAccess.findDepositChestForCarriedItem(level, homePos, plannedStack);
            if (depositChestPos != null) {
                return new CollectionPlan(candidate, depositChestPos, plannedStack);
            }
        }
        return null;
    }

    public static ItemStack extractPlannedStack(ItemEntity itemEntity, ItemStack plannedStack, int carryCapacity) {
        if (!isCollectableDroppedItem(itemEntity) || plannedStack == null || plannedStack.m_41619_()) {
            return ItemStack.f_41583_;
        }

        ItemStack currentStack = itemEntity.m_32055_();
        // If the entity's stack no longer matches the plan under m_150942_, nothing is taken, so
        // the bee never carries an item other than the one its deposit chest was chosen for.
        if (!ItemStack.m_150942_(currentStack, plannedStack)) {
            return ItemStack.f_41583_;
        }

        // Takes the lesser of the current count and the carry limit; e.g. 40 on the ground with
        // capacity 16 gives 16 extracted and 24 left on the entity.
        int extractedCount = Math.min(currentStack.m_41613_(), maxCarryCount(carryCapacity));
        if (extractedCount <= 0) {
            return ItemStack.f_41583_;
        }

        ItemStack extracted = currentStack.m_41777_();
        extracted.m_41764_(extractedCount);

        ItemStack remaining = currentStack.m_41777_();
        remaining.m_41774_(extractedCount);
        // When nothing remains the entity goes through m_146870_; otherwise the entity is given
        // the reduced stack.
        if (remaining.m_41619_()) {
            itemEntity.m_146870_();
        } else {
            itemEntity.m_32045_(remaining);
        }

        return extracted;
    }

    public static boolean isCollectableDroppedItem(ItemEntity itemEntity) {
        return itemEntity != null
                && itemEntity.m_6084_()
                && !itemEntity.m_213877_()
                && !itemEntity.m_32063_()
                && !itemEntity.m_32055_().m_41619_();
    }

    private static ItemStack plannedStack(ItemEntity itemEntity, int carryCapacity) {
        if (!isCollectableDroppedItem(itemEntity)) {
            return ItemStack.f_41583_;
        }
        ItemStack plannedStack = itemEntity.m_32055_().m_41777_();
        plannedStack.m_41764_(Math.min(plannedStack.m_41613_(), maxCarryCount(carryCapacity)));
        return plannedStack;
    }

    /**
     * Raises any capacity of 0 or below to 1, so both planning and extraction still move a single
     * item.
     */
    private static int maxCarryCount(int carryCapacity) {
        return Math.max(1, carryCapacity);
    }

    public record CollectionPlan(ItemEntity itemEntity, BlockPos depositChestPos, ItemStack plannedStack) {
    }
}
