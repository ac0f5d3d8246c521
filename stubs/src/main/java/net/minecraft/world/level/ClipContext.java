// Stand-in for Minecraft 1.20.1's ClipContext: only what Bee Workforce calls.
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps only the segment; block mode, fluid mode and entity are ignored.
 */
public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, @Nullable Entity entity) {
        this.from = from;
        this.to = to;
    }

    public Vec3 getFrom() {
        return this.from;
    }

    public Vec3 getTo() {
        return this.to;
    }

    public enum Block {
        COLLIDER
    }

    public enum Fluid {
        NONE
    }
}
