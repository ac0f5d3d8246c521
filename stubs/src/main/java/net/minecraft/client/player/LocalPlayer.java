// Stand-in for Minecraft 1.20.1's LocalPlayer: the client's copy of the player, in the client level view.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

public class LocalPlayer extends Player {
    private final Minecraft minecraft;
    private final ServerPlayer serverPlayer;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ServerPlayer serverPlayer) {
        super(level, serverPlayer.m_7755_().getString());
        this.minecraft = minecraft;
        this.serverPlayer = serverPlayer;
        this.syncFromServer();
    }

    public ServerPlayer serverPlayer() {
        return this.serverPlayer;
    }

    /**
     * What the server tells the client about its player: identity, place and facing, sneaking, experience levels,
     * creative building, health, the selected hotbar slot and copies of the inventory's stacks.
     */
    public void syncFromServer() {
        ServerPlayer source = this.serverPlayer;
        this.m_20084_(source.m_20148_());
        this.m_7678_(source.m_20185_(), source.m_20186_(), source.m_20189_(), source.m_146908_(), source.getXRot());
        this.setShiftKeyDown(source.m_6144_());
        this.f_36078_ = source.f_36078_;
        this.m_150110_().f_35937_ = source.m_150110_().f_35937_;
        this.m_21153_(source.m_21223_());
        Inventory from = source.getInventory();
        Inventory to = this.getInventory();
        for (int slot = 0; slot < Inventory.SIZE; slot++) {
            to.items.set(slot, from.items.get(slot).m_41777_());
        }
        to.selected = from.selected;
        this.syncMenuFromServer();
    }

    /**
     * The server's open menu sends its slots and carried stack to the client's copy of it (same container id). Slots
     * over a container both sides share (a block entity of the one world) already agree and are left alone.
     */
    private void syncMenuFromServer() {
        AbstractContainerMenu menu = this.containerMenu;
        AbstractContainerMenu served = this.serverPlayer.containerMenu;
        if (menu == null || served == null || menu.f_38840_ != served.f_38840_ || menu.f_38839_.size() != served.f_38839_.size()) {
            return;
        }
        for (int index = 0; index < menu.f_38839_.size(); index++) {
            Slot slot = menu.f_38839_.get(index);
            Slot servedSlot = served.f_38839_.get(index);
            if (slot.container != servedSlot.container) {
                slot.m_5852_(servedSlot.m_7993_().m_41777_());
            }
        }
        menu.setCarried(served.getCarried().m_41777_());
    }

    /** Shown the player through the host's link to its client. */
    @Override
    public void m_5661_(Component message, boolean actionBar) {
        if (this.serverPlayer.connection != null) {
            this.serverPlayer.connection.message(message, actionBar);
        }
    }

    /** Tells the server to close its menu (which answers nothing), then closes the menu and screen here. */
    @Override
    public void closeContainer() {
        if (this.serverPlayer.containerMenu != null) {
            this.serverPlayer.containerMenu.m_6877_(this.serverPlayer);
            this.serverPlayer.containerMenu = null;
        }
        this.clientSideCloseContainer();
    }

    /** The client's side of a close, also what the host does when the server closes the menu. */
    public void clientSideCloseContainer() {
        this.containerMenu = null;
        this.minecraft.m_91152_(null);
    }
}
