/*
 * Works out how many byproduct items a bee species is expected to find per in-game day, and turns
 * that into a chance for each periodic check. The item-discovery score is first passed through the
 * shared score sanitiser. It is then mapped linearly onto a per-species minimum–maximum range. The
 * daily figure is then divided across the number of checks that fit in one day.
 */
package com.valvoza.beeworkforce.loot;

import com.valvoza.beeworkforce.bee.BeeSpecies;
import com.valvoza.beeworkforce.genetics.ConstructionBeeTraitScores;

public final class BeeByproductExpectation {
    /**
     * Length of one in-game day in ticks; it converts a check interval into checks per day.
     */
    public static final int MINECRAFT_DAY_TICKS = 24000;

    private BeeByproductExpectation() {
    }

    public static float dailyExpectedItems(BeeSpecies species, float itemDiscoveryScore) {
        ExpectedRange range = rangeFor(species);
        float score = ConstructionBeeTraitScores.sanitizeScore(itemDiscoveryScore);
        // A score of 1 gives progress 0 and a score of 10 gives progress 1; for example,
        // ITEM_FINDER at 5.5 gives 0.5, so 4 + 8 × 0.5 = 8 items.
        float progress = (score - 1.0f) / 9.0f;
        return range.minimum + ((range.maximum - range.minimum) * progress);
    }

    public static float perCheckStartChance(BeeSpecies species, float itemDiscoveryScore, int checkIntervalTicks) {
        if (checkIntervalTicks <= 0) {
            return 0.0f;
        }
        // For example, a 200-tick interval gives 120 checks per day, so 8 expected items give a
        // chance of about 0.067 per check.
        float checksPerDay = MINECRAFT_DAY_TICKS / (float) checkIntervalTicks;
        if (checksPerDay <= 0.0f) {
            return 0.0f;
        }
        // Capped at 1 so very short intervals or high expectations never yield a chance above
        // certainty.
        return Math.min(1.0f, dailyExpectedItems(species, itemDiscoveryScore) / checksPerDay);
    }

    private static ExpectedRange rangeFor(BeeSpecies species) {
        if (species == BeeSpecies.ITEM_FINDER) {
            return new ExpectedRange(4.0f, 12.0f);
        }
        if (species == BeeSpecies.HONEY_FORAGER) {
            return new ExpectedRange(2.0f, 6.0f);
        }
        // Every species not listed above shares this lowest range.
        return new ExpectedRange(1.0f, 3.0f);
    }

    private record ExpectedRange(float minimum, float maximum) {
    }
}
