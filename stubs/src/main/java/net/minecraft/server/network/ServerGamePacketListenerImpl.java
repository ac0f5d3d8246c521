// Stand-in for Minecraft 1.20.1's ServerGamePacketListenerImpl: what the server sends to its one player's client.
package net.minecraft.server.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;

public interface ServerGamePacketListenerImpl {
    void openScreen(AbstractContainerMenu serverMenu, Component title, FriendlyByteBuf extraData);

    void closeScreen();

    void message(Component message, boolean actionBar);
}
