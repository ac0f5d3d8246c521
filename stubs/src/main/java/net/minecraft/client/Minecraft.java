// Stand-in for Minecraft 1.20.1's Minecraft: the client, with its font, player, level view, game mode and open screen.
package net.minecraft.client;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;

public class Minecraft {
    /** The scaled window every screen is laid out in. */
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;
    private static final Minecraft INSTANCE = new Minecraft();
    public final Font f_91062_ = new Font();
    @Nullable
    public MultiPlayerGameMode f_91072_;
    @Nullable
    public LocalPlayer f_91074_;
    @Nullable
    public ClientLevel level;
    @Nullable
    public Screen screen;
    @Nullable
    private ServerPlayer serverPlayer;

    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    /**
     * Joins the client to the integrated server as this player: a client level view over the player's world, a local
     * player mirroring it, and a game mode that sends to it. Null leaves the world.
     */
    public void setServerPlayer(@Nullable ServerPlayer serverPlayer) {
        this.m_91152_(null);
        this.serverPlayer = serverPlayer;
        if (serverPlayer == null) {
            this.level = null;
            this.f_91074_ = null;
            this.f_91072_ = null;
            return;
        }
        this.level = new ClientLevel(serverPlayer.m_9236_().getWorldState(), serverPlayer.m_9236_().m_46472_());
        this.f_91074_ = new LocalPlayer(this, this.level, serverPlayer);
        this.f_91072_ = new MultiPlayerGameMode(this);
    }

    @Nullable
    public ServerPlayer serverPlayer() {
        return this.serverPlayer;
    }

    /** The old screen is told it was removed; the new one is laid out in the window. */
    public void m_91152_(@Nullable Screen screen) {
        Screen old = this.screen;
        if (old != null && screen != old) {
            old.removed();
        }
        this.screen = screen;
        if (screen != null) {
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }
}
