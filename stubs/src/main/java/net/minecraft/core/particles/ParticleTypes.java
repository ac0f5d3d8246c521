// Stand-in for Minecraft 1.20.1's ParticleTypes: only what Bee Workforce calls (particles are not drawn).
package net.minecraft.core.particles;

public final class ParticleTypes {
    /** HAPPY_VILLAGER particle */
    public static final SimpleParticleType f_123748_ = new SimpleParticleType();
    /** ENCHANT particle */
    public static final SimpleParticleType f_123809_ = new SimpleParticleType();

    private ParticleTypes() {
    }
}
