/*
 * Runs a bee's short defensive episode after it is attacked. start stores the attacker and a
 * deadline, then rolls a chance based on species and bravery to enter either the counter-attack
 * phase or the flee phase through the shared phase transition. Each tick then moves the bee toward
 * or away from the stored threat. This goes on until the deadline passes or the threat is null or
 * fails its m_6084_ check; the state is then cleared and the bee is sent home.
 * refreshCurrentDefense retargets and extends an episode already under way.
 */
package com.valvoza.beeworkforce.entity;

import com.valvoza.beeworkforce.bee.BeeSpecies;
import com.valvoza.beeworkforce.genetics.ConstructionBeeTraitScores;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

final class ConstructionBeeDefenseWorkflow {
    /**
     * Length of the defense window, counted from the latest start or refresh call.
     */
    private static final int DEFENSE_DURATION_TICKS = 400;
    /**
     * The bee stops and strikes only when its distance to the threat is at most this.
     */
    private static final double COUNTER_ATTACK_RANGE_BLOCKS = 1.5D;
    private static final double FLEE_TARGET_DISTANCE_BLOCKS = 8.0D;
    private final ConstructionBeeEntity bee;
    private final HomeRecoveryWorkflow.PhaseTransition phaseTransition;
    private LivingEntity threat;
    /**
     * Absolute game time from m_46467_ at which the episode ends.
     */
    private long defenseUntilGameTime;
    /**
     * Ticks left before the next strike; it counts down only while the bee is in range.
     */
    private int attackCooldownTicks;

    ConstructionBeeDefenseWorkflow(
        ConstructionBeeEntity bee,
        HomeRecoveryWorkflow.PhaseTransition phaseTransition
    ) {
        this.bee = bee;
        this.phaseTransition = phaseTransition;
    }

    boolean isDefensePhase(ConstructionBeeWorkPhase phase) {
        return phase == ConstructionBeeWorkPhase.COUNTER_ATTACKING || phase == ConstructionBeeWorkPhase.FLEEING;
    }

    void start(ServerLevel serverLevel, LivingEntity attacker) {
        // Invalid attackers are ignored, so the current phase and state stay as they were.
        if (attacker == null || attacker == this.bee || !attacker.m_6084_()) {
            return;
        }
        this.threat = attacker;
        this.defenseUntilGameTime = serverLevel.m_46467_() + DEFENSE_DURATION_TICKS;
        this.attackCooldownTicks = 0;
        // A hive owner passes here but always makes shouldCounterAttack return false, so the bee
        // flees instead.
        if (shouldCounterAttack(attacker, this.bee.getBeeSpecies(), this.bee.getTraitScores().bravery(), this.bee.m_217043_())) {
            this.phaseTransition.transitionTo(ConstructionBeeWorkPhase.COUNTER_ATTACKING, true);
        } else {
            this.phaseTransition.transitionTo(ConstructionBeeWorkPhase.FLEEING, true);
        }
    }

    void tick(ServerLevel serverLevel, ConstructionBeeWorkPhase phase) {
        // Uses >=, so an episode started at game time 1000 ends on the first tick at 1400 or
        // later.
        if (serverLevel.m_46467_() >= this.defenseUntilGameTime
            || this.threat == null
            || !this.threat.m_6084_()) {
            finishDefense();
            return;
        }
        if (phase == ConstructionBeeWorkPhase.COUNTER_ATTACKING) {
            tickCounterAttack();
        } else if (phase == ConstructionBeeWorkPhase.FLEEING) {
            tickFleeing();
        }
    }

    /**
     * Unlike start, this rejects hive owners, keeps the current phase and leaves the attack
     * cooldown as it is; it returns false without touching any state.
     */
    boolean refreshCurrentDefense(ServerLevel serverLevel, LivingEntity attacker) {
        if (attacker == null || attacker == this.bee || !attacker.m_6084_() || this.bee.isHiveOwner(attacker)) {
            return false;
        }
        this.threat = attacker;
        this.defenseUntilGameTime = serverLevel.m_46467_() + DEFENSE_DURATION_TICKS;
        return true;
    }

    void clear() {
        this.threat = null;
        this.defenseUntilGameTime = 0L;
        this.attackCooldownTicks = 0;
    }

    static float counterAttackChance(BeeSpecies beeSpecies, float bravery) {
        float baseChance = baseCounterAttackChance(beeSpecies);
        // Example: CONSTRUCTION base 0.4 plus a sanitized bravery of 4 gives 0.4 + 0.2 = 0.6;
        // COMBAT with the same bravery gives 1.0 after the cap.
        float braveryBonus = ConstructionBeeTraitScores.sanitizeScore(bravery) * 0.05F;
        return Math.min(1.0F, baseChance + braveryBonus);
    }

    static float counterAttackDamage(float attackDamage) {
        return ConstructionBeeCombatAttack.attackDamage(attackDamage);
    }

    static float counterAttackCriticalChance(float criticalChance) {
        return ConstructionBeeCombatAttack.criticalChance(criticalChance);
    }

    static boolean isCounterAttackCritical(float criticalChance, float roll) {
        return ConstructionBeeCombatAttack.isCritical(criticalChance, roll);
    }

    static float counterAttackCriticalDamage(float damage) {
        return ConstructionBeeCombatAttack.criticalDamage(damage);
    }

    static int counterAttackCooldownTicks(float attackSpeed) {
        return ConstructionBeeCombatAttack.attackCooldownTicks(attackSpeed);
    }

    private boolean shouldCounterAttack(LivingEntity attacker, BeeSpecies beeSpecies, float bravery, RandomSource random) {
        if (this.bee.isHiveOwner(attacker)) {
            return false;
        }
        // Counter-attacks only when the random roll falls below the chance.
        return random.m_188501_() < counterAttackChance(beeSpecies, bravery);
    }

    private static float baseCounterAttackChance(BeeSpecies beeSpecies) {
        // A null species falls back to BEE_SPECIES DEFAULT before the lookup.
        return switch (beeSpecies == null ? BeeSpecies.DEFAULT : beeSpecies) {
            case COMBAT -> 0.8F;
            case CONSTRUCTION -> 0.4F;
            case ITEM_CARRIER -> 0.5F;
            case ITEM_FINDER -> 0.5F;
            case HONEY_FORAGER -> 0.6F;
            case MINING -> 0.2F;
            case LANDFILL -> 0.2F;
        };
    }

    private void tickCounterAttack() {
        this.bee.setInsideHiveVisual(false);
        this.bee.setCurrentGoal(ConstructionBeeWorkGoal.COUNTER_ATTACKING);
        // Aims at the threat's position raised by half its m_20206_ value.
        Vec3 target = this.threat.m_20182_().m_82520_(0.0D, this.threat.m_20206_() * 0.5D, 0.0D);
        double distance = this.bee.m_20270_(this.threat);
        if (distance > COUNTER_ATTACK_RANGE_BLOCKS) {
            this.bee.moveTowards(target);
            return;
        }

        // The bee holds where it is while in range rather than moving further toward the threat.
        this.bee.holdAt(this.bee.m_20182_());
        if (this.attackCooldownTicks > 0) {
            // Ticks spent out of range do not reduce the cooldown, so a threat that steps back and
            // forth delays the next strike.
            this.attackCooldownTicks -= 1;
            return;
        }

        ConstructionBeeCombatAttack.attack(this.bee, this.threat);
        // The cooldown is recomputed after every strike from the current attackSpeed score.
        this.attackCooldownTicks = counterAttackCooldownTicks(this.bee.getTraitScores().attackSpeed());
    }

    private void tickFleeing() {
        this.bee.setInsideHiveVisual(false);
        this.bee.setCurrentGoal(ConstructionBeeWorkGoal.FLEEING);
        this.bee.moveTowards(fleeTarget());
    }

    private Vec3 fleeTarget() {
        // Vector from the threat to the bee; only its horizontal part is kept, so the flee target
        // stays at the bee's current height.
        Vec3 away = this.bee.m_20182_().m_82546_(this.threat.m_20182_());
        Vec3 horizontalAway = new Vec3(away.f_82479_, 0.0D, away.f_82481_);
        // Fall back to a fixed direction when the threat is directly above or below
        if (horizontalAway.m_82556_() < 0.001D) {
            horizontalAway = new Vec3(1.0D, 0.0D, 0.0D);
        }
        // Recomputed each tick, so the target moves as both the bee and the threat move.
        return this.bee.m_20182_().m_82549_(horizontalAway.m_82541_().m_82490_(FLEE_TARGET_DISTANCE_BLOCKS));
    }

    private void finishDefense() {
        // Clears state before the transition so no threat or deadline carries over into later
        // phases.
        clear();
        this.phaseTransition.transitionTo(ConstructionBeeWorkPhase.RETURNING_HOME, true);
    }
}
