package com.valvoza.beeworkforce.environment;

/**
 * Weather states with fixed activity multipliers, from 1.0 for clear down to 0.1 for
 * thunderstorms, used as factors in the bee activity calculation.
 */
public enum BeeWeatherCondition {
    CLEAR(1.0F),
    RAIN(0.4F),
    SNOW(0.3F),
    THUNDERSTORM(0.1F);

    private final float activityMultiplier;

    BeeWeatherCondition(float activityMultiplier) {
        this.activityMultiplier = activityMultiplier;
    }

    public float activityMultiplier() {
        return activityMultiplier;
    }
}
