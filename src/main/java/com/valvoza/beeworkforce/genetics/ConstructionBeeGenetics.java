/*
 * Produces and reads the stat genes stored on construction bee item stacks. Breeding reads each
 * parent's traits through readTraits, which clamps stored values into fixed ranges. It then
 * averages the two parents, adds a Mutation offset and clamps again, while the child's species
 * comes from BeeSpeciesMutationRules. The child stack is first reset by initializeFounder and then
 * overwritten with the derived traits. The public createOffspring overloads differ in whether the
 * mutation is random, adjusted by BeeGeneticEnvironmentBonus for a level and hive position, or
 * supplied by the caller.
 */
package com.valvoza.beeworkforce.genetics;

import com.valvoza.beeworkforce.bee.BeeSpecies;
import com.valvoza.beeworkforce.enchantment.BeeEnchantmentEffects;
import com.valvoza.beeworkforce.item.ConstructionBeeItemData;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class ConstructionBeeGenetics {
    /**
     * Both values read from a stack and each child's allowance are clamped to this range. Founders
     * start at the minimum.
     */
    public static final int MIN_REMAINING_ACTIONS = 100;
    public static final int MAX_REMAINING_ACTIONS = 2500;
    /**
     * Speed bounds. Stored speed first goes through sanitizeSpeed and is then clamped.
     */
    public static final float MIN_SPEED = 1.0F;
    public static final float MAX_SPEED = 10.0F;
    public static final float MIN_PLACEMENT_SPEED = 1.0F;
    public static final float MAX_PLACEMENT_SPEED = 10.0F;
    public static final float MIN_BREEDING_EFFICIENCY = 1.0F;
    public static final float MAX_BREEDING_EFFICIENCY = 10.0F;
    public static final int MIN_CARRY_CAPACITY = 1;
    public static final int MAX_CARRY_CAPACITY = 16;
    /**
     * Health bounds. A non-finite health becomes 10 instead of being clamped.
     */
    public static final float MIN_HEALTH = 1.0F;
    public static final float MAX_HEALTH = 40.0F;
    /**
     * Package-visible offset limit for remaining actions. randomMutation passes 201 as the bound
     * and subtracts 100.
     */
    static final int REMAINING_ACTION_MUTATION_RANGE = 100;
    /**
     * The float ranges feed randomSymmetric, so each float offset lies between -1 and just under
     * 1.
     */
    private static final float SPEED_MUTATION_RANGE = 1.0F;
    private static final float PLACEMENT_SPEED_MUTATION_RANGE = 1.0F;
    private static final float BREEDING_EFFICIENCY_MUTATION_RANGE = 1.0F;
    private static final int CARRY_CAPACITY_MUTATION_RANGE = 1;
    private static final float HEALTH_MUTATION_RANGE = 1.0F;

    private ConstructionBeeGenetics() {
    }

    /**
     * Resets a stack to generation 0 with 100 actions, the minimum placement speed and breeding
     * efficiency, default trait scores, no carried item and 10 health. Speed and carry capacity
     * are not written here, so they keep whatever the stack holds after ensureInitialized.
     */
    public static void initializeFounder(ItemStack stack) {
        ConstructionBeeItemData.ensureInitialized(stack);
        ConstructionBeeItemData.setGeneration(stack, 0);
        ConstructionBeeItemData.setMaxRemainingActions(stack, MIN_REMAINING_ACTIONS);
        ConstructionBeeItemData.setRemainingActions(stack, MIN_REMAINING_ACTIONS);
        ConstructionBeeItemData.setCurrentGoal(stack, "none");
        ConstructionBeeItemData.setCarriedItem(stack, ItemStack.f_41583_);
        ConstructionBeeItemData.setPlacementSpeed(stack, MIN_PLACEMENT_SPEED);
        ConstructionBeeItemData.setBreedingEfficiency(stack, MIN_BREEDING_EFFICIENCY);
        ConstructionBeeItemData.setTraitScores(stack, ConstructionBeeTraitScores.defaults());
        // A value of 10 lies inside the 1 to 40 health range and matches the fallback in
        // clampHealth.
        ConstructionBeeItemData.setMaxHealth(stack, 10.0F);
        ConstructionBeeItemData.setHealth(stack, 10.0F);
    }

    /**
     * Clamps on read so out-of-range stored data never enters breeding. Trait scores and
     * generation pass through unclamped. remainingActions here is the stored maximum, not the
     * current count.
     */
    public static Traits readTraits(ItemStack stack) {
        ConstructionBeeItemData.ensureInitialized(stack);
        return new Traits(
                clampRemainingActions(ConstructionBeeItemData.getMaxRemainingActions(stack)),
                clampSpeed(ConstructionBeeItemData.getSpeed(stack)),
                clampPlacementSpeed(ConstructionBeeItemData.getPlacementSpeed(stack)),
                clampBreedingEfficiency(ConstructionBeeItemData.getBreedingEfficiency(stack)),
                clampCarryCapacity(ConstructionBeeItemData.getCarryCapacity(stack)),
                clampHealth(ConstructionBeeItemData.getMaxHealth(stack)),
                ConstructionBeeItemData.getTraitScores(stack),
                ConstructionBeeItemData.getGeneration(stack)
        );
    }

    /**
     * Delegates with the default policy, BALANCED.
     */
    public static ItemStack createOffspring(
            ItemStack parentA,
            ItemStack parentB,
            ItemStack childStack,
            RandomSource random
    ) {
        return createOffspring(parentA, parentB, childStack, BreedingSelectionPolicy.DEFAULT, random);
    }

    public static ItemStack createOffspring(
            ItemStack parentA,
            ItemStack parentB,
            ItemStack childStack,
            BreedingSelectionPolicy selectionPolicy,
            RandomSource random
    ) {
        // The species draws consume the random source before randomMutation does.
        BeeSpecies childSpecies = BeeSpeciesMutationRules.createOffspringSpecies(
                ConstructionBeeItemData.getBeeSpecies(parentA),
                ConstructionBeeItemData.getBeeSpecies(parentB),
                selectionPolicy,
                random
        );
        // Applies the raw random mutation with no environment adjustment. Enchantments are
        // inherited onto the finished child afterwards.
        ItemStack offspring = createOffspring(parentA, parentB, childStack, randomMutation(random), childSpecies);
        BeeEnchantmentEffects.inheritBeeEnchantments(parentA, parentB, offspring, random);
        return offspring;
    }

    public static ItemStack createOffspring(
            ItemStack parentA,
            ItemStack parentB,
            ItemStack childStack,
            BreedingSelectionPolicy selectionPolicy,
            Level level,
            BlockPos breedingHivePos,
            RandomSource random
    ) {
        BeeSpecies childSpecies = BeeSpeciesMutationRules.createOffspringSpecies(
                ConstructionBeeItemData.getBeeSpecies(parentA),
                ConstructionBeeItemData.getBeeSpecies(parentB),
                selectionPolicy,
                random
        );
        // Traits are read once here because the environment bonus needs them, and the Traits-based
        // overload then works from these values.
        Traits firstParent = readTraits(parentA);
        Traits secondParent = readTraits(parentB);
        // The random offsets pass through BeeGeneticEnvironmentBonus, and the Mutation it returns
        // is the one applied to the child.
        Mutation mutation = BeeGeneticEnvironmentBonus.apply(
                randomMutation(random),
                firstParent,
                secondParent,
                level,
                breedingHivePos
        );
        ItemStack offspring = createOffspring(firstParent, secondParent, childStack, mutation, childSpecies);
        BeeEnchantmentEffects.inheritBeeEnchantments(parentA, parentB, offspring, random);
        return offspring;
    }

    /**
     * Uses a caller-supplied mutation with no species roll and no enchantment inheritance. The
     * child takes parentA's species.
     */
    public static ItemStack createOffspring(
            ItemStack parentA,
            ItemStack parentB,
            ItemStack childStack,
            Mutation mutation
    ) {
        return createOffspring(parentA, parentB, childStack, mutation, ConstructionBeeItemData.getBeeSpecies(parentA));
    }

    static ItemStack createOffspring(
            ItemStack parentA,
            ItemStack parentB,
            ItemStack childStack,
            Mutation mutation,
            BeeSpecies childSpecies
    ) {
        Traits firstParent = readTraits(parentA);
        Traits secondParent = readTraits(parentB);
        return createOffspring(firstParent, secondParent, childStack, mutation, childSpecies);
    }

    /**
     * Writes onto the given childStack and returns that same stack. initializeFounder resets the
     * goal, carried item and other stats, and the derived values then overwrite the stat fields.
     */
    private static ItemStack createOffspring(
            Traits firstParent,
            Traits secondParent,
            ItemStack childStack,
            Mutation mutation,
            BeeSpecies childSpecies
    ) {
        Traits childTraits = createOffspringTraits(firstParent, secondParent, mutation);
        initializeFounder(childStack);
        ConstructionBeeItemData.setBeeSpecies(childStack, childSpecies);
        ConstructionBeeItemData.setMaxRemainingActions(childStack, childTraits.remainingActions());
        // The child starts with its full action allowance.
        ConstructionBeeItemData.setRemainingActions(childStack, childTraits.remainingActions());
        ConstructionBeeItemData.setSpeed(childStack, childTraits.speed());
        ConstructionBeeItemData.setPlacementSpeed(childStack, childTraits.placementSpeed());
        ConstructionBeeItemData.setBreedingEfficiency(childStack, childTraits.breedingEfficiency());
        ConstructionBeeItemData.setCarryCapacity(childStack, childTraits.carryCapacity());
        ConstructionBeeItemData.setMaxHealth(childStack, childTraits.health());
        // Current health is set equal to the new maximum, so the child starts at full health.
        ConstructionBeeItemData.setHealth(childStack, childTraits.health());
        ConstructionBeeItemData.setTraitScores(childStack, childTraits.traitScores());
        ConstructionBeeItemData.setGeneration(childStack, childTraits.generation());
        return childStack;
    }

    /**
     * Integer traits use the rounded mean plus the offset. Float traits use the mean plus the
     * offset rounded to hundredths. Every value is then clamped. Example: speeds 2.0 and 3.0 with
     * offset 0.337 give 2.837, stored as 2.84. Maximum actions of 2500 and 2400 with offset +100
     * give 2550, clamped to 2500. Generation is one above the higher parent, so parents at 3 and 5
     * give 6.
     */
    public static Traits createOffspringTraits(
            Traits firstParent,
            Traits secondParent,
            Mutation mutation
    ) {
        return new Traits(
                clampRemainingActions(averageRounded(firstParent.remainingActions(), secondParent.remainingActions()) + mutation.remainingActions()),
                clampSpeed(roundToHundredths(average(firstParent.speed(), secondParent.speed()) + mutation.speed())),
                clampPlacementSpeed(roundToHundredths(average(firstParent.placementSpeed(), secondParent.placementSpeed()) + mutation.placementSpeed())),
                clampBreedingEfficiency(roundToHundredths(average(firstParent.breedingEfficiency(), secondParent.breedingEfficiency()) + mutation.breedingEfficiency())),
                clampCarryCapacity(averageRounded(firstParent.carryCapacity(), secondParent.carryCapacity()) + mutation.carryCapacity()),
                clampHealth(roundToHundredths(average(firstParent.health(), secondParent.health()) + mutation.health())),
                ConstructionBeeTraitScores.createOffspring(firstParent.traitScores(), secondParent.traitScores(), mutation.traitScores()),
                Math.max(firstParent.generation(), secondParent.generation()) + 1
        );
    }

    /**
     * Each offset is drawn separately in a fixed order. For integer fields the bound passed is
     * twice the range plus one and the range is then subtracted, for example 3 and 1 for carry
     * capacity.
     */
    public static Mutation randomMutation(RandomSource random) {
        return new Mutation(
                random.m_188503_(REMAINING_ACTION_MUTATION_RANGE * 2 + 1) - REMAINING_ACTION_MUTATION_RANGE,
                randomSymmetric(random, SPEED_MUTATION_RANGE),
                randomSymmetric(random, PLACEMENT_SPEED_MUTATION_RANGE),
                randomSymmetric(random, BREEDING_EFFICIENCY_MUTATION_RANGE),
                random.m_188503_(CARRY_CAPACITY_MUTATION_RANGE * 2 + 1) - CARRY_CAPACITY_MUTATION_RANGE,
                randomSymmetric(random, HEALTH_MUTATION_RANGE),
                ConstructionBeeTraitScores.randomMutation(random)
        );
    }

    private static int averageRounded(int first, int second) {
        // Math.round rounds halves upward, so 1 and 2 average to 2, while -1 and -2 average to -1.
        return Math.round((float) (first + second) / 2.0F);
    }

    private static float average(float first, float second) {
        return (first + second) / 2.0F;
    }

    // Uniform value in [-range, range)
    private static float randomSymmetric(RandomSource random, float range) {
        return random.m_188501_() * range * 2.0F - range;
    }

    private static int clampRemainingActions(int remainingActions) {
        return clamp(remainingActions, MIN_REMAINING_ACTIONS, MAX_REMAINING_ACTIONS);
    }

    private static float clampSpeed(float speed) {
        // The value is sanitized by ConstructionBeeItemData first and then clamped.
        return clamp(ConstructionBeeItemData.sanitizeSpeed(speed), MIN_SPEED, MAX_SPEED);
    }

    private static float clampPlacementSpeed(float placementSpeed) {
        return clamp(ConstructionBeeItemData.sanitizePlacementSpeed(placementSpeed), MIN_PLACEMENT_SPEED, MAX_PLACEMENT_SPEED);
    }

    private static float clampBreedingEfficiency(float breedingEfficiency) {
        return clamp(ConstructionBeeItemData.sanitizeBreedingEfficiency(breedingEfficiency), MIN_BREEDING_EFFICIENCY, MAX_BREEDING_EFFICIENCY);
    }

    private static int clampCarryCapacity(int carryCapacity) {
        return clamp(carryCapacity, MIN_CARRY_CAPACITY, MAX_CARRY_CAPACITY);
    }

    private static float clampHealth(float health) {
        // Math.max and Math.min return NaN when given NaN, so a non-finite health would otherwise
        // pass through the clamp.
        if (!Float.isFinite(health)) {
            return 10.0F;
        }
        return clamp(health, MIN_HEALTH, MAX_HEALTH);
    }

    private static int clamp(int value, int minimum, int maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    private static float clamp(float value, float minimum, float maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    private static float roundToHundredths(float value) {
        // Example: 2.837 scales to 283.7, rounds to 284 and becomes 2.84.
        return Math.round(value * 100.0F) / 100.0F;
    }

    /**
     * Snapshot of a bee's stats, in which remainingActions holds the maximum allowance.
     */
    public record Traits(
            int remainingActions,
            float speed,
            float placementSpeed,
            float breedingEfficiency,
            int carryCapacity,
            float health,
            ConstructionBeeTraitScores traitScores,
            int generation
    ) {
        public Traits {
            // Null trait scores become defaults, so breeding never reads null scores.
            traitScores = traitScores == null ? ConstructionBeeTraitScores.defaults() : traitScores;
        }

        /**
         * Builds traits with default trait scores.
         */
        public Traits(
                int remainingActions,
                float speed,
                float placementSpeed,
                float breedingEfficiency,
                int carryCapacity,
                float health,
                int generation
        ) {
            this(
                    remainingActions,
                    speed,
                    placementSpeed,
                    breedingEfficiency,
                    carryCapacity,
                    health,
                    ConstructionBeeTraitScores.defaults(),
                    generation
            );
        }
    }

    /**
     * Per-stat offsets added to the parents' averages before clamping.
     */
    public record Mutation(
            int remainingActions,
            float speed,
            float placementSpeed,
            float breedingEfficiency,
            int carryCapacity,
            float health,
            ConstructionBeeTraitScores.Mutation traitScores
    ) {
        public Mutation {
            // A null trait-score mutation is replaced by none(), so trait-score breeding never
            // receives null.
            traitScores = traitScores == null ? ConstructionBeeTraitScores.Mutation.none() : traitScores;
        }

        public Mutation(
                int remainingActions,
                float speed,
                float placementSpeed,
                float breedingEfficiency,
                int carryCapacity,
                float health
        ) {
            this(
                    remainingActions,
                    speed,
                    placementSpeed,
                    breedingEfficiency,
                    carryCapacity,
                    health,
                    ConstructionBeeTraitScores.Mutation.none()
            );
        }
    }
}
