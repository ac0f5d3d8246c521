// Stand-in for Minecraft 1.20.1's DamageSources: only what Bee Workforce calls, and the host's player, explosion and kill damage.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    public DamageSource m_269333_(LivingEntity attacker) {
        return new DamageSource("mob", attacker);
    }

    public DamageSource playerAttack(Player player) {
        return new DamageSource("player", player);
    }

    public DamageSource explosion(@Nullable Entity source) {
        return new DamageSource("explosion", source);
    }

    public DamageSource genericKill() {
        return new DamageSource("genericKill", null);
    }

    public DamageSource magic() {
        return new DamageSource("magic", null);
    }
}
