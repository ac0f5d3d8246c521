/*
 * Moves items from an owner's shipping chests to their receiving chests around a bee's home in two
 * steps, plan then act. findTransferPlan scans shipping chests nearest-first, slot by slot, and
 * returns the first stack, trimmed to carry capacity, that some receiving chest has room for.
 * extractPlannedStack later finds both chests again and removes up to that amount.
 * depositIntoReceivingChest inserts what the bee carries and returns what did not fit, which
 * dropAroundChest can spill at a chest. A chest is found only when the block at the position is
 * that role's block, the block entity is a BeeLogisticsChestBlockEntity, and isOwnedBy accepts the
 * UUID.
 */
package com.valvoza.beeworkforce.logic;

import com.valvoza.beeworkforce.blockentity.BeeLogisticsChestBlockEntity;
import com.valvoza.beeworkforce.construction.BeeWorkArea;
import com.valvoza.beeworkforce.registry.ModBlocks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class BeeLogisticsChestAccess {
    private BeeLogisticsChestAccess() {
    }

    public static TransferPlan findTransferPlan(ServerLevel level, BlockPos homePos, UUID ownerUuid, int carryCapacity) {
        // A null owner or a capacity of 0 or less yields no plan; unlike the dropped-item path,
        // capacity is not raised to 1 here.
        if (ownerUuid == null || carryCapacity <= 0) {
            return null;
        }

        // Receiving chests are collected once and reused for every shipping slot; with none there
        // is nowhere to send items, so the shipping scan is skipped entirely.
        List<BeeLogisticsChestBlockEntity> receivingChests = findLogisticsChestsInUseOrder(level, homePos, ownerUuid, LogisticsChestRole.RECEIVING);
        if (receivingChests.isEmpty()) {
            return null;
        }

        for (BeeLogisticsChestBlockEntity shippingChest : findLogisticsChestsInUseOrder(level, homePos, ownerUuid, LogisticsChestRole.SHIPPING)) {
            for (int slot = 0; slot < shippingChest.m_6643_(); slot++) {
                ItemStack sourceStack = shippingChest.m_8020_(slot);
                if (sourceStack.m_41619_()) {
                    continue;
                }

                ItemStack plannedStack = sourceStack.m_41777_();
                // e.g. a slot holding 64 with capacity 16 plans a move of 16.
                plannedStack.m_41764_(Math.min(plannedStack.m_41613_(), carryCapacity));
                for (BeeLogisticsChestBlockEntity receivingChest : receivingChests) {
                    // canInsertIntoChest only needs one slot able to take part of the stack, so a
                    // plan does not promise that the whole planned count fits;
                    // depositIntoReceivingChest hands back any leftover.
                    if (canInsertIntoChest(receivingChest, plannedStack)) {
                        return new TransferPlan(
                                shippingChest.m_58899_().m_7949_(),
                                receivingChest.m_58899_().m_7949_(),
                                plannedStack.m_41777_());
                    }
                }
            }
        }
        return null;
    }

    public static ItemStack extractPlannedStack(
            ServerLevel level,
            BlockPos homePos,
            UUID ownerUuid,
            BlockPos shippingChestPos,
            BlockPos receivingChestPos,
            ItemStack plannedStack,
            int carryCapacity) {
        if (plannedStack == null || plannedStack.m_41619_() || carryCapacity <= 0) {
            return ItemStack.f_41583_;
        }
        // Both chest positions must still lie within ConstructionWorkAreaRules' activity range of
        // homePos, or nothing is taken.
        if (!ConstructionWorkAreaRules.isInActivityRange(homePos, shippingChestPos)
                || !ConstructionWorkAreaRules.isInActivityRange(homePos, receivingChestPos)) {
            return ItemStack.f_41583_;
        }

        // Both chests are looked up again by position, role and owner, so a chest that was broken
        // or replaced since planning, or that isOwnedBy now rejects, makes extraction yield
        // nothing.
        BeeLogisticsChestBlockEntity shippingChest = logisticsChest(level, shippingChestPos, ownerUuid, LogisticsChestRole.SHIPPING);
        BeeLogisticsChestBlockEntity receivingChest = logisticsChest(level, receivingChestPos, ownerUuid, LogisticsChestRole.RECEIVING);
        if (shippingChest == null || receivingChest == null) {
            return ItemStack.f_41583_;
        }

        int desiredCount = Math.min(plannedStack.m_41613_(), carryCapacity);
        // Takes from the first slot that matches the plan, and from that slot alone, so the result
        // can fall short when the items are split across slots; e.g. plan 16, first matching slot
        // holds 5, and 5 are returned.
        for (int slot = 0; slot < shippingChest.m_6643_(); slot++) {
            ItemStack existing = shippingChest.m_8020_(slot);
            if (existing.m_41619_() || !ItemStack.m_150942_(existing, plannedStack)) {
                continue;
            }

            int movable = Math.min(existing.m_41613_(), desiredCount);
            ItemStack extracted = existing.m_41777_();
            extracted.m_41764_(movable);
            existing.m_41774_(movable);
            // An emptied slot is set through m_6836_; a partly drained slot was changed in place,
            // so m_6596_ is called on the chest instead.
            if (existing.m_41619_()) {
                shippingChest.m_6836_(slot, ItemStack.f_41583_);
            } else {
                shippingChest.m_6596_();
            }
            return extracted;
        }
        return ItemStack.f_41583_;
    }

    public static ItemStack depositIntoReceivingChest(
            ServerLevel level,
            BlockPos homePos,
            UUID ownerUuid,
            BlockPos receivingChestPos,
            ItemStack sourceStack) {
        if (sourceStack == null || sourceStack.m_41619_()) {
            // Each early exit returns the whole source via m_41777_ as leftover, so the caller
            // handles a refused deposit the same way as one that did not fit.
            return sourceStack == null ? ItemStack.f_41583_ : sourceStack.m_41777_();
        }
        if (!ConstructionWorkAreaRules.isInActivityRange(homePos, receivingChestPos)) {
            return sourceStack.m_41777_();
        }

        BeeLogisticsChestBlockEntity receivingChest = logisticsChest(level, receivingChestPos, ownerUuid, LogisticsChestRole.RECEIVING);
        if (receivingChest == null) {
            return sourceStack.m_41777_();
        }
        return insertIntoChest(receivingChest, sourceStack);
    }

    public static void dropAroundChest(ServerLevel level, BlockPos chestPos, ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return;
        }
        // The drop point is the chest position offset by 0.5, 1.0 and 0.5 on its three axes;
        // nothing is dropped for a null or m_41619_ stack.
        Containers.m_18992_(level, chestPos.m_123341_() + 0.5D, chestPos.m_123342_() + 1.0D, chestPos.m_123343_() + 0.5D, stack.m_41777_());
    }

    private static List<BeeLogisticsChestBlockEntity> findLogisticsChestsInUseOrder(
            ServerLevel level,
            BlockPos homePos,
            UUID ownerUuid,
            LogisticsChestRole role) {
        List<BeeLogisticsChestBlockEntity> chests = new ArrayList<>();
        BeeWorkArea workArea = BeeWorkArea.around(homePos);
        // Visits every block position in the work-area box, so each planning call costs time in
        // proportion to the area's volume.
        for (BlockPos pos : BlockPos.m_121940_(workArea.min(), workArea.max())) {
            BeeLogisticsChestBlockEntity chest = logisticsChest(level, pos, ownerUuid, role);
            if (chest != null) {
                chests.add(chest);
            }
        }

        // Nearest to homePos first, with m_121878_ of the position as a tie-break, so equally
        // distant chests keep a fixed order between calls.
        chests.sort(Comparator
                .comparingDouble((BeeLogisticsChestBlockEntity chest) -> chest.m_58899_().m_123331_(homePos))
                .thenComparingLong(chest -> chest.m_58899_().m_121878_()));
        return chests;
    }

    private static BeeLogisticsChestBlockEntity logisticsChest(ServerLevel level, BlockPos pos, UUID ownerUuid, LogisticsChestRole role) {
        // The block check runs before the block-entity lookup, so a logistics chest entity is
        // returned only if the block at its position is the requested role's chest.
        if (pos == null || !isLogisticsChestRole(level, pos, role)) {
            return null;
        }
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof BeeLogisticsChestBlockEntity chest && chest.isOwnedBy(ownerUuid)) {
            return chest;
        }
        return null;
    }

    private static boolean isLogisticsChestRole(ServerLevel level, BlockPos pos, LogisticsChestRole role) {
        // Any role other than SHIPPING is treated as RECEIVING; the enum has only these two
        // values.
        if (role == LogisticsChestRole.SHIPPING) {
            return level.m_8055_(pos).m_60713_((Block) ModBlocks.BEE_SHIPPING_CHEST.get());
        }
        return level.m_8055_(pos).m_60713_((Block) ModBlocks.BEE_RECEIVING_CHEST.get());
    }

    private static boolean canInsertIntoChest(BeeLogisticsChestBlockEntity chest, ItemStack sourceStack) {
        if (sourceStack == null || sourceStack.m_41619_()) {
            return false;
        }

        for (int slot = 0; slot < chest.m_6643_(); slot++) {
            ItemStack existing = chest.m_8020_(slot);
            if (existing.m_41619_()) {
                return true;
            }
            if (ItemStack.m_150942_(existing, sourceStack)) {
                // A slot counts as having room when its count is below the lower of m_41741_ on
                // the stack and m_6893_ on the chest; any empty slot counts at once.
                int maxStackSize = Math.min(existing.m_41741_(), chest.m_6893_());
                if (existing.m_41613_() < maxStackSize) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Two passes: first top up matching non-empty slots, then fill empty ones, so items merge into
     * existing stacks before taking new slots. The result is the leftover, or ItemStack.f_41583_
     * once everything fits; e.g. 20 items with one matching slot that has room for 8 and one empty
     * slot gives 8 merged, 12 placed and nothing left over.
     */
    private static ItemStack insertIntoChest(BeeLogisticsChestBlockEntity chest, ItemStack sourceStack) {
        if (sourceStack.m_41619_()) {
            return ItemStack.f_41583_;
        }

        ItemStack remaining = sourceStack.m_41777_();
        for (int slot = 0; slot < chest.m_6643_(); slot++) {
            ItemStack existing = chest.m_8020_(slot);
            if (existing.m_41619_() || !ItemStack.m_150942_(existing, remaining)) {
                continue;
            }

            int maxStackSize = Math.min(existing.m_41741_(), chest.m_6893_());
            // Room left in this slot; a full slot gives zero and is skipped.
            int movable = Math.min(remaining.m_41613_(), maxStackSize - existing.m_41613_());
            if (movable <= 0) {
                continue;
            }
            existing.m_41769_(movable);
            remaining.m_41774_(movable);
            chest.m_6596_();
            if (remaining.m_41619_()) {
                return ItemStack.f_41583_;
            }
        }

        for (int slot = 0; slot < chest.m_6643_(); slot++) {
            ItemStack existing = chest.m_8020_(slot);
            if (!existing.m_41619_()) {
                continue;
            }

            // The slot limit is taken from the stack being inserted, because an empty slot has no
            // stack of its own to supply it.
            int maxStackSize = Math.min(remaining.m_41741_(), chest.m_6893_());
            int movable = Math.min(remaining.m_41613_(), maxStackSize);
            if (movable <= 0) {
                continue;
            }

            ItemStack inserted = remaining.m_41777_();
            inserted.m_41764_(movable);
            chest.m_6836_(slot, inserted);
            remaining.m_41774_(movable);
            chest.m_6596_();
            if (remaining.m_41619_()) {
                return ItemStack.f_41583_;
            }
        }
        return remaining;
    }

    private enum LogisticsChestRole {
        SHIPPING,
        RECEIVING
    }

    public record TransferPlan(BlockPos shippingChestPos, BlockPos receivingChestPos, ItemStack plannedStack) {
    }
}
