// Stand-in for Minecraft 1.20.1's WorldCoordinate: one axis of a typed position, absolute or relative ("~", "~n").
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public record WorldCoordinate(boolean relative, double value) {
    private static final SimpleCommandExceptionType ERROR_EXPECTED_INT =
            new SimpleCommandExceptionType(new LiteralMessage("Expected a block position"));

    /** Reads "~" with an optional decimal offset, or an absolute integer. */
    public static WorldCoordinate parseInt(StringReader reader) throws CommandSyntaxException {
        if (!reader.canRead() || reader.peek() == ' ') {
            throw ERROR_EXPECTED_INT.createWithContext(reader);
        }
        if (reader.peek() == '~') {
            reader.skip();
            double offset = reader.canRead() && reader.peek() != ' ' ? reader.readDouble() : 0.0D;
            return new WorldCoordinate(true, offset);
        }
        return new WorldCoordinate(false, reader.readInt());
    }

    /** The coordinate on this axis, the relative one taken from the source's own. */
    public double get(double origin) {
        return this.relative ? origin + this.value : this.value;
    }
}
