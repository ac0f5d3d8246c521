/*
 * Turns an activity multiplier into a yes/no decision for starting an action, and works out the
 * weather condition at a position. The decision compares a roll against the multiplier clamped to
 * 0..1. The weather lookup reads the level's rain and thunder flags and the biome precipitation at
 * the position, then maps them through a package-visible helper.
 */
package com.valvoza.beeworkforce.environment;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;

public final class BeeEnvironmentalActivityGate {
    private BeeEnvironmentalActivityGate() {
    }

    public static boolean canStartAction(float activityMultiplier, RandomSource random) {
        // With no random source the roll is 0.0, so an action starts whenever the start chance is
        // above zero.
        if (random == null) {
            return canStartAction(activityMultiplier, 0.0F);
        }

        return canStartAction(activityMultiplier, random.m_188501_());
    }

    public static boolean canStartAction(float activityMultiplier, float roll) {
        // The comparison is strict, so a chance of 0 never starts an action. Multiplier 0.4 with
        // roll 0.3 starts; roll 0.4 does not.
        return roll < startChance(activityMultiplier);
    }

    public static float startChance(float activityMultiplier) {
        // NaN and both infinities give 0 instead of being clamped, so a non-finite multiplier
        // blocks the action.
        if (!Float.isFinite(activityMultiplier)) {
            return 0.0F;
        }

        return Math.max(0.0F, Math.min(1.0F, activityMultiplier));
    }

    public static BeeWeatherCondition weatherCondition(ServerLevel serverLevel, BlockPos pos) {
        if (serverLevel == null || pos == null) {
            return BeeWeatherCondition.CLEAR;
        }

        Biome biome = serverLevel.m_204166_(pos).m_203334_();
        return weatherCondition(
                serverLevel.m_46471_(),
                serverLevel.m_46470_(),
                biome.m_264600_(pos)
        );
    }

    static BeeWeatherCondition weatherCondition(
            boolean raining,
            boolean thundering,
            Biome.Precipitation precipitation
    ) {
        // Order matters: with the rain flag off the result is CLEAR whatever the biome, and
        // thunder wins over biome precipitation. Any precipitation other than SNOW or RAIN,
        // including null, ends as CLEAR.
        if (!raining) {
            return BeeWeatherCondition.CLEAR;
        }

        if (thundering) {
            return BeeWeatherCondition.THUNDERSTORM;
        }

        if (precipitation == Biome.Precipitation.SNOW) {
            return BeeWeatherCondition.SNOW;
        }

        if (precipitation == Biome.Precipitation.RAIN) {
            return BeeWeatherCondition.RAIN;
        }

        return BeeWeatherCondition.CLEAR;
    }
}
