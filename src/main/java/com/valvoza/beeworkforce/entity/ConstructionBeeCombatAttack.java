/*
 * Computes a combat bee's sting: damage comes from its trait and species, with a chance to crit. A
 * landed hit applies poison and consumes a combat action. The class also gives the attack
 * cooldown.
 */
package com.valvoza.beeworkforce.entity;

import com.valvoza.beeworkforce.bee.BeeSpecies;
import com.valvoza.beeworkforce.genetics.ConstructionBeeTraitScores;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

final class ConstructionBeeCombatAttack {
    private static final int ATTACK_COOLDOWN_BASE_TICKS = 25;
    private static final int ATTACK_POISON_TICKS = 60;
    private static final float CRITICAL_CHANCE_PER_LEVEL = 0.05F;
    private static final float CRITICAL_MULTIPLIER = 1.5F;

    private ConstructionBeeCombatAttack() {
    }

    static boolean attack(ConstructionBeeEntity bee, LivingEntity target) {
        float damage = attackDamage(bee.getTraitScores().attackDamage(), bee.getBeeSpecies());
        // Crit chance is 5% per sanitized level; e.g. a score of 4 gives 0.2, so a roll below 0.2
        // multiplies the damage by 1.5.
        if (isCritical(bee.getTraitScores().criticalChance(), bee.m_217043_().m_188501_())) {
            damage = criticalDamage(damage);
        }

        // When the target rejects the damage, no poison is applied and no combat action is used.
        if (!target.m_6469_(bee.m_269291_().m_269333_(bee), damage)) {
            return false;
        }

        target.m_147207_(new MobEffectInstance(MobEffects.f_19614_, poisonTicks(), 0), bee);
        if (bee.m_9236_() instanceof ServerLevel serverLevel) {
            bee.consumeCombatAction(serverLevel);
        }
        return true;
    }

    static float attackDamage(float attackDamage) {
        return 1.0F + ConstructionBeeTraitScores.sanitizeScore(attackDamage);
    }

    static float attackDamage(float attackDamage, BeeSpecies beeSpecies) {
        float speciesBonus = beeSpecies == null ? 0.0F : beeSpecies.combatAttackDamageBonus();
        // The base is 1 plus the sanitized trait, plus the species bonus; the result never drops
        // below 1, even with a negative bonus.
        return Math.max(1.0F, attackDamage(attackDamage) + speciesBonus);
    }

    static float criticalChance(float criticalChance) {
        return ConstructionBeeTraitScores.sanitizeScore(criticalChance) * CRITICAL_CHANCE_PER_LEVEL;
    }

    static boolean isCritical(float criticalChance, float random) {
        return random < criticalChance(criticalChance);
    }

    static float criticalDamage(float damage) {
        return damage * CRITICAL_MULTIPLIER;
    }

    static int attackCooldownTicks(float attackSpeed) {
        // The cooldown is 25 minus the sanitized speed, rounded; e.g. 7.4 gives 17.6, which rounds
        // to 18 ticks.
        return Math.round(ATTACK_COOLDOWN_BASE_TICKS - ConstructionBeeTraitScores.sanitizeScore(attackSpeed));
    }

    static int poisonTicks() {
        return ATTACK_POISON_TICKS;
    }
}
