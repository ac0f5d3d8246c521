// Stand-in for Minecraft 1.20.1's Commands: the server's command dispatcher and running a command line on it.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Commands {
    private static final Logger LOGGER = LoggerFactory.getLogger(Commands.class);
    private static final int CONTEXT_AMOUNT = 10;

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return this.dispatcher;
    }

    /** Runs a command line typed with or without its leading slash. */
    public int performPrefixedCommand(CommandSourceStack source, String command) {
        return this.performCommand(source, command.startsWith("/") ? command.substring(1) : command);
    }

    /**
     * Runs the command line and returns its result. A syntax error goes to the source as its message,
     * then, when it has a place in the line, the line around it: up to ten characters before the place,
     * the rest of the line, and "<--[HERE]". Any other failure reports an unexpected error. Both give 0.
     */
    public int performCommand(CommandSourceStack source, String command) {
        try {
            return this.dispatcher.execute(command, source);
        } catch (CommandSyntaxException exception) {
            source.sendFailure(Component.m_237113_(exception.getRawMessage().getString()));
            String input = exception.getInput();
            if (input != null && exception.getCursor() >= 0) {
                int cursor = Math.min(input.length(), exception.getCursor());
                MutableComponent context = Component.m_237113_(cursor > CONTEXT_AMOUNT ? "..." : "")
                        .m_7220_(Component.m_237113_(input.substring(Math.max(0, cursor - CONTEXT_AMOUNT), cursor)))
                        .m_7220_(Component.m_237113_(input.substring(cursor)))
                        .m_7220_(Component.m_237113_("<--[HERE]"))
                        .m_130940_(ChatFormatting.GRAY);
                source.sendFailure(context);
            }
            return 0;
        } catch (RuntimeException exception) {
            LOGGER.error("Command exception: /{}", command, exception);
            source.sendFailure(Component.m_237113_("An unexpected error occurred trying to execute that command"));
            return 0;
        }
    }
}
