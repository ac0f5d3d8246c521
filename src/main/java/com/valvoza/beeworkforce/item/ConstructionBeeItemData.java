/*
 * Keeps a construction bee's state in a ROOT compound tag on an item stack, and gives typed
 * getters and setters that keep each value within range. Each stack-based accessor goes through
 * getData, which first runs ensureInitialized. Reads therefore see every key present: a missing
 * key gets its default and an out-of-range value is clamped. Speed-like stats become work
 * multipliers through one shared linear formula, and placement speed becomes a wait in ticks.
 * Trait scores live in their own nested compound and are rebuilt from it on each read.
 */
package com.valvoza.beeworkforce.item;

import com.valvoza.beeworkforce.bee.BeeSpecies;
import com.valvoza.beeworkforce.genetics.ConstructionBeeTraitScores;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public final class ConstructionBeeItemData {
    public static final String ROOT = "BeeWorkforce";
    public static final String KEY_BEE_TYPE = "BeeType";
    public static final String KEY_REMAINING_ACTIONS = "RemainingActions";
    public static final String KEY_MAX_REMAINING_ACTIONS = "MaxRemainingActions";
    public static final String KEY_LIFETIME_CONSUMPTION_PROGRESS = "LifetimeConsumptionProgress";
    public static final String KEY_SPEED = "Speed";
    public static final String KEY_PLACEMENT_SPEED = "PlacementSpeed";
    public static final String KEY_BREEDING_EFFICIENCY = "BreedingEfficiency";
    public static final String KEY_CARRY_CAPACITY = "CarryCapacity";
    public static final String KEY_CARRIED_ITEM = "CarriedItem";
    public static final String KEY_CURRENT_GOAL = "CurrentGoal";
    public static final String KEY_HEALTH = "Health";
    public static final String KEY_MAX_HEALTH = "MaxHealth";
    public static final String KEY_TRAIT_SCORES = "TraitScores";
    public static final String KEY_GENETICS_VERSION = "GeneticsVersion";
    public static final String KEY_GENERATION = "Generation";
    /**
     * ensureInitialized raises any lower stored version to this value and leaves a higher one as
     * it is.
     */
    public static final int CURRENT_GENETICS_VERSION = 6;

    public static final String DEFAULT_BEE_TYPE = BeeSpecies.DEFAULT.id();
    public static final int DEFAULT_REMAINING_ACTIONS = 100;
    public static final float DEFAULT_SPEED = 1.0F;
    public static final float MIN_SPEED = 1.0F;
    public static final float MAX_SPEED = 10.0F;
    public static final float DEFAULT_PLACEMENT_SPEED = 1.0F;
    public static final float MIN_PLACEMENT_SPEED = 1.0F;
    public static final float MAX_PLACEMENT_SPEED = 10.0F;
    public static final float DEFAULT_BREEDING_EFFICIENCY = 1.0F;
    public static final float MIN_BREEDING_EFFICIENCY = 1.0F;
    public static final float MAX_BREEDING_EFFICIENCY = 10.0F;
    /**
     * Multiplier at a stat of 1. With the per-point step below, a stat of 10 gives 0.85 + 9 × 0.10
     * = 1.75, so multipliers run from 0.85 to 1.75.
     */
    public static final float MIN_MOVEMENT_SPEED_MULTIPLIER = 0.85F;
    public static final float MOVEMENT_SPEED_MULTIPLIER_PER_POINT = 0.10F;
    /**
     * Divided by the placement multiplier in placementWaitTicks, so faster placement shortens the
     * wait.
     */
    public static final int BASE_PLACEMENT_WAIT_TICKS = 80;
    public static final int DEFAULT_CARRY_CAPACITY = 1;
    public static final String DEFAULT_CURRENT_GOAL = "none";
    public static final float DEFAULT_HEALTH = 10.0F;
    public static final float DEFAULT_MAX_HEALTH = 10.0F;
    public static final int DEFAULT_GENERATION = 0;

    private ConstructionBeeItemData() {
    }

    /**
     * NaN or infinite input falls back to 1.0; anything else is clamped to [1, 10], so 12.5
     * becomes 10 and 0.3 becomes 1. The two sanitizers below follow the same pattern.
     */
    public static float sanitizeSpeed(float speed) {
        if (!Float.isFinite(speed)) {
            return DEFAULT_SPEED;
        }
        return Math.max(MIN_SPEED, Math.min(MAX_SPEED, speed));
    }

    public static float sanitizePlacementSpeed(float placementSpeed) {
        if (!Float.isFinite(placementSpeed)) {
            return DEFAULT_PLACEMENT_SPEED;
        }
        return Math.max(MIN_PLACEMENT_SPEED, Math.min(MAX_PLACEMENT_SPEED, placementSpeed));
    }

    public static float sanitizeBreedingEfficiency(float breedingEfficiency) {
        if (!Float.isFinite(breedingEfficiency)) {
            return DEFAULT_BREEDING_EFFICIENCY;
        }
        return Math.max(MIN_BREEDING_EFFICIENCY, Math.min(MAX_BREEDING_EFFICIENCY, breedingEfficiency));
    }

    public static float movementSpeedMultiplier(float speed) {
        return performanceMultiplier(sanitizeSpeed(speed), DEFAULT_SPEED);
    }

    public static float placementSpeedMultiplier(float placementSpeed) {
        return performanceMultiplier(sanitizePlacementSpeed(placementSpeed), DEFAULT_PLACEMENT_SPEED);
    }

    /**
     * Mining speed is clamped by the trait-score sanitizer, not by the constants here, and is then
     * fed through the same formula with a minimum of 1.0.
     */
    public static float miningSpeedMultiplier(float miningSpeed) {
        return performanceMultiplier(ConstructionBeeTraitScores.sanitizeScore(miningSpeed), 1.0F);
    }

    /**
     * Example: placement speed 1 gives 80 / 0.85 ≈ 94.1, rounded up to 95 ticks; speed 10 gives 80
     * / 1.75 ≈ 45.7, rounded up to 46. The result never goes below 1 tick.
     */
    public static int placementWaitTicks(float placementSpeed) {
        return Math.max(
                1,
                (int) Math.ceil(BASE_PLACEMENT_WAIT_TICKS / placementSpeedMultiplier(placementSpeed))
        );
    }

    // Linear multiplier: starts at the minimum and grows by a fixed step per point above the minimum speed.
    private static float performanceMultiplier(float sanitizedSpeed, float minimumSpeed) {
        // Example: a speed of 4 gives 0.85 + 3 × 0.10 = 1.15.
        return MIN_MOVEMENT_SPEED_MULTIPLIER + (sanitizedSpeed - minimumSpeed) * MOVEMENT_SPEED_MULTIPLIER_PER_POINT;
    }

    /**
     * Zero, negative or non-finite health becomes 10. The same rule serves both current and
     * maximum health, so neither can be stored as zero.
     */
    public static float sanitizeHealth(float health) {
        return Float.isFinite(health) && health > 0.0F ? health : DEFAULT_MAX_HEALTH;
    }

    /**
     * Gets or creates the ROOT sub-tag on the stack and normalizes it in place.
     */
    public static void ensureInitialized(ItemStack stack) {
        ensureInitialized(stack.m_41698_(ROOT));
    }

    /**
     * Every key is rewritten on each call, even when it is already valid. Each key is first
     * checked for the tag type that its later read expects, so a value stored under the wrong type
     * counts as missing and gets its default.
     */
    public static void ensureInitialized(CompoundTag data) {
        // An unknown id is mapped by byIdOrDefault, which leaves the stored type as a valid
        // species id.
        data.m_128359_(KEY_BEE_TYPE, data.m_128425_(KEY_BEE_TYPE, 8)
                ? BeeSpecies.byIdOrDefault(data.m_128461_(KEY_BEE_TYPE)).id()
                : DEFAULT_BEE_TYPE);

        // A missing count starts at 100; a stored negative count becomes 0.
        int remaining = data.m_128425_(KEY_REMAINING_ACTIONS, 3)
                ? Math.max(0, data.m_128451_(KEY_REMAINING_ACTIONS))
                : DEFAULT_REMAINING_ACTIONS;
        data.m_128405_(KEY_REMAINING_ACTIONS, remaining);
        // A stored max is lifted to at least 100. A missing max becomes max(100, remaining). In
        // either case it is then raised to remaining: remaining 150 with a stored max of 120 ends
        // with a max of 150.
        int maxRemaining = data.m_128425_(KEY_MAX_REMAINING_ACTIONS, 3)
                ? sanitizeMaxRemainingActions(data.m_128451_(KEY_MAX_REMAINING_ACTIONS))
                : Math.max(DEFAULT_REMAINING_ACTIONS, remaining);
        if (remaining > maxRemaining) {
            maxRemaining = remaining;
        }
        data.m_128405_(KEY_MAX_REMAINING_ACTIONS, maxRemaining);

        // Progress can't be negative; a missing value starts at 0.
        if (!data.m_128425_(KEY_LIFETIME_CONSUMPTION_PROGRESS, 3)) {
            data.m_128405_(KEY_LIFETIME_CONSUMPTION_PROGRESS, 0);
        } else {
            data.m_128405_(KEY_LIFETIME_CONSUMPTION_PROGRESS, sanitizeLifetimeConsumptionProgress(
                    data.m_128451_(KEY_LIFETIME_CONSUMPTION_PROGRESS)
            ));
        }
        // The three rate stats are each clamped to [1, 10]; a missing one is set to 1.0.
        if (!data.m_128425_(KEY_SPEED, 5)) {
            data.m_128350_(KEY_SPEED, DEFAULT_SPEED);
        } else {
            data.m_128350_(KEY_SPEED, sanitizeSpeed(data.m_128457_(KEY_SPEED)));
        }
        if (!data.m_128425_(KEY_PLACEMENT_SPEED, 5)) {
            data.m_128350_(KEY_PLACEMENT_SPEED, DEFAULT_PLACEMENT_SPEED);
        } else {
            data.m_128350_(KEY_PLACEMENT_SPEED, sanitizePlacementSpeed(data.m_128457_(KEY_PLACEMENT_SPEED)));
        }
        if (!data.m_128425_(KEY_BREEDING_EFFICIENCY, 5)) {
            data.m_128350_(KEY_BREEDING_EFFICIENCY, DEFAULT_BREEDING_EFFICIENCY);
        } else {
            data.m_128350_(KEY_BREEDING_EFFICIENCY, sanitizeBreedingEfficiency(data.m_128457_(KEY_BREEDING_EFFICIENCY)));
        }
        // Carry capacity is only filled when absent; a stored value is kept as it is.
        if (!data.m_128425_(KEY_CARRY_CAPACITY, 3)) {
            data.m_128405_(KEY_CARRY_CAPACITY, DEFAULT_CARRY_CAPACITY);
        }
        // An empty compound stands for no carried item, which is how getCarriedItem tells the two
        // cases apart.
        if (!data.m_128425_(KEY_CARRIED_ITEM, 10)) {
            data.m_128365_(KEY_CARRIED_ITEM, new CompoundTag());
        }
        if (!data.m_128425_(KEY_CURRENT_GOAL, 8)) {
            data.m_128359_(KEY_CURRENT_GOAL, DEFAULT_CURRENT_GOAL);
        }
        if (!data.m_128425_(KEY_HEALTH, 5)) {
            data.m_128350_(KEY_HEALTH, DEFAULT_HEALTH);
        } else {
            data.m_128350_(KEY_HEALTH, sanitizeHealth(data.m_128457_(KEY_HEALTH)));
        }
        // A missing max is taken from the health value already sanitized above, so data without a
        // max ends with max equal to health.
        if (!data.m_128425_(KEY_MAX_HEALTH, 5)) {
            data.m_128350_(KEY_MAX_HEALTH, sanitizeHealth(data.m_128457_(KEY_HEALTH)));
        } else {
            data.m_128350_(KEY_MAX_HEALTH, sanitizeHealth(data.m_128457_(KEY_MAX_HEALTH)));
        }
        // This keeps health at or below max: health 15 with a max of 10 is lowered to 10.
        if (data.m_128457_(KEY_HEALTH) > data.m_128457_(KEY_MAX_HEALTH)) {
            data.m_128350_(KEY_HEALTH, data.m_128457_(KEY_MAX_HEALTH));
        }
        // The trait compound is parsed and saved back into a fresh tag, which normalizes it to
        // whatever ConstructionBeeTraitScores reads and writes.
        CompoundTag traitTag = data.m_128425_(KEY_TRAIT_SCORES, 10)
                ? data.m_128469_(KEY_TRAIT_SCORES)
                : new CompoundTag();
        data.m_128365_(KEY_TRAIT_SCORES, ConstructionBeeTraitScores.fromTag(traitTag).save(new CompoundTag()));
        if (!data.m_128425_(KEY_GENETICS_VERSION, 3)) {
            data.m_128405_(KEY_GENETICS_VERSION, CURRENT_GENETICS_VERSION);
        } else if (data.m_128451_(KEY_GENETICS_VERSION) < CURRENT_GENETICS_VERSION) {
            data.m_128405_(KEY_GENETICS_VERSION, CURRENT_GENETICS_VERSION);
        }
        if (!data.m_128425_(KEY_GENERATION, 3)) {
            data.m_128405_(KEY_GENERATION, DEFAULT_GENERATION);
        } else {
            data.m_128405_(KEY_GENERATION, Math.max(0, data.m_128451_(KEY_GENERATION)));
        }
    }

    /**
     * The returned tag is the normalized ROOT tag of the stack, so writes to it change the stack.
     */
    public static CompoundTag getData(ItemStack stack) {
        ensureInitialized(stack);
        return stack.m_41698_(ROOT);
    }

    public static BeeSpecies getBeeSpecies(ItemStack stack) {
        return getBeeSpecies(getData(stack));
    }

    /**
     * This overload works on a bare tag, for example one not attached to a stack, and normalizes
     * it first.
     */
    public static BeeSpecies getBeeSpecies(CompoundTag data) {
        ensureInitialized(data);
        return BeeSpecies.byIdOrDefault(data.m_128461_(KEY_BEE_TYPE));
    }

    public static void setBeeSpecies(ItemStack stack, BeeSpecies beeSpecies) {
        setBeeSpecies(getData(stack), beeSpecies);
    }

    /**
     * This overload does not run ensureInitialized. A null species writes the default id.
     */
    public static void setBeeSpecies(CompoundTag data, BeeSpecies beeSpecies) {
        data.m_128359_(KEY_BEE_TYPE, beeSpecies == null ? DEFAULT_BEE_TYPE : beeSpecies.id());
    }

    public static int getRemainingActions(ItemStack stack) {
        return getData(stack).m_128451_(KEY_REMAINING_ACTIONS);
    }

    /**
     * Negative input becomes 0. If the new count exceeds the stored max, the max is raised to
     * match, so remaining never exceeds max.
     */
    public static void setRemainingActions(ItemStack stack, int remainingActions) {
        CompoundTag data = getData(stack);
        int sanitizedRemaining = Math.max(0, remainingActions);
        data.m_128405_(KEY_REMAINING_ACTIONS, sanitizedRemaining);
        if (sanitizedRemaining > data.m_128451_(KEY_MAX_REMAINING_ACTIONS)) {
            data.m_128405_(KEY_MAX_REMAINING_ACTIONS, sanitizedRemaining);
        }
    }

    public static int getMaxRemainingActions(ItemStack stack) {
        return getData(stack).m_128451_(KEY_MAX_REMAINING_ACTIONS);
    }

    /**
     * The max is raised to at least 100 and remaining is cut down to it. A max of 50 becomes 100,
     * and a remaining count of 120 then drops to 100.
     */
    public static void setMaxRemainingActions(ItemStack stack, int maxRemainingActions) {
        CompoundTag data = getData(stack);
        int sanitizedMax = sanitizeMaxRemainingActions(maxRemainingActions);
        data.m_128405_(KEY_MAX_REMAINING_ACTIONS, sanitizedMax);
        if (data.m_128451_(KEY_REMAINING_ACTIONS) > sanitizedMax) {
            data.m_128405_(KEY_REMAINING_ACTIONS, sanitizedMax);
        }
    }

    /**
     * The floor of 100 means no bee can have a smaller action capacity than the default.
     */
    public static int sanitizeMaxRemainingActions(int maxRemainingActions) {
        return Math.max(DEFAULT_REMAINING_ACTIONS, maxRemainingActions);
    }

    public static int getLifetimeConsumptionProgress(ItemStack stack) {
        return getData(stack).m_128451_(KEY_LIFETIME_CONSUMPTION_PROGRESS);
    }

    public static void setLifetimeConsumptionProgress(ItemStack stack, int lifetimeConsumptionProgress) {
        getData(stack).m_128405_(
                KEY_LIFETIME_CONSUMPTION_PROGRESS,
                sanitizeLifetimeConsumptionProgress(lifetimeConsumptionProgress)
        );
    }

    public static int sanitizeLifetimeConsumptionProgress(int lifetimeConsumptionProgress) {
        return Math.max(0, lifetimeConsumptionProgress);
    }

    /**
     * The stored value is clamped again on read, even though getData has already normalized it.
     */
    public static float getSpeed(ItemStack stack) {
        return sanitizeSpeed(getData(stack).m_128457_(KEY_SPEED));
    }

    public static void setSpeed(ItemStack stack, float speed) {
        getData(stack).m_128350_(KEY_SPEED, sanitizeSpeed(speed));
    }

    public static float getMovementSpeedMultiplier(ItemStack stack) {
        return movementSpeedMultiplier(getSpeed(stack));
    }

    public static float getPlacementSpeed(ItemStack stack) {
        return sanitizePlacementSpeed(getData(stack).m_128457_(KEY_PLACEMENT_SPEED));
    }

    public static void setPlacementSpeed(ItemStack stack, float placementSpeed) {
        getData(stack).m_128350_(KEY_PLACEMENT_SPEED, sanitizePlacementSpeed(placementSpeed));
    }

    public static float getPlacementSpeedMultiplier(ItemStack stack) {
        return placementSpeedMultiplier(getPlacementSpeed(stack));
    }

    /**
     * Placement speed is read and clamped, then turned into ticks.
     */
    public static int getPlacementWaitTicks(ItemStack stack) {
        return placementWaitTicks(getPlacementSpeed(stack));
    }

    public static float getBreedingEfficiency(ItemStack stack) {
        return sanitizeBreedingEfficiency(getData(stack).m_128457_(KEY_BREEDING_EFFICIENCY));
    }

    public static void setBreedingEfficiency(ItemStack stack, float breedingEfficiency) {
        getData(stack).m_128350_(KEY_BREEDING_EFFICIENCY, sanitizeBreedingEfficiency(breedingEfficiency));
    }

    public static int getCarryCapacity(ItemStack stack) {
        return getData(stack).m_128451_(KEY_CARRY_CAPACITY);
    }

    /**
     * Negative capacities are stored as 0.
     */
    public static void setCarryCapacity(ItemStack stack, int carryCapacity) {
        getData(stack).m_128405_(KEY_CARRY_CAPACITY, Math.max(0, carryCapacity));
    }

    /**
     * An empty stored compound gives the empty stack; anything else is rebuilt with ItemStack's
     * tag loader.
     */
    public static ItemStack getCarriedItem(ItemStack stack) {
        CompoundTag carriedTag = getData(stack).m_128469_(KEY_CARRIED_ITEM);
        return carriedTag.m_128456_() ? ItemStack.f_41583_ : ItemStack.m_41712_(carriedTag);
    }

    /**
     * Null or empty stacks are stored as an empty compound. Any other stack is saved into a fresh
     * compound.
     */
    public static void setCarriedItem(ItemStack stack, ItemStack carriedItem) {
        CompoundTag data = getData(stack);
        if (carriedItem == null || carriedItem.m_41619_()) {
            data.m_128365_(KEY_CARRIED_ITEM, new CompoundTag());
        } else {
            data.m_128365_(KEY_CARRIED_ITEM, carriedItem.m_41777_().m_41739_(new CompoundTag()));
        }
    }

    public static String getCurrentGoal(ItemStack stack) {
        return getData(stack).m_128461_(KEY_CURRENT_GOAL);
    }

    /**
     * Null or blank goals become "none", so the stored goal is never blank.
     */
    public static void setCurrentGoal(ItemStack stack, String currentGoal) {
        getData(stack).m_128359_(KEY_CURRENT_GOAL,
                currentGoal == null || currentGoal.isBlank() ? DEFAULT_CURRENT_GOAL : currentGoal);
    }

    public static float getHealth(ItemStack stack) {
        return sanitizeHealth(getData(stack).m_128457_(KEY_HEALTH));
    }

    /**
     * Health is capped at the stored max, so raising both values needs setMaxHealth called before
     * setHealth.
     */
    public static void setHealth(ItemStack stack, float health) {
        CompoundTag data = getData(stack);
        data.m_128350_(KEY_HEALTH, Math.min(sanitizeHealth(health), data.m_128457_(KEY_MAX_HEALTH)));
    }

    public static float getMaxHealth(ItemStack stack) {
        return sanitizeHealth(getData(stack).m_128457_(KEY_MAX_HEALTH));
    }

    /**
     * A new max below current health lowers health to it.
     */
    public static void setMaxHealth(ItemStack stack, float maxHealth) {
        CompoundTag data = getData(stack);
        float sanitizedMax = sanitizeHealth(maxHealth);
        data.m_128350_(KEY_MAX_HEALTH, sanitizedMax);
        if (data.m_128457_(KEY_HEALTH) > sanitizedMax) {
            data.m_128350_(KEY_HEALTH, sanitizedMax);
        }
    }

    /**
     * The traits are parsed afresh on every call, so each trait getter below reparses the whole
     * compound.
     */
    public static ConstructionBeeTraitScores getTraitScores(ItemStack stack) {
        return ConstructionBeeTraitScores.fromTag(getData(stack).m_128469_(KEY_TRAIT_SCORES));
    }

    public static void setTraitScores(ItemStack stack, ConstructionBeeTraitScores traitScores) {
        // Null stores the default scores rather than removing the compound.
        ConstructionBeeTraitScores safeScores = traitScores == null ? ConstructionBeeTraitScores.defaults() : traitScores;
        getData(stack).m_128365_(KEY_TRAIT_SCORES, safeScores.save(new CompoundTag()));
    }

    public static float getActivityRange(ItemStack stack) {
        return getTraitScores(stack).activityRange();
    }

    public static float getMiningSpeed(ItemStack stack) {
        return getTraitScores(stack).miningSpeed();
    }

    public static float getHoneyCollectionSpeed(ItemStack stack) {
        return getTraitScores(stack).honeyCollectionSpeed();
    }

    public static float getItemDiscovery(ItemStack stack) {
        return getTraitScores(stack).itemDiscovery();
    }

    public static float getAttackDamage(ItemStack stack) {
        return getTraitScores(stack).attackDamage();
    }

    public static float getDefense(ItemStack stack) {
        return getTraitScores(stack).defense();
    }

    public static float getDodgeChance(ItemStack stack) {
        return getTraitScores(stack).dodgeChance();
    }

    public static float getCriticalChance(ItemStack stack) {
        return getTraitScores(stack).criticalChance();
    }

    public static float getAttackSpeed(ItemStack stack) {
        return getTraitScores(stack).attackSpeed();
    }

    public static float getRecoveryPower(ItemStack stack) {
        return getTraitScores(stack).recoveryPower();
    }

    public static float getSeriousness(ItemStack stack) {
        return getTraitScores(stack).seriousness();
    }

    public static float getBravery(ItemStack stack) {
        return getTraitScores(stack).bravery();
    }

    public static float getSmartness(ItemStack stack) {
        return getTraitScores(stack).smartness();
    }

    public static float getKindness(ItemStack stack) {
        return getTraitScores(stack).kindness();
    }

    public static float getFriendliness(ItemStack stack) {
        return getTraitScores(stack).friendliness();
    }

    public static int getGeneration(ItemStack stack) {
        return getData(stack).m_128451_(KEY_GENERATION);
    }

    /**
     * Negative generations are stored as 0.
     */
    public static void setGeneration(ItemStack stack, int generation) {
        getData(stack).m_128405_(KEY_GENERATION, Math.max(0, generation));
    }
}
