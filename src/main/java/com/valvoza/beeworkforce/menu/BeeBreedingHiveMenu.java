/*
 * Builds a menu over a breeding hive's 8-slot container. Container indices 0 and 1 are the two
 * parent slots and 2–7 are six output slots. After them come 27 player inventory slots and 9
 * hotbar slots, so menu indices run 0–7 for the hive, 8–34 for the inventory and 35–43 for the
 * hotbar. The constructor takes the block entity at the position as the container, or a detached
 * SimpleContainer(8) when there is none, and its m_5856_ call is paired with m_5785_ in m_6877_.
 * Parent slot rules, shift-moves of construction bees and button id 0 all look the block entity up
 * again through getBlockEntity, so they follow its current state.
 */
package com.valvoza.beeworkforce.menu;

import com.valvoza.beeworkforce.blockentity.BeeBreedingHiveBlockEntity;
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

public class BeeBreedingHiveMenu extends AbstractContainerMenu {
    public static final int BUTTON_CYCLE_SELECTION_POLICY = 0;

    public static final int PARENT_A_SLOT_X = 80;
    public static final int PARENT_B_SLOT_X = 104;
    public static final int PARENT_SLOT_Y = 34;
    public static final int OUTPUT_START_X = 162;
    public static final int OUTPUT_START_Y = 25;

    public static final int PLAYER_INVENTORY_X = 67;
    public static final int PLAYER_INVENTORY_Y = 128;
    public static final int PLAYER_HOTBAR_Y = 186;

    /**
     * Menu slot index bounds, end-exclusive. The 8 hive slots come first, so the inventory is 8–34
     * and the hotbar 35–43; these values must change if the constructor adds a different number of
     * hive slots.
     */
    private static final int PLAYER_INVENTORY_START = 8;
    private static final int PLAYER_INVENTORY_END = 35;
    private static final int PLAYER_HOTBAR_START = 35;
    private static final int PLAYER_HOTBAR_END = 44;

    private final Level level;
    private final BlockPos blockPos;
    /**
     * Either the hive block entity itself or a detached SimpleContainer. Slots, m_6875_ and the
     * open and close calls all use this one object.
     */
    private final Container container;

    public BeeBreedingHiveMenu(final int containerId, final Inventory playerInventory, final BlockPos blockPos) {
        super(ModMenuTypes.BEE_BREEDING_HIVE_MENU.get(), containerId);
        this.level = playerInventory.f_35978_.m_9236_();
        this.blockPos = blockPos.m_7949_();
        this.container = resolveContainer(this.level, this.blockPos);

        this.m_38869_(this.container, 8);
        this.container.m_5856_(playerInventory.f_35978_);

        // Parents must be added before output and player slots, because m_7648_ relies on menu
        // indices 0–1 being parents and 0–7 being hive slots.
        this.addParentSlot(0, PARENT_A_SLOT_X, PARENT_SLOT_Y);
        this.addParentSlot(1, PARENT_B_SLOT_X, PARENT_SLOT_Y);
        this.addOutputSlots();
        this.addPlayerInventorySlots(playerInventory);
    }

    /**
     * Looks the block entity up on every call instead of caching it. Returns null when the
     * position holds no breeding hive, so every caller must handle null.
     */
    public BeeBreedingHiveBlockEntity getBlockEntity() {
        return this.level.m_7702_(this.blockPos) instanceof BeeBreedingHiveBlockEntity blockEntity ? blockEntity : null;
    }

    @Override
    public boolean m_6366_(final Player player, final int buttonId) {
        // When the level's f_46443_ flag is set, the click is reported as handled without touching
        // the block entity.
        if (player.m_9236_().f_46443_) {
            return true;
        }

        BeeBreedingHiveBlockEntity blockEntity = this.getBlockEntity();
        if (blockEntity == null) {
            return false;
        }

        if (buttonId == BUTTON_CYCLE_SELECTION_POLICY) {
            blockEntity.cycleSelectionPolicy();
            return true;
        }

        return false;
    }

    /**
     * Picks a destination from the source. Hive slots (index < 8) go to the whole player range
     * 8–43 with the true flag. Construction bees from the player go only to parents 0–1, and only
     * while canUseParentSlots holds; other items swap between inventory and hotbar. A bee at
     * hotbar index 40 goes to 0–1 when parents are accepted; when they are not, it falls through
     * to the hotbar branch and lands in 8–34. A failed move returns ItemStack.f_41583_ without
     * trying a later branch.
     */
    @Override
    public ItemStack m_7648_(final Player player, final int index) {
        ItemStack copiedStack = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);

        if (slot == null || !slot.m_6657_()) {
            return ItemStack.f_41583_;
        }

        ItemStack slotStack = slot.m_7993_();
        // The copy is taken before any move, so a successful call returns the stack as it was.
        copiedStack = slotStack.m_41777_();

        if (index < PLAYER_INVENTORY_START) {
            if (!this.m_38903_(slotStack, PLAYER_INVENTORY_START, PLAYER_HOTBAR_END, true)) {
                return ItemStack.f_41583_;
            }
        } else if (slotStack.m_150930_(ModItems.CONSTRUCTION_BEE_ITEM.get()) && this.canUseParentSlots()) {
            if (!this.m_38903_(slotStack, 0, 2, false)) {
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
     * The superclass runs first, then m_5785_ on the container, matching the m_5856_ call in the
     * constructor.
     */
    @Override
    public void m_6877_(final Player player) {
        super.m_6877_(player);
        this.container.m_5785_(player);
    }

    /**
     * Delegated entirely to the container's m_6542_, so the detached SimpleContainer decides this
     * when no block entity was found.
     */
    @Override
    public boolean m_6875_(final Player player) {
        return this.container.m_6542_(player);
    }

    /**
     * Insertion is limited to construction bees while canUseParentSlots holds, and m_8010_
     * consults the same check. m_6641_ returns 1 here, while output and player slots keep the Slot
     * default.
     */
    private void addParentSlot(final int slot, final int x, final int y) {
        this.m_38897_(new Slot(this.container, slot, x, y) {
            @Override
            public boolean m_5857_(final ItemStack stack) {
                return stack.m_150930_(ModItems.CONSTRUCTION_BEE_ITEM.get())
                        && BeeBreedingHiveMenu.this.canUseParentSlots();
            }

            @Override
            public boolean m_8010_(final Player player) {
                return BeeBreedingHiveMenu.this.canUseParentSlots();
            }

            @Override
            public int m_6641_() {
                return 1;
            }
        });
    }

    /**
     * Lays out container slots 2–7 as a 3-by-2 grid. For example, index 4 gives row 1, column 1,
     * container slot 6 at (180, 43). m_5857_ returns false for every stack, and m_7648_ never
     * targets these slots.
     */
    private void addOutputSlots() {
        for (int index = 0; index < 6; index++) {
            int row = index / 3;
            int column = index % 3;
            this.m_38897_(new Slot(this.container, 2 + index, OUTPUT_START_X + column * 18, OUTPUT_START_Y + row * 18) {
                @Override
                public boolean m_5857_(final ItemStack stack) {
                    return false;
                }
            });
        }
    }

    /**
     * Adds three inventory rows from player Inventory indices 9–35, then the hotbar from indices
     * 0–8 on PLAYER_HOTBAR_Y. Row 2, column 8 gives index 35 at (211, 164). This order produces
     * the menu ranges m_7648_ depends on.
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
     * The fallback has 8 slots so that container indices 0–7 stay valid when no breeding hive is
     * at the position.
     */
    private static Container resolveContainer(final Level level, final BlockPos blockPos) {
        if (level.m_7702_(blockPos) instanceof BeeBreedingHiveBlockEntity blockEntity) {
            return blockEntity;
        }
        return new SimpleContainer(8);
    }

    /**
     * A missing block entity counts as allowed, so parents can always be inserted into the
     * fallback container. Otherwise the block entity's canAcceptParentItems decides.
     */
    private boolean canUseParentSlots() {
        BeeBreedingHiveBlockEntity blockEntity = this.getBlockEntity();
        return blockEntity == null || blockEntity.canAcceptParentItems();
    }
}
