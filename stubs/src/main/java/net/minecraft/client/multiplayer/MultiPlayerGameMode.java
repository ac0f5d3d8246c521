// Stand-in for Minecraft 1.20.1's MultiPlayerGameMode: the client's side of player actions, passed on to the server.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * A menu button press: the client's menu first, then the server's open menu if it has that id and the player may
     * still use it; the client then hears back the server player's state.
     */
    public void m_105208_(int containerId, int buttonId) {
        LocalPlayer player = this.minecraft.f_91074_;
        if (player == null) {
            return;
        }
        AbstractContainerMenu clientMenu = player.containerMenu;
        if (clientMenu != null && clientMenu.f_38840_ == containerId) {
            clientMenu.m_6366_(player, buttonId);
        }
        ServerPlayer serverPlayer = player.serverPlayer();
        AbstractContainerMenu serverMenu = serverPlayer.containerMenu;
        if (serverMenu != null && serverMenu.f_38840_ == containerId && serverMenu.m_6875_(serverPlayer)) {
            serverMenu.m_6366_(serverPlayer, buttonId);
        }
        player.syncFromServer();
    }
}
