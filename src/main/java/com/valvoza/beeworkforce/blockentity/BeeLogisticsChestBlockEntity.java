/*
 * Backs a 27-slot chest that builds a ChestMenu over itself and records an owner by UUID and
 * display name. The title depends on the block state: the BEE_SHIPPING_CHEST block gets the
 * shipping key, and any other block using this entity gets the receiving key. The item list and
 * both owner fields are read from and written to the same saved tag.
 */
package com.valvoza.beeworkforce.blockentity;

import com.valvoza.beeworkforce.registry.ModBlockEntityTypes;
import com.valvoza.beeworkforce.registry.ModBlocks;

import java.util.UUID;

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

public class BeeLogisticsChestBlockEntity extends RandomizableContainerBlockEntity {
    private static final int CONTAINER_SIZE = 27;
    private static final String TAG_OWNER_UUID = "OwnerUuid";
    private static final String TAG_OWNER_NAME = "OwnerName";

    /**
     * Its size stays CONTAINER_SIZE; the load path rebuilds it at that size before filling it.
     */
    private NonNullList<ItemStack> items = NonNullList.m_122780_(CONTAINER_SIZE, ItemStack.f_41583_);
    private UUID ownerUuid;
    private String ownerName = "";

    public BeeLogisticsChestBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntityTypes.BEE_LOGISTICS_CHEST_BLOCK_ENTITY.get(), pos, state);
    }

    @Override
    public int m_6643_() {
        return CONTAINER_SIZE;
    }

    @Override
    protected Component m_6820_() {
        if (m_58900_().m_60713_(ModBlocks.BEE_SHIPPING_CHEST.get())) {
            return Component.m_237115_("container.beeworkforce.bee_shipping_chest");
        }
        return Component.m_237115_("container.beeworkforce.bee_receiving_chest");
    }

    @Override
    protected AbstractContainerMenu m_6555_(int containerId, Inventory playerInventory) {
        return ChestMenu.m_39237_(containerId, playerInventory, this);
    }

    @Override
    protected NonNullList<ItemStack> m_7086_() {
        return items;
    }

    @Override
    protected void m_6520_(NonNullList<ItemStack> items) {
        this.items = items;
    }

    /**
     * A null name is stored as an empty string, so getOwnerName and saving never see null.
     */
    public void setOwner(UUID ownerUuid, String ownerName) {
        this.ownerUuid = ownerUuid;
        this.ownerName = ownerName == null ? "" : ownerName;
        m_6596_();
    }

    public boolean isOwnedBy(UUID ownerUuid) {
        // A null argument never matches, and neither does any UUID while ownerUuid is null.
        return ownerUuid != null && ownerUuid.equals(this.ownerUuid);
    }

    public UUID getOwnerUuid() {
        return ownerUuid;
    }

    public String getOwnerName() {
        return ownerName;
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        this.items = NonNullList.m_122780_(m_6643_(), ItemStack.f_41583_);
        if (!m_59631_(tag)) {
            ContainerHelper.m_18980_(tag, this.items);
        }
        // The owner is cleared first, so a tag without OwnerUuid, or whose string UUID.fromString
        // rejects, leaves the chest unowned instead of keeping an earlier owner.
        this.ownerUuid = null;
        if (tag.m_128441_(TAG_OWNER_UUID)) {
            try {
                this.ownerUuid = UUID.fromString(tag.m_128461_(TAG_OWNER_UUID));
            } catch (IllegalArgumentException exception) {
                this.ownerUuid = null;
            }
        }
        this.ownerName = tag.m_128461_(TAG_OWNER_NAME);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (!m_59634_(tag)) {
            ContainerHelper.m_18973_(tag, this.items);
        }
        // OwnerUuid is written only when set, which loading reads back as unowned; the name is
        // always written, empty when null.
        if (ownerUuid != null) {
            tag.m_128359_(TAG_OWNER_UUID, ownerUuid.toString());
        }
        tag.m_128359_(TAG_OWNER_NAME, ownerName == null ? "" : ownerName);
    }
}
