// Stand-in for Minecraft 1.20.1's CommandSourceStack: who runs a command (a player or the server console), where, and where replies go.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommandSourceStack implements SharedSuggestionProvider {
    /** Broadcast command feedback lands in the server's log, as the game logs it. */
    private static final Logger SERVER_LOG = LoggerFactory.getLogger(MinecraftServer.class);
    private static final SimpleCommandExceptionType ERROR_NOT_PLAYER =
            new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));

    private final MinecraftServer server;
    private final ServerLevel level;
    private final Vec3 position;
    private final int permissionLevel;
    private final Component displayName;
    @Nullable
    private final Entity entity;
    private final Consumer<Component> output;

    private CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position, int permissionLevel,
            Component displayName, @Nullable Entity entity, Consumer<Component> output) {
        this.server = server;
        this.level = level;
        this.position = position;
        this.permissionLevel = permissionLevel;
        this.displayName = displayName;
        this.entity = entity;
        this.output = output;
    }

    /** The player as a source: at the player's position, with its operator level; replies go to its chat. */
    public static CommandSourceStack forPlayer(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        MinecraftServer server = level.m_7654_();
        return new CommandSourceStack(server, level, player.m_20182_(), server.getProfilePermissions(player.m_20148_()),
                player.m_7755_(), player, message -> player.m_5661_(message, false));
    }

    /** The server console as a source: level 4, in the overworld at the given position; replies go to the output. */
    public static CommandSourceStack forConsole(MinecraftServer server, Vec3 position, Consumer<Component> output) {
        return new CommandSourceStack(server, server.overworld(), position, 4, Component.m_237113_("Server"), null, output);
    }

    @Override
    public boolean m_6761_(int level) {
        return this.permissionLevel >= level;
    }

    public MinecraftServer m_81377_() {
        return this.server;
    }

    public ServerLevel m_81372_() {
        return this.level;
    }

    public Vec3 getPosition() {
        return this.position;
    }

    @Nullable
    public Entity getEntity() {
        return this.entity;
    }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (this.entity instanceof ServerPlayer player) {
            return player;
        }
        throw ERROR_NOT_PLAYER.create();
    }

    /**
     * Sends the message to the source. When broadcast, every other operator also gets it in grey as
     * "[Name: message]", and a player's command is written to the server log (the console's own output
     * already is that log).
     */
    public void m_288197_(Supplier<Component> message, boolean broadcast) {
        Component text = message.get();
        this.output.accept(text);
        if (!broadcast) {
            return;
        }
        Component notice = Component.m_237113_("[").m_7220_(this.displayName).m_7220_(Component.m_237113_(": "))
                .m_7220_(text).m_7220_(Component.m_237113_("]")).m_130940_(ChatFormatting.GRAY);
        for (ServerLevel serverLevel : this.server.m_129785_()) {
            for (ServerPlayer player : serverLevel.players()) {
                if (player != this.entity && this.server.getProfilePermissions(player.m_20148_()) > 0) {
                    player.m_5661_(notice, false);
                }
            }
        }
        if (this.entity != null) {
            SERVER_LOG.info(notice.getString());
        }
    }

    public void sendFailure(Component message) {
        this.output.accept(message);
    }
}
