/*
 * A worker bee entity that turns off all of its inherited bee behaviour and hands each server tick
 * to a ConstructionBeeWorkController, which shares a ConstructionBeeWorkState with it. The entity
 * holds the bee's stats: a lifetime action budget, speeds, trait scores, carry capacity, max
 * health and enchantments, mostly clamped through the ConstructionBeeItemData sanitizers. These
 * stats are mirrored three ways: into the entity save tag, into a ConstructionBeeRecoveryData
 * record keyed by the bee's UUID, and into a bee item when a player collects it. Species and
 * carried item travel as synced entity data, so clients can show them. Death, discard, an
 * exhausted lifetime and collection each retire the recovery record, and the home position drives
 * hive registration, chunk lease release and the home-missing death deadline.
 */
package com.valvoza.beeworkforce.entity;

import com.valvoza.beeworkforce.bee.BeeSpecies;
import com.valvoza.beeworkforce.bee.BeeSpeciesTrait;
import com.valvoza.beeworkforce.config.BeeWorkforceConfig;
import com.valvoza.beeworkforce.data.BeeWorkforceHiveData;
import com.valvoza.beeworkforce.data.ConstructionBeeRecoveryData;
import com.valvoza.beeworkforce.enchantment.BeeEnchantmentEffects;
import com.valvoza.beeworkforce.environment.BeeEnvironmentalActivity;
import com.valvoza.beeworkforce.environment.BeeEnvironmentalActivityGate;
import com.valvoza.beeworkforce.environment.BeeWeatherCondition;
import com.valvoza.beeworkforce.genetics.ConstructionBeeTraitScores;
import com.valvoza.beeworkforce.item.ConstructionBeeItemData;
import com.valvoza.beeworkforce.logic.ConstructionChunkLeaseCoordinator;
import com.valvoza.beeworkforce.registry.ModItems;

import java.util.Locale;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class ConstructionBeeEntity extends Bee {
    /**
     * Synced carried stack, registered empty in m_8097_; setCarriedItem caps its count by carry
     * capacity and getCarriedItem hands out m_41777_ of it.
     */
    private static final EntityDataAccessor<ItemStack> DATA_CARRIED_ITEM =
            SynchedEntityData.m_135353_(ConstructionBeeEntity.class, EntityDataSerializers.f_135033_);
    /**
     * Synced species id string read by getBeeSpecies; the beeSpecies field holds the same species
     * for trait bonuses and saving, and setBeeSpecies writes both so they stay in step.
     */
    private static final EntityDataAccessor<String> DATA_BEE_SPECIES =
            SynchedEntityData.m_135353_(ConstructionBeeEntity.class, EntityDataSerializers.f_135030_);

    /**
     * Key of the nested compound holding HasHome and X/Y/Z; the other TAG_ keys sit at the top
     * level of the entity tag.
     */
    private static final String TAG_HOME = "BeeWorkforceHome";
    private static final String TAG_BEE_SPECIES = "BeeSpecies";
    private static final String TAG_HAS_HOME = "HasHome";
    private static final String TAG_HOME_X = "X";
    private static final String TAG_HOME_Y = "Y";
    private static final String TAG_HOME_Z = "Z";
    private static final String TAG_REMAINING_ACTIONS = "RemainingActions";
    private static final String TAG_MAX_REMAINING_ACTIONS = "MaxRemainingActions";
    private static final String TAG_LIFETIME_CONSUMPTION_PROGRESS = "LifetimeConsumptionProgress";
    private static final String TAG_SPEED = "BeeWorkforceSpeed";
    private static final String TAG_PLACEMENT_SPEED = "PlacementSpeed";
    private static final String TAG_BREEDING_EFFICIENCY = "BreedingEfficiency";
    private static final String TAG_TRAIT_SCORES = "TraitScores";
    private static final String TAG_CARRY_CAPACITY = "CarryCapacity";
    private static final String TAG_MAX_HEALTH = "MaxHealth";
    private static final String TAG_CURRENT_GOAL = "CurrentGoal";
    private static final String TAG_OWNER_UUID = "OwnerUuid";
    private static final String TAG_OWNER_NAME = "OwnerName";
    private static final String TAG_HOME_MISSING_DEATH_DEADLINE_ACTIVE = "HomeMissingDeathDeadlineActive";
    private static final String TAG_HOME_MISSING_DEATH_DEADLINE_GAME_TIME = "HomeMissingDeathDeadlineGameTime";
    private static final String TAG_BEE_ENCHANTMENTS = "BeeEnchantments";
    private static final String TAG_CARRIED_ITEM = "CarriedItem";
    /**
     * Base step in blocks per moveTowards call, before the speed and wet multipliers; dry with a
     * speed multiplier of 1.0 the step is 0.25, and wet it is 0.0625.
     */
    private static final double MOVEMENT_SPEED_PER_TICK = 0.25D;
    /**
     * Once the target is no farther than this, moveTowards places the bee exactly on it and
     * reports arrival.
     */
    private static final double ARRIVAL_DISTANCE = 0.35D;
    /**
     * Size returned by m_6972_ while insideHiveVisual is set.
     */
    private static final EntityDimensions INSIDE_HIVE_DIMENSIONS = EntityDimensions.m_20395_(0.25F, 0.25F);
    /**
     * Each tick the wet check passes, the wet counter is reset to this value, then counts down by
     * one per server tick once it stops passing.
     */
    static final int WET_MOVEMENT_DURATION_TICKS = 200;
    /**
     * Compared with maxVisualPerformanceScore, so one stat or trait at 8.0 or more turns on the
     * first client particle.
     */
    private static final float HIGH_PERFORMANCE_VISUAL_THRESHOLD = 8.0F;
    private static final int HIGH_PERFORMANCE_VISUAL_INTERVAL_TICKS = 40;
    /**
     * With the +11 offset used in tickClientVisualEffects, this 30-tick cycle never lands on the
     * same tick as the 40-tick one: t = 40k gives 10k + 11 mod 30, which is never 0.
     */
    private static final int ENCHANTED_VISUAL_INTERVAL_TICKS = 30;
    private static final float HONEYCOMB_HEAL_AMOUNT = 3.0F;

    /**
     * False until setHomePos, a recovery restore or a loaded home tag sets it; while false,
     * homePos is not used for hive, recovery or chunk calls.
     */
    private boolean hasHome;
    private BeeSpecies beeSpecies = BeeSpecies.CONSTRUCTION;
    private BlockPos homePos = BlockPos.f_121853_;
    /**
     * Setters keep 0 <= remainingActions <= maxRemainingActions, so the maximum has to be set
     * first whenever both are restored.
     */
    private int remainingActions = 100;
    private int maxRemainingActions = 100;
    /**
     * Counts lifetime actions since the last decrement check; consumeLifetimeAction resets it to 0
     * when it reaches the configured interval.
     */
    private int lifetimeConsumptionProgress;
    private float beeWorkforceSpeed = 1.0F;
    private float placementSpeed = 1.0F;
    private float breedingEfficiency = 1.0F;
    private ConstructionBeeTraitScores traitScores = ConstructionBeeTraitScores.defaults();
    private int carryCapacity = 1;
    private float beeWorkforceMaxHealth = 10.0F;
    private ConstructionBeeWorkGoal currentGoal = ConstructionBeeWorkGoal.NONE;
    /**
     * Holds a goal id that ConstructionBeeWorkGoal.fromId did not recognise, so getCurrentGoal and
     * the save tag give it back unchanged.
     */
    private String unknownCurrentGoalId = "";
    /**
     * Null means no owner; syncRecoverySnapshot then writes nothing, and transferHomeToHive
     * refuses.
     */
    private UUID ownerUuid;
    private String ownerName = "";
    /**
     * Makes handleDeathCleanup run at most once, whether it is reached from the death callback,
     * from KILLED removal, or both; restoreRecoverySnapshot clears it.
     */
    private boolean deathCleanupHandled;
    private boolean homeMissingDeathDeadlineActive;
    private long homeMissingDeathDeadlineGameTime;
    private boolean insideHiveVisual;
    /**
     * Ticks left of wet slowdown; any positive value quarters movement and marks the bee wet for
     * environmental activity.
     */
    private int wetMovementTicks;

    /**
     * Private enchantment tag, passed through BeeEnchantmentEffects.copyEnchantments on set and
     * get, so callers work on the result of that call and not on this field.
     */
    private CompoundTag beeEnchantments = new CompoundTag();

    /**
     * Outcome of the last byproduct attempt, kept only for the status report together with
     * byproductLastItemCount.
     */
    private BeeByproductLastResult byproductLastResult = BeeByproductLastResult.NONE;
    private int byproductLastItemCount;

    /**
     * Work state shared with workController; the ...ForStatus getters below read reserved target
     * and active chest from it.
     */
    private final ConstructionBeeWorkState workState = new ConstructionBeeWorkState();
    private final ConstructionBeeWorkController workController =
            new ConstructionBeeWorkController(this, workState);

    /**
     * Phasing is applied at construction, so no-clip and no-gravity already hold before the first
     * move or tick.
     */
    public ConstructionBeeEntity(EntityType<? extends Bee> entityType, Level level) {
        super(entityType, level);
        this.enableBeeWorkforcePhasing();
    }

    /**
     * Calls super first so the inherited synced values exist, then registers an empty carried
     * stack and the CONSTRUCTION species id as defaults.
     */
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_CARRIED_ITEM, ItemStack.f_41583_);
        this.f_19804_.m_135372_(DATA_BEE_SPECIES, BeeSpecies.CONSTRUCTION.id());
    }

    /**
     * After super adds its goals, every goal in f_21345_ and f_21346_ is removed through an
     * always-true predicate, so only the work controller drives the bee.
     */
    protected void m_8099_() {
        super.m_8099_();
        this.disableVanillaBeeGoals();
    }

    private void disableVanillaBeeGoals() {
        this.f_21345_.m_262460_(goal -> true);
        this.f_21346_.m_262460_(goal -> true);
    }

    /**
     * This run of overrides, down to m_27593_, returns false or null or does nothing, so these
     * inherited queries and setters never report or store state on this bee.
     */
    public boolean m_27854_() {
        return false;
    }

    @Nullable
    public BlockPos m_27855_() {
        return null;
    }

    public boolean m_27852_() {
        return false;
    }

    @Nullable
    public BlockPos m_27851_() {
        return null;
    }

    public void m_27876_(BlockPos savedFlowerPos) {
    }

    public boolean m_27856_() {
        return false;
    }

    public boolean m_27857_() {
        return false;
    }

    public boolean m_6898_(ItemStack stack) {
        return false;
    }

    public boolean m_7848_(Animal other) {
        return false;
    }

    public void m_27595_(@Nullable Player player) {
    }

    public void m_27601_(int inLoveTime) {
    }

    public boolean m_27593_() {
        return false;
    }

    /**
     * Whatever target is passed, super receives null, so a target can never be set on this bee.
     */
    @Override
    public void m_6710_(@Nullable LivingEntity target) {
        super.m_6710_(null);
    }

    /**
     * Returns false whenever the enchantments prevent enemy targeting; otherwise defers to super.
     */
    @Override
    public boolean m_142066_() {
        return !BeeEnchantmentEffects.preventsEnemyTargeting(this.beeEnchantments) && super.m_142066_();
    }

    /**
     * These four overrides keep the inherited timer at 0 and the UUID at null, whatever the
     * callers pass in.
     */
    public int m_6784_() {
        return 0;
    }

    public void m_7870_(int remainingPersistentAngerTime) {
        super.m_7870_(0);
    }

    @Nullable
    public UUID m_6120_() {
        return null;
    }

    public void m_6925_(@Nullable UUID persistentAngerTarget) {
        super.m_6925_(null);
    }

    public void m_6825_() {
        super.m_7870_(0);
    }

    /**
     * Returns false for every entity passed in.
     */
    public boolean m_7327_(Entity entity) {
        return false;
    }

    /**
     * Dodge is rolled first with a random float against the dodge-chance trait; a dodge still
     * triggers the attack response but takes no damage and uses no action. Otherwise super gets
     * the amount reduced by defense and species. If damage landed and the bee is still alive, a
     * server-side hit whose source passes canApplyCombatDefense uses one lifetime action. When
     * that action exhausts the bee, it has already been removed, so the method returns true and
     * skips the attack response.
     */
    public boolean m_6469_(DamageSource source, float amount) {
        if (ConstructionBeeCombatDamage.isDodged(source,
                this.getTraitScores().dodgeChance(),
                this.m_217043_().m_188501_())) {
            this.handleCombatAttackResponse(source);
            return false;
        }

        boolean damaged = super.m_6469_(source,
                ConstructionBeeCombatDamage.defendedDamage(source,
                        amount,
                        this.getTraitScores().defense(),
                        this.getBeeSpecies()));
        if (damaged && this.m_6084_()) {
            if (this.m_9236_() instanceof ServerLevel serverLevel
                    && ConstructionBeeCombatDamage.canApplyCombatDefense(source)) {
                if (!this.consumeCombatAction(serverLevel)) {
                    return true;
                }
            }
            this.handleCombatAttackResponse(source);
        }
        return damaged;
    }

    /**
     * Only server-side hits whose source m_7639_ is a LivingEntity reach the controller, so hits
     * with no such attacker get no response.
     */
    private void handleCombatAttackResponse(DamageSource source) {
        if (this.m_9236_() instanceof ServerLevel serverLevel
                && source.m_7639_() instanceof LivingEntity attacker) {
            this.workController.handleAttacked(serverLevel, attacker);
        }
    }

    @Override
    public void m_6667_(DamageSource damageSource) {
        super.m_6667_(damageSource);
        if (this.f_20890_ && this.m_9236_() instanceof ServerLevel serverLevel) {
            this.handleDeathCleanup(serverLevel);
        }
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        ServerLevel serverLevel = this.m_9236_() instanceof ServerLevel ? (ServerLevel) this.m_9236_() : null;
        boolean hadHome = this.hasHome;
        BlockPos oldHomePos = this.homePos;
        if (serverLevel != null) {
            if (reason == Entity.RemovalReason.KILLED) {
                this.handleDeathCleanup(serverLevel);
            } else {
                if (reason == Entity.RemovalReason.DISCARDED) {
                    this.retireRecoverySnapshot(serverLevel);
                    this.unregisterFromHive(serverLevel);
                }
                this.workController.beforeRemoved(serverLevel);
            }
        }
        super.m_142687_(reason);
        if (serverLevel != null && hadHome) {
            ConstructionChunkLeaseCoordinator.releaseTemporaryChunkLoadingIfNoWorkingBees(serverLevel, oldHomePos);
        }
    }

    /**
     * The order is retire record, leave hive, then let the controller prepare for death; the flag
     * is set first, so a re-entrant call returns at once.
     */
    private void handleDeathCleanup(ServerLevel serverLevel) {
        if (this.deathCleanupHandled) {
            return;
        }
        this.deathCleanupHandled = true;
        this.retireRecoverySnapshot(serverLevel);
        this.unregisterFromHive(serverLevel);
        this.workController.prepareForDeath(serverLevel);
    }

    /**
     * Without a home there is no registration to remove, so the hive data is not touched.
     */
    private void unregisterFromHive(ServerLevel serverLevel) {
        if (this.hasHome) {
            BeeWorkforceHiveData.get(serverLevel).unregisterBee(this.homePos, this.m_20148_());
        }
    }

    /**
     * Reapplied before and after each super move and tick and around each direct position set, so
     * anything the inherited code sets in between is overwritten.
     */
    private void enableBeeWorkforcePhasing() {
        f_19794_ = true; // No-clip through blocks.
        m_20242_(true); // No gravity.
        f_19789_ = 0.0f; // Reset fall distance.
    }

    public void m_6478_(MoverType type, Vec3 movement) {
        this.enableBeeWorkforcePhasing();
        super.m_6478_(type, movement);
        this.enableBeeWorkforcePhasing();
    }

    /**
     * Further inert overrides: m_7601_ ignores the block state and motion multiplier it is given,
     * and m_20101_ does nothing.
     */
    public boolean m_5830_() {
        return false;
    }

    protected void m_20101_() {
    }

    public void m_7601_(BlockState state, Vec3 motionMultiplier) {
    }

    public boolean m_6094_() {
        return false;
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        if (this.insideHiveVisual) {
            return INSIDE_HIVE_DIMENSIONS;
        }
        return super.m_6972_(pose);
    }

    /**
     * m_6210_ runs only when the flag actually changes, and m_6972_ then picks
     * INSIDE_HIVE_DIMENSIONS or the inherited size.
     */
    void setInsideHiveVisual(boolean insideHiveVisual) {
        if (this.insideHiveVisual == insideHiveVisual) {
            return;
        }
        this.insideHiveVisual = insideHiveVisual;
        this.m_6210_();
    }

    boolean isInsideHiveVisual() {
        return this.insideHiveVisual;
    }

    /**
     * Sets hasHome but does not register with BeeWorkforceHiveData; transferHomeToHive does the
     * registry side before calling this.
     */
    public void setHomePos(BlockPos homePos) {
        this.homePos = homePos.m_7949_();
        this.hasHome = true;
    }

    public boolean hasBeeWorkforceHome(BlockPos homePos) {
        return this.hasHome && this.homePos.equals(homePos);
    }

    /**
     * Returns false for a null level, for a position other than this bee's home, or while a
     * home-missing deadline is already running, so repeated notices do not restart the
     * controller's handling.
     */
    public boolean notifyHomeLost(ServerLevel serverLevel, BlockPos lostHomePos) {
        if (serverLevel == null || !this.hasBeeWorkforceHome(lostHomePos) || this.homeMissingDeathDeadlineActive) {
            return false;
        }

        this.workController.handleHomeLostNotification(serverLevel);
        return true;
    }

    public BlockPos getBeeWorkforceHomePos() {
        return this.homePos;
    }

    /**
     * Clamped into [0, max]; with max 100, 150 becomes 100 and -5 becomes 0.
     */
    public void setRemainingActions(int remainingActions) {
        this.remainingActions = Math.max(0, Math.min(remainingActions, this.maxRemainingActions));
    }

    public int getRemainingActions() {
        return this.remainingActions;
    }

    /**
     * Lowering the maximum also pulls remainingActions down to it; raising it leaves
     * remainingActions unchanged.
     */
    public void setMaxRemainingActions(int maxRemainingActions) {
        this.maxRemainingActions = ConstructionBeeItemData.sanitizeMaxRemainingActions(maxRemainingActions);
        if (this.remainingActions > this.maxRemainingActions) {
            this.remainingActions = this.maxRemainingActions;
        }
    }

    public int getMaxRemainingActions() {
        return this.maxRemainingActions;
    }

    public void setLifetimeConsumptionProgress(int lifetimeConsumptionProgress) {
        this.lifetimeConsumptionProgress =
                ConstructionBeeItemData.sanitizeLifetimeConsumptionProgress(lifetimeConsumptionProgress);
    }

    public int getLifetimeConsumptionProgress() {
        return this.lifetimeConsumptionProgress;
    }

    /**
     * When the config turns off lifetime consumption, the bee stays usable even at 0 remaining
     * actions.
     */
    public boolean hasUsableLifetime() {
        return !BeeWorkforceConfig.consumeBeeLifetimeActions() || this.remainingActions > 0;
    }

    /**
     * An interval of 0 or less never spends actions. Otherwise only every interval-th call reaches
     * the decrement. With interval 3, calls 1 and 2 return true; call 3 resets progress to 0 and,
     * unless the enchantment roll spares it, takes remaining from 100 to 99. Only such a reset
     * call can return false, which it does once remaining is 0.
     */
    boolean consumeLifetimeAction() {
        int interval = BeeWorkforceConfig.beeLifetimeActionInterval();
        if (interval <= 0) {
            return true;
        }

        this.lifetimeConsumptionProgress++;
        if (this.lifetimeConsumptionProgress < interval) {
            return true;
        }

        this.lifetimeConsumptionProgress = 0;
        if (BeeEnchantmentEffects.shouldConsumeLifetimeAction(this.beeEnchantments, this.m_217043_())) {
            this.setRemainingActions(Math.max(0, this.remainingActions - 1));
        }
        return this.remainingActions > 0;
    }

    public void setBeeWorkforceSpeed(float beeWorkforceSpeed) {
        this.beeWorkforceSpeed = ConstructionBeeItemData.sanitizeSpeed(beeWorkforceSpeed);
    }

    public float getBeeWorkforceSpeed() {
        return this.beeWorkforceSpeed;
    }

    public void setPlacementSpeed(float placementSpeed) {
        this.placementSpeed = ConstructionBeeItemData.sanitizePlacementSpeed(placementSpeed);
    }

    public float getPlacementSpeed() {
        return this.placementSpeed;
    }

    public void setBreedingEfficiency(float breedingEfficiency) {
        this.breedingEfficiency = ConstructionBeeItemData.sanitizeBreedingEfficiency(breedingEfficiency);
    }

    public float getBreedingEfficiency() {
        return this.breedingEfficiency;
    }

    /**
     * Null falls back to ConstructionBeeTraitScores.defaults(), so traitScores is never null.
     */
    public void setTraitScores(ConstructionBeeTraitScores traitScores) {
        this.traitScores = traitScores == null ? ConstructionBeeTraitScores.defaults() : traitScores;
    }

    public ConstructionBeeTraitScores getTraitScores() {
        return this.traitScores;
    }

    int getPlacementWaitTicks() {
        return ConstructionBeeItemData.placementWaitTicks(this.getEffectivePlacementSpeed());
    }

    /**
     * Trait score plus species bonus, passed through sanitizeScore; the honey collection speed
     * below is built the same way.
     */
    float getEffectiveMiningSpeed() {
        return ConstructionBeeTraitScores.sanitizeScore(
                this.traitScores.miningSpeed() + this.beeSpecies.traitBonus(BeeSpeciesTrait.MINING_SPEED));
    }

    /**
     * Built from the placementSpeed field rather than a trait score and clamped with the placement
     * sanitizer; getPlacementWaitTicks turns this into a wait.
     */
    float getEffectivePlacementSpeed() {
        return ConstructionBeeItemData.sanitizePlacementSpeed(
                this.placementSpeed + this.beeSpecies.traitBonus(BeeSpeciesTrait.PLACEMENT_SPEED));
    }

    float getEffectiveHoneyCollectionSpeed() {
        return ConstructionBeeTraitScores.sanitizeScore(
                this.traitScores.honeyCollectionSpeed()
                        + this.beeSpecies.traitBonus(BeeSpeciesTrait.HONEY_COLLECTION_SPEED));
    }

    /**
     * The sanitized value becomes the base of the max-health attribute when that attribute exists,
     * and current health is cut down to it when above.
     */
    public void setBeeWorkforceMaxHealth(float maxHealth) {
        this.beeWorkforceMaxHealth = ConstructionBeeItemData.sanitizeHealth(maxHealth);
        AttributeInstance maxHealthInstance = this.m_21051_(Attributes.f_22276_);
        if (maxHealthInstance != null) {
            maxHealthInstance.m_22100_(this.beeWorkforceMaxHealth);
        }
        if (this.m_21223_() > this.beeWorkforceMaxHealth) {
            this.m_21153_(this.beeWorkforceMaxHealth);
        }
    }

    public float getBeeWorkforceMaxHealth() {
        return this.beeWorkforceMaxHealth;
    }

    /**
     * Nothing happens at full health; otherwise the amount comes from recovery power and a random
     * float, and only a positive amount heals.
     */
    void recoverAfterHomeReturn() {
        if (this.m_21223_() >= this.m_21233_()) {
            return;
        }

        float recoveryAmount = HomeRecoveryWorkflow.homeReturnRecoveryAmount(
                this.traitScores.recoveryPower(),
                this.m_217043_().m_188501_());
        if (recoveryAmount > 0.0F) {
            this.m_5634_(recoveryAmount);
        }
    }

    /**
     * Negative capacities become 0, but setCarriedItem still allows one item at capacity 0.
     */
    public void setCarryCapacity(int carryCapacity) {
        this.carryCapacity = Math.max(0, carryCapacity);
    }

    public int getCarryCapacity() {
        return this.carryCapacity;
    }

    /**
     * Null or empty input stores the empty stack. Otherwise m_41777_ of the input is trimmed to
     * max(1, capacity): a stack of 16 at capacity 4 is stored as 4.
     */
    public void setCarriedItem(ItemStack carriedItem) {
        if (carriedItem == null || carriedItem.m_41619_()) {
            this.f_19804_.m_135381_(DATA_CARRIED_ITEM, ItemStack.f_41583_);
            return;
        }

        ItemStack stored = carriedItem.m_41777_();
        int maxCount = Math.max(1, this.carryCapacity);
        if (stored.m_41613_() > maxCount) {
            stored.m_41764_(maxCount);
        }
        this.f_19804_.m_135381_(DATA_CARRIED_ITEM, stored);
    }

    public ItemStack getCarriedItem() {
        return this.f_19804_.m_135370_(DATA_CARRIED_ITEM).m_41777_();
    }

    boolean hasCarriedItem() {
        return !this.f_19804_.m_135370_(DATA_CARRIED_ITEM).m_41619_();
    }

    int getBeeWorkforceTickCount() {
        return this.f_19797_;
    }

    /**
     * Null or blank becomes the NONE id; an unrecognised id such as "x_goal" is parsed to a goal
     * that is not known, and getCurrentGoal still returns "x_goal".
     */
    public void setCurrentGoal(String goal) {
        String requestedGoal = goal == null || goal.isBlank() ? ConstructionBeeWorkGoal.NONE.id() : goal;
        ConstructionBeeWorkGoal parsedGoal = ConstructionBeeWorkGoal.fromId(requestedGoal);
        this.currentGoal = parsedGoal;
        this.unknownCurrentGoalId = parsedGoal.isKnown() ? "" : requestedGoal;
    }

    public String getCurrentGoal() {
        return this.currentGoal.isKnown() ? this.currentGoal.id() : this.unknownCurrentGoalId;
    }

    public void setBeeEnchantments(CompoundTag beeEnchantments) {
        this.beeEnchantments = BeeEnchantmentEffects.copyEnchantments(beeEnchantments);
    }

    public CompoundTag getBeeEnchantments() {
        return BeeEnchantmentEffects.copyEnchantments(this.beeEnchantments);
    }

    /**
     * The enum setter maps null to NONE and drops any remembered unknown id.
     */
    void setCurrentGoal(ConstructionBeeWorkGoal currentGoal) {
        this.currentGoal = currentGoal == null ? ConstructionBeeWorkGoal.NONE : currentGoal;
        this.unknownCurrentGoalId = "";
    }

    /**
     * Reads the synced id, so it gives the right species on clients too; byIdOrDefault covers ids
     * it does not recognise.
     */
    public BeeSpecies getBeeSpecies() {
        return BeeSpecies.byIdOrDefault(this.f_19804_.m_135370_(DATA_BEE_SPECIES));
    }

    /**
     * A custom name wins when m_8077_ is true; otherwise the species translation key is the
     * display name.
     */
    @Override
    public Component m_7755_() {
        if (this.m_8077_()) {
            return this.m_7770_();
        }
        return Component.m_237115_(this.getBeeSpecies().translationKey());
    }

    public void setBeeSpecies(BeeSpecies beeSpecies) {
        this.beeSpecies = beeSpecies == null ? BeeSpecies.CONSTRUCTION : beeSpecies;
        this.f_19804_.m_135381_(DATA_BEE_SPECIES, this.beeSpecies.id());
    }

    public void setHiveOwner(UUID ownerUuid, String ownerName) {
        this.ownerUuid = ownerUuid;
        this.ownerName = ownerName == null ? "" : ownerName;
    }

    /**
     * The order matters. Max actions come before remaining actions, max health before health, and
     * carry capacity before the carried item, so each clamp uses the restored limit. The deadline
     * is kept only for HOME_MISSING_WAITING records and cleared for any other state. Death cleanup
     * is re-armed, and the controller resets interrupted work for the record's state.
     */
    public void restoreRecoverySnapshot(
            com.valvoza.beeworkforce.data.ConstructionBeeRecoveryData.RecoveryRecord record) {
        if (record == null) {
            return;
        }
        this.setHomePos(record.homePos());
        this.setBeeSpecies(record.beeSpecies());
        this.setHiveOwner(record.ownerUuid(), record.ownerName());
        this.setMaxRemainingActions(record.maxRemainingActions());
        this.setRemainingActions(record.remainingActions());
        this.setLifetimeConsumptionProgress(record.lifetimeConsumptionProgress());
        this.setBeeWorkforceSpeed(record.speed());
        this.setPlacementSpeed(record.placementSpeed());
        this.setBreedingEfficiency(record.breedingEfficiency());
        this.setTraitScores(record.traitScores());
        this.setCarryCapacity(record.carryCapacity());
        this.setBeeWorkforceMaxHealth(record.maxHealth());
        this.setCarriedItem(ItemStack.m_41712_(record.carriedItemTag()));
        this.setBeeEnchantments(record.enchantmentsTag());
        // Health is capped by the maximum restored just above, so a record holding 12 against a
        // max of 10 restores 10.
        this.m_21153_(Math.min(this.m_21233_(), record.health()));
        // A blank stored name clears any custom name instead of setting a blank one.
        if (record.customName().isBlank()) {
            this.m_6593_(null);
        } else {
            this.m_6593_(Component.m_237113_(record.customName()));
        }
        if (record.state()
                == com.valvoza.beeworkforce.data.ConstructionBeeRecoveryData.RecoveryLedgerState.HOME_MISSING_WAITING) {
            this.homeMissingDeathDeadlineActive = record.homeMissingDeadlineActive();
            this.homeMissingDeathDeadlineGameTime = record.homeMissingDeadlineGameTime();
        } else {
            this.clearHomeMissingDeathDeadline();
        }
        this.deathCleanupHandled = false;
        this.workController.resetInterruptedWorkAfterRecovery(record.state());
    }

    UUID getHiveOwnerUuid() {
        return this.ownerUuid;
    }

    /**
     * True only when both the entity and ownerUuid exist and the entity's UUID matches.
     */
    boolean isHiveOwner(Entity entity) {
        return entity != null && this.ownerUuid != null && this.ownerUuid.equals(entity.m_20148_());
    }

    public boolean hasHiveOwner() {
        return this.ownerUuid != null;
    }

    /**
     * Falls back from the stored name to the UUID string, and to an empty string when there is no
     * owner.
     */
    public String getHiveOwnerDisplayName() {
        if (this.ownerName != null && !this.ownerName.isBlank()) {
            return this.ownerName;
        }
        return this.ownerUuid == null ? "" : this.ownerUuid.toString();
    }

    boolean hasBeeWorkforceHome() {
        return this.hasHome;
    }

    boolean canJoinCombatEngagement() {
        return this.workController.canJoinCombatEngagement();
    }

    void startCombatEngagement(ServerLevel level, LivingEntity target) {
        this.workController.startCombatEngagement(level, target);
    }

    /**
     * Unlike the other consumers, exhaustion here first tells the controller, then retires the
     * record and calls m_146870_; success refreshes the record as ACTIVE.
     */
    boolean consumeCombatAction(ServerLevel level) {
        if (!this.consumeLifetimeAction()) {
            this.workController.handleCombatActionExhausted(level);
            this.retireRecoverySnapshot(level);
            this.m_146870_();
            return false;
        }

        this.syncRecoveryActiveSnapshot(level);
        return true;
    }

    /**
     * Foraging, logistics and item finding all spend actions the same way, through
     * consumeCompletedAction.
     */
    boolean consumeForagingAction(ServerLevel level) {
        return this.consumeCompletedAction(level);
    }

    boolean consumeLogisticsAction(ServerLevel level) {
        return this.consumeCompletedAction(level);
    }

    boolean consumeItemFindingAction(ServerLevel level) {
        return this.consumeCompletedAction(level);
    }

    /**
     * Gives the gate the activity multiplier and the entity's random source, so the result is a
     * roll, not a fixed threshold.
     */
    boolean canStartEnvironmentSensitiveAction(ServerLevel level) {
        return BeeEnvironmentalActivityGate.canStartAction(
                this.environmentalActivityMultiplier(level),
                this.m_217043_());
    }

    /**
     * Weather is sampled at the home when there is one, else at the bee's block position; a null
     * level gives 0L for the time argument.
     */
    float environmentalActivityMultiplier(ServerLevel level) {
        BeeWeatherCondition weather = BeeEnvironmentalActivityGate.weatherCondition(
                level,
                this.hasBeeWorkforceHome() ? this.getBeeWorkforceHomePos() : this.m_20183_());
        return BeeEnvironmentalActivity.activityMultiplier(
                this.traitScores.nocturnality(),
                this.beeSpecies,
                level == null ? 0L : level.m_46468_(),
                weather,
                BeeEnchantmentEffects.resistsWeather(this.beeEnchantments, weather),
                this.isWetFromEnvironment());
    }

    boolean isWetFromEnvironment() {
        return this.wetMovementTicks > 0;
    }

    /**
     * Any positive wet tick count gives a flat 0.25 multiplier; there is no gradual recovery as
     * the counter falls.
     */
    static double wetMovementMultiplier(int wetMovementTicks) {
        return wetMovementTicks > 0 ? 0.25D : 1.0D;
    }

    /**
     * When the lifetime runs out, the recovery record is retired before m_146870_, so no record
     * outlives the bee; on success the record is rewritten as ACTIVE.
     */
    private boolean consumeCompletedAction(ServerLevel level) {
        if (!this.consumeLifetimeAction()) {
            this.retireRecoverySnapshot(level);
            this.m_146870_();
            return false;
        }

        this.syncRecoveryActiveSnapshot(level);
        return true;
    }

    /**
     * Needs a level, a target position and an owner. A bee without a home passes null as the old
     * position. If the hive data rejects the transfer, nothing on the bee changes. On success the
     * new home is set, any home-missing deadline is cleared and an ACTIVE record is written.
     */
    boolean transferHomeToHive(ServerLevel serverLevel, BlockPos newHomePos) {
        if (serverLevel == null || newHomePos == null || this.ownerUuid == null) {
            return false;
        }

        BlockPos oldHomePos = this.hasHome ? this.homePos : null;
        if (!BeeWorkforceHiveData.get(serverLevel).transferBeeRegistration(
                oldHomePos,
                newHomePos,
                this.ownerUuid,
                this.ownerName,
                this.m_20148_(),
                3)) {
            return false;
        }

        this.setHomePos(newHomePos);
        this.clearHomeMissingDeathDeadline();
        this.syncRecoveryActiveSnapshot(serverLevel);
        return true;
    }

    boolean hasHomeMissingDeathDeadline() {
        return this.homeMissingDeathDeadlineActive;
    }

    /**
     * Will not restart while active, so the first deadline holds; at game time 1000 with grace 600
     * the deadline is 1600, and a negative grace counts as 0.
     */
    boolean beginHomeMissingDeathDeadline(long currentGameTime, int gracePeriodTicks) {
        if (this.homeMissingDeathDeadlineActive) {
            return false;
        }

        this.homeMissingDeathDeadlineActive = true;
        this.homeMissingDeathDeadlineGameTime = currentGameTime + Math.max(0, gracePeriodTicks);
        return true;
    }

    /**
     * Reached once the game time is at or past the stored tick: 1600 counts, 1599 does not.
     */
    boolean isHomeMissingDeathDeadlineReached(long currentGameTime) {
        return this.homeMissingDeathDeadlineActive && currentGameTime >= this.homeMissingDeathDeadlineGameTime;
    }

    void clearHomeMissingDeathDeadline() {
        this.homeMissingDeathDeadlineActive = false;
        this.homeMissingDeathDeadlineGameTime = 0L;
    }

    ConstructionBeeWorkGoal getCurrentWorkGoalForStatus() {
        return this.currentGoal;
    }

    boolean hasReservedWorkForStatus() {
        return this.workState.hasReservedWork();
    }

    BlockPos getReservedTargetPosForStatus() {
        return this.workState.reservedTargetPos();
    }

    boolean hasActiveChestForStatus() {
        return this.workState.hasActiveChest();
    }

    BlockPos getActiveChestPosForStatus() {
        return this.workState.activeChestPos();
    }

    void recordByproductStorageUnavailable() {
        this.byproductLastResult = BeeByproductLastResult.STORAGE_UNAVAILABLE;
        this.byproductLastItemCount = 0;
    }

    void recordByproductLifeExhausted() {
        this.byproductLastResult = BeeByproductLastResult.LIFE_EXHAUSTED;
        this.byproductLastItemCount = 0;
    }

    /**
     * Negative counts clamp to 0: 5 records FOUND with 5, while 0 or -2 records EMPTY with 0.
     */
    void recordByproductGenerated(int itemCount) {
        this.byproductLastItemCount = Math.max(0, itemCount);
        this.byproductLastResult = this.byproductLastItemCount > 0
                ? BeeByproductLastResult.FOUND
                : BeeByproductLastResult.EMPTY;
    }

    BeeByproductLastResult getByproductLastResultForStatus() {
        return this.byproductLastResult;
    }

    int getByproductLastItemCountForStatus() {
        return this.byproductLastItemCount;
    }

    @Override
    public void m_8119_() {
        this.enableBeeWorkforcePhasing();
        super.m_8119_();
        this.enableBeeWorkforcePhasing();

        // Client worlds, dying and removed bees only get the particle effects. The work controller
        // runs only on the server, so a dying bee no longer writes back the snapshot its death retired.
        if (this.m_9236_().f_46443_ || this.m_213877_() || this.f_20890_) {
            this.tickClientVisualEffects();
            return;
        }

        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        // Gravity and fall distance are set again on the server path, and the wet counter is
        // updated before the controller tick, so this tick's movement uses the new counter.
        this.m_20242_(true);
        this.f_19789_ = 0.0f;
        this.updateWetMovementState();
        this.workController.tick(serverLevel);
    }

    /**
     * Does nothing on the server, or for removed, inside-hive or m_20145_ bees, so the server-side
     * early return in m_8119_ spawns nothing.
     */
    private void tickClientVisualEffects() {
        if (!this.m_9236_().f_46443_ || this.m_213877_() || this.insideHiveVisual || this.m_20145_()) {
            return;
        }

        // Spawn point is within ±0.225 of the bee's x and z and 0.45 to 0.80 above its y, drifting
        // upward at 0.025.
        if (this.hasHighPerformanceVisualEffect()
                && this.f_19797_ % HIGH_PERFORMANCE_VISUAL_INTERVAL_TICKS == 0) {
            this.m_9236_().m_7106_(
                    ParticleTypes.f_123748_,
                    this.m_20185_() + (this.f_19796_.m_188500_() - 0.5D) * 0.45D,
                    this.m_20186_() + 0.45D + this.f_19796_.m_188500_() * 0.35D,
                    this.m_20189_() + (this.f_19796_.m_188500_() - 0.5D) * 0.45D,
                    0.0D,
                    0.025D,
                    0.0D);
        }

        // Enchanted bees get a second particle within ±0.275 horizontally and 0.55 to 0.90 above.
        if (BeeEnchantmentEffects.hasAnyBeeEnchantment(this.beeEnchantments)
                && (this.f_19797_ + 11) % ENCHANTED_VISUAL_INTERVAL_TICKS == 0) {
            this.m_9236_().m_7106_(
                    ParticleTypes.f_123809_,
                    this.m_20185_() + (this.f_19796_.m_188500_() - 0.5D) * 0.55D,
                    this.m_20186_() + 0.55D + this.f_19796_.m_188500_() * 0.35D,
                    this.m_20189_() + (this.f_19796_.m_188500_() - 0.5D) * 0.55D,
                    0.0D,
                    0.02D,
                    0.0D);
        }
    }

    private boolean hasHighPerformanceVisualEffect() {
        return this.maxVisualPerformanceScore() >= HIGH_PERFORMANCE_VISUAL_THRESHOLD;
    }

    /**
     * Takes the highest of the speeds, breeding efficiency, carry capacity capped at 10, the
     * normalised action and health scores, and every species-trait score.
     */
    private float maxVisualPerformanceScore() {
        float best = Math.max(this.beeWorkforceSpeed, this.placementSpeed);
        best = Math.max(best, this.breedingEfficiency);
        best = Math.max(best, Math.min(10.0F, this.carryCapacity));
        best = Math.max(best, normalizedRemainingActionScore(this.maxRemainingActions));
        best = Math.max(best, normalizedHealthScore(this.beeWorkforceMaxHealth));
        for (BeeSpeciesTrait trait : BeeSpeciesTrait.values()) {
            best = Math.max(best, this.traitScores.score(trait));
        }
        return best;
    }

    /**
     * Up to 100 scores 1.0, and each further 200 actions adds 1, capped at 10: 1500 scores 8.0,
     * enough for the visual threshold.
     */
    private static float normalizedRemainingActionScore(int maxRemainingActions) {
        if (maxRemainingActions <= 100) {
            return 1.0F;
        }
        return Math.min(10.0F,
                1.0F + (maxRemainingActions - 100)
                        / 200.0F);
    }

    /**
     * Up to 10 health scores 1.0, and each further 3 adds 1, capped at 10: 31 scores 8.0.
     */
    private static float normalizedHealthScore(float maxHealth) {
        if (maxHealth <= 10.0F) {
            return 1.0F;
        }
        return Math.min(10.0F,
                1.0F + (maxHealth - 10.0F) / 3.0F);
    }

    /**
     * Position is set directly and velocity zeroed, so no inherited motion carries between calls.
     * The step is base speed times the speed multiplier times the wet multiplier, capped at the
     * remaining distance so it never overshoots. With a speed multiplier of 2.0 and a dry bee,
     * that is 0.5 blocks. Returns true only on the call that snaps onto the target.
     */
    boolean moveTowards(Vec3 target) {
        Vec3 current = this.m_20182_();
        Vec3 delta = target.m_82546_(current);
        double distance = delta.m_82553_();
        if (distance <= ARRIVAL_DISTANCE) {
            this.enableBeeWorkforcePhasing();
            this.m_6034_(target.f_82479_, target.f_82480_, target.f_82481_);
            this.m_20256_(Vec3.f_82478_);
            this.enableBeeWorkforcePhasing();
            return true;
        }

        double movementMultiplier = ConstructionBeeItemData.movementSpeedMultiplier(this.beeWorkforceSpeed);
        double wetMovementMultiplier = wetMovementMultiplier(this.wetMovementTicks);
        double step = Math.min(MOVEMENT_SPEED_PER_TICK * movementMultiplier * wetMovementMultiplier, distance);
        Vec3 next = current.m_82549_(delta.m_82541_().m_82490_(step));
        this.enableBeeWorkforcePhasing();
        this.m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
        this.m_20256_(Vec3.f_82478_);
        this.f_19812_ = true;
        this.enableBeeWorkforcePhasing();
        return false;
    }

    /**
     * The wet-resisting enchantment clears the counter outright. A tick where m_20072_ holds
     * refills it to 200. Otherwise it falls by one, so leaving water gives 200 ticks of quarter
     * speed.
     */
    private void updateWetMovementState() {
        if (BeeEnchantmentEffects.resistsWetMovement(this.beeEnchantments)) {
            this.wetMovementTicks = 0;
            return;
        }
        if (this.m_20072_()) {
            this.wetMovementTicks = WET_MOVEMENT_DURATION_TICKS;
            return;
        }
        if (this.wetMovementTicks > 0) {
            this.wetMovementTicks--;
        }
    }

    /**
     * Same pinning as an arrival in moveTowards, for a bee that must stay on a point across ticks.
     */
    void holdAt(Vec3 target) {
        this.enableBeeWorkforcePhasing();
        this.m_6034_(target.f_82479_, target.f_82480_, target.f_82481_);
        this.m_20256_(Vec3.f_82478_);
        this.f_19812_ = true;
        this.enableBeeWorkforcePhasing();
    }

    /**
     * Work targets are visited 0.75 above the point from Vec3.m_82512_, the home is visited 1.25
     * above it, and homeInsidePosition uses it with no offset.
     */
    static Vec3 visitPosition(BlockPos pos) {
        return Vec3.m_82512_(pos).m_82520_(0.0D, 0.75D, 0.0D);
    }

    Vec3 homeVisitPosition() {
        return Vec3.m_82512_(this.homePos).m_82520_(0.0D, 1.25D, 0.0D);
    }

    Vec3 homeInsidePosition() {
        return Vec3.m_82512_(this.homePos);
    }

    /**
     * Checks run in order: a stack matching Items.f_42784_ heals, any other non-empty stack goes
     * to super, and an empty hand with m_6144_ collects the bee. An empty hand otherwise returns
     * SUCCESS on the client and shows the status report on the server.
     */
    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (stack.m_150930_(Items.f_42784_)) {
            return this.healFromHoneycomb(player, stack);
        }

        if (!stack.m_41619_()) {
            return super.m_6071_(player, hand);
        }

        if (player.m_6144_()) {
            return this.tryCollectAsItem(player);
        }

        if (this.m_9236_().f_46443_) {
            return InteractionResult.SUCCESS;
        }

        ConstructionBeeStatusReporter.show(player, this);
        return InteractionResult.CONSUME;
    }

    /**
     * At full health only a message is sent and the stack is kept. Otherwise the heal is measured
     * as the actual health change, so 8.5 of 10 shows "1.5". Locale.ROOT keeps the decimal point
     * fixed. The stack shrinks unless the player's f_35937_ ability is set.
     */
    private InteractionResult healFromHoneycomb(Player player, ItemStack stack) {
        if (this.m_9236_().f_46443_) {
            return InteractionResult.SUCCESS;
        }

        Component speciesName = Component.m_237115_(this.getBeeSpecies().translationKey());
        if (this.m_21223_() >= this.m_21233_()) {
            player.m_5661_(Component.m_237110_("message.beeworkforce.construction_bee.heal_full", speciesName), true);
            return InteractionResult.CONSUME;
        }

        float beforeHealth = this.m_21223_();
        this.m_5634_(HONEYCOMB_HEAL_AMOUNT);
        float healed = this.m_21223_() - beforeHealth;
        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        player.m_5661_(
                Component.m_237110_(
                        "message.beeworkforce.construction_bee.healed_by_honeycomb",
                        speciesName,
                        String.format(Locale.ROOT, "%.1f", healed)),
                true);
        return InteractionResult.CONSUME;
    }

    /**
     * The client only reports SUCCESS; removal and item creation happen on the server.
     */
    public InteractionResult tryCollectAsItem(Player player) {
        if (this.m_9236_().f_46443_) {
            return InteractionResult.SUCCESS;
        }

        this.collectAsItem(player);
        return InteractionResult.CONSUME;
    }

    /**
     * On a server the record is retired and the hive registration removed before any item is
     * built. The controller's prepareForCollection runs even when serverLevel is null. The item
     * gets every stat, the current health and the carried item, but its goal is reset to NONE.
     * When m_36356_ fails, the stack goes through m_36176_ instead. The entity is removed last.
     */
    private void collectAsItem(Player player) {
        BeeSpecies species = this.getBeeSpecies();
        ServerLevel serverLevel = this.m_9236_() instanceof ServerLevel level ? level : null;
        if (serverLevel != null) {
            this.retireRecoverySnapshot(serverLevel);
            this.unregisterFromHive(serverLevel);
        }
        this.workController.prepareForCollection(serverLevel);
        ItemStack beeStack = new ItemStack((ItemLike) ModItems.CONSTRUCTION_BEE_ITEM.get());
        ConstructionBeeItemData.ensureInitialized(beeStack);
        ConstructionBeeItemData.setBeeSpecies(beeStack, species);
        ConstructionBeeItemData.setMaxRemainingActions(beeStack, this.maxRemainingActions);
        ConstructionBeeItemData.setRemainingActions(beeStack, this.remainingActions);
        ConstructionBeeItemData.setLifetimeConsumptionProgress(beeStack, this.lifetimeConsumptionProgress);
        ConstructionBeeItemData.setSpeed(beeStack, this.beeWorkforceSpeed);
        ConstructionBeeItemData.setPlacementSpeed(beeStack, this.placementSpeed);
        ConstructionBeeItemData.setBreedingEfficiency(beeStack, this.breedingEfficiency);
        ConstructionBeeItemData.setTraitScores(beeStack, this.traitScores);
        ConstructionBeeItemData.setCarryCapacity(beeStack, this.carryCapacity);
        ConstructionBeeItemData.setMaxHealth(beeStack, this.beeWorkforceMaxHealth);
        ConstructionBeeItemData.setCurrentGoal(beeStack, ConstructionBeeWorkGoal.NONE.id());
        ConstructionBeeItemData.setCarriedItem(beeStack, this.getCarriedItem());
        ConstructionBeeItemData.setHealth(beeStack, this.m_21223_());
        BeeEnchantmentEffects.applyEnchantmentsToStack(beeStack, this.beeEnchantments);
        if (this.m_8077_()) {
            beeStack.m_41714_(this.m_7770_());
        }
        if (!player.m_36356_(beeStack)) {
            player.m_36176_(beeStack, false);
        }
        player.m_5661_(
                Component.m_237110_("message.beeworkforce.construction_bee.collected_as_item",
                        Component.m_237115_(species.translationKey())),
                true);
        this.m_146870_();
    }

    public void syncRecoveryActiveSnapshot(ServerLevel level) {
        this.syncRecoverySnapshot(
                level,
                com.valvoza.beeworkforce.data.ConstructionBeeRecoveryData.RecoveryLedgerState.ACTIVE);
    }

    /**
     * Picks HOME_MISSING_WAITING while a deadline runs and ACTIVE otherwise, so the record's state
     * follows the bee's.
     */
    public void syncRecoverySnapshotForCurrentState(ServerLevel level) {
        if (this.homeMissingDeathDeadlineActive) {
            this.syncRecoveryHomeMissingSnapshot(level);
        } else {
            this.syncRecoveryActiveSnapshot(level);
        }
    }

    void syncRecoveryHomeMissingSnapshot(ServerLevel level) {
        this.syncRecoverySnapshot(
                level,
                com.valvoza.beeworkforce.data.ConstructionBeeRecoveryData.RecoveryLedgerState.HOME_MISSING_WAITING);
    }

    /**
     * Marks this UUID retired at the current game time; a null level does nothing.
     */
    void retireRecoverySnapshot(ServerLevel level) {
        if (level == null) {
            return;
        }
        com.valvoza.beeworkforce.data.ConstructionBeeRecoveryData.get(level).retire(
                this.m_20148_(),
                level.m_46467_());
    }

    /**
     * Writes nothing for a null level, a bee without a home or one without an owner. Otherwise it
     * upserts the full state keyed by UUID, along with the dimension id string, the current block
     * position, the given ledger state and the current game time.
     */
    private void syncRecoverySnapshot(
            ServerLevel level,
            com.valvoza.beeworkforce.data.ConstructionBeeRecoveryData.RecoveryLedgerState state) {
        if (level == null || !this.hasHome || this.ownerUuid == null) {
            return;
        }

        com.valvoza.beeworkforce.data.ConstructionBeeRecoveryData.get(level).upsert(
                new com.valvoza.beeworkforce.data.ConstructionBeeRecoveryData.RecoveryRecord(
                        this.m_20148_(),
                        this.beeSpecies,
                        level.m_46472_().m_135782_().toString(),
                        this.homePos,
                        this.ownerUuid,
                        this.ownerName,
                        this.m_20183_(),
                        this.remainingActions,
                        this.maxRemainingActions,
                        this.lifetimeConsumptionProgress,
                        this.beeWorkforceSpeed,
                        this.placementSpeed,
                        this.breedingEfficiency,
                        this.traitScores,
                        this.carryCapacity,
                        this.carriedItemSnapshotTag(),
                        this.getBeeEnchantments(),
                        this.m_21223_(),
                        this.beeWorkforceMaxHealth,
                        this.m_8077_() ? this.m_7770_().getString() : "",
                        this.homeMissingDeathDeadlineActive,
                        this.homeMissingDeathDeadlineGameTime,
                        state,
                        level.m_46467_()));
    }

    /**
     * An empty carried stack is stored as a new empty compound rather than a saved stack.
     */
    private CompoundTag carriedItemSnapshotTag() {
        ItemStack carried = this.getCarriedItem();
        return carried.m_41619_() ? new CompoundTag() : carried.m_41739_(new CompoundTag());
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        CompoundTag homeTag = new CompoundTag();
        tag.m_128359_(TAG_BEE_SPECIES, this.beeSpecies.id());
        homeTag.m_128379_(TAG_HAS_HOME, this.hasHome);
        homeTag.m_128405_(TAG_HOME_X, this.homePos.m_123341_());
        homeTag.m_128405_(TAG_HOME_Y, this.homePos.m_123342_());
        homeTag.m_128405_(TAG_HOME_Z, this.homePos.m_123343_());
        tag.m_128365_(TAG_HOME, homeTag);
        tag.m_128405_(TAG_REMAINING_ACTIONS, this.remainingActions);
        tag.m_128405_(TAG_MAX_REMAINING_ACTIONS, this.maxRemainingActions);
        tag.m_128405_(TAG_LIFETIME_CONSUMPTION_PROGRESS, this.lifetimeConsumptionProgress);
        tag.m_128350_(TAG_SPEED, this.beeWorkforceSpeed);
        tag.m_128350_(TAG_PLACEMENT_SPEED, this.placementSpeed);
        tag.m_128350_(TAG_BREEDING_EFFICIENCY, this.breedingEfficiency);
        tag.m_128365_(TAG_TRAIT_SCORES, this.traitScores.save(new CompoundTag()));
        tag.m_128405_(TAG_CARRY_CAPACITY, this.carryCapacity);
        tag.m_128350_(TAG_MAX_HEALTH, this.beeWorkforceMaxHealth);
        tag.m_128359_(TAG_CURRENT_GOAL, this.getCurrentGoal());
        if (this.ownerUuid != null) {
            tag.m_128359_(TAG_OWNER_UUID, this.ownerUuid.toString());
        }
        tag.m_128359_(TAG_OWNER_NAME, this.ownerName == null ? "" : this.ownerName);
        tag.m_128379_(TAG_HOME_MISSING_DEATH_DEADLINE_ACTIVE, this.homeMissingDeathDeadlineActive);
        if (this.homeMissingDeathDeadlineActive) {
            tag.m_128356_(TAG_HOME_MISSING_DEATH_DEADLINE_GAME_TIME, this.homeMissingDeathDeadlineGameTime);
        }
        CompoundTag enchantmentTag = this.getBeeEnchantments();
        if (!enchantmentTag.m_128456_()) {
            tag.m_128365_(TAG_BEE_ENCHANTMENTS, enchantmentTag);
        }
        ItemStack carriedItem = this.getCarriedItem();
        if (!carriedItem.m_41619_()) {
            tag.m_128365_(TAG_CARRIED_ITEM, carriedItem.m_41739_(new CompoundTag()));
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.setBeeSpecies(BeeSpecies.byIdOrDefault(tag.m_128461_(TAG_BEE_SPECIES)));
        if (tag.m_128441_(TAG_HOME)) {
            CompoundTag homeTag = tag.m_128469_(TAG_HOME);
            this.hasHome = homeTag.m_128471_(TAG_HAS_HOME);
            this.homePos = new BlockPos(
                    homeTag.m_128451_(TAG_HOME_X),
                    homeTag.m_128451_(TAG_HOME_Y),
                    homeTag.m_128451_(TAG_HOME_Z));
        }
        int loadedRemainingActions = tag.m_128441_(TAG_REMAINING_ACTIONS)
                ? tag.m_128451_(TAG_REMAINING_ACTIONS)
                : 100;
        this.setMaxRemainingActions(tag.m_128441_(TAG_MAX_REMAINING_ACTIONS)
                ? tag.m_128451_(TAG_MAX_REMAINING_ACTIONS)
                : Math.max(100, loadedRemainingActions));
        this.setRemainingActions(loadedRemainingActions);
        this.setLifetimeConsumptionProgress(tag.m_128441_(TAG_LIFETIME_CONSUMPTION_PROGRESS)
                ? tag.m_128451_(TAG_LIFETIME_CONSUMPTION_PROGRESS)
                : 0);
        if (tag.m_128441_(TAG_SPEED)) {
            this.setBeeWorkforceSpeed(tag.m_128457_(TAG_SPEED));
        }
        if (tag.m_128441_(TAG_PLACEMENT_SPEED)) {
            this.setPlacementSpeed(tag.m_128457_(TAG_PLACEMENT_SPEED));
        }
        if (tag.m_128441_(TAG_BREEDING_EFFICIENCY)) {
            this.setBreedingEfficiency(tag.m_128457_(TAG_BREEDING_EFFICIENCY));
        }
        if (tag.m_128441_(TAG_TRAIT_SCORES)) {
            this.setTraitScores(ConstructionBeeTraitScores.fromTag(tag.m_128469_(TAG_TRAIT_SCORES)));
        }
        if (tag.m_128441_(TAG_CARRY_CAPACITY)) {
            // Read straight into the field, without the clamp in setCarryCapacity.
            this.carryCapacity = tag.m_128451_(TAG_CARRY_CAPACITY);
        }
        if (tag.m_128441_(TAG_MAX_HEALTH)) {
            this.setBeeWorkforceMaxHealth(tag.m_128457_(TAG_MAX_HEALTH));
        }
        if (tag.m_128441_(TAG_CURRENT_GOAL)) {
            this.setCurrentGoal(tag.m_128461_(TAG_CURRENT_GOAL));
        }
        if (tag.m_128441_(TAG_OWNER_UUID)) {
            try {
                // An unparsable UUID string leaves the bee with no owner instead of failing the
                // load.
                this.ownerUuid = UUID.fromString(tag.m_128461_(TAG_OWNER_UUID));
            } catch (IllegalArgumentException ignored) {
                this.ownerUuid = null;
            }
        }
        if (tag.m_128441_(TAG_OWNER_NAME)) {
            this.ownerName = tag.m_128461_(TAG_OWNER_NAME);
        }
        this.homeMissingDeathDeadlineActive = tag.m_128471_(TAG_HOME_MISSING_DEATH_DEADLINE_ACTIVE);
        this.homeMissingDeathDeadlineGameTime = tag.m_128454_(TAG_HOME_MISSING_DEATH_DEADLINE_GAME_TIME);
        // Enchantments load only when the entry has type 10; otherwise an empty tag replaces any
        // previous ones.
        if (tag.m_128425_(TAG_BEE_ENCHANTMENTS, 10)) {
            this.setBeeEnchantments(tag.m_128469_(TAG_BEE_ENCHANTMENTS));
        } else {
            this.setBeeEnchantments(new CompoundTag());
        }
        this.workController.resetInterruptedWorkAfterLoad();
        // Loaded last, after carry capacity, so the trim in setCarriedItem uses the loaded
        // capacity.
        if (tag.m_128441_(TAG_CARRIED_ITEM)) {
            this.setCarriedItem(ItemStack.m_41712_(tag.m_128469_(TAG_CARRIED_ITEM)));
        } else {
            this.setCarriedItem(ItemStack.f_41583_);
        }
    }
}
