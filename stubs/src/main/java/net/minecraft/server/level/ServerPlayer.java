// Stand-in for Minecraft 1.20.1's ServerPlayer: the server's player; menus and messages go to its client.
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    @Nullable
    public ServerGamePacketListenerImpl connection;
    private int containerCounter;

    public ServerPlayer(ServerLevel level, String name) {
        super(level, name);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) this.m_9236_();
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        if (this.connection != null) {
            this.connection.message(message, actionBar);
        }
    }

    @Override
    public OptionalInt m_5893_(@Nullable MenuProvider provider) {
        return this.openMenu(provider, buffer -> {
        });
    }

    /** Makes the server menu and has the client open its screen, handing on the extra data (Forge's openScreen). */
    public OptionalInt openMenu(@Nullable MenuProvider provider, Consumer<FriendlyByteBuf> extraData) {
        if (provider == null) {
            return OptionalInt.empty();
        }
        if (this.containerMenu != null) {
            this.closeContainer();
        }
        this.containerCounter = this.containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.m_7208_(this.containerCounter, this.getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        // Unlike Minecraft, which also calls initMenu here so the menu's slots are synced to the
        // client and watched, this stub only stores the menu and hands it to the connection.
        this.containerMenu = menu;
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        extraData.accept(buffer);
        if (this.connection != null) {
            this.connection.openScreen(menu, provider.m_5446_(), buffer);
        }
        return OptionalInt.of(this.containerCounter);
    }

    @Override
    public void closeContainer() {
        super.closeContainer();
        if (this.connection != null) {
            this.connection.closeScreen();
        }
    }
}
