/*
 * Defines seven bee species, each pairing a string id and translation key with a work behavior,
 * two combat bonus numbers and exactly two bonus traits. Species are looked up by id through a map
 * built once from values(), and byIdOrDefault falls back to CONSTRUCTION when a lookup finds
 * nothing. traitBonus turns membership in a species' trait pair into a flat score that callers can
 * add without knowing which traits that species favors.
 */
package com.valvoza.beeworkforce.bee;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

public enum BeeSpecies {
    /**
     * Arguments run id, translation key, behavior, attack damage bonus, defense bonus, then the
     * two bonus traits; for example MINING gets -1 attack and 0 defense, while COMBAT gets +2 for
     * both.
     */
    HONEY_FORAGER("honey_forager", "species.beeworkforce.honey_forager", BeeSpeciesBehavior.HONEY_FORAGING, 0.0F, 0.0F, BeeSpeciesTrait.HONEY_COLLECTION_SPEED, BeeSpeciesTrait.FRIENDLINESS),
    CONSTRUCTION("construction", "species.beeworkforce.construction", BeeSpeciesBehavior.CONSTRUCTION, 0.0F, 1.0F, BeeSpeciesTrait.HP, BeeSpeciesTrait.SERIOUSNESS),
    MINING("mining", "species.beeworkforce.mining", BeeSpeciesBehavior.MINING, -1.0F, 0.0F, BeeSpeciesTrait.MINING_SPEED, BeeSpeciesTrait.BRAVERY),
    LANDFILL("landfill", "species.beeworkforce.landfill", BeeSpeciesBehavior.LANDFILL, -1.0F, 0.0F, BeeSpeciesTrait.PLACEMENT_SPEED, BeeSpeciesTrait.FRIENDLINESS),
    COMBAT("combat", "species.beeworkforce.combat", BeeSpeciesBehavior.COMBAT, 2.0F, 2.0F, BeeSpeciesTrait.ATTACK_DAMAGE, BeeSpeciesTrait.BRAVERY),
    ITEM_FINDER("item_finder", "species.beeworkforce.item_finder", BeeSpeciesBehavior.ITEM_FINDING, 1.0F, 1.0F, BeeSpeciesTrait.ITEM_DISCOVERY, BeeSpeciesTrait.SMARTNESS),
    ITEM_CARRIER("item_carrier", "species.beeworkforce.item_carrier", BeeSpeciesBehavior.ITEM_CARRYING, 1.0F, 1.0F, BeeSpeciesTrait.CARRY_CAPACITY, BeeSpeciesTrait.KINDNESS);

    /**
     * Returned by byIdOrDefault whenever the id is null, blank or unknown.
     */
    public static final BeeSpecies DEFAULT = CONSTRUCTION;
    /**
     * Flat score traitBonus gives for a trait in a species' pair; any other trait scores 0.
     */
    public static final float TRAIT_BONUS_SCORE = 2.0F;

    /**
     * toUnmodifiableMap throws on a duplicate key, so each id string in the constants above must
     * be distinct or class initialization fails.
     */
    private static final Map<String, BeeSpecies> BY_ID = Arrays.stream(values())
            .collect(Collectors.toUnmodifiableMap(BeeSpecies::id, Function.identity()));

    private final String id;
    private final String translationKey;
    private final BeeSpeciesBehavior behavior;
    private final float combatAttackDamageBonus;
    private final float combatDefenseBonus;
    private final List<BeeSpeciesTrait> bonusTraits;

    BeeSpecies(String id, String translationKey, BeeSpeciesBehavior behavior, float combatAttackDamageBonus, float combatDefenseBonus, BeeSpeciesTrait firstBonusTrait, BeeSpeciesTrait secondBonusTrait) {
        this.id = id;
        this.translationKey = translationKey;
        this.behavior = behavior;
        this.combatAttackDamageBonus = combatAttackDamageBonus;
        this.combatDefenseBonus = combatDefenseBonus;
        // List.of rejects null, so both trait arguments must be non-null; two equal traits would
        // be kept twice, yet traitBonus would still return 2.0 only once.
        this.bonusTraits = List.of(firstBonusTrait, secondBonusTrait);
    }

    public String id() {
        return id;
    }

    public String translationKey() {
        return translationKey;
    }

    public BeeSpeciesBehavior behavior() {
        return behavior;
    }

    public float combatAttackDamageBonus() {
        return combatAttackDamageBonus;
    }

    public float combatDefenseBonus() {
        return combatDefenseBonus;
    }

    public List<BeeSpeciesTrait> bonusTraits() {
        return bonusTraits;
    }

    /**
     * Example: CONSTRUCTION.traitBonus(HP) returns 2.0F and CONSTRUCTION.traitBonus(MINING_SPEED)
     * returns 0.0F; the score never stacks past TRAIT_BONUS_SCORE.
     */
    public float traitBonus(BeeSpeciesTrait trait) {
        return bonusTraits.contains(trait) ? TRAIT_BONUS_SCORE : 0.0F;
    }

    public static Optional<BeeSpecies> byId(String id) {
        // Null and blank ids return before the lookup, because an unmodifiable map throws on a
        // null key.
        if (id == null || id.isBlank()) {
            return Optional.empty();
        }
        // Ids match exactly and case-sensitively: "mining" finds MINING, while "Mining" yields
        // empty.
        return Optional.ofNullable(BY_ID.get(id));
    }

    public static BeeSpecies byIdOrDefault(String id) {
        return byId(id).orElse(DEFAULT);
    }
}
