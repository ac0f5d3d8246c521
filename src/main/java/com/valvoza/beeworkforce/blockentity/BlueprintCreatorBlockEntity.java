/*
 * Keeps a scan box size on three axes and a one-slot container of blank blueprint paper, and turns
 * one sheet into a printed blueprint of the blocks inside that box. Sizes are clamped between
 * MIN_SIZE and the configured maximum when loaded from a tag and when changed through adjustSize
 * or setSize. Creating a blueprint runs only on the server. It checks the input, re-clamps the
 * sizes and scans the world from the origin that ConstructionSiteGeometry derives from the block's
 * facing. It then writes and validates the blueprint, and only after that does it consume one
 * sheet. Size and slot changes mostly go through setChangedAndNotify, which marks the save dirty
 * and pushes the update tag to clients.
 */
package com.valvoza.beeworkforce.blockentity;

import com.valvoza.beeworkforce.config.BeeWorkforceConfig;
import com.valvoza.beeworkforce.construction.ConstructionSiteGeometry;
import com.valvoza.beeworkforce.item.BlueprintItemData;
import com.valvoza.beeworkforce.item.BlueprintValidationResult;
import com.valvoza.beeworkforce.item.BlueprintValidator;
import com.valvoza.beeworkforce.menu.BlueprintCreatorMenu;
import com.valvoza.beeworkforce.registry.ModBlockEntityTypes;
import com.valvoza.beeworkforce.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * A work station that scans the area in front of it into a printed blueprint.
 * Its single input slot accepts only blank blueprint paper.
 */
public class BlueprintCreatorBlockEntity extends BlockEntity implements MenuProvider, Container {
    /**
     * NBT keys for the three scan sizes; loading falls back to the defaults when a key is absent.
     */
    private static final String TAG_SIZE_X = "SizeX";
    private static final String TAG_SIZE_Y = "SizeY";
    private static final String TAG_SIZE_Z = "SizeZ";
    /**
     * Smallest edge length of the scan box; clampSize never returns less, even when the configured
     * maximum is lower.
     */
    public static final int MIN_SIZE = 1;
    public static final int DEFAULT_SIZE_X = 9;
    public static final int DEFAULT_SIZE_Y = 9;
    public static final int DEFAULT_SIZE_Z = 9;

    private static final int INPUT_SLOT_COUNT = 1;
    private static final int INPUT_SLOT = 0;

    /**
     * Defaults are clamped at construction, so with a configured maximum of 5 a new block entity
     * starts at 5x5x5 instead of 9x9x9.
     */
    private int sizeX = clampSize(DEFAULT_SIZE_X, getConfiguredMaxSize());
    private int sizeY = clampSize(DEFAULT_SIZE_Y, getConfiguredMaxSize());
    private int sizeZ = clampSize(DEFAULT_SIZE_Z, getConfiguredMaxSize());

    /**
     * Holds exactly INPUT_SLOT_COUNT stacks; an empty slot holds the empty stack, not null.
     */
    private NonNullList<ItemStack> items = NonNullList.m_122780_(INPUT_SLOT_COUNT, ItemStack.f_41583_);

    public BlueprintCreatorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntityTypes.BLUEPRINT_CREATOR_BLOCK_ENTITY.get(), pos, state);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A fresh empty list is installed before reading, so a slot that is missing from the tag
        // ends up empty instead of keeping its old stack.
        this.items = NonNullList.m_122780_(INPUT_SLOT_COUNT, ItemStack.f_41583_);
        ContainerHelper.m_18980_(tag, this.items);
        // Stored sizes are clamped to the currently configured maximum.
        this.sizeX = clampSize(tag.m_128441_(TAG_SIZE_X) ? tag.m_128451_(TAG_SIZE_X) : DEFAULT_SIZE_X, getCurrentMaxSize(Axis.X));
        this.sizeY = clampSize(tag.m_128441_(TAG_SIZE_Y) ? tag.m_128451_(TAG_SIZE_Y) : DEFAULT_SIZE_Y, getCurrentMaxSize(Axis.Y));
        this.sizeZ = clampSize(tag.m_128441_(TAG_SIZE_Z) ? tag.m_128451_(TAG_SIZE_Z) : DEFAULT_SIZE_Z, getCurrentMaxSize(Axis.Z));
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // All three sizes are written even when they equal the defaults, so the update tag built
        // from this method always carries them to the client.
        tag.m_128405_(TAG_SIZE_X, this.sizeX);
        tag.m_128405_(TAG_SIZE_Y, this.sizeY);
        tag.m_128405_(TAG_SIZE_Z, this.sizeZ);
        ContainerHelper.m_18973_(tag, this.items);
    }

    @Override
    public CompoundTag m_5995_() {
        // Builds the client update tag from the same data as the save, so clients see both the
        // sizes and the input slot.
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }

    /**
     * Packet that carries this block entity's update tag to clients; m_58483_ returns it.
     */
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("screen.beeworkforce.blueprint_creator.title");
    }

    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory playerInventory, Player player) {
        // The menu receives only the block position, not this container.
        return new BlueprintCreatorMenu(containerId, playerInventory, this.f_58858_);
    }

    public int getSizeX() {
        return this.sizeX;
    }

    public int getSizeY() {
        return this.sizeY;
    }

    public int getSizeZ() {
        return this.sizeZ;
    }

    public static int getConfiguredMaxSize() {
        return BeeWorkforceConfig.maxBlueprintSize();
    }

    /**
     * Reads per-axis large limits from the config; getCurrentMaxSize below uses the single
     * configured maximum instead.
     */
    public static int getConfiguredLargeMaxSize(Axis axis) {
        return switch (axis) {
            case X -> BeeWorkforceConfig.maxLargeBlueprintSizeX();
            case Y -> BeeWorkforceConfig.maxLargeBlueprintSizeY();
            case Z -> BeeWorkforceConfig.maxLargeBlueprintSizeZ();
        };
    }

    /**
     * Returns the same configured maximum for every axis; the axis argument does not change the
     * result.
     */
    public int getCurrentMaxSize(Axis axis) {
        return getConfiguredMaxSize();
    }

    /**
     * A null axis or a zero delta does nothing. The other two axes keep their values and setSize
     * clamps the result, so a delta of -20 on an axis of size 9 leaves it at 1.
     */
    public void adjustSize(Axis axis, int delta) {
        if (axis == null || delta == 0) {
            return;
        }

        int nextX = this.sizeX;
        int nextY = this.sizeY;
        int nextZ = this.sizeZ;
        switch (axis) {
            case X -> nextX += delta;
            case Y -> nextY += delta;
            case Z -> nextZ += delta;
        }
        setSize(nextX, nextY, nextZ);
    }

    public void setSize(int sizeX, int sizeY, int sizeZ) {
        int nextX = clampSize(sizeX, getCurrentMaxSize(Axis.X));
        int nextY = clampSize(sizeY, getCurrentMaxSize(Axis.Y));
        int nextZ = clampSize(sizeZ, getCurrentMaxSize(Axis.Z));
        // Skips the dirty mark and client update when clamping leaves all three sizes unchanged,
        // for example when pressing + on an axis already at the maximum.
        if (this.sizeX == nextX && this.sizeY == nextY && this.sizeZ == nextZ) {
            return;
        }

        this.sizeX = nextX;
        this.sizeY = nextY;
        this.sizeZ = nextZ;
        setChangedAndNotify();
    }

    public BlockPos getScanOrigin() {
        return ConstructionSiteGeometry.getHorizontalOrigin(this.f_58858_, getScanFacing());
    }

    public BlockPos getScanAreaMin() {
        return ConstructionSiteGeometry.getBuildAreaMin(this.f_58858_, this.sizeX, this.sizeY, this.sizeZ, getScanFacing());
    }

    public BlockPos getScanAreaMax() {
        return ConstructionSiteGeometry.getBuildAreaMax(this.f_58858_, this.sizeX, this.sizeY, this.sizeZ, getScanFacing());
    }

    /**
     * Uses the state's facing property when it has one and falls back to EAST otherwise, so origin
     * and area bounds stay defined either way.
     */
    private Direction getScanFacing() {
        BlockState state = m_58900_();
        return state.m_61138_(BlockStateProperties.f_61374_)
                ? state.m_61143_(BlockStateProperties.f_61374_)
                : Direction.EAST;
    }

    /**
     * Moves one blank sheet from the held stack into the slot. Fails if the held stack is not
     * blank paper, if the slot holds a stack with a different item or tags, or if the slot has
     * reached the lower of the item's stack limit and the container limit. Creative players keep
     * their held sheet.
     */
    public boolean insertOneBlankPaperFromHand(Player player, ItemStack heldStack) {
        if (heldStack.m_41619_() || !heldStack.m_150930_(ModItems.BLANK_BLUEPRINT_PAPER.get())) {
            return false;
        }

        ItemStack input = this.items.get(INPUT_SLOT);
        if (!input.m_41619_()) {
            if (!ItemStack.m_150942_(input, heldStack)) {
                return false;
            }
            if (input.m_41613_() >= Math.min(input.m_41741_(), m_6893_())) {
                return false;
            }
            input.m_41769_(1);
        } else {
            // A new one-sheet stack goes into the empty slot; the held stack is only shrunk, never
            // placed into the slot itself.
            this.items.set(INPUT_SLOT, new ItemStack(ModItems.BLANK_BLUEPRINT_PAPER.get(), 1));
        }

        if (!player.m_150110_().f_35937_) {
            heldStack.m_41774_(1);
        }
        setChangedAndNotify();
        return true;
    }

    public boolean createBlueprintFromInputSlot(Player player) {
        // Blueprints are created only on the server; on the client or without a level this returns
        // false with no message.
        if (this.f_58857_ == null || this.f_58857_.f_46443_) {
            return false;
        }
        ItemStack input = this.items.get(INPUT_SLOT);
        return createPrintedBlueprintFromInputSlot(player, input);
    }

    private boolean createPrintedBlueprintFromInputSlot(Player player, ItemStack input) {
        if (input.m_41619_() || !input.m_150930_(ModItems.BLANK_BLUEPRINT_PAPER.get())) {
            player.m_5661_(Component.m_237115_("message.beeworkforce.blueprint_creator.missing_blank_paper"), true);
            return false;
        }
        if (!(this.f_58857_ instanceof ServerLevel serverLevel)) {
            return false;
        }

        // Re-clamps the stored sizes against the current config before scanning, so a maximum that
        // was lowered after the sizes were set shrinks the scan box first.
        setSize(this.sizeX, this.sizeY, this.sizeZ);
        BlockPos origin = getScanOrigin();
        int maximumBlocks = BeeWorkforceConfig.maxBlueprintStoredBlocks();
        BlueprintWorldScanner.ScanResult scanResult = BlueprintWorldScanner.scan(
                serverLevel, origin, this.sizeX, this.sizeY, this.sizeZ, getScanFacing(), maximumBlocks);
        // A scan over the configured block count stops here before any paper is used, and reports
        // the observed count against the limit.
        if (scanResult.blockLimitExceeded()) {
            player.m_5661_(Component.m_237110_(
                    "message.beeworkforce.blueprint_creator.too_many_blocks",
                    scanResult.observedBlockCount(),
                    maximumBlocks), true);
            return false;
        }
        List<BlueprintItemData.BlockEntry> entries = scanResult.entries();
        // An area with no scanned entries produces no blueprint and keeps the paper.
        if (entries.isEmpty()) {
            player.m_5661_(Component.m_237110_(
                    "message.beeworkforce.blueprint_creator.empty_scan_sized",
                    this.sizeX,
                    this.sizeY,
                    this.sizeZ), true);
            return false;
        }

        ItemStack printedBlueprint = new ItemStack(ModItems.PRINTED_BLUEPRINT_PAPER.get());
        BlueprintItemData.writeBlueprint(printedBlueprint, origin, this.sizeX, this.sizeY, this.sizeZ, entries);

        // Validation runs before the input is consumed, so a rejected blueprint costs no paper and
        // the written stack is simply discarded.
        BlueprintValidationResult validation = BlueprintValidator.validateForCurrentLimits(printedBlueprint);
        if (!validation.isValid()) {
            displayGeneratedBlueprintValidationFailure(player, validation);
            return false;
        }

        input.m_41774_(1);
        // An emptied input is replaced by the shared empty stack so the slot never keeps a
        // zero-count stack.
        if (input.m_41619_()) {
            this.items.set(INPUT_SLOT, ItemStack.f_41583_);
        }
        setChangedAndNotify();

        // If the inventory cannot take the blueprint, it is dropped at the player instead.
        if (!player.m_36356_(printedBlueprint)) {
            player.m_36176_(printedBlueprint, false);
        }
        player.m_5661_(Component.m_237110_(
                "message.beeworkforce.blueprint_creator.created",
                entries.size(),
                this.sizeX,
                this.sizeY,
                this.sizeZ), true);
        return true;
    }

    private static void displayGeneratedBlueprintValidationFailure(Player player, BlueprintValidationResult validation) {
        // Only the serialized-size failure gets a detailed message with the byte count and the
        // configured byte limit; every other status shares one generic message.
        if (validation.status() == BlueprintValidationResult.Status.SERIALIZED_SIZE_LIMIT_EXCEEDED) {
            player.m_5661_(Component.m_237110_(
                    "message.beeworkforce.blueprint_creator.blueprint_too_many_bytes",
                    validation.serializedBytes(),
                    BeeWorkforceConfig.maxBlueprintSerializedBytes()), true);
        } else {
            player.m_5661_(Component.m_237115_(
                    "message.beeworkforce.blueprint_creator.invalid_generated_blueprint"), true);
        }
    }

    private void setChangedAndNotify() {
        m_6596_();
        notifyClientDataChanged();
    }

    private void notifyClientDataChanged() {
        if (this.f_58857_ != null) {
            BlockState state = m_58900_();
            // Sends a block update with flag 2 and identical old and new states, which asks
            // clients to refresh this block entity's data without changing the block.
            this.f_58857_.m_7260_(this.f_58858_, state, state, 2);
        }
    }

    /**
     * The maximum is raised to at least MIN_SIZE first, so a configured maximum of 0 or less still
     * allows size 1. With maximum 9, value 12 gives 9 and value -3 gives 1.
     */
    private static int clampSize(int value, int maximumSize) {
        int max = Math.max(MIN_SIZE, maximumSize);
        return Math.max(MIN_SIZE, Math.min(max, value));
    }

    @Override
    public int m_6643_() {
        return INPUT_SLOT_COUNT;
    }

    @Override
    public boolean m_7983_() {
        for (ItemStack stack : this.items) {
            if (!stack.m_41619_()) return false;
        }
        return true;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return this.items.get(slot);
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        // Marks dirty and notifies only when something was actually removed.
        ItemStack result = ContainerHelper.m_18969_(this.items, slot, amount);
        if (!result.m_41619_()) {
            setChangedAndNotify();
        }
        return result;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        return ContainerHelper.m_18966_(this.items, slot);
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        this.items.set(slot, stack);
        // The stack object is stored first and then trimmed in place to the container limit, so
        // the slot holds the trimmed stack.
        if (!stack.m_41619_() && stack.m_41613_() > this.m_6893_()) {
            stack.m_41764_(this.m_6893_());
        }
        // Setting the slot also re-clamps the sizes to the current configured maximum.
        setSize(this.sizeX, this.sizeY, this.sizeZ);
        setChangedAndNotify();
    }

    @Override
    public boolean m_7013_(int slot, ItemStack stack) {
        // Only blank blueprint paper is accepted, whatever the slot.
        return stack.m_150930_(ModItems.BLANK_BLUEPRINT_PAPER.get());
    }

    @Override
    public boolean m_6542_(Player player) {
        // Refuses use once this object is no longer the block entity at its position, for example
        // after the block was broken or replaced.
        if (this.f_58857_ == null || this.f_58857_.m_7702_(this.f_58858_) != this) {
            return false;
        }
        // Compares squared distance from the block centre, so 64 is a reach of 8 blocks.
        return player.m_20275_(
                this.f_58858_.m_123341_() + 0.5D,
                this.f_58858_.m_123342_() + 0.5D,
                this.f_58858_.m_123343_() + 0.5D) <= 64.0D;
    }

    @Override
    public void m_6211_() {
        // Clearing installs a fresh empty list instead of emptying each stack.
        this.items = NonNullList.m_122780_(INPUT_SLOT_COUNT, ItemStack.f_41583_);
        setChangedAndNotify();
    }

    @Override
    public Packet m_58483_() {
        return getUpdatePacket();
    }

    public enum Axis {
        X,
        Y,
        Z
    }
}
