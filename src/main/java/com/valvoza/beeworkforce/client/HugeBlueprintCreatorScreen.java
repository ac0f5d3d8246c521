/*
 * Client-side container screen that draws a translucent panel with an input slot, an output slot,
 * three size rows and frames for the player's inventory slots. Its buttons only send numeric ids,
 * tagged with the menu's container id. On each background pass it reads the displayed sizes, the
 * status text and whether Start is enabled from the menu's block entity, so the screen keeps no
 * copy of that state. When the block entity is null it falls back to fixed sizes and an
 * unavailable status.
 */
package com.valvoza.beeworkforce.client;

import com.valvoza.beeworkforce.blockentity.HugeBlueprintCreatorBlockEntity;
import com.valvoza.beeworkforce.config.BeeWorkforceConfig;
import com.valvoza.beeworkforce.menu.HugeBlueprintCreatorMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Screen for the huge blueprint creator block.
 */
public class HugeBlueprintCreatorScreen extends AbstractContainerScreen<HugeBlueprintCreatorMenu> {
	private static final int TEXT_COLOR = 0xFFFFFF;
	private static final int MUTED_TEXT_COLOR = 0xCFCFCF;
	/**
	 * Slot fills are ARGB with full alpha, and drawSlot paints the border one pixel larger than
	 * the background so that only a one-pixel frame shows.
	 */
	private static final int SLOT_BORDER = 0xFF8A8A8A;
	private static final int SLOT_BACKGROUND = 0xFF202020;

	/**
	 * Kept so that the background pass can update it from the block entity's active state on every
	 * frame.
	 */
	private Button startButton;

	public HugeBlueprintCreatorScreen(HugeBlueprintCreatorMenu menu, Inventory playerInventory, Component title) {
		super(menu, playerInventory, title);
		// The background pass uses these two values as the panel's width and height, and halves
		// the first to centre the title and size rows (286 / 2 = 143).
		this.f_97726_ = 286;
		this.f_97727_ = 238;
		// Push the default labels off-screen; the title is drawn centered in the background pass.
		this.f_97731_ = 10000;
		this.f_97729_ = 10000;
	}

	/**
	 * Buttons are placed relative to the panel origin that super sets. Rows at +72, +94 and +116
	 * sit beside the X, Y and Z text drawn at +76, +98 and +120. Ids 0–5 pair up as decrease and
	 * increase for those rows in that order, and 6 is Start.
	 */
	@Override
	protected void m_7856_() {
		super.m_7856_();
		int buttonLeft = this.f_97735_ + 54;
		addSizeButtons(buttonLeft, this.f_97736_ + 72, 0, 1);
		addSizeButtons(buttonLeft, this.f_97736_ + 94, 2, 3);
		addSizeButtons(buttonLeft, this.f_97736_ + 116, 4, 5);
		startButton = this.m_142416_(Button.m_253074_(Component.m_237115_("screen.beeworkforce.huge_blueprint_creator.start"), button -> sendButton(6))
				.m_252987_(this.f_97735_ + 74, this.f_97736_ + 132, 64, 20)
				.m_253136_());
		// This button runs a screen method locally instead of sendButton, so no id reaches the
		// server.
		this.m_142416_(Button.m_253074_(CommonComponents.f_130655_, button -> m_7379_())
				.m_252987_(this.f_97735_ + 150, this.f_97736_ + 132, 64, 20)
				.m_253136_());
	}

	private void addSizeButtons(int leftX, int topY, int decreaseId, int increaseId) {
		this.m_142416_(Button.m_253074_(Component.m_237113_("-16"), button -> sendButton(decreaseId))
				.m_252987_(leftX, topY, 36, 18)
				.m_253136_());
		this.m_142416_(Button.m_253074_(Component.m_237113_("+16"), button -> sendButton(increaseId))
				.m_252987_(leftX + 142, topY, 36, 18)
				.m_253136_());
	}

	/**
	 * If the client or its controller is null, the click is dropped without any message.
	 */
	private void sendButton(int buttonId) {
		if (this.f_96541_ != null && this.f_96541_.f_91072_ != null) {
			this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, buttonId);
		}
	}

	@Override
	public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
		this.m_280273_(guiGraphics);
		super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
		this.m_280072_(guiGraphics, mouseX, mouseY);
	}

	@Override
	protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
		int left = this.f_97735_;
		int top = this.f_97736_;
		guiGraphics.m_280509_(left, top, left + this.f_97726_, top + this.f_97727_, 0xC0101010);
		guiGraphics.m_280509_(left + 4, top + 4, left + this.f_97726_ - 4, top + this.f_97727_ - 4, 0xC0202530);

		// When the block entity is null, active is false, so Start stays enabled and default
		// values are shown.
		HugeBlueprintCreatorBlockEntity blockEntity = this.f_97732_.getBlockEntity();
		boolean active = blockEntity != null && blockEntity.isActive();
		if (startButton != null) {
			startButton.f_93623_ = !active;
		}

		guiGraphics.m_280653_(this.f_96547_, this.f_96539_, left + this.f_97726_ / 2, top + 8, TEXT_COLOR);
		drawSlot(guiGraphics, left + 36, top + 36);
		drawSlot(guiGraphics, left + 222, top + 36);
		// Labels start 10 and 8 pixels left of their slots and sit 12 pixels above the slot's top
		// edge.
		guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("screen.beeworkforce.huge_blueprint_creator.input"), left + 36 - 10, top + 24, TEXT_COLOR, false);
		guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("screen.beeworkforce.huge_blueprint_creator.output"), left + 222 - 8, top + 24, TEXT_COLOR, false);

		int sizeX = blockEntity == null ? 64 : blockEntity.getSizeX();
		int sizeY = blockEntity == null ? 32 : blockEntity.getSizeY();
		int sizeZ = blockEntity == null ? 64 : blockEntity.getSizeZ();
		drawSizeRow(guiGraphics, "X", sizeX, BeeWorkforceConfig.maxLargeBlueprintSizeX(), left + this.f_97726_ / 2, top + 76);
		drawSizeRow(guiGraphics, "Y", sizeY, BeeWorkforceConfig.maxLargeBlueprintSizeY(), left + this.f_97726_ / 2, top + 98);
		drawSizeRow(guiGraphics, "Z", sizeZ, BeeWorkforceConfig.maxLargeBlueprintSizeZ(), left + this.f_97726_ / 2, top + 120);

		Component status = blockEntity == null
				? Component.m_237115_("screen.beeworkforce.huge_blueprint_creator.status.unavailable")
				: blockEntity.statusMessage();
		guiGraphics.m_280614_(this.f_96547_, status, left + 40, top + 58, MUTED_TEXT_COLOR, false);
		drawPlayerInventorySlots(guiGraphics, left, top);
	}

	private void drawSizeRow(GuiGraphics guiGraphics, String axis, int value, int max, int centerX, int y) {
		Component text = Component.m_237110_("screen.beeworkforce.huge_blueprint_creator.size_row", axis, value, max);
		guiGraphics.m_280653_(this.f_96547_, text, centerX, y, TEXT_COLOR);
	}

	/**
	 * Fills an 18x18 square in the border colour, then a 16x16 interior, leaving a one-pixel
	 * frame. For example, x=36 gives a frame spanning 35..53.
	 */
	private static void drawSlot(GuiGraphics guiGraphics, int x, int y) {
		guiGraphics.m_280509_(x - 1, y - 1, x + 17, y + 17, SLOT_BORDER);
		guiGraphics.m_280509_(x, y, x + 16, y + 16, SLOT_BACKGROUND);
	}

	/**
	 * Draws three rows of nine at an 18-pixel pitch from y+154 (rows at 154, 172, 190), then the
	 * hotbar at y+212, which leaves a 4-pixel gap after the last frame ends at 208.
	 */
	private void drawPlayerInventorySlots(GuiGraphics guiGraphics, int left, int top) {
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 9; column++) {
				drawSlot(guiGraphics, left + 62 + column * 18, top + 154 + row * 18);
			}
		}
		for (int column = 0; column < 9; column++) {
			drawSlot(guiGraphics, left + 62 + column * 18, top + 212);
		}
	}
}
