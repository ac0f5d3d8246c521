/*
 * Nudges a bred bee's inherited stat mutation toward targets set by its surroundings: the biome at
 * the breeding hive and the blocks counted in a cube around it. apply first builds a per-trait
 * match count map through bonusCounts, which combines one biome check and one block-threshold
 * check per trait, so each count is 0, 1 or 2. For each trait with a nonzero count, the parents'
 * average plus the incoming mutation is compared with a target that rises with the count. The
 * mutation is then stepped up or down by a fixed amount per match. Traits with no count keep their
 * mutation as given.
 */
package com.valvoza.beeworkforce.genetics;

import com.valvoza.beeworkforce.bee.BeeSpeciesTrait;

import java.util.EnumMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class BeeGeneticEnvironmentBonus {
    /**
     * Half-width of the block cube scanned around the hive; with 5 the scan runs from -5 to +5 on
     * every axis.
     */
    public static final int ENVIRONMENT_RADIUS_BLOCKS = 5;

    /**
     * Per-match rise of the trait-score target in adjustScoreMutation, starting from 1: one match
     * gives a target of 3, two give 5.
     */
    static final float SCORE_TARGET_BONUS_PER_MATCH = 2.0f;
    /**
     * Per-match step used by adjustScoreMutation and by the speed, placement speed and breeding
     * efficiency adjustments in apply.
     */
    static final float SCORE_MUTATION_STEP_PER_MATCH = 0.25f;
    /**
     * Share of a stat's minimum-to-maximum range added to its target per match; for speed's range
     * of 1 to 10, one match adds 1.8.
     */
    static final float VALUE_TARGET_FRACTION_PER_MATCH = 0.2f;
    static final float LEVEL_VALUE_STEP_PER_MATCH = 0.25f;
    /**
     * This and the next two constants are the per-match steps that apply passes for health,
     * remaining actions and carry capacity.
     */
    static final float HEALTH_STEP_PER_MATCH = 1.0f;
    static final int REMAINING_ACTIONS_STEP_PER_MATCH = 100;
    static final int CARRY_CAPACITY_STEP_PER_MATCH = 1;

    private BeeGeneticEnvironmentBonus() {
    }

    /**
     * Returns a new Mutation whose fields are each pulled toward an environment target, or the
     * given mutation itself when inputs are missing or no bonus applies. Int fields are rounded
     * after adjustment, and trait scores go through adjustTraitScoreMutation.
     */
    public static ConstructionBeeGenetics.Mutation apply(
        ConstructionBeeGenetics.Mutation mutation,
        ConstructionBeeGenetics.Traits firstParent,
        ConstructionBeeGenetics.Traits secondParent,
        Level level,
        BlockPos breedingHivePos
    ) {
        // Without a mutation, level or hive position there is nothing to adjust or scan, so the
        // input is passed back unchanged, null included.
        if (mutation == null || level == null || breedingHivePos == null) {
            return mutation;
        }

        // A missing parent is replaced by defaultTraits so the averages below always have two
        // values.
        ConstructionBeeGenetics.Traits first = firstParent == null ? defaultTraits() : firstParent;
        ConstructionBeeGenetics.Traits second = secondParent == null ? defaultTraits() : secondParent;
        EnumMap<BeeSpeciesTrait, Integer> bonusCounts = bonusCounts(level, breedingHivePos);
        // Returning the same instance here, rather than rebuilding it, also keeps a null
        // traitScores as null, since adjustTraitScoreMutation would swap it for Mutation.none().
        if (bonusCounts.isEmpty()) {
            return mutation;
        }

        // Arguments follow the Mutation field order: value, parent average, minimum, maximum,
        // match count and step. Health alone passes a baseline target of 10, so one HP match aims
        // at 10 + 39 * 0.2 = 17.8 instead of starting from its minimum of 1.
        return new ConstructionBeeGenetics.Mutation(
            adjustIntMutation(mutation.remainingActions(), average(first.remainingActions(), second.remainingActions()), 100, 2500, count(bonusCounts, BeeSpeciesTrait.REMAINING_ACTIONS), REMAINING_ACTIONS_STEP_PER_MATCH),
            adjustFloatMutation(mutation.speed(), average(first.speed(), second.speed()), 1.0f, 10.0f, count(bonusCounts, BeeSpeciesTrait.MOVEMENT_SPEED), SCORE_MUTATION_STEP_PER_MATCH),
            adjustFloatMutation(mutation.placementSpeed(), average(first.placementSpeed(), second.placementSpeed()), 1.0f, 10.0f, count(bonusCounts, BeeSpeciesTrait.PLACEMENT_SPEED), SCORE_MUTATION_STEP_PER_MATCH),
            adjustFloatMutation(mutation.breedingEfficiency(), average(first.breedingEfficiency(), second.breedingEfficiency()), 1.0f, 10.0f, count(bonusCounts, BeeSpeciesTrait.BREEDING_EFFICIENCY), SCORE_MUTATION_STEP_PER_MATCH),
            adjustIntMutation(mutation.carryCapacity(), average(first.carryCapacity(), second.carryCapacity()), 1, 16, count(bonusCounts, BeeSpeciesTrait.CARRY_CAPACITY), CARRY_CAPACITY_STEP_PER_MATCH),
            adjustFloatMutation(mutation.health(), average(first.health(), second.health()), 1.0f, 40.0f, 10.0f, count(bonusCounts, BeeSpeciesTrait.HP), HEALTH_STEP_PER_MATCH),
            adjustTraitScoreMutation(mutation.traitScores(), first.traitScores(), second.traitScores(), bonusCounts)
        );
    }

    /**
     * Biome and nearby-block bonuses add into one map; each trait appears at most once in each
     * source, so any stored count is 1 or 2, and traits with no match are absent.
     */
    static EnumMap<BeeSpeciesTrait, Integer> bonusCounts(Level level, BlockPos breedingHivePos) {
        EnumMap<BeeSpeciesTrait, Integer> bonusCounts = new EnumMap<>(BeeSpeciesTrait.class);
        addBiomeBonuses(level.m_204166_(breedingHivePos), bonusCounts);
        addNearbyBlockBonuses(level, breedingHivePos, bonusCounts);
        return bonusCounts;
    }

    /**
     * Works in float and rounds back, so steps of 1 or 100 land on whole numbers. Example for
     * remaining actions: parents 100 and 100, mutation 50 and one match give target 100 + 2400 *
     * 0.2 = 580; predicted 150 is below it, so 50 + 100 = 150 is returned.
     */
    static int adjustIntMutation(int mutation, float parentAverage, int minimum, int maximum, int bonusCount, int stepPerMatch) {
        if (bonusCount <= 0) {
            return mutation;
        }

        float adjusted = adjustFloatMutation(mutation, parentAverage, minimum, maximum, bonusCount, stepPerMatch);
        return Math.round(adjusted);
    }

    /**
     * Uses minimum as the baseline target; apply calls the seven-argument form directly only for
     * health.
     */
    static float adjustFloatMutation(
        float mutation,
        float parentAverage,
        float minimum,
        float maximum,
        int bonusCount,
        float stepPerMatch
    ) {
        return adjustFloatMutation(mutation, parentAverage, minimum, maximum, minimum, bonusCount, stepPerMatch);
    }

    /**
     * Compares the parents' average plus the mutation with a target and moves the mutation one
     * step per match toward it. Example: speed with parents averaging 2.0, mutation 0.5 and one
     * match has target 1 + 9 * 0.2 = 2.8; predicted 2.5 is lower, so 0.5 + 0.25 = 0.75 is
     * returned.
     */
    static float adjustFloatMutation(
        float mutation,
        float parentAverage,
        float minimum,
        float maximum,
        float baselineTarget,
        int bonusCount,
        float stepPerMatch
    ) {
        if (bonusCount <= 0) {
            return mutation;
        }

        // A baseline below minimum is raised to it, so the target never starts under the range.
        float targetBase = Math.max(minimum, baselineTarget);
        // Capped at maximum; with counts of at most 2, speed's target peaks at 1 + 9 * 0.4 = 4.6.
        float target = Math.min(maximum, targetBase + ((maximum - minimum) * VALUE_TARGET_FRACTION_PER_MATCH * bonusCount));
        float predicted = parentAverage + mutation;

        // The step is fixed, not sized to the gap, so the predicted value can pass the target;
        // only an exact match returns the mutation unchanged.
        if (predicted < target) {
            return mutation + (stepPerMatch * bonusCount);
        }
        if (predicted > target) {
            return mutation - (stepPerMatch * bonusCount);
        }
        return mutation;
    }

    /**
     * Same pull toward a target as adjustFloatMutation, but on a 1 to 10 score scale with the
     * target 1 + 2 per match. Example: parents averaging 4, mutation 0.5 and one match give target
     * 3; predicted 4.5 is above it, so 0.5 - 0.25 = 0.25 is returned, lowering a high score.
     */
    static float adjustScoreMutation(float mutation, float parentAverage, int bonusCount) {
        if (bonusCount <= 0) {
            return mutation;
        }

        float target = Math.min(10.0f, 1.0f + (SCORE_TARGET_BONUS_PER_MATCH * bonusCount));
        float predicted = parentAverage + mutation;
        if (predicted < target) {
            return mutation + (SCORE_MUTATION_STEP_PER_MATCH * bonusCount);
        }
        if (predicted > target) {
            return mutation - (SCORE_MUTATION_STEP_PER_MATCH * bonusCount);
        }
        return mutation;
    }

    /**
     * Null mutation and parent scores fall back to Mutation.none() and defaults() so every trait
     * has values to average. NOCTURNALITY never gets a count from either bonus source, so its
     * mutation always passes through unchanged.
     */
    private static ConstructionBeeTraitScores.Mutation adjustTraitScoreMutation(
        ConstructionBeeTraitScores.Mutation mutation,
        ConstructionBeeTraitScores firstParent,
        ConstructionBeeTraitScores secondParent,
        EnumMap<BeeSpeciesTrait, Integer> bonusCounts
    ) {
        ConstructionBeeTraitScores.Mutation current = mutation == null ? ConstructionBeeTraitScores.Mutation.none() : mutation;
        ConstructionBeeTraitScores first = firstParent == null ? ConstructionBeeTraitScores.defaults() : firstParent;
        ConstructionBeeTraitScores second = secondParent == null ? ConstructionBeeTraitScores.defaults() : secondParent;

        return new ConstructionBeeTraitScores.Mutation(
            adjustTraitMutation(current.activityRange(), first, second, bonusCounts, BeeSpeciesTrait.ACTIVITY_RANGE),
            adjustTraitMutation(current.miningSpeed(), first, second, bonusCounts, BeeSpeciesTrait.MINING_SPEED),
            adjustTraitMutation(current.honeyCollectionSpeed(), first, second, bonusCounts, BeeSpeciesTrait.HONEY_COLLECTION_SPEED),
            adjustTraitMutation(current.itemDiscovery(), first, second, bonusCounts, BeeSpeciesTrait.ITEM_DISCOVERY),
            adjustTraitMutation(current.attackDamage(), first, second, bonusCounts, BeeSpeciesTrait.ATTACK_DAMAGE),
            adjustTraitMutation(current.defense(), first, second, bonusCounts, BeeSpeciesTrait.DEFENSE),
            adjustTraitMutation(current.dodgeChance(), first, second, bonusCounts, BeeSpeciesTrait.DODGE_CHANCE),
            adjustTraitMutation(current.criticalChance(), first, second, bonusCounts, BeeSpeciesTrait.CRITICAL_CHANCE),
            adjustTraitMutation(current.attackSpeed(), first, second, bonusCounts, BeeSpeciesTrait.ATTACK_SPEED),
            adjustTraitMutation(current.recoveryPower(), first, second, bonusCounts, BeeSpeciesTrait.RECOVERY_POWER),
            adjustTraitMutation(current.nocturnality(), first, second, bonusCounts, BeeSpeciesTrait.NOCTURNALITY),
            adjustTraitMutation(current.seriousness(), first, second, bonusCounts, BeeSpeciesTrait.SERIOUSNESS),
            adjustTraitMutation(current.bravery(), first, second, bonusCounts, BeeSpeciesTrait.BRAVERY),
            adjustTraitMutation(current.smartness(), first, second, bonusCounts, BeeSpeciesTrait.SMARTNESS),
            adjustTraitMutation(current.kindness(), first, second, bonusCounts, BeeSpeciesTrait.KINDNESS),
            adjustTraitMutation(current.friendliness(), first, second, bonusCounts, BeeSpeciesTrait.FRIENDLINESS)
        );
    }

    /**
     * Looks up the trait's score in both parents and its match count, then applies
     * adjustScoreMutation.
     */
    private static float adjustTraitMutation(
        float mutation,
        ConstructionBeeTraitScores firstParent,
        ConstructionBeeTraitScores secondParent,
        EnumMap<BeeSpeciesTrait, Integer> bonusCounts,
        BeeSpeciesTrait trait
    ) {
        return adjustScoreMutation(
            mutation,
            average(firstParent.score(trait), secondParent.score(trait)),
            count(bonusCounts, trait)
        );
    }

    /**
     * Adds at most one to the trait however many keys are listed: the loop stops at the first key
     * the biome holder matches.
     */
    @SafeVarargs
    private static void addBiomeBonus(
        Holder<Biome> biome,
        EnumMap<BeeSpeciesTrait, Integer> bonusCounts,
        BeeSpeciesTrait trait,
        ResourceKey<Biome>... matchingBiomes
    ) {
        for (ResourceKey<Biome> matchingBiome : matchingBiomes) {
            if (biome.m_203565_(matchingBiome)) {
                increment(bonusCounts, trait);
                return;
            }
        }
    }

    /**
     * Each trait gets one call with three biome keys; the same key appears under several traits,
     * so one biome can raise several counts at once.
     */
    private static void addBiomeBonuses(Holder<Biome> biome, EnumMap<BeeSpeciesTrait, Integer> bonusCounts) {
        addBiomeBonus(biome, bonusCounts, BeeSpeciesTrait.HP, Biomes.f_48206_, Biomes.f_186763_, Biomes.f_186754_);
        addBiomeBonus(biome, bonusCounts, BeeSpeciesTrait.ATTACK_DAMAGE, Biomes.f_48159_, Biomes.f_48194_, Biomes.f_48175_);
        addBiomeBonus(biome, bonusCounts, BeeSpeciesTrait.DEFENSE, Biomes.f_186759_, Biomes.f_186758_, Biomes.f_186756_);
        addBiomeBonus(biome, bonusCounts, BeeSpeciesTrait.DODGE_CHANCE, Biomes.f_48222_, Biomes.f_48197_, Biomes.f_220595_);
        addBiomeBonus(biome, bonusCounts, BeeSpeciesTrait.CRITICAL_CHANCE, Biomes.f_151784_, Biomes.f_220594_, Biomes.f_48151_);
        addBiomeBonus(biome, bonusCounts, BeeSpeciesTrait.MOVEMENT_SPEED, Biomes.f_186765_, Biomes.f_186767_, Biomes.f_48182_);
        addBiomeBonus(biome, bonusCounts, BeeSpeciesTrait.CARRY_CAPACITY, Biomes.f_186758_, Biomes.f_186760_, Biomes.f_48158_);
        addBiomeBonus(biome, bonusCounts, BeeSpeciesTrait.ITEM_DISCOVERY, Biomes.f_48149_, Biomes.f_186762_, Biomes.f_48208_);
        addBiomeBonus(biome, bonusCounts, BeeSpeciesTrait.MINING_SPEED, Biomes.f_151784_, Biomes.f_186759_, Biomes.f_48159_);
        addBiomeBonus(biome, bonusCounts, BeeSpeciesTrait.PLACEMENT_SPEED, Biomes.f_48202_, Biomes.f_186754_, Biomes.f_271432_);
        addBiomeBonus(biome, bonusCounts, BeeSpeciesTrait.ATTACK_SPEED, Biomes.f_48203_, Biomes.f_48157_, Biomes.f_48199_);
        addBiomeBonus(biome, bonusCounts, BeeSpeciesTrait.BREEDING_EFFICIENCY, Biomes.f_48179_, Biomes.f_186754_, Biomes.f_48176_);
        addBiomeBonus(biome, bonusCounts, BeeSpeciesTrait.SERIOUSNESS, Biomes.f_48202_, Biomes.f_186755_, Biomes.f_186764_);
        addBiomeBonus(biome, bonusCounts, BeeSpeciesTrait.BRAVERY, Biomes.f_48159_, Biomes.f_186756_, Biomes.f_48209_);
        addBiomeBonus(biome, bonusCounts, BeeSpeciesTrait.SMARTNESS, Biomes.f_220594_, Biomes.f_48151_, Biomes.f_186767_);
        addBiomeBonus(biome, bonusCounts, BeeSpeciesTrait.KINDNESS, Biomes.f_48179_, Biomes.f_271432_, Biomes.f_186754_);
        addBiomeBonus(biome, bonusCounts, BeeSpeciesTrait.FRIENDLINESS, Biomes.f_48176_, Biomes.f_48179_, Biomes.f_271432_);
        addBiomeBonus(biome, bonusCounts, BeeSpeciesTrait.REMAINING_ACTIONS, Biomes.f_186763_, Biomes.f_48215_, Biomes.f_48152_);
        addBiomeBonus(biome, bonusCounts, BeeSpeciesTrait.ACTIVITY_RANGE, Biomes.f_186765_, Biomes.f_186769_, Biomes.f_48158_);
        addBiomeBonus(biome, bonusCounts, BeeSpeciesTrait.RECOVERY_POWER, Biomes.f_151785_, Biomes.f_48179_, Biomes.f_220595_);
        addBiomeBonus(biome, bonusCounts, BeeSpeciesTrait.HONEY_COLLECTION_SPEED, Biomes.f_48179_, Biomes.f_186754_, Biomes.f_48176_);
    }

    /**
     * Counts matching blocks in the cube around the hive, then turns each counter into at most one
     * increment through a per-trait threshold. The moss counter feeds two traits.
     */
    private static void addNearbyBlockBonuses(Level level, BlockPos breedingHivePos, EnumMap<BeeSpeciesTrait, Integer> bonusCounts) {
        int radius = ENVIRONMENT_RADIUS_BLOCKS;
        int moss = 0, ironOre = 0, ironBlock = 0, deepslate = 0, diamond = 0, emerald = 0, ice = 0;
        int pumpkin = 0, sweetBerryBush = 0, dripstone = 0, clayLike = 0, cactus = 0;
        int breedingFlowers = 0, leaves = 0, magma = 0, amethyst = 0, carrots = 0, dandelion = 0;
        int ancient = 0, sculk = 0, water = 0, tulips = 0;

        // Visits every position from -radius to +radius on each axis around the hive and reads its
        // block state.
        for (BlockPos candidate : BlockPos.m_121940_(breedingHivePos.m_7918_(-radius, -radius, -radius), breedingHivePos.m_7918_(radius, radius, radius))) {
            BlockState state = level.m_8055_(candidate);

            // The checks are independent ifs, so one block state may add to more than one counter.
            if (isMoss(state)) moss++;
            if (state.m_60713_(Blocks.f_49996_) || state.m_60713_(Blocks.f_152468_)) ironOre++;
            if (state.m_60713_(Blocks.f_50075_)) ironBlock++;
            if (isDeepslateLike(state)) deepslate++;
            if (isDiamondLike(state)) diamond++;
            if (isEmeraldLike(state)) emerald++;
            if (state.m_60713_(Blocks.f_50568_) || state.m_60713_(Blocks.f_50354_)) ice++;
            if (state.m_60713_(Blocks.f_50133_)) pumpkin++;
            if (state.m_60713_(Blocks.f_50685_)) sweetBerryBush++;
            if (state.m_60713_(Blocks.f_152537_) || state.m_60713_(Blocks.f_152588_)) dripstone++;
            if (isClayLike(state)) clayLike++;
            if (state.m_60713_(Blocks.f_50128_)) cactus++;
            if (isBreedingFlower(state)) breedingFlowers++;
            if (state.m_60713_(Blocks.f_50050_) || state.m_60713_(Blocks.f_50051_)) leaves++;
            if (state.m_60713_(Blocks.f_50450_)) magma++;
            if (state.m_60713_(Blocks.f_152490_) || state.m_60713_(Blocks.f_152492_)) amethyst++;
            if (state.m_60713_(Blocks.f_50249_)) carrots++;
            if (state.m_60713_(Blocks.f_50111_)) dandelion++;
            if (state.m_60713_(Blocks.f_50722_) || state.m_60713_(Blocks.f_50721_)) ancient++;
            if (isSculkLike(state)) sculk++;
            // Tested on the block's fluid state against a fluid tag, not on its block type.
            if (state.m_60819_().m_205070_(FluidTags.f_13131_)) water++;
            if (isTulip(state)) tulips++;
        }

        // Thresholds differ per trait, from 1 for the diamond-like, emerald-like and ancient
        // counters up to 8 for breeding flowers, leaves and tulips.
        addIfAtLeast(bonusCounts, BeeSpeciesTrait.HP, moss, 5);
        // Either iron condition yields a single increment; meeting both does not add two.
        if (ironOre >= 3 || ironBlock >= 1) increment(bonusCounts, BeeSpeciesTrait.ATTACK_DAMAGE);
        addIfAtLeast(bonusCounts, BeeSpeciesTrait.DEFENSE, deepslate, 5);
        addIfAtLeast(bonusCounts, BeeSpeciesTrait.DODGE_CHANCE, diamond, 1);
        addIfAtLeast(bonusCounts, BeeSpeciesTrait.CRITICAL_CHANCE, emerald, 1);
        addIfAtLeast(bonusCounts, BeeSpeciesTrait.MOVEMENT_SPEED, ice, 3);
        addIfAtLeast(bonusCounts, BeeSpeciesTrait.CARRY_CAPACITY, pumpkin, 5);
        addIfAtLeast(bonusCounts, BeeSpeciesTrait.ITEM_DISCOVERY, sweetBerryBush, 5);
        addIfAtLeast(bonusCounts, BeeSpeciesTrait.MINING_SPEED, dripstone, 5);
        addIfAtLeast(bonusCounts, BeeSpeciesTrait.PLACEMENT_SPEED, clayLike, 5);
        addIfAtLeast(bonusCounts, BeeSpeciesTrait.ATTACK_SPEED, cactus, 3);
        addIfAtLeast(bonusCounts, BeeSpeciesTrait.BREEDING_EFFICIENCY, breedingFlowers, 8);
        addIfAtLeast(bonusCounts, BeeSpeciesTrait.SERIOUSNESS, leaves, 8);
        addIfAtLeast(bonusCounts, BeeSpeciesTrait.BRAVERY, magma, 3);
        addIfAtLeast(bonusCounts, BeeSpeciesTrait.SMARTNESS, amethyst, 3);
        addIfAtLeast(bonusCounts, BeeSpeciesTrait.KINDNESS, carrots, 5);
        addIfAtLeast(bonusCounts, BeeSpeciesTrait.FRIENDLINESS, dandelion, 5);
        addIfAtLeast(bonusCounts, BeeSpeciesTrait.REMAINING_ACTIONS, ancient, 1);
        addIfAtLeast(bonusCounts, BeeSpeciesTrait.ACTIVITY_RANGE, sculk, 3);
        // Recovery needs both counts at once, reusing the moss counter also checked for HP with
        // its own threshold of 5.
        if (water >= 5 && moss >= 3) increment(bonusCounts, BeeSpeciesTrait.RECOVERY_POWER);
        addIfAtLeast(bonusCounts, BeeSpeciesTrait.HONEY_COLLECTION_SPEED, tulips, 8);
    }

    /**
     * A count equal to the threshold qualifies; for moss, 5 blocks add one HP match and 4 add
     * none.
     */
    private static void addIfAtLeast(EnumMap<BeeSpeciesTrait, Integer> bonusCounts, BeeSpeciesTrait trait, int actual, int required) {
        if (actual >= required) {
            increment(bonusCounts, trait);
        }
    }

    private static boolean isMoss(BlockState state) {
        return state.m_60713_(Blocks.f_152544_) || state.m_60713_(Blocks.f_152543_);
    }

    private static boolean isDeepslateLike(BlockState state) {
        return state.m_60713_(Blocks.f_152550_)
            || state.m_60713_(Blocks.f_152551_)
            || state.m_60713_(Blocks.f_152555_)
            || state.m_60713_(Blocks.f_152589_)
            || state.m_60713_(Blocks.f_152559_);
    }

    private static boolean isDiamondLike(BlockState state) {
        return state.m_60713_(Blocks.f_50089_)
            || state.m_60713_(Blocks.f_152474_)
            || state.m_60713_(Blocks.f_50090_);
    }

    private static boolean isEmeraldLike(BlockState state) {
        return state.m_60713_(Blocks.f_50264_)
            || state.m_60713_(Blocks.f_152479_)
            || state.m_60713_(Blocks.f_50268_);
    }

    private static boolean isClayLike(BlockState state) {
        return state.m_60713_(Blocks.f_50129_)
            || state.m_60713_(Blocks.f_220843_)
            || state.m_60713_(Blocks.f_220844_);
    }

    private static boolean isBreedingFlower(BlockState state) {
        return state.m_60713_(Blocks.f_50112_)
            || state.m_60713_(Blocks.f_50114_)
            || state.m_60713_(Blocks.f_50115_);
    }

    private static boolean isSculkLike(BlockState state) {
        return state.m_60713_(Blocks.f_220855_)
            || state.m_60713_(Blocks.f_152500_)
            || state.m_60713_(Blocks.f_220857_)
            || state.m_60713_(Blocks.f_220858_)
            || state.m_60713_(Blocks.f_220856_);
    }

    private static boolean isTulip(BlockState state) {
        return state.m_60713_(Blocks.f_50116_)
            || state.m_60713_(Blocks.f_50117_)
            || state.m_60713_(Blocks.f_50118_)
            || state.m_60713_(Blocks.f_50119_);
    }

    private static float average(float first, float second) {
        return (first + second) / 2f;
    }

    /**
     * Fallback parent for apply when one parent is null, so averaging still has two inputs.
     */
    private static ConstructionBeeGenetics.Traits defaultTraits() {
        return new ConstructionBeeGenetics.Traits(100, 1.0f, 1.0f, 1.0f, 1, 10.0f, ConstructionBeeTraitScores.defaults(), 0);
    }

    /**
     * An absent trait starts at 1; each later call adds 1.
     */
    private static void increment(EnumMap<BeeSpeciesTrait, Integer> bonusCounts, BeeSpeciesTrait trait) {
        bonusCounts.merge(trait, 1, Integer::sum);
    }

    /**
     * Absent traits read as 0, which every adjust method treats as no bonus.
     */
    private static int count(EnumMap<BeeSpeciesTrait, Integer> bonusCounts, BeeSpeciesTrait trait) {
        return bonusCounts.getOrDefault(trait, 0);
    }
}
