/*
 * Backs the screen for a huge blueprint creator block, with a one-item input slot for an empty
 * project card, a one-item output slot and 36 player slots. Numbered buttons grow or shrink the
 * block entity's size along X, Y or Z by 16, or start its project job. While the block entity
 * reports isActive, the input slot refuses both placing and taking, and m_7648_ will not move the
 * card out. The container is the block entity at the position, or a detached two-slot container
 * when none exists.
 */
package com.valvoza.beeworkforce.menu;

import com.valvoza.beeworkforce.blockentity.HugeBlueprintCreatorBlockEntity;
import com.valvoza.beeworkforce.registry.ModMenuTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class HugeBlueprintCreatorMenu extends AbstractContainerMenu
{
    /**
     * Button ids matched in m_6366_: a minus and a plus id for each axis, then BUTTON_START. Any
     * other id is refused.
     */
    public static final int BUTTON_X_MINUS = 0;
    public static final int BUTTON_X_PLUS = 1;
    public static final int BUTTON_Y_MINUS = 2;
    public static final int BUTTON_Y_PLUS = 3;
    public static final int BUTTON_Z_MINUS = 4;
    public static final int BUTTON_Z_PLUS = 5;
    public static final int BUTTON_START = 6;

    /**
     * Screen coordinates; the input and output slots share y 36.
     */
    public static final int INPUT_SLOT_X = 36;
    public static final int INPUT_SLOT_Y = 36;
    public static final int OUTPUT_SLOT_X = 222;
    public static final int OUTPUT_SLOT_Y = 36;

    /**
     * Origin of the 3x9 grid with 18-pixel steps, so rows sit at y 154, 172 and 190 and the hotbar
     * at 212.
     */
    public static final int PLAYER_INVENTORY_X = 62;
    public static final int PLAYER_INVENTORY_Y = 154;
    public static final int PLAYER_HOTBAR_Y = 212;

    /**
     * Menu indices are 0 for input, 1 for output, 2-28 for the main inventory and 29-37 for the
     * hotbar; each END is exclusive, so PLAYER_HOTBAR_END is 38. The container size 2 is written
     * as a literal here, in the constructor and in resolveContainer.
     */
    private static final int PLAYER_INVENTORY_START = 2;
    private static final int PLAYER_INVENTORY_END = PLAYER_INVENTORY_START + 27;
    private static final int PLAYER_HOTBAR_START = PLAYER_INVENTORY_END;
    private static final int PLAYER_HOTBAR_END = PLAYER_HOTBAR_START + 9;

    private final Level level;
    private final BlockPos blockPos;
    private final Container container;

    public HugeBlueprintCreatorMenu(int containerId, Inventory playerInventory, BlockPos blockPos)
    {
        super((MenuType) ModMenuTypes.HUGE_BLUEPRINT_CREATOR_MENU.get(), containerId);
        this.level = playerInventory.f_35978_.m_9236_();
        this.blockPos = blockPos.m_7949_();
        // Found once and kept here, while getBlockEntity looks the block entity up again on every
        // call.
        this.container = resolveContainer(this.level, this.blockPos);
        // Checks the container against two slots before any slot is added.
        m_38869_(this.container, 2);
        this.container.m_5856_(playerInventory.f_35978_);

        // This order fixes the slot indices that m_7648_ relies on.
        this.addInputSlot();
        this.addOutputSlot();
        this.addPlayerInventorySlots(playerInventory);
    }

    public HugeBlueprintCreatorBlockEntity getBlockEntity()
    {
        if (this.level.m_7702_(this.blockPos) instanceof HugeBlueprintCreatorBlockEntity blockEntity)
        {
            return blockEntity;
        }

        return null;
    }

    @Override
    public boolean m_6366_(Player player, int id)
    {
        // When the player's level has f_46443_ set, the press counts as handled without touching
        // the block entity.
        if (player.m_9236_().f_46443_)
        {
            return true;
        }

        HugeBlueprintCreatorBlockEntity blockEntity = this.getBlockEntity();
        // With no block entity every button is refused, even a known id.
        if (blockEntity == null)
        {
            return false;
        }

        // Each resize press moves one axis by 16; for example, BUTTON_X_PLUS then BUTTON_X_MINUS
        // passes +16 and then -16 to adjustSize.
        int step = 16;
        switch (id)
        {
            case BUTTON_X_MINUS -> blockEntity.adjustSize(HugeBlueprintCreatorBlockEntity.Axis.X, -step);
            case BUTTON_X_PLUS -> blockEntity.adjustSize(HugeBlueprintCreatorBlockEntity.Axis.X, step);
            case BUTTON_Y_MINUS -> blockEntity.adjustSize(HugeBlueprintCreatorBlockEntity.Axis.Y, -step);
            case BUTTON_Y_PLUS -> blockEntity.adjustSize(HugeBlueprintCreatorBlockEntity.Axis.Y, step);
            case BUTTON_Z_MINUS -> blockEntity.adjustSize(HugeBlueprintCreatorBlockEntity.Axis.Z, -step);
            case BUTTON_Z_PLUS -> blockEntity.adjustSize(HugeBlueprintCreatorBlockEntity.Axis.Z, step);
            // The result of startProjectJob is not checked; every known id returns true once its
            // call is made.
            case BUTTON_START -> blockEntity.startProjectJob(player);
            // Unknown ids return false and change nothing.
            default -> {
                return false;
            }
        }

        return true;
    }

    @Override
    public ItemStack m_7648_(Player player, int index)
    {
        ItemStack copiedStack = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);
        if (slot != null && slot.m_6657_())
        {
            ItemStack slotStack = slot.m_7993_();
            copiedStack = slotStack.m_41777_();

            // While the block entity is active the card cannot be moved out this way, matching the
            // input slot's m_8010_. With no block entity the move goes ahead.
            if (index == 0)
            {
                HugeBlueprintCreatorBlockEntity blockEntity = this.getBlockEntity();
                if (blockEntity != null && blockEntity.isActive())
                {
                    return ItemStack.f_41583_;
                }

                if (!this.m_38903_(slotStack, PLAYER_INVENTORY_START, PLAYER_HOTBAR_END, true))
                {
                    return ItemStack.f_41583_;
                }
            }
            else if (index < 2)
            {
                if (!this.m_38903_(slotStack, PLAYER_INVENTORY_START, PLAYER_HOTBAR_END, true))
                {
                    return ItemStack.f_41583_;
                }
            }
            else if (HugeBlueprintCreatorBlockEntity.isEmptyProjectCard(slotStack))
            {
                if (!this.m_38903_(slotStack, 0, 1, false))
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
        // super runs first, then the container's m_5785_, matching the constructor's m_5856_.
        super.m_6877_(player);
        this.container.m_5785_(player);
    }

    @Override
    public boolean m_6875_(Player player)
    {
        return this.container.m_6542_(player);
    }

    private void addInputSlot()
    {
        this.m_38897_(new Slot(this.container, 0, INPUT_SLOT_X, INPUT_SLOT_Y)
        {
            @Override
            public boolean m_5857_(ItemStack stack)
            {
                // Placing needs a block entity that is not active and a stack that passes
                // isEmptyProjectCard, so with no block entity nothing can be placed.
                HugeBlueprintCreatorBlockEntity blockEntity = getBlockEntity();
                return blockEntity != null
                        && !blockEntity.isActive()
                        && HugeBlueprintCreatorBlockEntity.isEmptyProjectCard(stack);
            }

            @Override
            public boolean m_8010_(Player player)
            {
                // Unlike placing, taking is allowed when no block entity is found, so a card can
                // still be removed once the block entity is gone.
                HugeBlueprintCreatorBlockEntity blockEntity = getBlockEntity();
                return blockEntity == null || !blockEntity.isActive();
            }

            @Override
            public int m_6641_()
            {
                // Caps the input slot at one item.
                return 1;
            }
        });
    }

    private void addOutputSlot()
    {
        this.m_38897_(new Slot(this.container, 1, OUTPUT_SLOT_X, OUTPUT_SLOT_Y)
        {
            @Override
            public boolean m_5857_(ItemStack stack)
            {
                // Rejects every stack, so nothing can be placed into the output through this slot.
                return false;
            }

            @Override
            public int m_6641_()
            {
                // Caps the output slot at one item as well.
                return 1;
            }
        });
    }

    private void addPlayerInventorySlots(Inventory playerInventory)
    {
        for (int row = 0; row < 3; row++)
        {
            for (int column = 0; column < 9; column++)
            {
                // The grid maps to player inventory indices 9-35. For example, row 1, column 3
                // gives 21, at x 62 + 54 = 116 and y 154 + 18 = 172.
                int index = column + row * 9 + 9;
                this.m_38897_(new Slot(playerInventory, index, PLAYER_INVENTORY_X + column * 18, PLAYER_INVENTORY_Y + row * 18));
            }
        }

        for (int column = 0; column < 9; column++)
        {
            // The hotbar maps to player inventory indices 0-8.
            this.m_38897_(new Slot(playerInventory, column, PLAYER_INVENTORY_X + column * 18, PLAYER_HOTBAR_Y));
        }
    }

    private static Container resolveContainer(Level level, BlockPos blockPos)
    {
        // The block entity itself serves as the container, so both slots hold its own contents.
        if (level.m_7702_(blockPos) instanceof HugeBlueprintCreatorBlockEntity blockEntity)
        {
            return blockEntity;
        }

        // No block entity at the position: use a detached placeholder container
        return new SimpleContainer(2);
    }
}
