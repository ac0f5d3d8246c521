// Stand-in for Minecraft 1.20.1's WorldCoordinates: a typed position, resolved against the command source.
package net.minecraft.commands.arguments.coordinates;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public record WorldCoordinates(WorldCoordinate x, WorldCoordinate y, WorldCoordinate z) {
    public Vec3 getPosition(CommandSourceStack source) {
        Vec3 origin = source.getPosition();
        return new Vec3(this.x.get(origin.f_82479_), this.y.get(origin.f_82480_), this.z.get(origin.f_82481_));
    }

    /** The block that contains the position. */
    public BlockPos getBlockPos(CommandSourceStack source) {
        return BlockPos.m_274446_(this.getPosition(source));
    }
}
