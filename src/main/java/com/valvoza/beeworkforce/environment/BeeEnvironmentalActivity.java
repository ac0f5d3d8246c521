/*
 * Combines three independent factors into one bee activity multiplier: a night factor from a
 * sanitized nocturnality score, a weather factor, and a fixed penalty when the bee is wet. Callers
 * either pass everything to activityMultiplier or use the single-factor methods. Every method is
 * static and reads only the class constants, so there is no shared mutable state.
 */
package com.valvoza.beeworkforce.environment;

import com.valvoza.beeworkforce.bee.BeeSpecies;
import com.valvoza.beeworkforce.genetics.ConstructionBeeTraitScores;

public final class BeeEnvironmentalActivity {
    public static final long DAY_LENGTH_TICKS = 24_000L;
    public static final long NIGHT_START_TICK = 13_000L;
    public static final long NIGHT_END_TICK = 23_000L;
    public static final float WET_ACTIVITY_MULTIPLIER = 0.25F;
    public static final float COMBAT_NOCTURNALITY_BONUS = 10.0F;

    private BeeEnvironmentalActivity() {
    }

    /**
     * Delegates with weatherResistant set to false, so non-clear weather applies its own
     * multiplier.
     */
    public static float activityMultiplier(
            float nocturnalityScore,
            BeeSpecies species,
            long dayTime,
            BeeWeatherCondition weatherCondition,
            boolean wet
    ) {
        return activityMultiplier(nocturnalityScore, species, dayTime, weatherCondition, false, wet);
    }

    public static float activityMultiplier(
            float nocturnalityScore,
            BeeSpecies species,
            long dayTime,
            BeeWeatherCondition weatherCondition,
            boolean weatherResistant,
            boolean wet
    ) {
        // The factors multiply. For example, during the day in rain while wet: 1.0 × 0.4 × 0.25 =
        // 0.1.
        return nightMultiplier(nocturnalityScore, species, dayTime)
                * weatherMultiplier(weatherCondition, weatherResistant)
                * wetMultiplier(wet);
    }

    public static float nightMultiplier(float nocturnalityScore, BeeSpecies species, long dayTime) {
        if (!isNight(dayTime)) {
            return 1.0F;
        }

        // Outside night hours the score is ignored. At night the effective score is scaled by one
        // tenth, e.g. an effective score of 5 yields 0.5.
        return effectiveNocturnalityScore(nocturnalityScore, species) / 10.0F;
    }

    public static float weatherMultiplier(BeeWeatherCondition weatherCondition) {
        return weatherCondition == null
                ? BeeWeatherCondition.CLEAR.activityMultiplier()
                : weatherCondition.activityMultiplier();
    }

    public static float weatherMultiplier(BeeWeatherCondition weatherCondition, boolean weatherResistant) {
        // Resistance only overrides non-null, non-clear weather. Null and CLEAR fall through to
        // the plain lookup, which also returns the CLEAR multiplier.
        if (weatherResistant && weatherCondition != null && weatherCondition != BeeWeatherCondition.CLEAR) {
            return BeeWeatherCondition.CLEAR.activityMultiplier();
        }

        return weatherMultiplier(weatherCondition);
    }

    public static float wetMultiplier(boolean wet) {
        return wet ? WET_ACTIVITY_MULTIPLIER : 1.0F;
    }

    public static float effectiveNocturnalityScore(float nocturnalityScore, BeeSpecies species) {
        // The score is sanitized before the combat bonus is added and again afterwards, so the
        // bonus starts from a cleaned value and the sum is held to whatever range sanitizeScore
        // enforces.
        float effectiveNocturnalityScore =
                ConstructionBeeTraitScores.sanitizeScore(nocturnalityScore);
        if (species == BeeSpecies.COMBAT) {
            effectiveNocturnalityScore += COMBAT_NOCTURNALITY_BONUS;
        }

        return ConstructionBeeTraitScores.sanitizeScore(effectiveNocturnalityScore);
    }

    public static boolean isNight(long dayTime) {
        // floorMod keeps negative day times in 0..23999, e.g. -1000 maps to 23000. That is not
        // night because the end bound is exclusive. Only 13000 through 22999 count as night.
        long timeOfDay = Math.floorMod(dayTime, DAY_LENGTH_TICKS);
        return timeOfDay >= NIGHT_START_TICK && timeOfDay < NIGHT_END_TICK;
    }
}
