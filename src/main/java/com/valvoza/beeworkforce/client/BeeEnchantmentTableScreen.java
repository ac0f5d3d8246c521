/*
 * Builds the client panel for a bee enchantment table menu. It shows three option buttons, frames
 * for the bee and lapis inputs and the player inventory, fixed labels and a status line. Each
 * frame, m_7286_ reads the menu's block entity and calls updateButtons, which sets every button's
 * text, visibility and active flag from that block entity's offers. Pressing a button sends only
 * its offer index, 0 to 2, through f_91072_ with the menu's f_38840_, so applying the option
 * happens wherever that call is received. updateButtons skips null entries, so a draw before
 * m_7856_ fills the array does not fail.
 */
package com.valvoza.beeworkforce.client;

import com.valvoza.beeworkforce.blockentity.BeeEnchantmentTableBlockEntity;
import com.valvoza.beeworkforce.enchantment.BeeEnchantmentOption;
import com.valvoza.beeworkforce.menu.BeeEnchantmentTableMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class BeeEnchantmentTableScreen extends AbstractContainerScreen<BeeEnchantmentTableMenu> {
    private static final int TEXT_COLOR = 0xFFFFFF;
    private static final int MUTED_TEXT_COLOR = 0xCFCFCF;
    private static final int SLOT_BORDER = 0xFF8A8A8A;
    private static final int SLOT_BACKGROUND = 0xFF202020;

    private static final int OPTION_BUTTON_X = 88;
    private static final int OPTION_BUTTON_Y = 34;
    private static final int OPTION_BUTTON_WIDTH = 176;
    private static final int OPTION_BUTTON_HEIGHT = 18;
    private static final int OPTION_BUTTON_GAP = 5;
    private static final int STATUS_X = 35;
    private static final int STATUS_Y = 106;

    /**
     * Kept in offer order: index i is the same i passed to getOffer, canApplyOffer and sendButton
     * for that button.
     */
    private final Button[] optionButtons = new Button[3];

    public BeeEnchantmentTableScreen(BeeEnchantmentTableMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // Sizes the panel. m_7286_ draws the background from left, top to left + f_97726_, top +
        // f_97727_, and it centres the title at f_97726_ / 2, which is 143 here.
        f_97726_ = 286;
        f_97727_ = 220;
        // Push the default labels off-screen.
        f_97731_ = 10_000;
        f_97729_ = 10_000;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        for (int offerIndex = 0; offerIndex < optionButtons.length; offerIndex++) {
            // Copies the loop index into a variable that never changes, because the press lambda
            // can only capture such a variable and not the loop counter.
            int buttonId = offerIndex;
            // Buttons stack 23 pixels apart (18 high plus a 5 gap), so relative to the panel top
            // they start at y 34, 57 and 80.
            int y = f_97736_ + OPTION_BUTTON_Y + offerIndex * (OPTION_BUTTON_HEIGHT + OPTION_BUTTON_GAP);
            Button button = m_142416_(Button.m_253074_(optionButtonMessage(null), pressed ->
                            sendButton(buttonId))
                    .m_252987_(f_97735_ + OPTION_BUTTON_X, y, OPTION_BUTTON_WIDTH, OPTION_BUTTON_HEIGHT)
                    .m_253136_());
            // Stored so updateButtons can change each widget's text and flags in place without
            // rebuilding it.
            optionButtons[offerIndex] = button;
        }
    }

    private void sendButton(int buttonId) {
        // If either f_96541_ or its f_91072_ is null, the press is dropped with no message.
        if (this.f_96541_ != null && this.f_96541_.f_91072_ != null) {
            this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, buttonId);
        }
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // m_280273_ runs before super and m_280072_ after it, so whatever each of them draws lands
        // below or above the content that super draws.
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

        BeeEnchantmentTableBlockEntity blockEntity = f_97732_.getBlockEntity();
        // The player is null when f_96541_ is null, and that null is passed on to canApplyOffer
        // and statusMessage.
        Player player = f_96541_ == null ? null : f_96541_.f_91074_;
        guiGraphics.m_280653_(f_96547_, f_96539_, left + f_97726_ / 2, top + 8, TEXT_COLOR);

        // Runs on every background draw, so the buttons follow the block entity's current offers
        // with no separate update call.
        updateButtons(blockEntity, player);

        guiGraphics.m_280614_(f_96547_, Component.m_237115_("screen.beeworkforce.bee_enchantment_table.bee"),
                left + 36, top + 24, TEXT_COLOR, false);
        guiGraphics.m_280614_(f_96547_, Component.m_237115_("screen.beeworkforce.bee_enchantment_table.lapis"),
                left + 36, top + 52, TEXT_COLOR, false);
        guiGraphics.m_280614_(f_96547_, Component.m_237115_("screen.beeworkforce.bee_enchantment_table.options"),
                left + OPTION_BUTTON_X, top + 24, TEXT_COLOR, false);

        // The bee and lapis frames sit 10 pixels below their labels (label y 24 to frame y 34, and
        // 52 to 62).
        drawSlot(guiGraphics, left + 36, top + 34);
        drawSlot(guiGraphics, left + 36, top + 62);
        drawStatus(guiGraphics, blockEntity, player, left + STATUS_X, top + STATUS_Y);
        drawPlayerInventorySlots(guiGraphics, left, top);
    }

    private void updateButtons(BeeEnchantmentTableBlockEntity blockEntity, Player player) {
        for (int offerIndex = 0; offerIndex < optionButtons.length; offerIndex++) {
            Button button = optionButtons[offerIndex];
            if (button == null) {
                continue;
            }

            // With no block entity every option is null, so all three buttons become hidden and
            // inactive.
            BeeEnchantmentOption option = blockEntity == null ? null : blockEntity.getOffer(offerIndex);
            button.m_93666_(optionButtonMessage(option));
            // Visibility and the active flag are set separately: an offer that exists but cannot
            // be applied gives a button that shows but is inactive.
            button.f_93624_ = option != null;
            button.f_93623_ = blockEntity != null && blockEntity.canApplyOffer(offerIndex, player);
        }
    }

    private void drawStatus(
            GuiGraphics guiGraphics,
            BeeEnchantmentTableBlockEntity blockEntity,
            Player player,
            int x,
            int y
    ) {
        // The second line at y + 12 is drawn no matter which status is shown.
        Component status = blockEntity == null
                ? Component.m_237115_("screen.beeworkforce.bee_enchantment_table.status.unavailable")
                : blockEntity.statusMessage(player);
        guiGraphics.m_280614_(f_96547_, status, x, y, MUTED_TEXT_COLOR, false);
        guiGraphics.m_280614_(
                f_96547_,
                Component.m_237115_("screen.beeworkforce.bee_enchantment_table.one_direct_limit"),
                x,
                y + 12,
                MUTED_TEXT_COLOR,
                false
        );
    }

    private Component optionButtonMessage(BeeEnchantmentOption option) {
        // This is also the starting text each button gets in m_7856_ before any offer is read.
        if (option == null) {
            return Component.m_237113_("-");
        }
        // The three arguments are the option's own translated name, its experience level cost and
        // its lapis cost, in that order.
        return Component.m_237110_(
                "screen.beeworkforce.bee_enchantment_table.option",
                new Object[]{
                        Component.m_237115_(option.screenTranslationKey()),
                        option.experienceLevelCost(),
                        option.lapisCost()
                }
        );
    }

    private static void drawSlot(GuiGraphics guiGraphics, int x, int y) {
        // The border is one pixel larger on every side, 18 by 18 around a 16 by 16 fill, so only a
        // one-pixel ring of SLOT_BORDER shows.
        guiGraphics.m_280509_(x - 1, y - 1, x + 17, y + 17, SLOT_BORDER);
        guiGraphics.m_280509_(x, y, x + 16, y + 16, SLOT_BACKGROUND);
    }

    private void drawPlayerInventorySlots(GuiGraphics guiGraphics, int left, int top) {
        // Three rows of nine at an 18-pixel pitch start at (35, 136). The third row ends at 136 +
        // 3 * 18 = 190, so the separate row at 194 leaves a 4-pixel gap.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                drawSlot(guiGraphics, left + 35 + column * 18, top + 136 + row * 18);
            }
        }

        for (int column = 0; column < 9; column++) {
            drawSlot(guiGraphics, left + 35 + column * 18, top + 194);
        }
    }
}
