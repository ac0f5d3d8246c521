/*
 * Helpers that find Bee Builder chests in the work area around a home and read from or write to
 * them. Each lookup rescans the whole area, then orders the chests by distance from home with
 * packed position as a tie-break, so every query sees the same chest order. Queries pick the first
 * chest in that order that holds a usable item or has room for a stack; mutations extract one
 * usable item or insert a stack, spilling into later chests when needed. Access to a named chest
 * is refused when it lies outside the home's activity range.
 */
package com.valvoza.beeworkforce.logic;

import com.valvoza.beeworkforce.blockentity.BeeBuilderChestBlockEntity;
import com.valvoza.beeworkforce.construction.BeeWorkArea;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Low-level chest traversal and mutation helpers for Bee Builder logic.
 */
public final class BeeBuilderChestAccess {

	private BeeBuilderChestAccess() {
	}

	/**
	 * Returns the first chest in use order holding a usable stack of the item, or null.
	 */
	static BlockPos findNearestChestPositionWithItem(ServerLevel level, BlockPos homePos, Item requiredItem) {
		BeeBuilderChestBlockEntity chest = findNearestChestWithItem(level, homePos, requiredItem);
		return chest == null ? null : chest.m_58899_().m_7949_();
	}

	/**
	 * The chest at excludedChestPos is never returned; a null exclusion excludes nothing.
	 */
	static BlockPos findNearestChestPositionWithItemExcept(
		ServerLevel level,
		BlockPos homePos,
		Item requiredItem,
		BlockPos excludedChestPos
	) {
		BeeBuilderChestBlockEntity chest = findNearestChestWithItemExcept(level, homePos, requiredItem, excludedChestPos);
		return chest == null ? null : chest.m_58899_().m_7949_();
	}

	/**
	 * Yields ItemStack.f_41583_ when the chest is out of activity range, is not a builder chest,
	 * or holds no usable stack of the item; otherwise removes one item through
	 * ConstructionMaterialStacks.
	 */
	static ItemStack extractOneFromChest(ServerLevel level, BlockPos homePos, BlockPos chestPos, Item requiredItem) {
		if (!ConstructionWorkAreaRules.isInActivityRange(homePos, chestPos)) {
			return ItemStack.f_41583_;
		}

		BlockEntity rawChest = level.m_7702_(chestPos);
		if (rawChest instanceof BeeBuilderChestBlockEntity chest && containsItem(chest, requiredItem)) {
			return extractOne(chest, requiredItem);
		}

		return ItemStack.f_41583_;
	}

	static Set<Item> collectAvailableItems(ServerLevel level, BlockPos homePos) {
		return collectAvailableItems(findBuilderChestsInUseOrder(level, homePos));
	}

	/**
	 * Pairs the number of chests found with per-item totals summed across all of them.
	 */
	static InventorySnapshot snapshotInventory(ServerLevel level, BlockPos homePos) {
		List<BeeBuilderChestBlockEntity> chests = findBuilderChestsInUseOrder(level, homePos);
		return new InventorySnapshot(chests.size(), collectAvailableItemCounts(chests));
	}

	public static BlockPos findDepositChestForCarriedItem(ServerLevel level, BlockPos homePos, ItemStack carriedItem) {
		return findDepositChestForCarriedItemExcept(level, homePos, carriedItem, null);
	}

	/**
	 * Picks the first chest in use order with a slot the stack could enter; null for a null or
	 * m_41619_ stack, or when no chest has room.
	 */
	public static BlockPos findDepositChestForCarriedItemExcept(
		ServerLevel level,
		BlockPos homePos,
		ItemStack carriedItem,
		BlockPos excludedChestPos
	) {
		if (carriedItem == null || carriedItem.m_41619_()) {
			return null;
		}

		for (BeeBuilderChestBlockEntity chest : findBuilderChestsInUseOrder(level, homePos)) {
			BlockPos chestPos = chest.m_58899_();
			if (excludedChestPos != null && chestPos.equals(excludedChestPos)) {
				continue;
			}

			if (canInsertIntoChest(chest, carriedItem)) {
				return chestPos.m_7949_();
			}
		}

		return null;
	}

	/**
	 * The loop only ever reads the first element, which is the nearest chest after sorting.
	 */
	public static BlockPos findNearestBuilderChest(ServerLevel level, BlockPos homePos) {
		for (BeeBuilderChestBlockEntity chest : findBuilderChestsInUseOrder(level, homePos)) {
			return chest.m_58899_().m_7949_();
		}

		return null;
	}

	/**
	 * True if any chest has a free slot or a stack below its limit, whatever the item; it does not
	 * prove that a particular stack fits.
	 */
	public static boolean hasPotentialDepositSpace(ServerLevel level, BlockPos homePos) {
		for (BeeBuilderChestBlockEntity chest : findBuilderChestsInUseOrder(level, homePos)) {
			if (hasPotentialInsertSpace(chest)) {
				return true;
			}
		}

		return false;
	}

	static boolean hasBuilderChest(ServerLevel level, BlockPos homePos) {
		return findNearestBuilderChest(level, homePos) != null;
	}

	/**
	 * Returns what was not deposited: ItemStack.f_41583_ when all of it fit or the source was null
	 * or m_41619_, otherwise the result of m_41777_ on the source when the chest is out of range
	 * or is not a builder chest.
	 */
	public static ItemStack depositCarriedItemToChest(ServerLevel level, BlockPos homePos, BlockPos chestPos, ItemStack sourceStack) {
		if (sourceStack == null || sourceStack.m_41619_()) {
			return ItemStack.f_41583_;
		}

		if (chestPos == null || !ConstructionWorkAreaRules.isInActivityRange(homePos, chestPos)) {
			return sourceStack.m_41777_();
		}

		BlockEntity rawChest = level.m_7702_(chestPos);
		if (rawChest instanceof BeeBuilderChestBlockEntity chest) {
			return insertIntoChest(chest, sourceStack);
		}

		return sourceStack.m_41777_();
	}

	/**
	 * Merging sums counts per item; chest A with 10 of an item and chest B with 5 yields 15, and
	 * the LinkedHashMap keeps first-seen order.
	 */
	private static Map<Item, Integer> collectAvailableItemCounts(List<BeeBuilderChestBlockEntity> chests) {
		Map<Item, Integer> counts = new LinkedHashMap<>();
		for (BeeBuilderChestBlockEntity chest : chests) {
			for (Map.Entry<Item, Integer> entry : ConstructionMaterialStacks.collectAvailableItemCounts(chest).entrySet()) {
				counts.merge(entry.getKey(), entry.getValue(), Integer::sum);
			}
		}

		return counts;
	}

	private static BeeBuilderChestBlockEntity findNearestChestWithItem(ServerLevel level, BlockPos homePos, Item requiredItem) {
		return findNearestChestWithItemExcept(level, homePos, requiredItem, null);
	}

	private static BeeBuilderChestBlockEntity findNearestChestWithItemExcept(
		ServerLevel level,
		BlockPos homePos,
		Item requiredItem,
		BlockPos excludedChestPos
	) {
		for (BeeBuilderChestBlockEntity chest : findBuilderChestsInUseOrder(level, homePos)) {
			BlockPos chestPos = chest.m_58899_();
			if (excludedChestPos != null && chestPos.equals(excludedChestPos)) {
				continue;
			}

			if (containsItem(chest, requiredItem)) {
				return chest;
			}
		}

		return null;
	}

	/**
	 * Visits every position between the work area's min and max corners, then sorts ascending by
	 * m_123331_(homePos), breaking ties by packed position so the order is deterministic.
	 */
	private static List<BeeBuilderChestBlockEntity> findBuilderChestsInUseOrder(ServerLevel level, BlockPos homePos) {
		List<BeeBuilderChestBlockEntity> chests = new ArrayList<>();
		BeeWorkArea workArea = BeeWorkArea.around(homePos);
		for (BlockPos pos : BlockPos.m_121940_(workArea.min(), workArea.max())) {
			BlockEntity blockEntity = level.m_7702_(pos);
			if (blockEntity instanceof BeeBuilderChestBlockEntity chest) {
				chests.add(chest);
			}
		}

		chests.sort(Comparator
			.comparingDouble((BeeBuilderChestBlockEntity chest) -> chest.m_58899_().m_123331_(homePos))
			.thenComparingLong(chest -> chest.m_58899_().m_121878_()));
		return chests;
	}

	private static Set<Item> collectAvailableItems(List<BeeBuilderChestBlockEntity> chests) {
		Set<Item> items = new HashSet<>();
		for (BeeBuilderChestBlockEntity chest : chests) {
			items.addAll(ConstructionMaterialStacks.collectAvailableItems(chest));
		}
		return items;
	}

	private static boolean containsItem(BeeBuilderChestBlockEntity chest, Item item) {
		return ConstructionMaterialStacks.containsUsableMaterial(chest, item);
	}

	private static ItemStack extractOne(BeeBuilderChestBlockEntity chest, Item item) {
		return ConstructionMaterialStacks.extractOneUsableMaterial(chest, item);
	}

	/**
	 * Carries the remainder from chest to chest in use order and stops as soon as nothing is left;
	 * the return value is the part that fit nowhere.
	 */
	public static ItemStack insertIntoNearestBuilderChests(ServerLevel level, BlockPos homePos, ItemStack sourceStack) {
		ItemStack remaining = sourceStack.m_41777_();
		for (BeeBuilderChestBlockEntity chest : findBuilderChestsInUseOrder(level, homePos)) {
			remaining = insertIntoChest(chest, remaining);
			if (remaining.m_41619_()) {
				return ItemStack.f_41583_;
			}
		}

		return remaining;
	}

	/**
	 * The limit per slot is the smaller of the stack's m_41741_ and the chest's m_6893_; the first
	 * free slot or the first matching stack below that limit returns true.
	 */
	private static boolean canInsertIntoChest(BeeBuilderChestBlockEntity chest, ItemStack sourceStack) {
		if (sourceStack == null || sourceStack.m_41619_()) {
			return false;
		}

		for (int slot = 0; slot < chest.m_6643_(); slot++) {
			ItemStack existing = chest.m_8020_(slot);
			if (existing.m_41619_()) {
				return true;
			}

			if (ItemStack.m_150942_(existing, sourceStack)) {
				int maxStackSize = Math.min(existing.m_41741_(), chest.m_6893_());
				if (existing.m_41613_() < maxStackSize) {
					return true;
				}
			}
		}

		return false;
	}

	private static boolean hasPotentialInsertSpace(BeeBuilderChestBlockEntity chest) {
		for (int slot = 0; slot < chest.m_6643_(); slot++) {
			ItemStack existing = chest.m_8020_(slot);
			if (existing.m_41619_()) {
				return true;
			}

			int maxStackSize = Math.min(existing.m_41741_(), chest.m_6893_());
			if (existing.m_41613_() < maxStackSize) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Two passes: first top up matching stacks, then fill free slots. For example, if the limit is
	 * 64, a matching slot holds 60 and 10 remain, 4 go into that slot and the other 6 go into the
	 * first free slot.
	 */
	private static ItemStack insertIntoChest(BeeBuilderChestBlockEntity chest, ItemStack sourceStack) {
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
			int movable = Math.min(remaining.m_41613_(), maxStackSize - existing.m_41613_());
			if (movable <= 0) {
				continue;
			}

			existing.m_41769_(movable);
			remaining.m_41774_(movable);
			chest.m_6596_();
			chest.notifyMaterialInventoryChanged();
			if (remaining.m_41619_()) {
				return ItemStack.f_41583_;
			}
		}

		// Free slots are filled only after every matching stack has been topped up, so existing
		// stacks grow before new ones are started.
		for (int slot = 0; slot < chest.m_6643_(); slot++) {
			ItemStack existing = chest.m_8020_(slot);
			if (!existing.m_41619_()) {
				continue;
			}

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

	/**
	 * Read-only view of the builder chests around a home: how many there are and the usable item
	 * totals across them.
	 */
	record InventorySnapshot(int chestCount, Map<Item, Integer> availableItemCounts) {
	}
}
