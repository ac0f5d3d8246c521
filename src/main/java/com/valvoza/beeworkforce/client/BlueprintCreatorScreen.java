/*
 * Builds the client screen for the blueprint creator. It shows a minus and plus button for each of
 * the X, Y and Z sizes, a create button, and a second button that calls m_7379_. Size and create
 * buttons only send an id through f_91072_ (0 and 1 for X, 2 and 3 for Y, 4 and 5 for Z, 6 for
 * create). The numbers shown are read back from the block entity on each draw, so any change
 * appears only once the block entity's values change. It also draws frames for one input slot and
 * the player inventory.
 */
package com.valvoza.beeworkforce.client;

import com.valvoza.beeworkforce.blockentity.BlueprintCreatorBlockEntity;
import com.valvoza.beeworkforce.menu.BlueprintCreatorMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class BlueprintCreatorScreen extends AbstractContainerScreen<BlueprintCreatorMenu> {
    private static final int TEXT_COLOR = 0xFFFFFF;
    private static final int SLOT_BORDER = 0xFF8A8A8A;
    private static final int SLOT_BACKGROUND = 0xFF202020;

    public BlueprintCreatorScreen(BlueprintCreatorMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        f_97726_ = 220;
        f_97727_ = 228;
        // Push the default labels off-screen.
        f_97731_ = 10_000;
        f_97729_ = 10_000;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The minus button sits at x 30 and the plus button 140 further right at 170, each 20
        // wide, so the size text centred at f_97726_ / 2 = 110 falls between them.
        int rowX = f_97735_ + 30;
        // Button rows are 24 pixels apart at y 50, 74 and 98, and the matching size texts in
        // m_7286_ sit 5 pixels lower at 55, 79 and 103.
        addSizeButtons(rowX, f_97736_ + 50, 0, 1);
        addSizeButtons(rowX, f_97736_ + 74, 2, 3);
        addSizeButtons(rowX, f_97736_ + 98, 4, 5);

        m_142416_(Button.m_253074_(Component.m_237115_("screen.beeworkforce.blueprint_creator.create"), button ->
                        sendButton(6))
                .m_252987_(f_97735_ + 40, f_97736_ + 123, 64, 20)
                .m_253136_());
        m_142416_(Button.m_253074_(CommonComponents.f_130655_, button -> m_7379_())
                .m_252987_(f_97735_ + 116, f_97736_ + 123, 64, 20)
                .m_253136_());
    }

    /**
     * The minus id is always the even one of the pair passed in, and plus the odd one, as the
     * calls in m_7856_ set them.
     */
    private void addSizeButtons(int x, int y, int minusButtonId, int plusButtonId) {
        m_142416_(Button.m_253074_(Component.m_237113_("-"), button -> sendButton(minusButtonId))
                .m_252987_(x, y, 20, 20)
                .m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("+"), button -> sendButton(plusButtonId))
                .m_252987_(x + 140, y, 20, 20)
                .m_253136_());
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
        guiGraphics.m_280509_(left + 4, top + 4, left + f_97726_ - 4, top + f_97727_ - 4, 0xC0303020);
        guiGraphics.m_280653_(f_96547_, f_96539_, left + f_97726_ / 2, top + 10, TEXT_COLOR);

        drawSlotBackground(guiGraphics, left + 101, top + 25);
        guiGraphics.m_280614_(f_96547_, Component.m_237115_("screen.beeworkforce.blueprint_creator.input_slot"),
                left + 28, top + 31, TEXT_COLOR, false);

        var blockEntity = f_97732_.getBlockEntity();
        // All three axes use the same configured maximum; separate variables keep each row's call
        // in the same form.
        int maximumSizeX = BlueprintCreatorBlockEntity.getConfiguredMaxSize();
        int maximumSizeY = BlueprintCreatorBlockEntity.getConfiguredMaxSize();
        int maximumSizeZ = BlueprintCreatorBlockEntity.getConfiguredMaxSize();
        // Used only when there is no block entity: 9, or the maximum if that is smaller, so a
        // maximum of 5 shows 5.
        int defaultSizeX = Math.min(9, maximumSizeX);
        int defaultSizeY = Math.min(9, maximumSizeY);
        int defaultSizeZ = Math.min(9, maximumSizeZ);

        int sizeX = blockEntity == null ? defaultSizeX : blockEntity.getSizeX();
        int sizeY = blockEntity == null ? defaultSizeY : blockEntity.getSizeY();
        int sizeZ = blockEntity == null ? defaultSizeZ : blockEntity.getSizeZ();

        drawSizeRow(guiGraphics, "X", sizeX, maximumSizeX, left + f_97726_ / 2, top + 55);
        drawSizeRow(guiGraphics, "Y", sizeY, maximumSizeY, left + f_97726_ / 2, top + 79);
        drawSizeRow(guiGraphics, "Z", sizeZ, maximumSizeZ, left + f_97726_ / 2, top + 103);

        drawPlayerInventorySlotBackgrounds(guiGraphics, left, top);
    }

    private void drawSizeRow(GuiGraphics guiGraphics, String axis, int value, int maximumValue, int centerX, int y) {
        // Arguments go in the order axis letter, current size, maximum size.
        Component text = Component.m_237110_("screen.beeworkforce.blueprint_creator.size_row",
                new Object[]{axis, value, maximumValue});
        guiGraphics.m_280653_(f_96547_, text, centerX, y, TEXT_COLOR);
    }

    private void drawPlayerInventorySlotBackgrounds(GuiGraphics guiGraphics, int left, int top) {
        // Grid starts at (29, 149) with an 18-pixel pitch; the third row ends at 203, so the
        // separate row at 207 leaves a 4-pixel gap.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                drawSlotBackground(guiGraphics, left + 29 + column * 18, top + 149 + row * 18);
            }
        }

        for (int column = 0; column < 9; column++) {
            drawSlotBackground(guiGraphics, left + 29 + column * 18, top + 207);
        }
    }

    private void drawSlotBackground(GuiGraphics guiGraphics, int x, int y) {
        guiGraphics.m_280509_(x - 1, y - 1, x + 17, y + 17, SLOT_BORDER);
        guiGraphics.m_280509_(x, y, x + 16, y + 16, SLOT_BACKGROUND);
    }
}
