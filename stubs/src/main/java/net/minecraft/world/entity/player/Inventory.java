// Stand-in for Minecraft 1.20.1's Inventory: the 36 main slots (hotbar 0-8) and the selected hotbar slot.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

/**
 * Lacks the game's armor and offhand slots, and add does not try the selected slot first as the
 * game's does.
 */
public class Inventory extends SimpleContainer {
    public static final int SIZE = 36;
    public final Player f_35978_;
    public final NonNullList<ItemStack> items;
    public int selected;

    public Inventory(Player player) {
        this(player, NonNullList.m_122780_(SIZE, ItemStack.f_41583_));
    }

    private Inventory(Player player, NonNullList<ItemStack> items) {
        super(items);
        this.f_35978_ = player;
        this.items = items;
    }

    public ItemStack getSelected() {
        return this.items.get(this.selected);
    }

    /** Tops up like stacks first, then fills the first empty slot; what does not fit stays in the stack. */
    public boolean add(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        int before = stack.m_41613_();
        for (int slot = 0; slot < SIZE && !stack.m_41619_(); slot++) {
            ItemStack current = this.items.get(slot);
            if (!current.m_41619_() && ItemStack.m_150942_(current, stack)) {
                int moved = Math.min(stack.m_41613_(), Math.min(current.m_41741_(), this.m_6893_()) - current.m_41613_());
                if (moved > 0) {
                    current.m_41769_(moved);
                    stack.m_41774_(moved);
                }
            }
        }
        for (int slot = 0; slot < SIZE && !stack.m_41619_(); slot++) {
            if (this.items.get(slot).m_41619_()) {
                this.items.set(slot, stack.m_41620_(stack.m_41613_()));
            }
        }
        return stack.m_41613_() < before;
    }

    @Override
    public boolean m_6542_(Player player) {
        // The game checks its owner's presence and distance instead.
        return player == this.f_35978_;
    }
}
