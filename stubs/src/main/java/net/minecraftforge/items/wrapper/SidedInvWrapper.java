// Stand-in for Forge 47's SidedInvWrapper: the slots a WorldlyContainer shows to one side, as an item handler.
package net.minecraftforge.items.wrapper;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandlerModifiable;

/** Handler slot i is the container's slot getSlotsForFace(side)[i]; inserts and extracts ask the container's face rules. */
public class SidedInvWrapper implements IItemHandlerModifiable {
    protected final WorldlyContainer inv;
    @Nullable
    protected final Direction side;

    /**
     * Unlike Forge's wrapper, this stub has no setStackInSlot or isItemValid.
     */
    public SidedInvWrapper(WorldlyContainer inv, @Nullable Direction side) {
        this.inv = inv;
        this.side = side;
    }

    /** One lazily made wrapper per side, in the order given. */
    @SuppressWarnings("unchecked")
    public static LazyOptional<IItemHandlerModifiable>[] create(WorldlyContainer inv, Direction... sides) {
        LazyOptional<IItemHandlerModifiable>[] handlers = new LazyOptional[sides.length];
        for (int index = 0; index < sides.length; index++) {
            Direction side = sides[index];
            handlers[index] = LazyOptional.of(() -> new SidedInvWrapper(inv, side));
        }
        return handlers;
    }

    /** The container slot behind a handler slot, or -1. */
    private int containerSlot(int slot) {
        int[] slots = this.inv.m_7071_(this.side);
        return slot >= 0 && slot < slots.length ? slots[slot] : -1;
    }

    @Override
    public int getSlots() {
        return this.inv.m_7071_(this.side).length;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        int target = this.containerSlot(slot);
        return target == -1 ? ItemStack.f_41583_ : this.inv.m_8020_(target);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.m_41619_()) {
            return ItemStack.f_41583_;
        }
        int target = this.containerSlot(slot);
        if (target == -1 || !this.inv.m_7155_(target, stack, this.side) || !this.inv.m_7013_(target, stack)) {
            return stack;
        }
        ItemStack current = this.inv.m_8020_(target);
        if (!current.m_41619_() && !ItemStack.m_150942_(current, stack)) {
            return stack;
        }
        int amount = Math.min(stack.m_41613_(), Math.min(stack.m_41741_(), this.getSlotLimit(slot)) - current.m_41613_());
        if (amount <= 0) {
            return stack;
        }
        // Forge's wrapper marks the container changed after storing the stack; here only m_6836_
        // is called, with no m_6596_ call like the one extractItem makes.
        if (!simulate) {
            ItemStack stored = stack.m_41777_();
            stored.m_41764_(current.m_41613_() + amount);
            this.inv.m_6836_(target, stored);
        }
        if (amount == stack.m_41613_()) {
            return ItemStack.f_41583_;
        }
        ItemStack rest = stack.m_41777_();
        rest.m_41774_(amount);
        return rest;
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        if (amount <= 0) {
            return ItemStack.f_41583_;
        }
        int target = this.containerSlot(slot);
        if (target == -1) {
            return ItemStack.f_41583_;
        }
        ItemStack current = this.inv.m_8020_(target);
        if (current.m_41619_() || !this.inv.m_7157_(target, current, this.side)) {
            return ItemStack.f_41583_;
        }
        int taken = Math.min(current.m_41613_(), amount);
        if (simulate) {
            ItemStack copy = current.m_41777_();
            copy.m_41764_(taken);
            return copy;
        }
        ItemStack removed = this.inv.m_7407_(target, taken);
        this.inv.m_6596_();
        return removed;
    }

    @Override
    public int getSlotLimit(int slot) {
        return this.inv.m_6893_();
    }
}
