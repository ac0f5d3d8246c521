/*
 * Builds a menu over a blueprint creator's single input slot, which accepts only stacks passing
 * isCreateInput. It is followed by the player inventory at menu indices 1–27 and the hotbar at
 * 28–36. Button ids 0–5 change the block entity's size by one step down or up on X, Y and Z, and
 * id 6 asks it to create a blueprint from the input slot. The container is the block entity or a
 * detached one-slot SimpleContainer, opened with m_5856_ in the constructor and closed with
 * m_5785_ in m_6877_.
 */
package com.valvoza.beeworkforce.menu;

import com.valvoza.beeworkforce.blockentity.BlueprintCreatorBlockEntity;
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
import net.minecraft.world.level.Level;

public class BlueprintCreatorMenu extends AbstractContainerMenu {
    /**
     * Ids come in pairs per axis, even ids decreasing and odd ids increasing, with 6 for creation.
     */
    public static final int BUTTON_X_MINUS = 0;
    public static final int BUTTON_X_PLUS = 1;
    public static final int BUTTON_Y_MINUS = 2;
    public static final int BUTTON_Y_PLUS = 3;
    public static final int BUTTON_Z_MINUS = 4;
    public static final int BUTTON_Z_PLUS = 5;
    public static final int BUTTON_CREATE = 6;

    public static final int INPUT_SLOT_INDEX = 0;
    public static final int INPUT_SLOT_X = 101;
    public static final int INPUT_SLOT_Y = 25;
    public static final int PLAYER_INVENTORY_X = 29;
    public static final int PLAYER_INVENTORY_Y = 149;
    public static final int PLAYER_HOTBAR_Y = 207;

    private static final int CONTAINER_SLOT_COUNT = 1;
    /**
     * End-exclusive menu index bounds placed after the single input slot.
     */
    private static final int PLAYER_INVENTORY_START = 1;
    private static final int PLAYER_INVENTORY_END = 28;
    private static final int PLAYER_HOTBAR_START = 28;
    private static final int PLAYER_HOTBAR_END = 37;

    private final Level level;
    private final BlockPos blockPos;
    private final Container container;

    public BlueprintCreatorMenu(final int containerId, final Inventory playerInventory, final BlockPos blockPos) {
        super(ModMenuTypes.BLUEPRINT_CREATOR_MENU.get(), containerId);
        this.level = playerInventory.f_35978_.m_9236_();
        this.blockPos = blockPos.m_7949_();
        this.container = resolveContainer(this.level, this.blockPos);

        this.m_38869_(this.container, CONTAINER_SLOT_COUNT);
        this.container.m_5856_(playerInventory.f_35978_);

        // Unlike the other menus' single-item slots, this one has no m_6641_ override, so it keeps
        // the Slot default.
        this.m_38897_(new Slot(this.container, INPUT_SLOT_INDEX, INPUT_SLOT_X, INPUT_SLOT_Y) {
            @Override
            public boolean m_5857_(final ItemStack stack) {
                return isCreateInput(stack);
            }
        });
        this.addPlayerInventorySlots(playerInventory);
    }

    /**
     * Returns the value stored from m_7949_ in the constructor.
     */
    public BlockPos getBlockPos() {
        return this.blockPos;
    }

    /**
     * Looked up on every call; null when the position holds no blueprint creator block entity.
     */
    public BlueprintCreatorBlockEntity getBlockEntity() {
        return this.level.m_7702_(this.blockPos) instanceof BlueprintCreatorBlockEntity blockEntity
                ? blockEntity
                : null;
    }

    @Override
    public boolean m_6366_(final Player player, final int buttonId) {
        // With f_46443_ set, the click is acknowledged without calling the block entity.
        if (player.m_9236_().f_46443_) {
            return true;
        }

        BlueprintCreatorBlockEntity blockEntity = this.getBlockEntity();
        if (blockEntity == null) {
            return false;
        }

        // Each size button changes one axis by exactly one step; for example, id 3 calls
        // adjustSize(Axis.Y, 1). Any id outside 0–6 returns false without calling the block
        // entity.
        switch (buttonId) {
            case BUTTON_X_MINUS -> blockEntity.adjustSize(BlueprintCreatorBlockEntity.Axis.X, -1);
            case BUTTON_X_PLUS -> blockEntity.adjustSize(BlueprintCreatorBlockEntity.Axis.X, 1);
            case BUTTON_Y_MINUS -> blockEntity.adjustSize(BlueprintCreatorBlockEntity.Axis.Y, -1);
            case BUTTON_Y_PLUS -> blockEntity.adjustSize(BlueprintCreatorBlockEntity.Axis.Y, 1);
            case BUTTON_Z_MINUS -> blockEntity.adjustSize(BlueprintCreatorBlockEntity.Axis.Z, -1);
            case BUTTON_Z_PLUS -> blockEntity.adjustSize(BlueprintCreatorBlockEntity.Axis.Z, 1);
            case BUTTON_CREATE -> blockEntity.createBlueprintFromInputSlot(player);
            default -> {
                return false;
            }
        }

        return true;
    }

    /**
     * Input slot contents go to the player range 1–36 with the true flag. Stacks passing
     * isCreateInput go to slot 0, and other stacks swap between inventory (1–27) and hotbar
     * (28–36). A failed move in the chosen branch returns ItemStack.f_41583_ instead of trying the
     * next branch.
     */
    @Override
    public ItemStack m_7648_(final Player player, final int index) {
        ItemStack copiedStack = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);

        if (slot == null || !slot.m_6657_()) {
            return ItemStack.f_41583_;
        }

        ItemStack slotStack = slot.m_7993_();
        // The copy is taken before any move and becomes the return value on success.
        copiedStack = slotStack.m_41777_();

        if (index == INPUT_SLOT_INDEX) {
            if (!this.m_38903_(slotStack, PLAYER_INVENTORY_START, PLAYER_HOTBAR_END, true)) {
                return ItemStack.f_41583_;
            }
        } else if (isCreateInput(slotStack)) {
            if (!this.m_38903_(slotStack, INPUT_SLOT_INDEX, INPUT_SLOT_INDEX + 1, false)) {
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
     * m_5785_ on the container follows the superclass call, pairing with m_5856_ in the
     * constructor.
     */
    @Override
    public void m_6877_(final Player player) {
        super.m_6877_(player);
        this.container.m_5785_(player);
    }

    /**
     * Validity comes only from the container's m_6542_.
     */
    @Override
    public boolean m_6875_(final Player player) {
        return this.container.m_6542_(player);
    }

    /**
     * Inventory indices 9–35 fill three rows and 0–8 the hotbar. For example, row 1, column 4 maps
     * index 22 to (101, 167).
     */
    private void addPlayerInventorySlots(final Inventory playerInventory) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                this.m_38897_(new Slot(
                        playerInventory,
                        column + row * 9 + 9,
                        PLAYER_INVENTORY_X + column * 18,
                        PLAYER_INVENTORY_Y + row * 18));
            }
        }

        for (int column = 0; column < 9; column++) {
            this.m_38897_(new Slot(playerInventory, column, PLAYER_INVENTORY_X + column * 18, PLAYER_HOTBAR_Y));
        }
    }

    /**
     * A one-slot fallback keeps INPUT_SLOT_INDEX valid when no blueprint creator block entity is
     * present.
     */
    private static Container resolveContainer(final Level level, final BlockPos blockPos) {
        if (level.m_7702_(blockPos) instanceof BlueprintCreatorBlockEntity blockEntity) {
            return blockEntity;
        }

        return new SimpleContainer(CONTAINER_SLOT_COUNT);
    }

    /**
     * Returns false for null, and for stacks where m_41619_ is true, before checking for
     * BLANK_BLUEPRINT_PAPER. The input slot and m_7648_ both call it, so the two accept the same
     * stacks.
     */
    public static boolean isCreateInput(final ItemStack stack) {
        return stack != null && !stack.m_41619_() && stack.m_150930_(ModItems.BLANK_BLUEPRINT_PAPER.get());
    }
}
