/*
 * Finds container stacks that a bee may use as building material, then counts them, lists them,
 * checks for them or removes one. A stack qualifies only when it matches the wanted item and its
 * compound tag is absent or empty. Every scanning helper here applies that one test through
 * isUsableMaterial, so counts, item sets, presence checks and extraction all agree on which slots
 * qualify.
 */
package com.valvoza.beeworkforce.logic;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

final class ConstructionMaterialStacks {
    private ConstructionMaterialStacks() {
    }

    // Stacks carrying extra tag data are never consumed as plain building material.
    static boolean isUsableMaterial(ItemStack stack, Item requiredItem) {
        if (stack == null || stack.m_41619_() || requiredItem == null || !stack.m_150930_(requiredItem)) {
            return false;
        }

        return !hasAdditionalMaterialData(stack);
    }

    /**
     * A null stack gives false here as well, so callers other than isUsableMaterial need no null
     * check of their own.
     */
    static boolean hasAdditionalMaterialData(ItemStack stack) {
        return stack != null && hasAdditionalMaterialData(stack.m_41783_());
    }

    /**
     * A tag that is present but empty counts the same as no tag, so such stacks still count as
     * plain material.
     */
    static boolean hasAdditionalMaterialData(CompoundTag tag) {
        return tag != null && !tag.m_128456_();
    }

    static Map<Item, Integer> collectAvailableItemCounts(Container container) {
        Map<Item, Integer> counts = new LinkedHashMap<>();
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            ItemStack stack = container.m_8020_(slot);
            Item item = stack.m_41720_();
            // The stack's own item is passed as requiredItem, so only emptiness and the tag test
            // can reject the slot.
            if (isUsableMaterial(stack, item)) {
                // Counts of the same item across slots are summed. For example, slots of 64 and 10
                // give 74. The LinkedHashMap keeps items in the order their slots were first seen.
                counts.merge(item, stack.m_41613_(), Integer::sum);
            }
        }
        return counts;
    }

    static Set<Item> collectAvailableItems(Container container) {
        Set<Item> items = new HashSet<>();
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            ItemStack stack = container.m_8020_(slot);
            Item item = stack.m_41720_();
            if (isUsableMaterial(stack, item)) {
                items.add(item);
            }
        }
        return items;
    }

    static boolean containsUsableMaterial(Container container, Item requiredItem) {
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            if (isUsableMaterial(container.m_8020_(slot), requiredItem)) {
                return true;
            }
        }
        return false;
    }

    static ItemStack extractOneUsableMaterial(Container container, Item requiredItem) {
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            ItemStack stack = container.m_8020_(slot);
            if (isUsableMaterial(stack, requiredItem)) {
                // One item is split off the live stack in the slot, shrinking that stack in place.
                ItemStack extracted = stack.m_41620_(1);
                // When the split took the last item, the slot is reset to the shared empty stack.
                if (stack.m_41619_()) {
                    container.m_6836_(slot, ItemStack.f_41583_);
                }
                // The container is marked changed whether or not the slot emptied, so a partial
                // removal is recorded too.
                container.m_6596_();
                return extracted;
            }
        }
        // Callers get an empty stack, not null, when no slot qualifies.
        return ItemStack.f_41583_;
    }
}
