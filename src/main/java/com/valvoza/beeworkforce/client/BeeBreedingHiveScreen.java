/*
 * Client screen for the breeding hive menu. It draws its own panel, slot frames, labels and status
 * text, and has one button that sends button id 0 to the open menu. The background pass reads the
 * menu's block entity again on every frame. That keeps the button label, the button's enabled
 * state, the locked parent icons and the status lines up to date with no copy of that data kept
 * here. A null block entity gives placeholders: "-" on the button and an unavailable line in place
 * of the status.
 */
package com.valvoza.beeworkforce.client;

import com.valvoza.beeworkforce.blockentity.BeeBreedingHiveBlockEntity;
import com.valvoza.beeworkforce.menu.BeeBreedingHiveMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class BeeBreedingHiveScreen extends AbstractContainerScreen<BeeBreedingHiveMenu> {
    private static final int PARENT_LABEL_CENTER_X = 100;
    /**
     * Horizontal centre of the output grid, which has three 18-px columns starting at x 162: 162 +
     * 54 / 2 = 189.
     */
    private static final int OUTPUT_LABEL_CENTER_X = 162 + 18 * 3 / 2;
    private static final int SELECTION_POLICY_BUTTON_WIDTH = 64;
    private static final int SELECTION_POLICY_BUTTON_HEIGHT = 16;
    private static final int SELECTION_POLICY_BUTTON_X = 68;
    private static final int SELECTION_POLICY_BUTTON_Y = 70;
    private static final int STATUS_X = 67;
    private static final int STATUS_Y = 92;

    private static final int TEXT_COLOR = 0xFFFFFF;
    private static final int MUTED_TEXT_COLOR = 0xCFCFCF;
    private static final int SLOT_BORDER = 0xFF8A8A8A;
    private static final int SLOT_BACKGROUND = 0xFF202020;
    private static final int LOCKED_PARENT_OVERLAY = 0x55FFD36A;

    private Button selectionPolicyButton;

    public BeeBreedingHiveScreen(BeeBreedingHiveMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // 296 by 210 is the panel size that the background pass uses as its width and height.
        this.f_97726_ = 296;
        this.f_97727_ = 210;
        // Both default label positions go to 10000, far outside the panel, so the base class's own
        // labels fall off screen and only the title drawn in the background pass shows.
        this.f_97731_ = 10000;
        this.f_97729_ = 10000;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The first label is taken from the block entity when the screen opens, and the background
        // pass replaces it on every frame after that.
        this.selectionPolicyButton = this.m_142416_(Button.m_253074_(selectionPolicyButtonMessage(), button -> sendButton(0))
                .m_252987_(this.f_97735_ + SELECTION_POLICY_BUTTON_X, this.f_97736_ + SELECTION_POLICY_BUTTON_Y,
                        SELECTION_POLICY_BUTTON_WIDTH, SELECTION_POLICY_BUTTON_HEIGHT)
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
        // The order matters: the screen background comes first, the panel and slots follow through
        // super, and tooltips come last so they stay on top.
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

        BeeBreedingHiveBlockEntity blockEntity = this.f_97732_.getBlockEntity();
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, left + this.f_97726_ / 2, top + 8, TEXT_COLOR);
        if (this.selectionPolicyButton != null) {
            // Text and enabled state are refreshed here on every frame. The button is disabled
            // when there is no block entity or while a parent pair is active, so the policy can't
            // change during a breeding run.
            this.selectionPolicyButton.m_93666_(selectionPolicyButtonMessage(blockEntity));
            this.selectionPolicyButton.f_93623_ = blockEntity != null && !blockEntity.hasActiveParentPair();
        }
        guiGraphics.m_280653_(this.f_96547_, Component.m_237115_("screen.beeworkforce.bee_breeding_hive.parents"),
                left + PARENT_LABEL_CENTER_X, top + 58, TEXT_COLOR);
        guiGraphics.m_280653_(this.f_96547_, Component.m_237115_("screen.beeworkforce.bee_breeding_hive.output"),
                left + OUTPUT_LABEL_CENTER_X, top + 64, TEXT_COLOR);

        // Frames for the two parent slots. The locked parent icons below are drawn at these same
        // two positions.
        drawSlot(guiGraphics, left + 80, top + 34);
        drawSlot(guiGraphics, left + 104, top + 34);
        drawActiveParentIcons(guiGraphics, blockEntity, left, top);

        // The output grid is 2 rows by 3 columns at an 18-px pitch, starting at (162, 25).
        for (int row = 0; row < 2; row++) {
            for (int column = 0; column < 3; column++) {
                drawSlot(guiGraphics, left + 162 + column * 18, top + 25 + row * 18);
            }
        }

        drawPlayerInventorySlots(guiGraphics, left, top);
        drawStatus(guiGraphics, left + STATUS_X, top + STATUS_Y);
    }

    private Component selectionPolicyButtonMessage() {
        return selectionPolicyButtonMessage(this.f_97732_.getBlockEntity());
    }

    private Component selectionPolicyButtonMessage(BeeBreedingHiveBlockEntity blockEntity) {
        if (blockEntity == null) {
            return Component.m_237113_("-");
        }
        return Component.m_237115_(blockEntity.getDisplaySelectionPolicy().translationKey());
    }

    private void drawActiveParentIcons(GuiGraphics guiGraphics, BeeBreedingHiveBlockEntity blockEntity, int left, int top) {
        // Icons are drawn only while a pair is active, so empty frames are left when breeding is
        // idle.
        if (blockEntity == null || !blockEntity.hasActiveParentPair()) {
            return;
        }
        drawActiveParentIcon(guiGraphics, blockEntity.getDisplayParentA(), left + 80, top + 34);
        drawActiveParentIcon(guiGraphics, blockEntity.getDisplayParentB(), left + 104, top + 34);
    }

    private void drawActiveParentIcon(GuiGraphics guiGraphics, ItemStack stack, int x, int y) {
        // An empty stack in one parent slot leaves that slot bare while the other parent is still
        // drawn.
        if (stack.m_41619_()) {
            return;
        }
        guiGraphics.m_280480_(stack, x, y);
        // A translucent tint over the item marks it as locked.
        guiGraphics.m_280509_(x, y, x + 16, y + 16, LOCKED_PARENT_OVERLAY);
    }

    private void drawStatus(GuiGraphics guiGraphics, int x, int y) {
        BeeBreedingHiveBlockEntity blockEntity = this.f_97732_.getBlockEntity();
        if (blockEntity == null) {
            guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("screen.beeworkforce.bee_breeding_hive.unavailable"),
                    x, y, MUTED_TEXT_COLOR, false);
            return;
        }

        drawStatusLine(guiGraphics, Component.m_237110_("screen.beeworkforce.bee_breeding_hive.hive_honey_summary",
                blockEntity.getAdjacentVanillaHiveCount(), blockEntity.getHoneyUnits(),
                blockEntity.getHoneyUnitsPerOffspring(), blockEntity.getTotalHoneyUnits()), x, y);
        drawStatusLine(guiGraphics, Component.m_237110_("screen.beeworkforce.bee_breeding_hive.offspring_summary",
                blockEntity.getProducedOffspringCount(), blockEntity.getPlannedOffspringCount()), x, y + 10);
        drawStatusLine(guiGraphics, Component.m_237115_(blockEntity.getStatusTranslationKey()), x, y + 20);
    }

    private static void drawSlot(GuiGraphics guiGraphics, int x, int y) {
        // A 1-px border rectangle from x-1 to x+17, then the 16x16 slot background drawn over its
        // inside.
        guiGraphics.m_280509_(x - 1, y - 1, x + 17, y + 17, SLOT_BORDER);
        guiGraphics.m_280509_(x, y, x + 16, y + 16, SLOT_BACKGROUND);
    }

    private void drawStatusLine(GuiGraphics guiGraphics, Component component, int x, int y) {
        guiGraphics.m_280614_(this.f_96547_, component, x, y, MUTED_TEXT_COLOR, false);
    }

    private void drawPlayerInventorySlots(GuiGraphics guiGraphics, int left, int top) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                drawSlot(guiGraphics, left + 67 + column * 18, top + 128 + row * 18);
            }
        }

        // The hotbar sits at y 186, which leaves a 4-px gap below the three 18-px inventory rows
        // that end at 128 + 54 = 182.
        for (int column = 0; column < 9; column++) {
            drawSlot(guiGraphics, left + 67 + column * 18, top + 186);
        }
    }
}
