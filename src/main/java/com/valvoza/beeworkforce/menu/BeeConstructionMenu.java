/*
 * Builds a menu over a construction block's one-slot container. Menu index 0 is the plan input,
 * 1–27 the player inventory and 28–36 the hotbar. The container is the block entity at the
 * position, or a detached one-slot SimpleContainer when it is absent, with m_5856_ in the
 * constructor paired with m_5785_ in m_6877_. The input slot and m_7648_ share
 * isConstructionPlanInput, so hand placement and shift-moves accept the same items. Button ids 0–2
 * are forwarded to the block entity, which is looked up fresh on each click.
 */
package com.valvoza.beeworkforce.menu;

import com.valvoza.beeworkforce.blockentity.BeeConstructionBlockEntity;
import com.valvoza.beeworkforce.construction.ConstructionSiteGeometry;
import com.valvoza.beeworkforce.item.BlueprintProjectCardData;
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

public class BeeConstructionMenu extends AbstractContainerMenu {
    public static final int BUTTON_SET_BLUEPRINT = 0;
    public static final int BUTTON_RESET_BUILD_PLAN = 1;
    public static final int BUTTON_REFRESH_PROGRESS = 2;
    public static final int INPUT_SLOT_INDEX = 0;
    public static final int INPUT_SLOT_X = 31;
    public static final int INPUT_SLOT_Y = 31;
    public static final int PLAYER_INVENTORY_X = 89;
    public static final int PLAYER_INVENTORY_Y = 154;
    public static final int PLAYER_HOTBAR_Y = 214;

    private static final int CONTAINER_SLOT_COUNT = 1;
    /**
     * End-exclusive menu index bounds placed after the single container slot; they shift if
     * CONTAINER_SLOT_COUNT changes.
     */
    private static final int PLAYER_INVENTORY_START = 1;
    private static final int PLAYER_INVENTORY_END = 28;
    private static final int PLAYER_HOTBAR_START = 28;
    private static final int PLAYER_HOTBAR_END = 37;

    private final Level level;
    private final BlockPos blockPos;
    private final Container container;

    public BeeConstructionMenu(final int containerId, final Inventory playerInventory, final BlockPos blockPos) {
        super(ModMenuTypes.BEE_CONSTRUCTION_MENU.get(), containerId);
        this.level = playerInventory.f_35978_.m_9236_();
        this.blockPos = blockPos.m_7949_();
        this.container = resolveContainer(this.level, this.blockPos);

        this.m_38869_(this.container, CONTAINER_SLOT_COUNT);
        this.container.m_5856_(playerInventory.f_35978_);

        // Accepts only construction plan inputs, and m_6641_ returns 1 for this slot.
        this.m_38897_(new Slot(this.container, INPUT_SLOT_INDEX, INPUT_SLOT_X, INPUT_SLOT_Y) {
            @Override
            public boolean m_5857_(ItemStack itemStack) {
                return isConstructionPlanInput(itemStack);
            }

            @Override
            public int m_6641_() {
                return 1;
            }
        });

        this.addPlayerInventorySlots(playerInventory);
    }

    /**
     * Returns the value stored from the m_7949_ call in the constructor.
     */
    public BlockPos getBlockPos() {
        return this.blockPos;
    }

    /**
     * Fresh lookup on each call; null when the position no longer holds a construction block
     * entity.
     */
    public BeeConstructionBlockEntity getBlockEntity() {
        return this.level.m_7702_(this.blockPos) instanceof BeeConstructionBlockEntity blockEntity
                ? blockEntity
                : null;
    }

    @Override
    public boolean m_6366_(final Player player, final int buttonId) {
        // With f_46443_ set, the click is acknowledged without calling the block entity.
        if (player.m_9236_().f_46443_) {
            return true;
        }

        final BeeConstructionBlockEntity blockEntity = this.getBlockEntity();
        if (blockEntity == null) {
            return false;
        }

        // Ids 0–2 each call one block entity action and then return true; any other id returns
        // false. Setting the blueprint passes the player's m_6350_ direction after
        // ConstructionSiteGeometry.normalizeHorizontalDirection.
        switch (buttonId) {
            case BUTTON_SET_BLUEPRINT -> blockEntity.setBlueprintFromInputSlot(
                    player, ConstructionSiteGeometry.normalizeHorizontalDirection(player.m_6350_()));
            case BUTTON_RESET_BUILD_PLAN -> blockEntity.resetBuildPlan(player);
            case BUTTON_REFRESH_PROGRESS -> blockEntity.refreshProgressSnapshot(player);
            default -> {
                return false;
            }
        }

        return true;
    }

    /**
     * Input slot contents go back to the whole player range 1–36 with the true flag. Plan items
     * from the player go only to slot 0, and other stacks swap between inventory (1–27) and hotbar
     * (28–36). A project card for which BlueprintProjectCardData.hasProject is false is not a plan
     * input, so from index 5 it goes to the hotbar, not the input slot.
     */
    @Override
    public ItemStack m_7648_(final Player player, final int index) {
        ItemStack copiedStack = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);

        if (slot == null || !slot.m_6657_()) {
            return ItemStack.f_41583_;
        }

        ItemStack slotStack = slot.m_7993_();
        // Copied before moving and returned on success; each failed move returns
        // ItemStack.f_41583_ and no later branch is tried.
        copiedStack = slotStack.m_41777_();

        if (index == INPUT_SLOT_INDEX) {
            if (!this.m_38903_(slotStack, PLAYER_INVENTORY_START, PLAYER_HOTBAR_END, true)) {
                return ItemStack.f_41583_;
            }
        } else if (isConstructionPlanInput(slotStack)) {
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
     * The container's m_5785_ runs after the superclass, pairing with m_5856_ in the constructor.
     */
    @Override
    public void m_6877_(final Player player) {
        super.m_6877_(player);
        this.container.m_5785_(player);
    }

    /**
     * The container alone decides validity through m_6542_.
     */
    @Override
    public boolean m_6875_(final Player player) {
        return this.container.m_6542_(player);
    }

    /**
     * Inventory indices 9–35 fill three rows and 0–8 the hotbar. With PLAYER_INVENTORY_X at 89,
     * column 8 sits at x 233.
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
     * A one-slot fallback keeps INPUT_SLOT_INDEX valid when no construction block entity is
     * present.
     */
    private static Container resolveContainer(final Level level, final BlockPos blockPos) {
        if (level.m_7702_(blockPos) instanceof BeeConstructionBlockEntity blockEntity) {
            return blockEntity;
        }
        return new SimpleContainer(CONTAINER_SLOT_COUNT);
    }

    /**
     * Printed blueprint paper is always accepted. A project card is accepted only when
     * BlueprintProjectCardData.hasProject is true for that stack.
     */
    private static boolean isConstructionPlanInput(final ItemStack stack) {
        return stack.m_150930_(ModItems.PRINTED_BLUEPRINT_PAPER.get())
                || (stack.m_150930_(ModItems.BLUEPRINT_PROJECT_CARD.get()) && BlueprintProjectCardData.hasProject(stack));
    }
}
