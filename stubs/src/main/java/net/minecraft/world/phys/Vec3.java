// Stand-in for Minecraft 1.20.1's Vec3: only what Bee Workforce calls.
package net.minecraft.world.phys;

import net.minecraft.core.Position;
import net.minecraft.core.Vec3i;

public class Vec3 implements Position {
    public static final Vec3 f_82478_ = new Vec3(0.0D, 0.0D, 0.0D);
    public final double f_82479_;
    public final double f_82480_;
    public final double f_82481_;

    public Vec3(double x, double y, double z) {
        this.f_82479_ = x;
        this.f_82480_ = y;
        this.f_82481_ = z;
    }

    public static Vec3 m_82512_(Vec3i pos) {
        return new Vec3(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D);
    }

    public Vec3 m_82520_(double dx, double dy, double dz) {
        return new Vec3(this.f_82479_ + dx, this.f_82480_ + dy, this.f_82481_ + dz);
    }

    public Vec3 m_82549_(Vec3 other) {
        return this.m_82520_(other.f_82479_, other.f_82480_, other.f_82481_);
    }

    public Vec3 m_82546_(Vec3 other) {
        return this.m_82520_(-other.f_82479_, -other.f_82480_, -other.f_82481_);
    }

    public Vec3 m_82490_(double factor) {
        return new Vec3(this.f_82479_ * factor, this.f_82480_ * factor, this.f_82481_ * factor);
    }

    public Vec3 m_82541_() {
        double length = this.m_82553_();
        return length < 1.0E-4D ? f_82478_ : new Vec3(this.f_82479_ / length, this.f_82480_ / length, this.f_82481_ / length);
    }

    public double m_82556_() {
        return this.f_82479_ * this.f_82479_ + this.f_82480_ * this.f_82480_ + this.f_82481_ * this.f_82481_;
    }

    public double m_82553_() {
        return Math.sqrt(this.m_82556_());
    }

    public double m_82557_(Vec3 other) {
        return this.m_82546_(other).m_82556_();
    }

    @Override
    public double x() {
        return this.f_82479_;
    }

    @Override
    public double y() {
        return this.f_82480_;
    }

    @Override
    public double z() {
        return this.f_82481_;
    }

    @Override
    public boolean equals(Object other) {
        // This compares with ==, so 0.0 equals -0.0 and NaN never equals itself; the game uses
        // Double.compare, where the reverse holds.
        return other instanceof Vec3 v && v.f_82479_ == this.f_82479_ && v.f_82480_ == this.f_82480_ && v.f_82481_ == this.f_82481_;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(this.f_82479_) * 961 + Double.hashCode(this.f_82480_) * 31 + Double.hashCode(this.f_82481_);
    }

    @Override
    public String toString() {
        // This rounds to two decimals; the game prints each component in full, in Double's own
        // string form.
        return String.format(java.util.Locale.ROOT, "(%.2f, %.2f, %.2f)", this.f_82479_, this.f_82480_, this.f_82481_);
    }
}
