/*
 * A two-slot block entity that copies blueprints between items and a user blueprint directory,
 * with the direction set by the block it sits in: EXPORT writes the plan from the input slot to a
 * file, and IMPORT turns one blank paper into the first plan that loads from disk. executeTransfer
 * picks the path from getMode, and both paths run only on a ServerLevel, report each outcome to
 * the player as a message and return true only on success. The slot list is the only state; every
 * change that goes through setChangedAndNotify marks the entity changed and pushes a block update.
 */
package com.valvoza.beeworkforce.blockentity;

import com.valvoza.beeworkforce.block.BlueprintTransferBlock;
import com.valvoza.beeworkforce.blueprint.BlueprintTransferMode;
import com.valvoza.beeworkforce.item.BlueprintProjectCardData;
import com.valvoza.beeworkforce.item.BlueprintProjectPlanResolver;
import com.valvoza.beeworkforce.item.BlueprintTransferService;
import com.valvoza.beeworkforce.item.BlueprintValidationResult;
import com.valvoza.beeworkforce.item.BlueprintValidator;
import com.valvoza.beeworkforce.menu.BlueprintTransferMenu;
import com.valvoza.beeworkforce.registry.ModBlockEntityTypes;
import com.valvoza.beeworkforce.registry.ModItems;

import java.time.Instant;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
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

public class BlueprintTransferBlockEntity extends BlockEntity implements MenuProvider, Container {
    public static final int SLOT_INPUT = 0;
    public static final int SLOT_OUTPUT = 1;
    public static final int SLOT_COUNT = 2;

    /**
     * Slot SLOT_INPUT holds the export source or the blank paper; slot SLOT_OUTPUT receives
     * imported stacks and never accepts placed items.
     */
    private NonNullList<ItemStack> items = NonNullList.m_122780_(SLOT_COUNT, ItemStack.f_41583_);

    public BlueprintTransferBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntityTypes.BLUEPRINT_TRANSFER_BLOCK_ENTITY.get(), pos, state);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A fresh all-empty list is built before the tag is read, so stacks from before the read
        // cannot survive in slots the tag leaves unset.
        items = NonNullList.m_122780_(SLOT_COUNT, ItemStack.f_41583_);
        ContainerHelper.m_18980_(tag, items);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        ContainerHelper.m_18973_(tag, items);
    }

    @Override
    public Component m_5446_() {
        // The screen title follows getMode, so an EXPORT block shows the export title and every
        // other case, including the IMPORT fallback, shows the import title.
        return Component.m_237115_(getMode() == BlueprintTransferMode.EXPORT
                ? "screen.beeworkforce.blueprint_export.title"
                : "screen.beeworkforce.blueprint_import.title");
    }

    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory playerInventory, Player player) {
        return new BlueprintTransferMenu(containerId, playerInventory, f_58858_);
    }

    public BlueprintTransferMode getMode() {
        if (m_58900_().m_60734_() instanceof BlueprintTransferBlock block) {
            return block.mode();
        }
        // If the state's block is not a BlueprintTransferBlock, the entity acts as an importer.
        return BlueprintTransferMode.IMPORT;
    }

    public boolean executeTransfer(Player player) {
        if (getMode() == BlueprintTransferMode.EXPORT) {
            return exportInputBlueprint(player);
        }
        return importFirstBlueprint(player);
    }

    public boolean exportInputBlueprint(Player player) {
        if (!(f_58857_ instanceof ServerLevel)) {
            return false;
        }
        ItemStack input = items.get(SLOT_INPUT);
        // The input stack goes to the service as it is, and this method never changes or consumes
        // it, so the source blueprint stays in the slot after a successful export.
        BlueprintTransferService.ExportResult result = BlueprintTransferService.exportBlueprintPlan(
                BlueprintTransferService.defaultUserBlueprintDirectory(),
                input,
                Instant.now());
        // Only EXPORTED returns true; each failure status gets its own message and falls through
        // to return false, and a status with no case returns false with no message.
        switch (result.status()) {
            case EXPORTED -> {
                player.m_5661_(Component.m_237110_(
                        "message.beeworkforce.blueprint_export.exported",
                        result.target().getFileName().toString()), true);
                return true;
            }
            case MISSING_EXPORT_INPUT -> player.m_5661_(Component.m_237115_(
                    "message.beeworkforce.blueprint_export.missing_plan_input"), true);
            case MISSING_PRINTED_BLUEPRINT -> player.m_5661_(Component.m_237115_(
                    "message.beeworkforce.blueprint_export.missing_printed_blueprint"), true);
            case INVALID_BLUEPRINT -> displayBlueprintValidationFailure(player, result.validation());
            case WRITE_FAILED -> player.m_5661_(Component.m_237115_(
                    "message.beeworkforce.blueprint_export.write_failed"), true);
            default -> {
            }
        }
        return false;
    }

    public boolean importFirstBlueprint(Player player) {
        if (!(f_58857_ instanceof ServerLevel serverLevel)) {
            return false;
        }
        ItemStack input = items.get(SLOT_INPUT);
        // An empty or wrong input slot is rejected before the disk is read, so nothing is loaded
        // when the paper is missing.
        if (input.m_41619_() || !input.m_150930_(ModItems.BLANK_BLUEPRINT_PAPER.get())) {
            player.m_5661_(Component.m_237115_(
                    "message.beeworkforce.blueprint_import.missing_blank_paper"), true);
            return false;
        }
        // A full output slot blocks the import, because the imported stack replaces the output
        // slot outright rather than merging into it.
        if (!items.get(SLOT_OUTPUT).m_41619_()) {
            player.m_5661_(Component.m_237115_(
                    "message.beeworkforce.blueprint_import.output_not_empty"), true);
            return false;
        }
        Optional<BlueprintTransferService.ImportedConstructionPlan> imported =
                BlueprintTransferService.loadFirstImportablePlan(
                        BlueprintTransferService.defaultUserBlueprintDirectory(),
                        serverLevel.m_7654_().m_177941_(),
                        BlueprintProjectPlanResolver.defaultProjectStoreDirectory());
        if (imported.isEmpty()) {
            player.m_5661_(Component.m_237115_(
                    "message.beeworkforce.blueprint_import.no_blueprints"), true);
            return false;
        }
        ItemStack importedStack = imported.get().stack();
        // Only printed blueprint paper is checked against the current limits; any other stack from
        // the loader goes straight to the output.
        if (importedStack.m_150930_(ModItems.PRINTED_BLUEPRINT_PAPER.get())) {
            BlueprintValidationResult validation = BlueprintValidator.validateForCurrentLimits(importedStack);
            if (!validation.isValid()) {
                displayBlueprintValidationFailure(player, validation);
                return false;
            }
        }
        // The paper is consumed only after every check has passed, so a failed import leaves the
        // input as it was. For example, three blank papers become two, and a single paper empties
        // the slot, which is then reset to the empty stack.
        input.m_41774_(1);
        if (input.m_41619_()) {
            items.set(SLOT_INPUT, ItemStack.f_41583_);
        }
        items.set(SLOT_OUTPUT, importedStack);
        setChangedAndNotify();
        player.m_5661_(Component.m_237110_(
                "message.beeworkforce.blueprint_import.imported",
                imported.get().displayName()), true);
        return true;
    }

    private static void displayBlueprintValidationFailure(Player player, BlueprintValidationResult validation) {
        // A null result or any status other than the size limit gets the generic invalid-blueprint
        // message.
        if (validation != null
                && validation.status() == BlueprintValidationResult.Status.SERIALIZED_SIZE_LIMIT_EXCEEDED) {
            player.m_5661_(Component.m_237115_(
                    "message.beeworkforce.blueprint_import.blueprint_too_many_bytes"), true);
            return;
        }
        player.m_5661_(Component.m_237115_(
                "message.beeworkforce.blueprint_import.invalid_blueprint"), true);
    }

    private void setChangedAndNotify() {
        // Marking changed comes before the block update, and the update is skipped while the
        // entity has no level.
        m_6596_();
        if (f_58857_ != null) {
            BlockState state = m_58900_();
            // Flag 2 sends the update to clients.
            f_58857_.m_7260_(f_58858_, state, state, 2);
        }
    }

    @Override
    public int m_6643_() {
        return SLOT_COUNT;
    }

    @Override
    public boolean m_7983_() {
        // Returns true only when every slot is empty.
        for (ItemStack stack : items) {
            if (!stack.m_41619_()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return items.get(slot);
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        ItemStack result = ContainerHelper.m_18969_(items, slot, amount);
        // The block update is sent only when something was actually removed, so taking from an
        // empty slot causes no update.
        if (!result.m_41619_()) {
            setChangedAndNotify();
        }
        return result;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        return ContainerHelper.m_18966_(items, slot);
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        items.set(slot, stack);
        // A stack larger than m_6893_ is cut down in place after being stored, so the slot holds
        // the reduced count.
        if (!stack.m_41619_() && stack.m_41613_() > m_6893_()) {
            stack.m_41764_(m_6893_());
        }
        setChangedAndNotify();
    }

    @Override
    public boolean m_7013_(int slot, ItemStack stack) {
        // The output slot rejects every item; in EXPORT mode the input takes what isExportInput
        // accepts, and otherwise it takes only blank paper.
        if (slot == SLOT_OUTPUT) {
            return false;
        }
        if (getMode() == BlueprintTransferMode.EXPORT) {
            return isExportInput(stack);
        }
        return stack.m_150930_(ModItems.BLANK_BLUEPRINT_PAPER.get());
    }

    @Override
    public boolean m_6542_(Player player) {
        // Access is denied once the level holds a different block entity or none at this position.
        if (f_58857_ == null || f_58857_.m_7702_(f_58858_) != this) {
            return false;
        }
        // The distance is measured from the block's centre (position plus 0.5 on each axis) and
        // compared against 64.0.
        return player.m_20275_(f_58858_.m_123341_() + 0.5D, f_58858_.m_123342_() + 0.5D,
                f_58858_.m_123343_() + 0.5D) <= 64.0D;
    }

    @Override
    public void m_6211_() {
        // Both slots are replaced with empty stacks in a new list, and the block update follows.
        items = NonNullList.m_122780_(SLOT_COUNT, ItemStack.f_41583_);
        setChangedAndNotify();
    }

    public static boolean isExportInput(ItemStack stack) {
        // Because && binds tighter than ||, printed paper always qualifies, while a project card
        // qualifies only when it carries a project; null is rejected.
        return stack != null
                && (stack.m_150930_(ModItems.PRINTED_BLUEPRINT_PAPER.get())
                || stack.m_150930_(ModItems.BLUEPRINT_PROJECT_CARD.get()) && BlueprintProjectCardData.hasProject(stack));
    }
}
