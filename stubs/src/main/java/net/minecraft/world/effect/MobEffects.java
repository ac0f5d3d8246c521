// Stand-in for Minecraft 1.20.1's MobEffects: only what Bee Workforce calls.
package net.minecraft.world.effect;

public final class MobEffects {
    /** POISON effect */
    public static final MobEffect f_19614_ = new MobEffect("effect.minecraft.poison");

    private MobEffects() {
    }
}
