/*
 * Runs hive-wide defence for combat bees. On a scheduled scan, one bee at a home looks for a
 * visible hostile near the hive and sends every eligible combat bee of that home after it. Each
 * bee then chases and stings its target every tick until the target dies, becomes invalid, leaves
 * the leash around home, or the engagement window runs out, and then it returns home. Being hit by
 * a hostile restarts the window against that attacker.
 */
package com.valvoza.beeworkforce.entity;

import com.valvoza.beeworkforce.bee.BeeSpecies;
import com.valvoza.beeworkforce.job.BeeWorkforceJobScheduler;
import com.valvoza.beeworkforce.job.BeeWorkforceJobSchedulers;
import com.valvoza.beeworkforce.job.BeeWorkforceJobType;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

final class CombatBeeEngagementWorkflow {
    private static final int HIVE_SCAN_INTERVAL_TICKS = 200;
    /**
     * An engagement lasts 400 game ticks from its start, or from the latest refresh by an
     * attacker.
     */
    private static final int ENGAGEMENT_DURATION_TICKS = 400;
    private static final double DETECTION_RANGE_BLOCKS = 8.0D;
    private static final double HIVE_GROUP_SEARCH_RANGE_BLOCKS = 16.0D;
    /**
     * A target farther than this from the home block centre ends the engagement; the check
     * compares squared distances.
     */
    private static final double ENGAGEMENT_LEASH_RANGE_BLOCKS = 16.0D;
    private static final double ATTACK_RANGE_BLOCKS = 1.5D;

    private final ConstructionBeeEntity bee;
    private final HomeRecoveryWorkflow.PhaseTransition phaseTransition;
    private LivingEntity target;
    private long engagementUntilGameTime;
    private int attackCooldownTicks;

    CombatBeeEngagementWorkflow(ConstructionBeeEntity bee, HomeRecoveryWorkflow.PhaseTransition phaseTransition) {
        this.bee = bee;
        this.phaseTransition = phaseTransition;
    }

    boolean isCombatPhase(ConstructionBeeWorkPhase phase) {
        return phase == ConstructionBeeWorkPhase.COMBAT_ENGAGING;
    }

    /**
     * The checks run from cheapest to most costly: the bee must be able to join, then the home's
     * COMBAT_HIVE_SCAN job must be acquired from the scheduler, then the environment check, the
     * hive members, and finally the ray-traced search.
     */
    boolean tryStartHiveEngagement(ServerLevel serverLevel) {
        if (!this.bee.canJoinCombatEngagement()) {
            return false;
        }
        BlockPos homePos = this.bee.getBeeWorkforceHomePos();
        if (!BeeWorkforceJobSchedulers.tryAcquireHomeJob(serverLevel, homePos, BeeWorkforceJobType.COMBAT_HIVE_SCAN)) {
            return false;
        }
        if (!this.bee.canStartEnvironmentSensitiveAction(serverLevel)) {
            return false;
        }
        List<ConstructionBeeEntity> eligibleBees = loadedEligibleCombatBeesAtHome(serverLevel, homePos);
        if (eligibleBees.isEmpty()) {
            return false;
        }
        LivingEntity detectedTarget = detectRandomVisibleHostile(serverLevel);
        if (detectedTarget == null) {
            return false;
        }
        // Every eligible bee, including this one when it qualifies, is started on the same target.
        for (ConstructionBeeEntity combatBee : eligibleBees) {
            combatBee.startCombatEngagement(serverLevel, detectedTarget);
        }
        return true;
    }

    /**
     * Invalid targets are ignored. Otherwise the cooldown starts at zero, so the first sting can
     * land as soon as the bee is in range.
     */
    void start(ServerLevel serverLevel, LivingEntity target) {
        if (!isValidTarget(target)) {
            return;
        }
        this.target = target;
        this.engagementUntilGameTime = serverLevel.m_46467_() + ENGAGEMENT_DURATION_TICKS;
        this.attackCooldownTicks = 0;
        this.phaseTransition.transitionTo(ConstructionBeeWorkPhase.COMBAT_ENGAGING, true);
    }

    void tick(ServerLevel serverLevel) {
        if (!isCurrentTargetValid(serverLevel)) {
            finishEngagement();
            return;
        }

        this.bee.setInsideHiveVisual(false);
        this.bee.setCurrentGoal(ConstructionBeeWorkGoal.COMBAT_ATTACKING);
        Vec3 targetPosition = this.target.m_20182_().m_82520_(0.0D, this.target.m_20206_() * 0.5D, 0.0D);
        // Beyond 1.5 blocks the bee only flies toward the target's middle. Within that range it
        // hovers in place and counts the cooldown down by one each tick before striking.
        if (this.bee.m_20270_(this.target) > ATTACK_RANGE_BLOCKS) {
            this.bee.moveTowards(targetPosition);
            return;
        }

        this.bee.holdAt(this.bee.m_20182_());
        if (this.attackCooldownTicks > 0) {
            this.attackCooldownTicks--;
            return;
        }
        ConstructionBeeCombatAttack.attack(this.bee, this.target);
        // The cooldown comes from the attack-speed trait; e.g. a sanitized speed of 5 gives 20
        // ticks.
        this.attackCooldownTicks = ConstructionBeeCombatAttack.attackCooldownTicks(this.bee.getTraitScores().attackSpeed());
        if (!this.target.m_6084_()) {
            finishEngagement();
        }
    }

    /**
     * Accepts only a valid hostile that is not the hive's owner. It swaps the target and restarts
     * the 400-tick window but keeps the current cooldown.
     */
    boolean refreshTargetIfHostile(ServerLevel serverLevel, LivingEntity attacker) {
        if (!isValidTarget(attacker) || this.bee.isHiveOwner(attacker)) {
            return false;
        }
        this.target = attacker;
        this.engagementUntilGameTime = serverLevel.m_46467_() + ENGAGEMENT_DURATION_TICKS;
        return true;
    }

    void clear() {
        this.target = null;
        this.engagementUntilGameTime = 0L;
        this.attackCooldownTicks = 0;
    }

    /**
     * Keyed on the home position packed into a long, so each home has its own scan schedule.
     */
    static boolean isHiveScanTick(long gameTime, BlockPos homePos) {
        return BeeWorkforceJobScheduler.isScheduledTick(gameTime, homePos.m_121878_(), BeeWorkforceJobType.COMBAT_HIVE_SCAN);
    }

    /**
     * Looks from the home visit point rather than from the bee, and picks one match uniformly at
     * random.
     */
    private LivingEntity detectRandomVisibleHostile(ServerLevel serverLevel) {
        Vec3 detectionOrigin = this.bee.homeVisitPosition();
        List<LivingEntity> targets = serverLevel.m_6443_(
            LivingEntity.class,
            detectionArea(detectionOrigin),
            target -> isValidTarget(target) && hasLineOfSightFromHome(serverLevel, detectionOrigin, target)
        );
        if (targets.isEmpty()) {
            return null;
        }
        return targets.get(this.bee.m_217043_().m_188503_(targets.size()));
    }

    private List<ConstructionBeeEntity> loadedEligibleCombatBeesAtHome(ServerLevel serverLevel, BlockPos homePos) {
        return serverLevel.m_6443_(
            ConstructionBeeEntity.class,
            hiveSearchArea(homePos),
            candidate -> candidate.m_6084_()
                && candidate.getBeeSpecies() == BeeSpecies.COMBAT
                && candidate.hasBeeWorkforceHome(homePos)
                && candidate.canJoinCombatEngagement()
        );
    }

    /**
     * The leash is checked on the target, not on the bee; e.g. a target 17 blocks from home has a
     * squared distance of 289, which is above 256 and ends the engagement.
     */
    private boolean isCurrentTargetValid(ServerLevel serverLevel) {
        return isValidTarget(this.target)
            && serverLevel.m_46467_() < this.engagementUntilGameTime
            && this.target.m_20182_().m_82557_(Vec3.m_82512_(this.bee.getBeeWorkforceHomePos())) <= ENGAGEMENT_LEASH_RANGE_BLOCKS * ENGAGEMENT_LEASH_RANGE_BLOCKS;
    }

    /**
     * Only Enemy mobs that are alive and not spectators count.
     */
    private static boolean isValidTarget(LivingEntity target) {
        return target instanceof Enemy && target.m_6084_() && !target.m_5833_();
    }

    /**
     * The box size is the full edge length, so doubling the range gives 16 blocks each way from
     * the home centre.
     */
    private static AABB hiveSearchArea(BlockPos homePos) {
        return AABB.m_165882_(Vec3.m_82512_(homePos), HIVE_GROUP_SEARCH_RANGE_BLOCKS * 2.0D, HIVE_GROUP_SEARCH_RANGE_BLOCKS * 2.0D, HIVE_GROUP_SEARCH_RANGE_BLOCKS * 2.0D);
    }

    private static AABB detectionArea(Vec3 detectionOrigin) {
        return AABB.m_165882_(detectionOrigin, DETECTION_RANGE_BLOCKS * 2.0D, DETECTION_RANGE_BLOCKS * 2.0D, DETECTION_RANGE_BLOCKS * 2.0D);
    }

    /**
     * A target counts as visible when a ray from the origin to the target's eyes hits no
     * collidable block; fluids are ignored.
     */
    private boolean hasLineOfSightFromHome(ServerLevel serverLevel, Vec3 detectionOrigin, LivingEntity target) {
        return serverLevel.m_45547_(new ClipContext(
            detectionOrigin,
            target.m_146892_(),
            ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE,
            this.bee
        )).m_6662_() == HitResult.Type.MISS;
    }

    private void finishEngagement() {
        clear();
        this.phaseTransition.transitionTo(ConstructionBeeWorkPhase.RETURNING_HOME, true);
    }
}
