/*
 * Decides how many offspring a breeding of two construction bees yields by rolling a count between
 * an efficiency-scaled minimum and maximum, both inclusive. Each parent's breeding efficiency is
 * read from its stack and sanitized. It then adds a bonus to one shared multiplier that scales the
 * base minimum of 3 and the base maximum of 4. Both scaled bounds are floored and clamped to 3..8
 * before the roll.
 */
package com.valvoza.beeworkforce.genetics;

import com.valvoza.beeworkforce.item.ConstructionBeeItemData;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

public final class BeeBreedingOffspringPlanner {
    /**
     * These are the base bounds before scaling. The minimum is also the lowest value any scaled
     * bound may take.
     */
    public static final int BASE_MIN_TOTAL_OFFSPRING = 3;
    public static final int BASE_MAX_TOTAL_OFFSPRING = 4;
    /**
     * Hard ceiling for either bound, no matter how high the parents' efficiencies are.
     */
    public static final int MAX_TOTAL_OFFSPRING = 8;

    private BeeBreedingOffspringPlanner() {
    }

    /**
     * Reads each parent's efficiency from its stack and hands off to the float overload.
     */
    public static int rollTotalOffspringCount(ItemStack firstParent, ItemStack secondParent, RandomSource random) {
        return rollTotalOffspringCount(
                ConstructionBeeItemData.getBreedingEfficiency(firstParent),
                ConstructionBeeItemData.getBreedingEfficiency(secondParent),
                random
        );
    }

    public static int rollTotalOffspringCount(
            float firstParentBreedingEfficiency,
            float secondParentBreedingEfficiency,
            RandomSource random
    ) {
        int minimum = minTotalOffspringCount(firstParentBreedingEfficiency, secondParentBreedingEfficiency);
        int maximum = maxTotalOffspringCount(firstParentBreedingEfficiency, secondParentBreedingEfficiency);
        // Both bounds are inclusive.
        return minimum + random.m_188503_(maximum - minimum + 1);
    }

    public static int minTotalOffspringCount(float firstParentBreedingEfficiency, float secondParentBreedingEfficiency) {
        return offspringCountBound(BASE_MIN_TOTAL_OFFSPRING, firstParentBreedingEfficiency, secondParentBreedingEfficiency);
    }

    /**
     * Taking the larger of the two bounds keeps the maximum from falling below the minimum, so the
     * range width used in rollTotalOffspringCount is at least one.
     */
    public static int maxTotalOffspringCount(float firstParentBreedingEfficiency, float secondParentBreedingEfficiency) {
        int minimum = minTotalOffspringCount(firstParentBreedingEfficiency, secondParentBreedingEfficiency);
        int maximum = offspringCountBound(BASE_MAX_TOTAL_OFFSPRING, firstParentBreedingEfficiency, secondParentBreedingEfficiency);
        return Math.max(minimum, maximum);
    }

    private static int offspringCountBound(
            float baseCount,
            float firstParentBreedingEfficiency,
            float secondParentBreedingEfficiency
    ) {
        // With parents whose sanitized efficiency is 0, each bonus is 0.05 and the multiplier is
        // 1.1: the minimum becomes floor(3 × 1.1) = 3 and the maximum floor(4 × 1.1) = 4. With
        // both bonuses at the 0.50 cap the multiplier is 2.0, giving 6 and 8.
        float multiplier = 1.0F
                + parentOffspringBonus(firstParentBreedingEfficiency)
                + parentOffspringBonus(secondParentBreedingEfficiency);
        // The float product is floored before clamping, so fractional gains are dropped, and the
        // clamp keeps every bound within 3..8.
        return Math.max(
                BASE_MIN_TOTAL_OFFSPRING,
                Math.min(MAX_TOTAL_OFFSPRING, (int) Math.floor(baseCount * multiplier))
        );
    }

    private static float parentOffspringBonus(float breedingEfficiency) {
        float sanitized = ConstructionBeeItemData.sanitizeBreedingEfficiency(breedingEfficiency);
        // Each parent adds 0.05 plus 5% of its sanitized efficiency, capped at 0.50. A sanitized
        // efficiency of about 9 already hits the cap, so higher values add nothing.
        return Math.min(0.50F, 0.05F + (sanitized * 0.05F));
    }
}
