// Stand-in for Minecraft 1.20.1's Inventory: the 36 main slots (hotbar 0-8) and the selected hotbar slot.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int SIZE = 36;
    public final Player f_35978_;
    public final NonNullList<ItemStack> items = NonNullList.m_122780_(SIZE, ItemStack.f_41583_);
    public int selected;

    public Inventory(Player player) {
        this.f_35978_ = player;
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
    public int m_6643_() {
        return SIZE;
    }

    @Override
    public boolean m_7983_() {
        return this.items.stream().allMatch(ItemStack::m_41619_);
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return slot >= 0 && slot < SIZE ? this.items.get(slot) : ItemStack.f_41583_;
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        return ContainerHelper.m_18969_(this.items, slot, amount);
    }

    @Override
    public ItemStack m_8016_(int slot) {
        return ContainerHelper.m_18966_(this.items, slot);
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        this.items.set(slot, stack);
    }

    @Override
    public void m_6596_() {
    }

    @Override
    public boolean m_6542_(Player player) {
        return player == this.f_35978_;
    }

    @Override
    public void m_6211_() {
        this.items.clear();
    }
}
