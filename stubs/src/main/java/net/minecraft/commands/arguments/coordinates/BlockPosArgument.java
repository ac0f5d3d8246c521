// Stand-in for Minecraft 1.20.1's BlockPosArgument: only what Bee Workforce calls.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/** A block position: three coordinates, each an integer or relative to the source ("~", "~n"). */
public class BlockPosArgument implements ArgumentType<WorldCoordinates> {
    private static final SimpleCommandExceptionType ERROR_INCOMPLETE =
            new SimpleCommandExceptionType(new LiteralMessage("Incomplete (expected 3 coordinates)"));
    private static final SimpleCommandExceptionType ERROR_NOT_LOADED =
            new SimpleCommandExceptionType(new LiteralMessage("That position is not loaded"));
    private static final SimpleCommandExceptionType ERROR_OUT_OF_WORLD =
            new SimpleCommandExceptionType(new LiteralMessage("That position is out of this world!"));

    public static BlockPosArgument m_118239_() {
        return new BlockPosArgument();
    }

    public static BlockPos m_264582_(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, WorldCoordinates.class).getBlockPos(context.getSource());
    }

    /** The position, which must be in a loaded chunk and inside the build height and world border. */
    public static BlockPos m_118242_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        BlockPos pos = m_264582_(context, name);
        ServerLevel level = context.getSource().m_81372_();
        if (!level.m_46805_(pos)) {
            throw ERROR_NOT_LOADED.create();
        }
        if (!level.isInWorldBounds(pos)) {
            throw ERROR_OUT_OF_WORLD.create();
        }
        return pos;
    }

    /** A missing second or third coordinate fails at the start of the position. */
    @Override
    public WorldCoordinates parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        WorldCoordinate x = WorldCoordinate.parseInt(reader);
        WorldCoordinate y = nextCoordinate(reader, start);
        WorldCoordinate z = nextCoordinate(reader, start);
        return new WorldCoordinates(x, y, z);
    }

    private static WorldCoordinate nextCoordinate(StringReader reader, int start) throws CommandSyntaxException {
        if (!reader.canRead() || reader.peek() != ' ') {
            reader.setCursor(start);
            throw ERROR_INCOMPLETE.createWithContext(reader);
        }
        reader.skip();
        return WorldCoordinate.parseInt(reader);
    }
}
