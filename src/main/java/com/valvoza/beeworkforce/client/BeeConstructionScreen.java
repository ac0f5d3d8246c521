/*
 * Client screen for the construction controller menu. It draws a 340x240 panel with an input slot,
 * the player inventory frames and a text block built from the menu's block entity. Three buttons
 * send ids 0, 1 and 2 (set, reset, refresh) to the open menu, and a fourth closes the screen on
 * the client only. The text block is rebuilt on every frame. The lines shown depend on whether a
 * plan exists, whether it is a project plan and whether the progress view is valid.
 */
package com.valvoza.beeworkforce.client;

import com.valvoza.beeworkforce.blockentity.BeeConstructionBlockEntity;
import com.valvoza.beeworkforce.construction.ConstructionProgressView;
import com.valvoza.beeworkforce.construction.ProgressMaterial;
import com.valvoza.beeworkforce.menu.BeeConstructionMenu;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class BeeConstructionScreen extends AbstractContainerScreen<BeeConstructionMenu> {
    private static final int TEXT_COLOR = 0xFFFFFF;
    private static final int MUTED_TEXT_COLOR = 0xCFCFCF;
    private static final int SLOT_BORDER = 0xFF8A8A8A;
    private static final int SLOT_BACKGROUND = 0xFF202020;

    public BeeConstructionScreen(BeeConstructionMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.f_97726_ = 340;
        this.f_97727_ = 240;
        // Both default label positions go far off screen, so only the title drawn in the
        // background pass shows.
        this.f_97731_ = 10000;
        this.f_97729_ = 10000;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        this.m_142416_(Button.m_253074_(Component.m_237115_("screen.beeworkforce.bee_construction.set"), button -> sendButton(0))
                .m_252987_(this.f_97735_ + 70, this.f_97736_ + 28, 52, 20)
                .m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237115_("screen.beeworkforce.bee_construction.reset"), button -> sendButton(1))
                .m_252987_(this.f_97735_ + 128, this.f_97736_ + 28, 58, 20)
                .m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237115_("screen.beeworkforce.bee_construction.refresh"), button -> sendButton(2))
                .m_252987_(this.f_97735_ + 192, this.f_97736_ + 28, 88, 20)
                .m_253136_());
        this.m_142416_(Button.m_253074_(CommonComponents.f_130655_, button -> this.m_7379_())
                .m_252987_(this.f_97735_ + 286, this.f_97736_ + 28, 46, 20)
                .m_253136_());
    }

    /**
     * Sends the button id with this menu's f_38840_ id to the server-side menu. Nothing is sent if
     * f_96541_ or its f_91072_ is null.
     */
    private void sendButton(int buttonId) {
        if (this.f_96541_ != null && this.f_96541_.f_91072_ != null) {
            this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, buttonId);
        }
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The order matters: the screen background first, then the panel and slots through super,
        // then tooltips on top.
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        this.m_280072_(guiGraphics, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        int left = this.f_97735_;
        int top = this.f_97736_;
        guiGraphics.m_280509_(left, top, left + this.f_97726_, top + this.f_97727_, 0xC0101010);
        guiGraphics.m_280509_(left + 4, top + 4, left + this.f_97726_ - 4, top + this.f_97727_ - 4, 0xC0303030);

        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, left + this.f_97726_ / 2, top + 10, TEXT_COLOR);
        drawSlotBackground(guiGraphics, left + 31, top + 31);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("screen.beeworkforce.bee_construction.input_slot"),
                left + 20, top + 54, TEXT_COLOR, false);

        BeeConstructionBlockEntity blockEntity = this.f_97732_.getBlockEntity();
        drawReservationInfo(guiGraphics, blockEntity, left + 28, top + 70);
        drawPlayerInventorySlotBackgrounds(guiGraphics, left, top);
    }

    private void drawReservationInfo(GuiGraphics guiGraphics, BeeConstructionBlockEntity blockEntity, int x, int y) {
        // With no plan, only a prompt is shown. The preview size line is added only when the block
        // entity exists.
        if (blockEntity == null || !blockEntity.hasConstructionPlan()) {
            guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("screen.beeworkforce.bee_construction.no_blueprint"),
                    x, y, MUTED_TEXT_COLOR, false);
            if (blockEntity != null) {
                y += 11;
                guiGraphics.m_280614_(this.f_96547_, Component.m_237110_("screen.beeworkforce.bee_construction.preview_summary",
                        blockEntity.getPreviewSizeX(), blockEntity.getPreviewSizeY(), blockEntity.getPreviewSizeZ()),
                        x, y, TEXT_COLOR, false);
            }
            return;
        }

        // Each line after this moves 11 px down from the one before.
        guiGraphics.m_280614_(this.f_96547_, Component.m_237110_("screen.beeworkforce.bee_construction.summary_with_state",
                Component.m_237115_(blockEntity.getBuildState().translationKey()),
                blockEntity.getSizeX(), blockEntity.getSizeY(), blockEntity.getSizeZ(), blockEntity.getBlockCount()),
                x, y, TEXT_COLOR, false);
        y += 11;
        guiGraphics.m_280614_(this.f_96547_, Component.m_237110_("screen.beeworkforce.bee_construction.direction",
                Component.m_237115_(BeeConstructionBlockEntity.directionTranslationKey(blockEntity.getBuildFacing()))),
                x, y, TEXT_COLOR, false);
        y += 11;

        // Project plans show one summary line and skip the detailed progress and material lines.
        if (blockEntity.hasProjectPlan()) {
            guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("screen.beeworkforce.bee_construction.project_progress_summary"),
                    x, y, MUTED_TEXT_COLOR, false);
            return;
        }

        ConstructionProgressView progress = blockEntity.getProgressView();
        if (!progress.valid()) {
            guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("screen.beeworkforce.bee_construction.progress_prompt"),
                    x, y, MUTED_TEXT_COLOR, false);
            return;
        }

        int total = progress.totalBlocks();
        // Skipped blocks count as done. For example, 30 correct plus 5 skipped of 70 total gives
        // 35 * 100 / 70 = 50 percent. A total of zero or less gives 0, which avoids dividing by
        // zero.
        int placed = progress.correctBlocks() + progress.skipped();
        int percent = total <= 0 ? 0 : placed * 100 / total;
        guiGraphics.m_280614_(this.f_96547_, Component.m_237110_("screen.beeworkforce.bee_construction.progress_with_skipped",
                placed, total, percent, progress.skipped()), x, y, TEXT_COLOR, false);
        y += 11;
        guiGraphics.m_280614_(this.f_96547_, Component.m_237110_("screen.beeworkforce.bee_construction.unresolved",
                progress.needsRemoval(), progress.needsPlacement(), progress.blocked()), x, y, TEXT_COLOR, false);
        y += 11;
        // Reservation line: removal and placement reservations and their sum.
        guiGraphics.m_280614_(this.f_96547_, Component.m_237110_("screen.beeworkforce.bee_construction.reservations",
                progress.removeReservations(), progress.placeReservations(),
                progress.removeReservations() + progress.placeReservations()), x, y, TEXT_COLOR, false);
        y += 11;

        List<ProgressMaterial> materials = progress.materials();
        if (materials.isEmpty()) {
            guiGraphics.m_280614_(this.f_96547_, Component.m_237115_(
                    "screen.beeworkforce.bee_construction.required_material_none"), x, y, TEXT_COLOR, false);
            return;
        }

        // Only the first required material is named with its count. The others are shown as a
        // single "more" count on the next line.
        ProgressMaterial firstMaterial = materials.get(0);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237110_("screen.beeworkforce.bee_construction.required_material",
                firstMaterial.stack().m_41786_(), firstMaterial.count()), x, y, TEXT_COLOR, false);
        y += 11;

        // The count of other material types comes from totalMaterialTypes, not from the list size,
        // and never goes below zero. For example, 4 types gives "3 more", and 1 type adds no line.
        int moreMaterials = Math.max(0, progress.totalMaterialTypes() - 1);
        if (moreMaterials > 0) {
            guiGraphics.m_280614_(this.f_96547_, Component.m_237110_(
                    "screen.beeworkforce.bee_construction.required_material_more", moreMaterials), x, y, MUTED_TEXT_COLOR, false);
        }
    }

    private void drawPlayerInventorySlotBackgrounds(GuiGraphics guiGraphics, int left, int top) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                drawSlotBackground(guiGraphics, left + 89 + column * 18, top + 154 + row * 18);
            }
        }

        // The hotbar sits at y 214, which leaves a 6-px gap below the three inventory rows that
        // end at 154 + 54 = 208.
        for (int column = 0; column < 9; column++) {
            drawSlotBackground(guiGraphics, left + 89 + column * 18, top + 214);
        }
    }

    private void drawSlotBackground(GuiGraphics guiGraphics, int x, int y) {
        // A 1-px border around a 16x16 slot background.
        guiGraphics.m_280509_(x - 1, y - 1, x + 17, y + 17, SLOT_BORDER);
        guiGraphics.m_280509_(x, y, x + 16, y + 16, SLOT_BACKGROUND);
    }
}
