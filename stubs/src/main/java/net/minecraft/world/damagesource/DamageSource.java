// Stand-in for Minecraft 1.20.1's DamageSource: only what Bee Workforce calls.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String msgId;
    @Nullable
    private final Entity attacker;

    /**
     * The real DamageSource constructor takes a damage type holder, not a string.
     */
    public DamageSource(String msgId, @Nullable Entity attacker) {
        this.msgId = msgId;
        this.attacker = attacker;
    }

    @Nullable
    public Entity m_7639_() {
        return this.attacker;
    }

    @Override
    public String toString() {
        return "DamageSource(" + this.msgId + (this.attacker == null ? "" : ", " + this.attacker) + ")";
    }
}
