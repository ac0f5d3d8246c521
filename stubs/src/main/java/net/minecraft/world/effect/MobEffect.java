// Stand-in for Minecraft 1.20.1's MobEffect: only what Bee Workforce calls.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

public class MobEffect {
    private final String descriptionId;

    public MobEffect(String descriptionId) {
        this.descriptionId = descriptionId;
    }

    /** Poison: one damage every 25 ticks (halved per amplifier level) while above one health. */
    public void tick(LivingEntity entity, int remainingDuration, int amplifier) {
        int interval = Math.max(1, 25 >> amplifier);
        if (remainingDuration % interval == 0 && entity.m_21223_() > 1.0F) {
            entity.m_6469_(entity.m_269291_().magic(), 1.0F);
        }
    }

    @Override
    public String toString() {
        return this.descriptionId;
    }
}
