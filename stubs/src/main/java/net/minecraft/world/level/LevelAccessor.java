// Stand-in for Minecraft 1.20.1's LevelAccessor: only what Bee Workforce calls.
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;

public interface LevelAccessor extends LevelReader, LevelWriter, EntityGetter {
    /** Particles are not drawn here: nothing to do. */
    default void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    @Nullable
    MinecraftServer m_7654_();
}
