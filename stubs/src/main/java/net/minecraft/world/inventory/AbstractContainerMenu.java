// Stand-in for Minecraft 1.20.1's AbstractContainerMenu: slots, the carried stack, clicks, quick-moves and button presses.
package net.minecraft.world.inventory;

import javax.annotation.Nullable;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> f_38839_ = NonNullList.create();
    public final int f_38840_;
    @Nullable
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.f_41583_;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.f_38840_ = containerId;
    }

    public MenuType<?> getType() {
        if (this.menuType == null) {
            throw new UnsupportedOperationException("This menu has no menu type");
        }
        return this.menuType;
    }

    protected static void m_38869_(Container container, int size) {
        if (container.m_6643_() < size) {
            throw new IllegalArgumentException("Container size " + container.m_6643_() + " is smaller than expected " + size);
        }
    }

    protected Slot m_38897_(Slot slot) {
        slot.index = this.f_38839_.size();
        this.f_38839_.add(slot);
        return slot;
    }

    /** A comparator's reading of a container block entity: 0 when empty, else 1 + 14 x how full its slots are on average. */
    public static int m_38918_(@Nullable BlockEntity blockEntity) {
        if (!(blockEntity instanceof Container container) || container.m_6643_() == 0) {
            return 0;
        }
        float fullness = 0.0F;
        boolean any = false;
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            ItemStack stack = container.m_8020_(slot);
            if (!stack.m_41619_()) {
                fullness += stack.m_41613_() / (float) Math.min(container.m_6893_(), stack.m_41741_());
                any = true;
            }
        }
        return any ? (int) Math.floor(fullness / container.m_6643_() * 14.0F) + 1 : 0;
    }

    public boolean m_6366_(Player player, int buttonId) {
        return false;
    }

    public abstract boolean m_6875_(Player player);

    public abstract ItemStack m_7648_(Player player, int index);

    /** Closing hands the carried stack back to the player's inventory, dropping what does not fit (server side). */
    public void m_6877_(Player player) {
        if (this.carried.m_41619_() || player.m_9236_().f_46443_) {
            return;
        }
        ItemStack stack = this.carried;
        this.carried = ItemStack.f_41583_;
        player.m_36356_(stack);
        if (!stack.m_41619_()) {
            player.m_36176_(stack, false);
        }
    }

    /**
     * Moves the stack into slots start (inclusive) to end (exclusive), from the back when reverse: first tops up
     * slots holding the same item and tags, then fills the first empty slot that takes it. True if anything moved.
     */
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        int step = reverse ? -1 : 1;
        if (stack.m_41741_() > 1) {
            for (int index = reverse ? end - 1 : start; !stack.m_41619_() && index >= start && index < end; index += step) {
                Slot slot = this.f_38839_.get(index);
                ItemStack target = slot.m_7993_();
                if (!target.m_41619_() && ItemStack.m_150942_(stack, target)) {
                    int amount = Math.min(stack.m_41613_(), slot.getMaxStackSize(target) - target.m_41613_());
                    if (amount > 0) {
                        target.m_41769_(amount);
                        stack.m_41774_(amount);
                        slot.m_6654_();
                        moved = true;
                    }
                }
            }
        }
        for (int index = reverse ? end - 1 : start; !stack.m_41619_() && index >= start && index < end; index += step) {
            Slot slot = this.f_38839_.get(index);
            if (!slot.m_6657_() && slot.m_5857_(stack)) {
                slot.m_5852_(stack.m_41620_(Math.min(stack.m_41613_(), slot.getMaxStackSize(stack))));
                moved = true;
                break;
            }
        }
        return moved;
    }

    public ItemStack getCarried() {
        return this.carried;
    }

    public void setCarried(ItemStack stack) {
        this.carried = stack;
    }

    /**
     * A left click on a slot. Plain: takes the slot's stack when nothing is carried, else puts the carried stack down,
     * merges it into a like stack or swaps the two. With quickMove (shift): quick-moves the slot's stack until it is
     * gone or stops moving.
     */
    public void clicked(int slotIndex, boolean quickMove, Player player) {
        if (slotIndex < 0 || slotIndex >= this.f_38839_.size()) {
            throw new IllegalArgumentException("No slot " + slotIndex + " in this menu");
        }
        Slot slot = this.f_38839_.get(slotIndex);
        if (quickMove) {
            if (!slot.m_8010_(player)) {
                return;
            }
            ItemStack moved = this.m_7648_(player, slotIndex);
            while (!moved.m_41619_() && slot.m_7993_().m_150930_(moved.m_41720_())) {
                moved = this.m_7648_(player, slotIndex);
            }
            return;
        }
        ItemStack inSlot = slot.m_7993_();
        if (inSlot.m_41619_()) {
            this.carried = insert(slot, this.carried);
        } else if (slot.m_8010_(player)) {
            if (this.carried.m_41619_()) {
                this.carried = take(slot, inSlot.m_41613_());
            } else if (slot.m_5857_(this.carried)) {
                if (ItemStack.m_150942_(inSlot, this.carried)) {
                    this.carried = insert(slot, this.carried);
                } else if (this.carried.m_41613_() <= slot.getMaxStackSize(this.carried)) {
                    ItemStack held = this.carried;
                    this.carried = inSlot;
                    slot.m_5852_(held);
                }
            } else if (ItemStack.m_150942_(inSlot, this.carried)) {
                this.carried.m_41769_(take(slot, this.carried.m_41741_() - this.carried.m_41613_()).m_41613_());
            }
        }
        slot.m_6654_();
    }

    /** Puts as much of the stack into the slot as it takes; returns what is left. */
    private static ItemStack insert(Slot slot, ItemStack stack) {
        if (stack.m_41619_() || !slot.m_5857_(stack)) {
            return stack;
        }
        ItemStack current = slot.m_7993_();
        int amount = Math.min(stack.m_41613_(), slot.getMaxStackSize(stack) - current.m_41613_());
        if (amount > 0) {
            if (current.m_41619_()) {
                slot.m_5852_(stack.m_41620_(amount));
            } else if (ItemStack.m_150942_(current, stack)) {
                stack.m_41774_(amount);
                current.m_41769_(amount);
                slot.m_5852_(current);
            }
        }
        return stack.m_41619_() ? ItemStack.f_41583_ : stack;
    }

    /** Takes up to max items out of the slot; a slot that refuses its own item (an output) gives its whole stack or nothing. */
    private static ItemStack take(Slot slot, int max) {
        ItemStack inSlot = slot.m_7993_();
        if (max <= 0 || !slot.m_5857_(inSlot) && max < inSlot.m_41613_()) {
            return ItemStack.f_41583_;
        }
        ItemStack taken = slot.remove(Math.min(inSlot.m_41613_(), max));
        if (!taken.m_41619_() && slot.m_7993_().m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
        }
        return taken;
    }
}
