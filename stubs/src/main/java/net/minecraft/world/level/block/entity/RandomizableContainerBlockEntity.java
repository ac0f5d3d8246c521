// Stand-in for Minecraft 1.20.1's RandomizableContainerBlockEntity: a container block entity over its item list, with the loot-table keys.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public abstract class RandomizableContainerBlockEntity extends BaseContainerBlockEntity {
    /** A loot table named in a loaded tag: kept and written back; the mod's blocks never name one. */
    @Nullable
    private String lootTable;
    private long lootTableSeed;

    protected RandomizableContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    protected abstract NonNullList<ItemStack> m_7086_();

    protected abstract void m_6520_(NonNullList<ItemStack> items);

    /** True when the tag names a loot table (then the items are not read from it). */
    protected boolean m_59631_(CompoundTag tag) {
        if (!tag.m_128425_("LootTable", Tag.TAG_STRING)) {
            this.lootTable = null;
            return false;
        }
        this.lootTable = tag.m_128461_("LootTable");
        this.lootTableSeed = tag.m_128454_("LootTableSeed");
        return true;
    }

    /** True when a loot table is kept (then the items are not written). */
    protected boolean m_59634_(CompoundTag tag) {
        if (this.lootTable == null) {
            return false;
        }
        tag.m_128359_("LootTable", this.lootTable);
        if (this.lootTableSeed != 0L) {
            tag.m_128356_("LootTableSeed", this.lootTableSeed);
        }
        return true;
    }

    @Override
    public boolean m_7983_() {
        return this.m_7086_().stream().allMatch(ItemStack::m_41619_);
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return this.m_7086_().get(slot);
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        ItemStack removed = ContainerHelper.m_18969_(this.m_7086_(), slot, amount);
        if (!removed.m_41619_()) {
            this.m_6596_();
        }
        return removed;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        return ContainerHelper.m_18966_(this.m_7086_(), slot);
    }

    /** Stores the stack, cut down to the container's stack limit. */
    @Override
    public void m_6836_(int slot, ItemStack stack) {
        this.m_7086_().set(slot, stack);
        if (stack.m_41613_() > this.m_6893_()) {
            stack.m_41764_(this.m_6893_());
        }
        this.m_6596_();
    }

    @Override
    public void m_6211_() {
        this.m_7086_().clear();
    }
}
