/*
 * Enumerates bee traits, each with a lowercase id and one of six categories. Translation keys are
 * built on demand by prefixing the id, so every trait's key follows one pattern without being
 * stored. BeeSpecies draws its two bonus traits per species from these constants.
 */
package com.valvoza.beeworkforce.bee;

public enum BeeSpeciesTrait {
    HP("hp", Category.BASIC),
    MOVEMENT_SPEED("movement_speed", Category.BASIC),
    REMAINING_ACTIONS("remaining_actions", Category.BASIC),
    ACTIVITY_RANGE("activity_range", Category.BASIC),
    CARRY_CAPACITY("carry_capacity", Category.BASIC),
    MINING_SPEED("mining_speed", Category.WORK),
    PLACEMENT_SPEED("placement_speed", Category.WORK),
    HONEY_COLLECTION_SPEED("honey_collection_speed", Category.WORK),
    ITEM_DISCOVERY("item_discovery", Category.WORK),
    ATTACK_DAMAGE("attack_damage", Category.COMBAT),
    DEFENSE("defense", Category.COMBAT),
    DODGE_CHANCE("dodge_chance", Category.COMBAT),
    CRITICAL_CHANCE("critical_chance", Category.COMBAT),
    ATTACK_SPEED("attack_speed", Category.COMBAT),
    RECOVERY_POWER("recovery_power", Category.COMBAT),
    BREEDING_EFFICIENCY("breeding_efficiency", Category.BREEDING),
    NOCTURNALITY("nocturnality", Category.ENVIRONMENT),
    SERIOUSNESS("seriousness", Category.PERSONALITY),
    BRAVERY("bravery", Category.PERSONALITY),
    SMARTNESS("smartness", Category.PERSONALITY),
    KINDNESS("kindness", Category.PERSONALITY),
    FRIENDLINESS("friendliness", Category.PERSONALITY);

    /**
     * Example: HP yields the key trait.beeworkforce.hp from translationKey.
     */
    private static final String TRANSLATION_PREFIX = "trait.beeworkforce.";

    private final String id;
    private final Category category;

    BeeSpeciesTrait(String id, Category category) {
        this.id = id;
        this.category = category;
    }

    public String id() {
        return id;
    }

    /**
     * Concatenates a new string on every call instead of caching one per constant.
     */
    public String translationKey() {
        return TRANSLATION_PREFIX + id;
    }

    public Category category() {
        return category;
    }

    /**
     * Carries only the category names and their order, with no data per category.
     */
    public enum Category {
        BASIC,
        WORK,
        COMBAT,
        BREEDING,
        ENVIRONMENT,
        PERSONALITY
    }
}
