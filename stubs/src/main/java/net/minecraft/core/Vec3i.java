// Stand-in for Minecraft 1.20.1's Vec3i: only what Bee Workforce calls.
package net.minecraft.core;

public class Vec3i implements Comparable<Vec3i> {
    private final int x;
    private final int y;
    private final int z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int m_123341_() {
        return this.x;
    }

    public int m_123342_() {
        return this.y;
    }

    public int m_123343_() {
        return this.z;
    }

    public Vec3i m_7918_(int dx, int dy, int dz) {
        return new Vec3i(this.x + dx, this.y + dy, this.z + dz);
    }

    public Vec3i m_7494_() {
        return this.m_7918_(0, 1, 0);
    }

    public Vec3i m_7495_() {
        return this.m_7918_(0, -1, 0);
    }

    public double m_123331_(Vec3i other) {
        double dx = this.x - other.x;
        double dy = this.y - other.y;
        double dz = this.z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Vec3i v && v.x == this.x && v.y == this.y && v.z == this.z;
    }

    @Override
    public int hashCode() {
        return (this.y + this.z * 31) * 31 + this.x;
    }

    @Override
    public int compareTo(Vec3i other) {
        if (this.y != other.y) {
            return Integer.compare(this.y, other.y);
        }
        return this.z != other.z ? Integer.compare(this.z, other.z) : Integer.compare(this.x, other.x);
    }

    @Override
    public String toString() {
        // This stub prints [1, 2, 3], while the game prints through Guava's toStringHelper, as in
        // Vec3i{x=1, y=2, z=3}.
        return "[" + this.x + ", " + this.y + ", " + this.z + "]";
    }
}
