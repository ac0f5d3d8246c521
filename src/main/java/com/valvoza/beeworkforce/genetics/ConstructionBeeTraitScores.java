/*
 * Holds sixteen float trait scores for a construction bee and keeps each one inside [1, 10], since
 * the compact constructor sanitizes every component on every construction path. Scores move to and
 * from NBT under each BeeSpeciesTrait id, with absent keys read as 1.0. Breeding takes the mean of
 * two parents per trait, adds that trait's offset from a Mutation, rounds to hundredths, and the
 * constructor then clamps the result. Null tags, parents and mutations fall back to defaults() or
 * Mutation.none(), so callers may pass null for any of them.
 */
package com.valvoza.beeworkforce.genetics;

import com.valvoza.beeworkforce.bee.BeeSpeciesTrait;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;

/**
 * Each component is one trait score; score(trait) maps each BeeSpeciesTrait case listed there to
 * its component.
 */
public record ConstructionBeeTraitScores(
        float activityRange,
        float miningSpeed,
        float honeyCollectionSpeed,
        float itemDiscovery,
        float attackDamage,
        float defense,
        float dodgeChance,
        float criticalChance,
        float attackSpeed,
        float recoveryPower,
        float nocturnality,
        float seriousness,
        float bravery,
        float smartness,
        float kindness,
        float friendliness
) {
    /**
     * Equal to MIN_SCORE, so a default bee sits at the bottom of every trait's range.
     */
    public static final float DEFAULT_SCORE = 1.0f;
    public static final float MIN_SCORE = 1.0f;
    public static final float MAX_SCORE = 10.0f;
    /**
     * Largest offset a random mutation gives one trait, in either direction.
     */
    public static final float MUTATION_RANGE = 1.0f;

    /**
     * Reassigning the parameters here runs before the fields are set, so fromTag, createOffspring
     * and direct callers all get sanitized values; for example 12.5 is stored as 10.0 and NaN as
     * 1.0.
     */
    public ConstructionBeeTraitScores {
        activityRange = sanitizeScore(activityRange);
        miningSpeed = sanitizeScore(miningSpeed);
        honeyCollectionSpeed = sanitizeScore(honeyCollectionSpeed);
        itemDiscovery = sanitizeScore(itemDiscovery);
        attackDamage = sanitizeScore(attackDamage);
        defense = sanitizeScore(defense);
        dodgeChance = sanitizeScore(dodgeChance);
        criticalChance = sanitizeScore(criticalChance);
        attackSpeed = sanitizeScore(attackSpeed);
        recoveryPower = sanitizeScore(recoveryPower);
        nocturnality = sanitizeScore(nocturnality);
        seriousness = sanitizeScore(seriousness);
        bravery = sanitizeScore(bravery);
        smartness = sanitizeScore(smartness);
        kindness = sanitizeScore(kindness);
        friendliness = sanitizeScore(friendliness);
    }

    public static ConstructionBeeTraitScores defaults() {
        return new ConstructionBeeTraitScores(
                DEFAULT_SCORE,
                DEFAULT_SCORE,
                DEFAULT_SCORE,
                DEFAULT_SCORE,
                DEFAULT_SCORE,
                DEFAULT_SCORE,
                DEFAULT_SCORE,
                DEFAULT_SCORE,
                DEFAULT_SCORE,
                DEFAULT_SCORE,
                DEFAULT_SCORE,
                DEFAULT_SCORE,
                DEFAULT_SCORE,
                DEFAULT_SCORE,
                DEFAULT_SCORE,
                DEFAULT_SCORE
        );
    }

    /**
     * A null tag gives defaults(), and each absent key gives 1.0 for that trait alone. Stored
     * values pass through the constructor, so an out-of-range 0.2 reads back as 1.0.
     */
    public static ConstructionBeeTraitScores fromTag(CompoundTag tag) {
        if (tag == null) {
            return defaults();
        }

        return new ConstructionBeeTraitScores(
                readScore(tag, BeeSpeciesTrait.ACTIVITY_RANGE),
                readScore(tag, BeeSpeciesTrait.MINING_SPEED),
                readScore(tag, BeeSpeciesTrait.HONEY_COLLECTION_SPEED),
                readScore(tag, BeeSpeciesTrait.ITEM_DISCOVERY),
                readScore(tag, BeeSpeciesTrait.ATTACK_DAMAGE),
                readScore(tag, BeeSpeciesTrait.DEFENSE),
                readScore(tag, BeeSpeciesTrait.DODGE_CHANCE),
                readScore(tag, BeeSpeciesTrait.CRITICAL_CHANCE),
                readScore(tag, BeeSpeciesTrait.ATTACK_SPEED),
                readScore(tag, BeeSpeciesTrait.RECOVERY_POWER),
                readScore(tag, BeeSpeciesTrait.NOCTURNALITY),
                readScore(tag, BeeSpeciesTrait.SERIOUSNESS),
                readScore(tag, BeeSpeciesTrait.BRAVERY),
                readScore(tag, BeeSpeciesTrait.SMARTNESS),
                readScore(tag, BeeSpeciesTrait.KINDNESS),
                readScore(tag, BeeSpeciesTrait.FRIENDLINESS)
        );
    }

    /**
     * Writes into the caller's tag and returns that same tag, so it must not be null; other keys
     * already in the tag stay as they are.
     */
    public CompoundTag save(CompoundTag tag) {
        tag.m_128350_(BeeSpeciesTrait.ACTIVITY_RANGE.id(), activityRange);
        tag.m_128350_(BeeSpeciesTrait.MINING_SPEED.id(), miningSpeed);
        tag.m_128350_(BeeSpeciesTrait.HONEY_COLLECTION_SPEED.id(), honeyCollectionSpeed);
        tag.m_128350_(BeeSpeciesTrait.ITEM_DISCOVERY.id(), itemDiscovery);
        tag.m_128350_(BeeSpeciesTrait.ATTACK_DAMAGE.id(), attackDamage);
        tag.m_128350_(BeeSpeciesTrait.DEFENSE.id(), defense);
        tag.m_128350_(BeeSpeciesTrait.DODGE_CHANCE.id(), dodgeChance);
        tag.m_128350_(BeeSpeciesTrait.CRITICAL_CHANCE.id(), criticalChance);
        tag.m_128350_(BeeSpeciesTrait.ATTACK_SPEED.id(), attackSpeed);
        tag.m_128350_(BeeSpeciesTrait.RECOVERY_POWER.id(), recoveryPower);
        tag.m_128350_(BeeSpeciesTrait.NOCTURNALITY.id(), nocturnality);
        tag.m_128350_(BeeSpeciesTrait.SERIOUSNESS.id(), seriousness);
        tag.m_128350_(BeeSpeciesTrait.BRAVERY.id(), bravery);
        tag.m_128350_(BeeSpeciesTrait.SMARTNESS.id(), smartness);
        tag.m_128350_(BeeSpeciesTrait.KINDNESS.id(), kindness);
        tag.m_128350_(BeeSpeciesTrait.FRIENDLINESS.id(), friendliness);
        return tag;
    }

    /**
     * The default branch returns 1.0 for any trait not listed. Passing null throws, because a
     * switch on a null enum does.
     */
    public float score(BeeSpeciesTrait trait) {
        return switch (trait) {
            case ACTIVITY_RANGE -> activityRange;
            case MINING_SPEED -> miningSpeed;
            case HONEY_COLLECTION_SPEED -> honeyCollectionSpeed;
            case ITEM_DISCOVERY -> itemDiscovery;
            case ATTACK_DAMAGE -> attackDamage;
            case DEFENSE -> defense;
            case DODGE_CHANCE -> dodgeChance;
            case CRITICAL_CHANCE -> criticalChance;
            case ATTACK_SPEED -> attackSpeed;
            case RECOVERY_POWER -> recoveryPower;
            case NOCTURNALITY -> nocturnality;
            case SERIOUSNESS -> seriousness;
            case BRAVERY -> bravery;
            case SMARTNESS -> smartness;
            case KINDNESS -> kindness;
            case FRIENDLINESS -> friendliness;
            default -> DEFAULT_SCORE;
        };
    }

    /**
     * Per trait the child gets round((a + b) / 2 + m). Parents 4.0 and 7.0 with offset 0.37 give
     * 5.5 + 0.37 = 5.87. Parents 10 and 10 with offset 0.8 give 10.8, which the constructor clamps
     * to 10.
     */
    public static ConstructionBeeTraitScores createOffspring(
            ConstructionBeeTraitScores firstParent,
            ConstructionBeeTraitScores secondParent,
            Mutation mutation
    ) {
        // A missing parent counts as an all-1.0 bee, so breeding with null pulls each trait toward
        // 1.
        ConstructionBeeTraitScores first = firstParent == null ? defaults() : firstParent;
        ConstructionBeeTraitScores second = secondParent == null ? defaults() : secondParent;
        Mutation appliedMutation = mutation == null ? Mutation.none() : mutation;

        return new ConstructionBeeTraitScores(
                childScore(first.activityRange, second.activityRange, appliedMutation.activityRange),
                childScore(first.miningSpeed, second.miningSpeed, appliedMutation.miningSpeed),
                childScore(first.honeyCollectionSpeed, second.honeyCollectionSpeed, appliedMutation.honeyCollectionSpeed),
                childScore(first.itemDiscovery, second.itemDiscovery, appliedMutation.itemDiscovery),
                childScore(first.attackDamage, second.attackDamage, appliedMutation.attackDamage),
                childScore(first.defense, second.defense, appliedMutation.defense),
                childScore(first.dodgeChance, second.dodgeChance, appliedMutation.dodgeChance),
                childScore(first.criticalChance, second.criticalChance, appliedMutation.criticalChance),
                childScore(first.attackSpeed, second.attackSpeed, appliedMutation.attackSpeed),
                childScore(first.recoveryPower, second.recoveryPower, appliedMutation.recoveryPower),
                childScore(first.nocturnality, second.nocturnality, appliedMutation.nocturnality),
                childScore(first.seriousness, second.seriousness, appliedMutation.seriousness),
                childScore(first.bravery, second.bravery, appliedMutation.bravery),
                childScore(first.smartness, second.smartness, appliedMutation.smartness),
                childScore(first.kindness, second.kindness, appliedMutation.kindness),
                childScore(first.friendliness, second.friendliness, appliedMutation.friendliness)
        );
    }

    /**
     * Sixteen draws are taken in constructor argument order, so with a seeded source the order of
     * these arguments decides which trait gets which draw.
     */
    public static Mutation randomMutation(RandomSource random) {
        return new Mutation(
                randomMutationScore(random),
                randomMutationScore(random),
                randomMutationScore(random),
                randomMutationScore(random),
                randomMutationScore(random),
                randomMutationScore(random),
                randomMutationScore(random),
                randomMutationScore(random),
                randomMutationScore(random),
                randomMutationScore(random),
                randomMutationScore(random),
                randomMutationScore(random),
                randomMutationScore(random),
                randomMutationScore(random),
                randomMutationScore(random),
                randomMutationScore(random)
        );
    }

    /**
     * Non-finite input becomes DEFAULT_SCORE rather than being clamped. Finite input is clamped,
     * so 0.4 becomes 1.0 and 11.0 becomes 10.0.
     */
    public static float sanitizeScore(float score) {
        if (!Float.isFinite(score)) {
            return DEFAULT_SCORE;
        }
        return Math.max(MIN_SCORE, Math.min(MAX_SCORE, score));
    }

    /**
     * The presence check comes first, so an absent trait becomes 1.0 instead of whatever the
     * getter returns for a missing key.
     */
    private static float readScore(CompoundTag tag, BeeSpeciesTrait trait) {
        return tag.m_128441_(trait.id()) ? tag.m_128457_(trait.id()) : DEFAULT_SCORE;
    }

    /**
     * Rounding happens before clamping, which the constructor does afterwards.
     */
    private static float childScore(float firstParent, float secondParent, float mutation) {
        return roundToHundredths(((firstParent + secondParent) / 2.0f) + mutation);
    }

    /**
     * A draw u maps to 2u - 1 with MUTATION_RANGE at 1.0, so u = 0 gives -1.0, u = 0.5 gives 0 and
     * u = 0.75 gives 0.5.
     */
    private static float randomMutationScore(RandomSource random) {
        return (random.m_188501_() * MUTATION_RANGE * 2.0f) - MUTATION_RANGE;
    }

    private static float roundToHundredths(float value) {
        // Example: 5.876 × 100 = 587.6, which Math.round turns into 588, giving 5.88. Ties round
        // toward positive infinity, and the result is still a float, not an exact decimal.
        return Math.round(value * 100.0f) / 100.0f;
    }

    /**
     * Signed per-trait offsets that are not sanitized, so any magnitude is accepted here; only the
     * offspring score built from them is clamped.
     */
    public record Mutation(
            float activityRange,
            float miningSpeed,
            float honeyCollectionSpeed,
            float itemDiscovery,
            float attackDamage,
            float defense,
            float dodgeChance,
            float criticalChance,
            float attackSpeed,
            float recoveryPower,
            float nocturnality,
            float seriousness,
            float bravery,
            float smartness,
            float kindness,
            float friendliness
    ) {
        /**
         * Zero offsets make each child score exactly the rounded mean of its parents.
         */
        public static Mutation none() {
            return new Mutation(
                    0.0f,
                    0.0f,
                    0.0f,
                    0.0f,
                    0.0f,
                    0.0f,
                    0.0f,
                    0.0f,
                    0.0f,
                    0.0f,
                    0.0f,
                    0.0f,
                    0.0f,
                    0.0f,
                    0.0f,
                    0.0f
            );
        }
    }
}
