/*
 * Builds the client screen for the blueprint transfer menu. The label of the action button and the
 * hint text switch between export and import based on the menu's getMode. Pressing the action
 * button only sends id 0 through f_91072_, and a second button calls m_7379_. It also draws frames
 * for an input and an output slot, with the output label in the muted colour, and for the player
 * inventory.
 */
package com.valvoza.beeworkforce.client;

import com.valvoza.beeworkforce.blueprint.BlueprintTransferMode;
import com.valvoza.beeworkforce.menu.BlueprintTransferMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class BlueprintTransferScreen extends AbstractContainerScreen<BlueprintTransferMenu> {
    private static final int TEXT_COLOR = 0xFFFFFF;
    private static final int MUTED_TEXT_COLOR = 0xCFCFCF;
    private static final int SLOT_BORDER = 0xFF8A8A8A;
    private static final int SLOT_BACKGROUND = 0xFF202020;

    public BlueprintTransferScreen(BlueprintTransferMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        f_97726_ = 214;
        f_97727_ = 196;
        // Push the default labels off-screen.
        f_97731_ = 10_000;
        f_97729_ = 10_000;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The label is picked once, here in m_7856_, while the hint in m_7286_ is read again on
        // every draw. If the mode changes while the screen is open, the button keeps the old text
        // until m_7856_ runs again.
        m_142416_(Button.m_253074_(executeButtonText(), button -> sendButton(0))
                .m_252987_(f_97735_ + 54, f_97736_ + 72, 70, 20)
                .m_253136_());
        m_142416_(Button.m_253074_(CommonComponents.f_130655_, button -> m_7379_())
                .m_252987_(f_97735_ + 130, f_97736_ + 72, 50, 20)
                .m_253136_());
    }

    private Component executeButtonText() {
        // Any mode other than EXPORT, null included, gives the import key.
        return Component.m_237115_(f_97732_.getMode() == BlueprintTransferMode.EXPORT
                ? "screen.beeworkforce.blueprint_transfer.export"
                : "screen.beeworkforce.blueprint_transfer.import");
    }

    private void sendButton(int buttonId) {
        // If either f_96541_ or its f_91072_ is null, the press is dropped with no message.
        if (this.f_96541_ != null && this.f_96541_.f_91072_ != null) {
            this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, buttonId);
        }
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        m_280072_(guiGraphics, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        int left = f_97735_;
        int top = f_97736_;
        guiGraphics.m_280509_(left, top, left + f_97726_, top + f_97727_, 0xC0101010);
        guiGraphics.m_280509_(left + 4, top + 4, left + f_97726_ - 4, top + f_97727_ - 4, 0xC0202530);
        guiGraphics.m_280653_(f_96547_, f_96539_, left + f_97726_ / 2, top + 10, TEXT_COLOR);

        // The input and output frames share one row, 54 pixels apart at x 53 and 107.
        drawSlotBackground(guiGraphics, left + 53, top + 37);
        drawSlotBackground(guiGraphics, left + 107, top + 37);
        guiGraphics.m_280614_(f_96547_, Component.m_237115_("screen.beeworkforce.blueprint_transfer.input"),
                left + 40, top + 58, TEXT_COLOR, false);
        guiGraphics.m_280614_(f_96547_, Component.m_237115_("screen.beeworkforce.blueprint_transfer.output"),
                left + 96, top + 58, MUTED_TEXT_COLOR, false);

        // Uses the same EXPORT test as executeButtonText, so the hint and the button label agree
        // whenever both are built from the same mode.
        String hintKey = f_97732_.getMode() == BlueprintTransferMode.EXPORT
                ? "screen.beeworkforce.blueprint_transfer.export_hint"
                : "screen.beeworkforce.blueprint_transfer.import_hint";
        guiGraphics.m_280614_(f_96547_, Component.m_237115_(hintKey), left + 14, top + 96, MUTED_TEXT_COLOR, false);

        drawPlayerInventorySlotBackgrounds(guiGraphics, left, top);
    }

    private void drawPlayerInventorySlotBackgrounds(GuiGraphics guiGraphics, int left, int top) {
        // Grid starts at (26, 118) with an 18-pixel pitch; the third row ends at 172, so the
        // separate row at 176 leaves a 4-pixel gap.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                drawSlotBackground(guiGraphics, left + 26 + column * 18, top + 118 + row * 18);
            }
        }

        for (int column = 0; column < 9; column++) {
            drawSlotBackground(guiGraphics, left + 26 + column * 18, top + 176);
        }
    }

    private void drawSlotBackground(GuiGraphics guiGraphics, int x, int y) {
        guiGraphics.m_280509_(x - 1, y - 1, x + 17, y + 17, SLOT_BORDER);
        guiGraphics.m_280509_(x, y, x + 16, y + 16, SLOT_BACKGROUND);
    }
}
