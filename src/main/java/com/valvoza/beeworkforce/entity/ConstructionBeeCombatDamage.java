/*
 * Reduces the damage a bee takes from living attackers: first a tiered flat cut based on the
 * effective defense, then a 5% per level percentage cut, leaving at least 1 damage. It also
 * provides a dodge roll at 5% per level. Other damage sources pass through unchanged.
 */
package com.valvoza.beeworkforce.entity;

import com.valvoza.beeworkforce.bee.BeeSpecies;
import com.valvoza.beeworkforce.genetics.ConstructionBeeTraitScores;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

final class ConstructionBeeCombatDamage {
    private static final float DODGE_CHANCE_PER_LEVEL = 0.05F;

    private ConstructionBeeCombatDamage() {
    }

    /**
     * Only sources whose causing entity is living count, so damage without a living cause gets no
     * defense and no dodge.
     */
    static boolean canApplyCombatDefense(DamageSource damageSource) {
        return damageSource != null && damageSource.m_7639_() instanceof LivingEntity;
    }

    static float defendedDamage(DamageSource damageSource, float amount, float defenseTrait) {
        if (!canApplyCombatDefense(damageSource)) {
            return amount;
        }
        return defendedCombatDamage(amount, defenseTrait);
    }

    static float defendedDamage(DamageSource damageSource, float amount, float defenseTrait, BeeSpecies beeSpecies) {
        if (!canApplyCombatDefense(damageSource)) {
            return amount;
        }
        return defendedCombatDamage(amount, defenseTrait, beeSpecies);
    }

    static float dodgeChance(float traitScore) {
        return ConstructionBeeTraitScores.sanitizeScore(traitScore) * DODGE_CHANCE_PER_LEVEL;
    }

    static boolean isDodged(DamageSource damageSource, float traitScore, float random) {
        return canApplyCombatDefense(damageSource) && isDodgeRollSuccessful(traitScore, random);
    }

    static boolean isDodgeRollSuccessful(float traitScore, float random) {
        return random < dodgeChance(traitScore);
    }

    /**
     * Zero or negative amounts are returned untouched, so the floor of 1 never turns no damage
     * into damage.
     */
    static float defendedCombatDamage(float amount, float defenseTrait) {
        if (amount <= 0.0F) {
            return amount;
        }
        float defense = effectiveDefenseScore(defenseTrait, null);
        // Worked case: an amount of 10 with an effective defense of 5 takes a flat 2, then
        // (10-2)*(1-0.25) = 6.
        float reducedDamage = (amount - fixedDefenseReduction(defense)) * (1.0F - (defense * 0.05F));
        return Math.max(1.0F, reducedDamage);
    }

    static float defendedCombatDamage(float amount, float defenseTrait, BeeSpecies beeSpecies) {
        if (amount <= 0.0F) {
            return amount;
        }
        float defense = effectiveDefenseScore(defenseTrait, beeSpecies);
        float reducedDamage = (amount - fixedDefenseReduction(defense)) * (1.0F - (defense * 0.05F));
        return Math.max(1.0F, reducedDamage);
    }

    /**
     * Defense below 1 is treated as 1. Below 4 gives 1, from 4 up to 7 gives 2, from 7 up to 10
     * gives 3, and 10 or more gives 4.
     */
    static int fixedDefenseReduction(float defenseTrait) {
        float defense = Math.max(1.0F, defenseTrait);
        if (defense >= 10.0F) {
            return 4;
        }
        if (defense >= 7.0F) {
            return 3;
        }
        if (defense >= 4.0F) {
            return 2;
        }
        return 1;
    }

    /**
     * The sanitized trait plus the species bonus is floored at 1, so both reductions always apply
     * at least their lowest level.
     */
    static float effectiveDefenseScore(float defenseTrait, BeeSpecies beeSpecies) {
        float speciesBonus = beeSpecies == null ? 0.0F : beeSpecies.combatDefenseBonus();
        return Math.max(1.0F, ConstructionBeeTraitScores.sanitizeScore(defenseTrait) + speciesBonus);
    }
}
