// Stand-in for Minecraft 1.20.1's ContainerScreen: the chest screen the game shows for a ChestMenu (textures are never loaded).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;

public class ContainerScreen extends AbstractContainerScreen<ChestMenu> {
    private static final int PANEL_COLOR = 0xFFC6C6C6;
    private static final int PLAYER_SLOTS = 36;

    /** The panel is as tall as the chest's rows (the menu's slots past the player's 36, nine a row) over the player's inventory. */
    public ContainerScreen(ChestMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        int rows = (menu.f_38839_.size() - PLAYER_SLOTS) / 9;
        this.f_97727_ = 114 + rows * 18;
        this.f_97731_ = this.f_97727_ - 94;
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        this.m_280072_(guiGraphics, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        guiGraphics.m_280509_(this.f_97735_, this.f_97736_, this.f_97735_ + this.f_97726_, this.f_97736_ + this.f_97727_, PANEL_COLOR);
    }
}
