/*
 * Shows a two-page readout of the construction bee stored in an item stack. The constructor builds
 * the title from the stack's species and prepares the stack's data. The button setup places a page
 * toggle and a done button below the centre of the screen. Each frame re-reads every value from
 * the stack and draws either the basic page or the details page, chosen by the page field.
 * togglePage is the only code that changes that field, and it relabels the toggle button right
 * away. Text is laid out top-down: each draw helper returns the Y for the next line.
 */
package com.valvoza.beeworkforce.client;

import com.valvoza.beeworkforce.genetics.ConstructionBeeTraitScores;
import com.valvoza.beeworkforce.item.ConstructionBeeItemData;
import com.valvoza.beeworkforce.loot.BeeByproductExpectation;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * 工事ミツバチのアイテムのステータス画面。2 ページ構成でボタンで切替。
 */
@OnlyIn(Dist.CLIENT)
public class ConstructionBeeStatusScreen extends Screen {
    private static final int TEXT_COLOR = 0xFFFFFF;
    /**
     * Vertical step in pixels between text lines; both draw helpers advance Y by exactly this
     * amount.
     */
    private static final int LINE_HEIGHT = 11;
    /**
     * Offsets from the screen centre: text starts 100 px left of it and 82 px above it, and the
     * buttons sit 92 px below it.
     */
    private static final int TEXT_LEFT_OFFSET = 100;
    private static final int TEXT_TOP_OFFSET = 82;
    private static final int DONE_BUTTON_TOP_OFFSET = 92;
    private static final int BUTTON_WIDTH = 80;
    private static final int BUTTON_HEIGHT = 20;
    private static final int BUTTON_GAP = 8;

    /**
     * Page indices; togglePage only ever flips between these two values.
     */
    private static final int PAGE_BASIC = 0;
    private static final int PAGE_DETAILS = 1;

    /**
     * Held by reference and read again on every frame instead of being copied into fields.
     */
    private final ItemStack stack;
    /**
     * Each new screen opens on the basic page.
     */
    private int page = PAGE_BASIC;
    /**
     * Kept so togglePage can relabel it; it stays null until the button setup has run, which is
     * why togglePage checks it.
     */
    private Button pageButton;

    public ConstructionBeeStatusScreen(ItemStack stack) {
        // The title needs the species before the super call, so the species is read before
        // ensureInitialized runs; ensureInitialized then prepares the stack before any render
        // reads from it.
        super(Component.m_237110_(
                "screen.beeworkforce.construction_bee_status.title",
                Component.m_237115_(ConstructionBeeItemData.getBeeSpecies(stack).translationKey())
        ));
        this.stack = stack;
        ConstructionBeeItemData.ensureInitialized(this.stack);
    }

    @Override
    protected void m_7856_() {
        // Example on a 400x240 screen: both buttons sit at y = 120 + 92 = 212, the page button at
        // x = 200 - 80 - 4 = 116 (right edge 196) and the done button at x = 204 (right edge 284),
        // leaving an 8 px gap centred on x = 200.
        int buttonY = this.f_96544_ / 2 + DONE_BUTTON_TOP_OFFSET;
        int pageButtonX = this.f_96543_ / 2 - BUTTON_WIDTH - BUTTON_GAP / 2;
        int doneButtonX = this.f_96543_ / 2 + BUTTON_GAP / 2;

        // The label is worked out from the current page rather than fixed, so if the buttons are
        // rebuilt, for example after a resize, the label still matches the page that is showing.
        this.pageButton = this.m_142416_(Button.m_253074_(
                        pageButtonLabel(),
                        button -> togglePage()
                )
                .m_252987_(pageButtonX, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT)
                .m_253136_());

        // Uses the shared done label and sits right of centre, mirroring the page button.
        this.m_142416_(Button.m_253074_(
                        CommonComponents.f_130655_,
                        button -> this.m_7379_()
                )
                .m_252987_(doneButtonX, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT)
                .m_253136_());
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);

        // Example on a 400x240 screen: centreX = 200, text starts at x = 100, the title is drawn
        // at y = 120 - 82 = 38, and page lines start at 38 + 22 = 60.
        int centerX = this.f_96543_ / 2;
        int leftX = centerX - TEXT_LEFT_OFFSET;
        int y = this.f_96544_ / 2 - TEXT_TOP_OFFSET;
        // Trait scores are fetched once per frame and handed to whichever page is drawn.
        ConstructionBeeTraitScores traitScores = ConstructionBeeItemData.getTraitScores(this.stack);

        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, centerX, y, TEXT_COLOR);
        // Two line heights leave one blank line under the centred title.
        y += LINE_HEIGHT * 2;

        // Any page value other than PAGE_DETAILS falls back to the basic page.
        if (this.page == PAGE_DETAILS) {
            drawDetailsPage(guiGraphics, traitScores, leftX, y);
        } else {
            drawBasicPage(guiGraphics, traitScores, leftX, y);
        }

        // The super call comes after the text, so the buttons are drawn on top of it.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    /** ページ 1：基本ステータスと作業系能力値などの概要。 */
    private void drawBasicPage(GuiGraphics guiGraphics, ConstructionBeeTraitScores traitScores, int leftX, int y) {
        // Eleven stat lines and then the hint, each drawLine adding LINE_HEIGHT: starting at y =
        // 60 on a 240-high screen, the hint lands at 60 + 11 * 11 = 181, above the buttons at 212.
        y = drawLine(
                guiGraphics,
                Component.m_237110_(
                        "screen.beeworkforce.construction_bee_status.type",
                        Component.m_237115_(ConstructionBeeItemData.getBeeSpecies(this.stack).translationKey())
                ),
                leftX,
                y
        );
        y = drawLine(
                guiGraphics,
                Component.m_237110_(
                        "screen.beeworkforce.construction_bee_status.generation",
                        ConstructionBeeItemData.getGeneration(this.stack)
                ),
                leftX,
                y
        );
        // Both values use one decimal, so a health of 7.5 out of 10 reads "7.5 / 10.0".
        y = drawLine(
                guiGraphics,
                Component.m_237110_(
                        "screen.beeworkforce.construction_bee_status.health",
                        formatHealth(ConstructionBeeItemData.getHealth(this.stack), ConstructionBeeItemData.getMaxHealth(this.stack))
                ),
                leftX,
                y
        );
        // The movement speed multiplier is shown under the work_speed key with two decimals, e.g.
        // 1.25.
        y = drawLine(
                guiGraphics,
                Component.m_237110_(
                        "screen.beeworkforce.construction_bee_status.work_speed",
                        formatMultiplier(ConstructionBeeItemData.getMovementSpeedMultiplier(this.stack))
                ),
                leftX,
                y
        );
        y = drawLine(
                guiGraphics,
                Component.m_237110_(
                        "screen.beeworkforce.construction_bee_status.placement_speed",
                        formatMultiplier(ConstructionBeeItemData.getPlacementSpeedMultiplier(this.stack))
                ),
                leftX,
                y
        );
        y = drawLine(
                guiGraphics,
                Component.m_237110_(
                        "screen.beeworkforce.construction_bee_status.breeding_efficiency",
                        formatScore(ConstructionBeeItemData.getBreedingEfficiency(this.stack))
                ),
                leftX,
                y
        );
        // Remaining and maximum actions go in as two separate arguments for the translation to
        // place.
        y = drawLine(
                guiGraphics,
                Component.m_237110_(
                        "screen.beeworkforce.construction_bee_status.remaining_life",
                        ConstructionBeeItemData.getRemainingActions(this.stack),
                        ConstructionBeeItemData.getMaxRemainingActions(this.stack)
                ),
                leftX,
                y
        );
        y = drawLine(
                guiGraphics,
                Component.m_237110_(
                        "screen.beeworkforce.construction_bee_status.carry_capacity",
                        ConstructionBeeItemData.getCarryCapacity(this.stack)
                ),
                leftX,
                y
        );
        // The four work trait scores fill one line's placeholders in the order activity range,
        // mining speed, honey collection speed, item discovery.
        y = drawLine(
                guiGraphics,
                Component.m_237110_(
                        "screen.beeworkforce.construction_bee_status.work_traits",
                        formatScore(traitScores.activityRange()),
                        formatScore(traitScores.miningSpeed()),
                        formatScore(traitScores.honeyCollectionSpeed()),
                        formatScore(traitScores.itemDiscovery())
                ),
                leftX,
                y
        );
        // The daily byproduct estimate is worked out on each frame from the species and the item
        // discovery score, not read from the stack, and shown with one decimal.
        y = drawLine(
                guiGraphics,
                Component.m_237110_(
                        "screen.beeworkforce.construction_bee_status.byproduct_expected",
                        formatDailyItems(
                                BeeByproductExpectation.dailyExpectedItems(
                                        ConstructionBeeItemData.getBeeSpecies(this.stack),
                                        traitScores.itemDiscovery()
                                )
                        )
                ),
                leftX,
                y
        );
        y = drawLine(
                guiGraphics,
                Component.m_237110_(
                        "screen.beeworkforce.construction_bee_status.environment_traits",
                        formatScore(traitScores.nocturnality())
                ),
                leftX,
                y
        );

        // The Y this returns is dropped because nothing is drawn after the hint.
        drawLine(
                guiGraphics,
                Component.m_237115_("screen.beeworkforce.construction_bee_status.page_hint"),
                leftX,
                y
        );
    }

    /** ページ 2：戦闘系能力値と性格値などの詳細。 */
    private void drawDetailsPage(GuiGraphics guiGraphics, ConstructionBeeTraitScores traitScores, int leftX, int y) {
        // A header and six combat lines, one blank line, then a header and five personality lines:
        // fourteen rows in all, so from y = 60 the last one lands at 60 + 13 * 11 = 203.
        y = drawSectionHeader(guiGraphics, Component.m_237115_("screen.beeworkforce.construction_bee_status.combat_section"), leftX, y);
        y = drawLine(
                guiGraphics,
                Component.m_237110_(
                        "screen.beeworkforce.construction_bee_status.combat_attack",
                        formatScore(traitScores.attackDamage())
                ),
                leftX,
                y
        );
        y = drawLine(
                guiGraphics,
                Component.m_237110_(
                        "screen.beeworkforce.construction_bee_status.combat_defense",
                        formatScore(traitScores.defense())
                ),
                leftX,
                y
        );
        y = drawLine(
                guiGraphics,
                Component.m_237110_(
                        "screen.beeworkforce.construction_bee_status.combat_dodge",
                        formatScore(traitScores.dodgeChance())
                ),
                leftX,
                y
        );
        y = drawLine(
                guiGraphics,
                Component.m_237110_(
                        "screen.beeworkforce.construction_bee_status.combat_critical",
                        formatScore(traitScores.criticalChance())
                ),
                leftX,
                y
        );
        y = drawLine(
                guiGraphics,
                Component.m_237110_(
                        "screen.beeworkforce.construction_bee_status.combat_attack_speed",
                        formatScore(traitScores.attackSpeed())
                ),
                leftX,
                y
        );
        y = drawLine(
                guiGraphics,
                Component.m_237110_(
                        "screen.beeworkforce.construction_bee_status.combat_recovery",
                        formatScore(traitScores.recoveryPower())
                ),
                leftX,
                y
        );

        // Skipping one LINE_HEIGHT leaves a blank row between the combat and personality sections.
        y += LINE_HEIGHT;

        y = drawSectionHeader(guiGraphics, Component.m_237115_("screen.beeworkforce.construction_bee_status.personality_section"), leftX, y);
        y = drawLine(
                guiGraphics,
                Component.m_237110_(
                        "screen.beeworkforce.construction_bee_status.personality_seriousness",
                        formatScore(traitScores.seriousness())
                ),
                leftX,
                y
        );
        y = drawLine(
                guiGraphics,
                Component.m_237110_(
                        "screen.beeworkforce.construction_bee_status.personality_bravery",
                        formatScore(traitScores.bravery())
                ),
                leftX,
                y
        );
        y = drawLine(
                guiGraphics,
                Component.m_237110_(
                        "screen.beeworkforce.construction_bee_status.personality_smartness",
                        formatScore(traitScores.smartness())
                ),
                leftX,
                y
        );
        y = drawLine(
                guiGraphics,
                Component.m_237110_(
                        "screen.beeworkforce.construction_bee_status.personality_kindness",
                        formatScore(traitScores.kindness())
                ),
                leftX,
                y
        );
        // The returned Y is dropped because this is the last line of the page.
        drawLine(
                guiGraphics,
                Component.m_237110_(
                        "screen.beeworkforce.construction_bee_status.personality_friendliness",
                        formatScore(traitScores.friendliness())
                ),
                leftX,
                y
        );
    }

    private void togglePage() {
        // A page value that matches neither constant would also become PAGE_BASIC; the new page is
        // picked up by the next render call.
        this.page = this.page == PAGE_BASIC ? PAGE_DETAILS : PAGE_BASIC;
        // Guards the case where the button setup has not yet created the button.
        if (this.pageButton != null) {
            this.pageButton.m_93666_(pageButtonLabel());
        }
    }

    private Component pageButtonLabel() {
        // The label names the other page: "next" on the basic page, "back" on the details page.
        return Component.m_237115_(this.page == PAGE_BASIC
                ? "screen.beeworkforce.construction_bee_status.next"
                : "screen.beeworkforce.construction_bee_status.back");
    }

    private int drawSectionHeader(GuiGraphics guiGraphics, Component line, int leftX, int y) {
        // Headers use their own fixed colour instead of TEXT_COLOR but take up one LINE_HEIGHT, so
        // sections stay on the same line grid.
        guiGraphics.m_280614_(this.f_96547_, line, leftX, y, 0xFFD966, false);
        return y + LINE_HEIGHT;
    }

    private int drawLine(GuiGraphics guiGraphics, Component line, int leftX, int y) {
        guiGraphics.m_280614_(this.f_96547_, line, leftX, y, TEXT_COLOR, false);
        return y + LINE_HEIGHT;
    }

    /**
     * Locale.ROOT keeps the decimal separator a dot in every formatter here, whatever the user's
     * locale, so 7.5 prints "7.5" and never "7,5".
     */
    private static String formatHealth(float health, float maxHealth) {
        return String.format(Locale.ROOT, "%.1f / %.1f", health, maxHealth);
    }

    private static String formatMultiplier(float multiplier) {
        // Two decimals, e.g. 1.2f prints "1.20".
        return String.format(Locale.ROOT, "%.2f", multiplier);
    }

    private static String formatScore(float score) {
        // One decimal, with Formatter's half-up rounding, e.g. 3.25f prints "3.3".
        return String.format(Locale.ROOT, "%.1f", score);
    }

    private static String formatDailyItems(float dailyItems) {
        return String.format(Locale.ROOT, "%.1f", dailyItems);
    }
}
