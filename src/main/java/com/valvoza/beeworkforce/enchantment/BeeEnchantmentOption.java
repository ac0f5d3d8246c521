/*
 * Lists the bee enchantments that can be chosen, pairing each id with two costs and deriving its
 * button number and text keys from it.
 */
package com.valvoza.beeworkforce.enchantment;

import net.minecraft.resources.ResourceLocation;

public enum BeeEnchantmentOption {
    /**
     * Declaration order matters because buttonId is the ordinal, so reordering or inserting
     * constants changes which button picks which option.
     */
    RAIN_TOLERANCE(BeeEnchantmentEffects.RAIN_TOLERANCE_ID, 8, 1),
    SNOW_TOLERANCE(BeeEnchantmentEffects.SNOW_TOLERANCE_ID, 10, 1),
    WATER_TOLERANCE(BeeEnchantmentEffects.WATER_TOLERANCE_ID, 10, 1),
    STORM_TOLERANCE(BeeEnchantmentEffects.STORM_TOLERANCE_ID, 15, 2),
    LIFETIME_CONSERVATION(BeeEnchantmentEffects.LIFETIME_CONSERVATION_ID, 18, 2),
    BEE_SILK_TOUCH(BeeEnchantmentEffects.BEE_SILK_TOUCH_ID, 18, 2),
    THREAT_MASKING(BeeEnchantmentEffects.THREAT_MASKING_ID, 18, 2);

    private final ResourceLocation enchantmentId;
    private final int experienceLevelCost;
    private final int lapisCost;

    BeeEnchantmentOption(ResourceLocation enchantmentId, int experienceLevelCost, int lapisCost) {
        this.enchantmentId = enchantmentId;
        this.experienceLevelCost = experienceLevelCost;
        this.lapisCost = lapisCost;
    }

    public ResourceLocation enchantmentId() {
        return enchantmentId;
    }

    public int experienceLevelCost() {
        return experienceLevelCost;
    }

    public int lapisCost() {
        return lapisCost;
    }

    public int buttonId() {
        return ordinal();
    }

    public String translationKey() {
        // For RAIN_TOLERANCE this gives enchantment.beeworkforce.rain_tolerance; the screen key
        // below uses only the path, rain_tolerance.
        return "enchantment." + enchantmentId.m_135827_() + "." + enchantmentId.m_135815_();
    }

    public String screenTranslationKey() {
        return "screen.beeworkforce.bee_enchantment_table.option." + enchantmentId.m_135815_();
    }

    public static BeeEnchantmentOption byButtonId(int buttonId) {
        BeeEnchantmentOption[] values = values();
        // A negative id or one past THREAT_MASKING's 6 returns null, so callers must check the
        // result.
        if (buttonId < 0 || buttonId >= values.length) {
            return null;
        }

        return values[buttonId];
    }
}
