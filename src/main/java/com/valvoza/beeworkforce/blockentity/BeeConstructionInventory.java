/*
 * Holds the construction block's single input slot, which is meant for a printed blueprint paper
 * or a blueprint project card. Methods that change the contents run the callback passed to the
 * constructor; load, save and removeItemNoUpdate do not run it.
 */
package com.valvoza.beeworkforce.blockentity;

import com.valvoza.beeworkforce.item.BlueprintProjectCardData;
import com.valvoza.beeworkforce.item.BlueprintValidator;
import com.valvoza.beeworkforce.registry.ModItems;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

final class BeeConstructionInventory {
    private static final int INPUT_SLOT_COUNT = 1;
    private static final int INPUT_SLOT = 0;

    private final Runnable changedCallback;
    private NonNullList<ItemStack> items = NonNullList.m_122780_(1, ItemStack.f_41583_);

    BeeConstructionInventory(Runnable changedCallback) {
        this.changedCallback = changedCallback;
    }

    void load(CompoundTag tag) {
        // A fresh one-slot list is created first, so a slot missing from the tag ends up empty
        // rather than keeping its previous item.
        items = NonNullList.m_122780_(INPUT_SLOT_COUNT, ItemStack.f_41583_);
        ContainerHelper.m_18980_(tag, items);
    }

    void save(CompoundTag tag) {
        ContainerHelper.m_18973_(tag, items);
    }

    /**
     * Inserts exactly one paper, and only when the slot is empty; otherwise it returns false and
     * leaves the hand unchanged. Example: a survival player holding 3 papers keeps 2 in hand and 1
     * goes into the slot.
     */
    boolean insertOnePrintedBlueprintFromHand(Player player, ItemStack heldStack) {
        if (heldStack.m_41619_() || !heldStack.m_150930_((Item) ModItems.PRINTED_BLUEPRINT_PAPER.get())) {
            return false;
        }

        ItemStack input = items.get(INPUT_SLOT);
        if (!input.m_41619_()) {
            return false;
        }

        // A copy trimmed to one item is stored, so the slot never shares the held stack object.
        ItemStack inserted = heldStack.m_41777_();
        inserted.m_41764_(1);
        items.set(INPUT_SLOT, inserted);
        // Players with the instant-build ability, as in creative mode, keep the paper in their
        // hand.
        if (!player.m_150110_().f_35937_) {
            heldStack.m_41774_(1);
        }
        changedCallback.run();
        return true;
    }

    ItemStack inputItem() {
        return items.get(INPUT_SLOT);
    }

    int getContainerSize() {
        return INPUT_SLOT_COUNT;
    }

    boolean isEmpty() {
        for (ItemStack stack : items) {
            if (!stack.m_41619_()) {
                return false;
            }
        }
        return true;
    }

    ItemStack getItem(int slot) {
        return items.get(slot);
    }

    ItemStack removeItem(int slot, int amount) {
        // The callback runs only when something was actually removed.
        ItemStack result = ContainerHelper.m_18969_(items, slot, amount);
        if (!result.m_41619_()) {
            changedCallback.run();
        }
        return result;
    }

    ItemStack removeItemNoUpdate(int slot) {
        return ContainerHelper.m_18966_(items, slot);
    }

    void setItem(int slot, ItemStack stack, int maxStackSize) {
        // Any stack is stored, so a paper that fails validation stays in the slot until the set
        // button refuses it. An empty stack clears the slot.
        items.set(slot, stack);
        // The stack is trimmed after storing it; because the slot holds the same object, the trim
        // also applies in the slot.
        if (!stack.m_41619_() && stack.m_41613_() > maxStackSize) {
            stack.m_41764_(maxStackSize);
        }
        changedCallback.run();
    }

    /**
     * Accepts a paper only when it passes validation for the current limits, and a project card
     * only when it holds a project; every other item is refused.
     */
    boolean canPlaceItem(int slot, ItemStack stack) {
        return (stack.m_150930_((Item) ModItems.PRINTED_BLUEPRINT_PAPER.get())
                && BlueprintValidator.validateForCurrentLimits(stack).isValid())
                || (stack.m_150930_((Item) ModItems.BLUEPRINT_PROJECT_CARD.get())
                && BlueprintProjectCardData.hasProject(stack));
    }

    /**
     * Replacing the list empties the slot without changing the stored stack objects.
     */
    void clearContent() {
        items = NonNullList.m_122780_(INPUT_SLOT_COUNT, ItemStack.f_41583_);
        changedCallback.run();
    }
}
