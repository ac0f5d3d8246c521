/*
 * Holds a 27-slot chest inventory shown through a ChestMenu, and saves it to or loads it from tags
 * unless the m_59634_ or m_59631_ check claims the tag. Each slot write compares the slot's
 * contents before and after the super call. When material appears to have been added,
 * notifyMaterialInventoryChanged calls BuildChangeTracker.markChanged, which is skipped when
 * f_58857_ is null or its f_46443_ flag is set.
 */
package com.valvoza.beeworkforce.blockentity;

import com.valvoza.beeworkforce.logic.BuildChangeTracker;
import com.valvoza.beeworkforce.registry.ModBlockEntityTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class BeeBuilderChestBlockEntity extends RandomizableContainerBlockEntity {
    private static final int CONTAINER_SIZE = 27;

    /**
     * Starts with every slot set to ItemStack.f_41583_; m_6520_ and m_142466_ replace the whole
     * list.
     */
    private NonNullList<ItemStack> items = NonNullList.m_122780_(CONTAINER_SIZE, ItemStack.f_41583_);

    public BeeBuilderChestBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntityTypes.BEE_BUILDER_CHEST_BLOCK_ENTITY.get(), pos, state);
    }

    @Override
    public int m_6643_() {
        return CONTAINER_SIZE;
    }

    @Override
    protected Component m_6820_() {
        return Component.m_237115_("container.beeworkforce.bee_builder_chest");
    }

    @Override
    protected AbstractContainerMenu m_6555_(int containerId, Inventory playerInventory) {
        return ChestMenu.m_39237_(containerId, playerInventory, this);
    }

    @Override
    protected NonNullList<ItemStack> m_7086_() {
        return this.items;
    }

    @Override
    protected void m_6520_(NonNullList<ItemStack> items) {
        this.items = items;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        // Out-of-range slots read as ItemStack.f_41583_ instead of indexing the list, so the check
        // below then reports no added material.
        ItemStack oldStack = slot >= 0 && slot < this.items.size() ? this.items.get(slot).m_41777_() : ItemStack.f_41583_;

        super.m_6836_(slot, stack);

        ItemStack newStack = slot >= 0 && slot < this.items.size() ? this.items.get(slot) : ItemStack.f_41583_;

        if (wasMaterialAdded(oldStack, newStack)) {
            notifyMaterialInventoryChanged();
        }
    }

    public void notifyMaterialInventoryChanged() {
        if (this.f_58857_ == null || this.f_58857_.f_46443_) {
            return;
        }

        BuildChangeTracker.markChanged();
    }

    /**
     * True when a stack appears in an empty slot, when m_150942_ rejects the pair, or when it
     * accepts the pair and the count grows: going from 3 to 5 of a matching stack is true, and
     * going from 5 to 2 is false.
     */
    private static boolean wasMaterialAdded(ItemStack oldStack, ItemStack newStack) {
        if (newStack == null || newStack.m_41619_()) {
            return false;
        }

        if (oldStack == null || oldStack.m_41619_()) {
            return true;
        }

        return ItemStack.m_150942_(oldStack, newStack) && newStack.m_41613_() > oldStack.m_41613_()
                || !ItemStack.m_150942_(oldStack, newStack);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);

        // Resetting to a fresh list first leaves any slot missing from the tag empty rather than
        // keeping an earlier stack.
        this.items = NonNullList.m_122780_(this.m_6643_(), ItemStack.f_41583_);

        if (!this.m_59631_(tag)) {
            ContainerHelper.m_18980_(tag, this.items);
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);

        if (!this.m_59634_(tag)) {
            ContainerHelper.m_18973_(tag, this.items);
        }
    }
}
