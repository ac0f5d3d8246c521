/*
 * Backs the screen for a blueprint transfer block, with one input slot, one output slot and 36
 * player inventory slots below them. The container is the block entity found at the given
 * position, or a detached two-slot container when there is none. Which items the input accepts
 * depends on the transfer mode, which getMode reads on each call, so manual placement and the
 * m_7648_ path both follow the current mode. A press of the BUTTON_EXECUTE button is handed to the
 * block entity's executeTransfer.
 */
package com.valvoza.beeworkforce.menu;

import com.valvoza.beeworkforce.block.BlueprintTransferBlock;
import com.valvoza.beeworkforce.blockentity.BlueprintTransferBlockEntity;
import com.valvoza.beeworkforce.blueprint.BlueprintTransferMode;
import com.valvoza.beeworkforce.registry.ModItems;
import com.valvoza.beeworkforce.registry.ModMenuTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class BlueprintTransferMenu extends AbstractContainerMenu
{
    /**
     * Button id checked in m_6366_; any other id is refused.
     */
    public static final int BUTTON_EXECUTE = 0;
    public static final int INPUT_SLOT_INDEX = 0;
    public static final int OUTPUT_SLOT_INDEX = 1;
    /**
     * Screen coordinates of the two container slots, which share SLOT_Y.
     */
    public static final int INPUT_SLOT_X = 53;
    public static final int SLOT_Y = 37;
    public static final int OUTPUT_SLOT_X = 107;
    /**
     * Top-left of the 3x9 grid, stepping 18 each way, so rows sit at y 118, 136 and 154 and the
     * hotbar sits below at PLAYER_HOTBAR_Y.
     */
    public static final int PLAYER_INVENTORY_X = 26;
    public static final int PLAYER_INVENTORY_Y = 118;
    public static final int PLAYER_HOTBAR_Y = 176;
    /**
     * Menu slot indices are 0-1 for the container, 2-28 for the main inventory and 29-37 for the
     * hotbar. Each END is exclusive, for example PLAYER_HOTBAR_END is 2 + 27 + 9 = 38.
     */
    private static final int CONTAINER_SLOT_COUNT = 2;
    private static final int PLAYER_INVENTORY_START = CONTAINER_SLOT_COUNT;
    private static final int PLAYER_INVENTORY_END = PLAYER_INVENTORY_START + 27;
    private static final int PLAYER_HOTBAR_START = PLAYER_INVENTORY_END;
    private static final int PLAYER_HOTBAR_END = PLAYER_HOTBAR_START + 9;

    private final Level level;
    private final BlockPos blockPos;
    private final Container container;

    public BlueprintTransferMenu(int containerId, Inventory playerInventory, BlockPos blockPos)
    {
        super((MenuType) ModMenuTypes.BLUEPRINT_TRANSFER_MENU.get(), containerId);
        this.level = playerInventory.f_35978_.m_9236_();
        this.blockPos = blockPos.m_7949_();
        // Resolved once and kept in a final field, so this menu holds on to the object found here
        // even if the position changes later.
        this.container = resolveContainer(this.level, this.blockPos);
        // Runs before any slot is added, using the same count of two as the size of
        // resolveContainer's fallback.
        m_38869_(this.container, CONTAINER_SLOT_COUNT);
        this.container.m_5856_(playerInventory.f_35978_);

        // The order of the slots fixes the indices that m_7648_ relies on: input at 0, output at
        // 1, then the player slots from 2.
        this.m_38897_(new Slot(this.container, INPUT_SLOT_INDEX, INPUT_SLOT_X, SLOT_Y)
        {
            @Override
            public boolean m_5857_(ItemStack stack)
            {
                // EXPORT accepts only stacks that pass isExportInput. Any other mode, including
                // the IMPORT fallback, accepts only blank blueprint paper.
                BlueprintTransferMode mode = getMode();
                return mode == BlueprintTransferMode.EXPORT
                        ? BlueprintTransferBlockEntity.isExportInput(stack)
                        : stack.m_150930_((Item) ModItems.BLANK_BLUEPRINT_PAPER.get());
            }
        });

        this.m_38897_(new Slot(this.container, OUTPUT_SLOT_INDEX, OUTPUT_SLOT_X, SLOT_Y)
        {
            @Override
            public boolean m_5857_(ItemStack stack)
            {
                // Rejects every stack, so nothing can be placed into the output through this slot.
                return false;
            }
        });

        this.addPlayerInventorySlots(playerInventory);
    }

    /**
     * Looked up on every call rather than cached. It uses the block entity's mode first, then the
     * mode of a BlueprintTransferBlock at the position, and IMPORT if neither is found.
     */
    public BlueprintTransferMode getMode()
    {
        BlueprintTransferBlockEntity blockEntity = this.getBlockEntity();
        if (blockEntity != null)
        {
            return blockEntity.getMode();
        }

        if (this.level.m_8055_(this.blockPos).m_60734_() instanceof BlueprintTransferBlock block)
        {
            return block.mode();
        }

        return BlueprintTransferMode.IMPORT;
    }

    /**
     * Returns null when the position holds no BlueprintTransferBlockEntity, and callers check for
     * that.
     */
    public BlueprintTransferBlockEntity getBlockEntity()
    {
        if (this.level.m_7702_(this.blockPos) instanceof BlueprintTransferBlockEntity blockEntity)
        {
            return blockEntity;
        }

        return null;
    }

    @Override
    public boolean m_6366_(Player player, int id)
    {
        // When the player's level has f_46443_ set, the press counts as handled without calling
        // executeTransfer.
        if (player.m_9236_().f_46443_)
        {
            return true;
        }

        if (id != BUTTON_EXECUTE)
        {
            return false;
        }

        BlueprintTransferBlockEntity blockEntity = this.getBlockEntity();
        // False when there is no block entity; otherwise whatever executeTransfer returns.
        return blockEntity != null && blockEntity.executeTransfer(player);
    }

    @Override
    public ItemStack m_7648_(Player player, int index)
    {
        // Returns a copy of the source stack as it was before the move, or ItemStack.f_41583_ when
        // the slot is empty or a move fails.
        ItemStack copiedStack = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);
        if (slot != null && slot.m_6657_())
        {
            ItemStack slotStack = slot.m_7993_();
            copiedStack = slotStack.m_41777_();

            // Stacks from container slots 0 and 1 go to the whole player range 2-38, the only move
            // here that passes true.
            if (index < CONTAINER_SLOT_COUNT)
            {
                if (!this.m_38903_(slotStack, PLAYER_INVENTORY_START, PLAYER_HOTBAR_END, true))
                {
                    return ItemStack.f_41583_;
                }
            }
            else if (this.canMoveToInput(slotStack))
            {
                if (!this.m_38903_(slotStack, INPUT_SLOT_INDEX, OUTPUT_SLOT_INDEX, false))
                {
                    return ItemStack.f_41583_;
                }
            }
            else if (index >= PLAYER_INVENTORY_START && index < PLAYER_INVENTORY_END)
            {
                if (!this.m_38903_(slotStack, PLAYER_HOTBAR_START, PLAYER_HOTBAR_END, false))
                {
                    return ItemStack.f_41583_;
                }
            }
            else if (index >= PLAYER_HOTBAR_START && index < PLAYER_HOTBAR_END)
            {
                if (!this.m_38903_(slotStack, PLAYER_INVENTORY_START, PLAYER_INVENTORY_END, false))
                {
                    return ItemStack.f_41583_;
                }
            }
            else
            {
                return ItemStack.f_41583_;
            }

            // Checks whether the source stack is now empty with m_41619_, and either sets the slot
            // to f_41583_ or calls m_6654_ on the remainder.
            if (slotStack.m_41619_())
            {
                slot.m_5852_(ItemStack.f_41583_);
            }
            else
            {
                slot.m_6654_();
            }
        }

        return copiedStack;
    }

    @Override
    public void m_6877_(Player player)
    {
        // super runs first, then the container's m_5785_ with the same player, matching the
        // m_5856_ call in the constructor.
        super.m_6877_(player);
        this.container.m_5785_(player);
    }

    @Override
    public boolean m_6875_(Player player)
    {
        return this.container.m_6542_(player);
    }

    /**
     * The same test as the input slot's m_5857_, written out twice; keep both in step.
     */
    private boolean canMoveToInput(ItemStack stack)
    {
        return this.getMode() == BlueprintTransferMode.EXPORT
                ? BlueprintTransferBlockEntity.isExportInput(stack)
                : stack.m_150930_((Item) ModItems.BLANK_BLUEPRINT_PAPER.get());
    }

    private void addPlayerInventorySlots(Inventory playerInventory)
    {
        for (int row = 0; row < 3; row++)
        {
            for (int column = 0; column < 9; column++)
            {
                // The main grid maps to player inventory indices 9-35. For example, row 1, column
                // 3 gives 3 + 9 + 9 = 21, at x 26 + 54 = 80 and y 118 + 18 = 136.
                int index = column + row * 9 + 9;
                this.m_38897_(new Slot(playerInventory, index, PLAYER_INVENTORY_X + column * 18, PLAYER_INVENTORY_Y + row * 18));
            }
        }

        for (int column = 0; column < 9; column++)
        {
            // The hotbar maps to player inventory indices 0-8 in one row.
            this.m_38897_(new Slot(playerInventory, column, PLAYER_INVENTORY_X + column * 18, PLAYER_HOTBAR_Y));
        }
    }

    private static Container resolveContainer(Level level, BlockPos blockPos)
    {
        // The block entity itself serves as the container, so the slots read and write its own
        // contents.
        if (level.m_7702_(blockPos) instanceof BlueprintTransferBlockEntity blockEntity)
        {
            return blockEntity;
        }

        // No block entity at the position: use a detached placeholder container
        return new SimpleContainer(CONTAINER_SLOT_COUNT);
    }
}
