// Stand-in for Minecraft 1.20.1's AABB: only what Bee Workforce calls.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public class AABB {
    public final double minX;
    public final double minY;
    public final double minZ;
    public final double maxX;
    public final double maxY;
    public final double maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.minX = Math.min(x1, x2);
        this.minY = Math.min(y1, y2);
        this.minZ = Math.min(z1, z2);
        this.maxX = Math.max(x1, x2);
        this.maxY = Math.max(y1, y2);
        this.maxZ = Math.max(z1, z2);
    }

    /** The unit box of one block. */
    public AABB(BlockPos pos) {
        this(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), pos.m_123341_() + 1, pos.m_123342_() + 1, pos.m_123343_() + 1);
    }

    public AABB(BlockPos from, BlockPos to) {
        this(from.m_123341_(), from.m_123342_(), from.m_123343_(), to.m_123341_(), to.m_123342_(), to.m_123343_());
    }

    public static AABB m_165882_(Vec3 center, double sizeX, double sizeY, double sizeZ) {
        return new AABB(center.f_82479_ - sizeX / 2.0D, center.f_82480_ - sizeY / 2.0D, center.f_82481_ - sizeZ / 2.0D,
                center.f_82479_ + sizeX / 2.0D, center.f_82480_ + sizeY / 2.0D, center.f_82481_ + sizeZ / 2.0D);
    }

    public AABB m_82400_(double amount) {
        return new AABB(this.minX - amount, this.minY - amount, this.minZ - amount, this.maxX + amount, this.maxY + amount, this.maxZ + amount);
    }

    /** Stretches the box in the direction of each component (a negative one moves the minimum). */
    public AABB m_82363_(double dx, double dy, double dz) {
        return new AABB(this.minX + Math.min(dx, 0), this.minY + Math.min(dy, 0), this.minZ + Math.min(dz, 0),
                this.maxX + Math.max(dx, 0), this.maxY + Math.max(dy, 0), this.maxZ + Math.max(dz, 0));
    }

    public boolean intersects(AABB other) {
        return this.minX < other.maxX && this.maxX > other.minX && this.minY < other.maxY && this.maxY > other.minY
                && this.minZ < other.maxZ && this.maxZ > other.minZ;
    }
}
