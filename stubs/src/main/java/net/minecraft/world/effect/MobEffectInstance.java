// Stand-in for Minecraft 1.20.1's MobEffectInstance: only what Bee Workforce calls.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

public class MobEffectInstance {
    private final MobEffect effect;
    private int duration;
    private final int amplifier;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public MobEffect getEffect() {
        return this.effect;
    }

    /** Applies one tick of the effect; false once it has run out. */
    public boolean tick(LivingEntity entity) {
        if (this.duration <= 0) {
            return false;
        }
        this.effect.tick(entity, this.duration, this.amplifier);
        return --this.duration > 0;
    }
}
