// Stand-in for Minecraft 1.20.1's HitResult: only what Bee Workforce calls.
package net.minecraft.world.phys;

public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    public Vec3 getLocation() {
        return this.location;
    }

    public abstract Type m_6662_();

    public enum Type {
        MISS,
        BLOCK
    }
}
