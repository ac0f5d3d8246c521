/*
 * Builds a menu over an enchantment table's two-slot container. Menu slot 0 holds a construction
 * bee and slot 1 holds Items.f_42534_, followed by the player inventory at 2–28 and the hotbar at
 * 29–37. The container is the block entity at the position or a detached two-slot SimpleContainer,
 * with m_5856_ at construction paired with m_5785_ on close. Every button id is passed unchanged
 * to the block entity's applyEnchantment, whose result becomes the click's result.
 */
package com.valvoza.beeworkforce.menu;

import com.valvoza.beeworkforce.blockentity.BeeEnchantmentTableBlockEntity;
import com.valvoza.beeworkforce.registry.ModItems;
import com.valvoza.beeworkforce.registry.ModMenuTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class BeeEnchantmentTableMenu extends AbstractContainerMenu {
    public static final int BEE_SLOT_X = 36;
    public static final int BEE_SLOT_Y = 34;
    public static final int LAPIS_SLOT_X = 36;
    public static final int LAPIS_SLOT_Y = 62;
    public static final int PLAYER_INVENTORY_X = 35;
    public static final int PLAYER_INVENTORY_Y = 136;
    public static final int PLAYER_HOTBAR_Y = 194;

    /**
     * End-exclusive menu index bounds following the two table slots.
     */
    private static final int PLAYER_INVENTORY_START = 2;
    private static final int PLAYER_INVENTORY_END = 29;
    private static final int PLAYER_HOTBAR_START = 29;
    private static final int PLAYER_HOTBAR_END = 38;

    private final Level level;
    private final BlockPos blockPos;
    private final Container container;

    public BeeEnchantmentTableMenu(final int containerId, final Inventory playerInventory, final BlockPos blockPos) {
        super(ModMenuTypes.BEE_ENCHANTMENT_TABLE_MENU.get(), containerId);
        this.level = playerInventory.f_35978_.m_9236_();
        this.blockPos = blockPos.m_7949_();
        this.container = resolveContainer(this.level, this.blockPos);

        this.m_38869_(this.container, 2);
        this.container.m_5856_(playerInventory.f_35978_);

        this.addBeeSlot();
        this.addLapisSlot();
        this.addPlayerInventorySlots(playerInventory);
    }

    public BeeEnchantmentTableBlockEntity getBlockEntity() {
        return this.level.m_7702_(this.blockPos) instanceof BeeEnchantmentTableBlockEntity blockEntity
                ? blockEntity
                : null;
    }

    /**
     * After the f_46443_ early return, the result is false both when no block entity is present
     * and when applyEnchantment returns false. The button id range is checked only inside
     * applyEnchantment.
     */
    @Override
    public boolean m_6366_(final Player player, final int buttonId) {
        if (player.m_9236_().f_46443_) {
            return true;
        }

        BeeEnchantmentTableBlockEntity blockEntity = this.getBlockEntity();
        return blockEntity != null && blockEntity.applyEnchantment(player, buttonId);
    }

    /**
     * Table slots 0 and 1 go back to the player range 2–37 with the true flag. From the player, a
     * construction bee targets slot 0 and Items.f_42534_ targets slot 1 before the inventory and
     * hotbar swap is tried. Because the item checks come first, a bee at hotbar index 30 tries
     * only slot 0; if that move fails, the method returns ItemStack.f_41583_ instead of moving the
     * bee into the inventory.
     */
    @Override
    public ItemStack m_7648_(final Player player, final int index) {
        ItemStack copiedStack = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);

        if (slot == null || !slot.m_6657_()) {
            return ItemStack.f_41583_;
        }

        ItemStack slotStack = slot.m_7993_();
        // The copy made before moving is what a successful call returns.
        copiedStack = slotStack.m_41777_();

        if (index < PLAYER_INVENTORY_START) {
            if (!this.m_38903_(slotStack, PLAYER_INVENTORY_START, PLAYER_HOTBAR_END, true)) {
                return ItemStack.f_41583_;
            }
        } else if (slotStack.m_150930_(ModItems.CONSTRUCTION_BEE_ITEM.get())) {
            if (!this.m_38903_(slotStack, 0, 1, false)) {
                return ItemStack.f_41583_;
            }
        } else if (slotStack.m_150930_(Items.f_42534_)) {
            if (!this.m_38903_(slotStack, 1, 2, false)) {
                return ItemStack.f_41583_;
            }
        } else if (index >= PLAYER_INVENTORY_START && index < PLAYER_INVENTORY_END) {
            if (!this.m_38903_(slotStack, PLAYER_HOTBAR_START, PLAYER_HOTBAR_END, false)) {
                return ItemStack.f_41583_;
            }
        } else if (index >= PLAYER_HOTBAR_START && index < PLAYER_HOTBAR_END) {
            if (!this.m_38903_(slotStack, PLAYER_INVENTORY_START, PLAYER_INVENTORY_END, false)) {
                return ItemStack.f_41583_;
            }
        } else {
            return ItemStack.f_41583_;
        }

        if (slotStack.m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }

        return copiedStack;
    }

    /**
     * The superclass closes first, then the container gets m_5785_ to match the m_5856_ call made
     * at construction.
     */
    @Override
    public void m_6877_(final Player player) {
        super.m_6877_(player);
        this.container.m_5785_(player);
    }

    /**
     * The container's m_6542_ decides validity, including for the fallback container.
     */
    @Override
    public boolean m_6875_(final Player player) {
        return this.container.m_6542_(player);
    }

    /**
     * Accepts construction bees only, and m_6641_ returns 1 for this slot.
     */
    private void addBeeSlot() {
        this.m_38897_(new Slot(this.container, 0, BEE_SLOT_X, BEE_SLOT_Y) {
            @Override
            public boolean m_5857_(final ItemStack stack) {
                return stack.m_150930_(ModItems.CONSTRUCTION_BEE_ITEM.get());
            }

            @Override
            public int m_6641_() {
                return 1;
            }
        });
    }

    /**
     * Accepts only Items.f_42534_; unlike the bee slot, it keeps the Slot default for m_6641_.
     */
    private void addLapisSlot() {
        this.m_38897_(new Slot(this.container, 1, LAPIS_SLOT_X, LAPIS_SLOT_Y) {
            @Override
            public boolean m_5857_(final ItemStack stack) {
                return stack.m_150930_(Items.f_42534_);
            }

        });
    }

    /**
     * Rows use Inventory indices 9–35 and the hotbar 0–8. For example, row 0, column 0 maps index
     * 9 to (35, 136).
     */
    private void addPlayerInventorySlots(final Inventory playerInventory) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                this.m_38897_(new Slot(playerInventory, column + row * 9 + 9, PLAYER_INVENTORY_X + column * 18,
                        PLAYER_INVENTORY_Y + row * 18));
            }
        }

        for (int column = 0; column < 9; column++) {
            this.m_38897_(new Slot(playerInventory, column, PLAYER_INVENTORY_X + column * 18, PLAYER_HOTBAR_Y));
        }
    }

    /**
     * A two-slot fallback keeps slot indices 0 and 1 valid when no enchantment table block entity
     * exists at the position.
     */
    private static Container resolveContainer(final Level level, final BlockPos blockPos) {
        if (level.m_7702_(blockPos) instanceof BeeEnchantmentTableBlockEntity blockEntity) {
            return blockEntity;
        }
        return new SimpleContainer(2);
    }
}
