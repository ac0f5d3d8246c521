/*
 * Drives a construction bee's off-duty behavior. After it returns home, or when it has no work, it
 * can fly at random around the home, visit a nearby tagged block, wait inside the hive for a set
 * time, go honey foraging or make a byproduct attempt. Each choice is started by setting fields
 * and switching phase through the injected PhaseTransition. The owner calls tick with the current
 * phase, and the matching handler moves the bee on until it is back home and the phase becomes
 * IDLE or RETURNING_HOME. The trip target and the attempt flags are shared between the start
 * methods and the return handler, so a trip's purpose is kept until the bee arrives home.
 */
package com.valvoza.beeworkforce.entity;

import com.valvoza.beeworkforce.bee.BeeSpecies;
import com.valvoza.beeworkforce.genetics.ConstructionBeeTraitScores;
import com.valvoza.beeworkforce.job.BeeWorkforceJobSchedulers;
import com.valvoza.beeworkforce.job.BeeWorkforceJobType;
import com.valvoza.beeworkforce.logic.BeeBuilderChestAccess;
import com.valvoza.beeworkforce.loot.BeeByproductExpectation;
import com.valvoza.beeworkforce.loot.BeeByproductLootService;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.BeehiveBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;

final class ConstructionBeeIdleBehaviorWorkflow {
    /**
     * Inside-hive waits re-check for work only on ticks where the bee's workforce tick count is a
     * multiple of this value.
     */
    private static final int WORK_CHECK_INTERVAL_TICKS = 40;
    private static final int RANDOM_FLIGHT_RADIUS_BLOCKS = 5;
    private static final int RANDOM_FLIGHT_MIN_Y_OFFSET = 1;
    private static final int RANDOM_FLIGHT_MAX_Y_OFFSET = 3;
    private static final int FLOWER_SEARCH_RADIUS_BLOCKS = 7;
    private static final int FLOWER_SEARCH_VERTICAL_RADIUS_BLOCKS = 3;
    private static final int FLOWER_WAIT_TICKS = 80;
    private static final int INSIDE_HIVE_WAIT_MIN_TICKS = 200;
    private static final int INSIDE_HIVE_WAIT_MAX_TICKS = 600;
    private static final int NO_WORK_DECISION_MIN_TICKS = 120;
    private static final int NO_WORK_DECISION_MAX_TICKS = 240;
    private static final int BEE_BYPRODUCT_CHECK_INTERVAL_TICKS = 200;
    /**
     * The after-home-return idle chance is 0.20 at seriousness 1 and drops by the step below for
     * each point of seriousness above 1.
     */
    private static final float AFTER_HOME_RETURN_IDLE_CHANCE_AT_SERIOUSNESS_1 = 0.20F;
    private static final float AFTER_HOME_RETURN_IDLE_CHANCE_STEP = 0.02F;
    private static final float NO_WORK_IDLE_CHANCE = 0.45F;
    private static final float HONEY_FORAGER_FORAGING_ATTEMPT_CHANCE = 0.10F;
    private static final int MINECRAFT_DAY_TICKS = 24_000;
    private static final float HONEY_FORAGER_MIN_DAILY_HONEY_UNITS = 0.5F;
    private static final float HONEY_FORAGER_MAX_DAILY_HONEY_UNITS = 1.0F;
    /**
     * Daily honey units are divided by this value to give the honey-gain chance for each completed
     * foraging trip.
     */
    private static final float HONEY_FORAGER_EXPECTED_ATTEMPTS_PER_DAY = 5.9999995F;

    private final ConstructionBeeEntity bee;
    private final HomeRecoveryWorkflow.PhaseTransition phaseTransition;
    private final WorkStarter workStarter;

    /**
     * Shared destination for the random flight and flower-visit phases; the waiting phase also
     * holds the bee here.
     */
    private Vec3 idleTarget = Vec3.f_82478_;
    /**
     * Counts down while the bee sits at a flower, so a visit lasts 81 waiting ticks: 80 decrements
     * and then the transition tick.
     */
    private int flowerWaitTicks;
    /**
     * Absolute game time, compared with the level's game time, at which an inside-hive wait is
     * allowed to end.
     */
    private long insideHiveWaitUntilGameTime;
    /**
     * Throttle for tryStartNoWorkBehavior, which makes a fresh decision only once the game time
     * reaches this value.
     */
    private long nextNoWorkDecisionGameTime;
    /**
     * One-shot flag set by markReturnedHomeForWorkDecision and cleared by the next
     * tryStartAfterHomeReturnIdle call, whatever that call decides.
     */
    private boolean returnedHomeAwaitingWorkDecision;
    /**
     * Set when an inside-hive wait ends, so the owner can skip one work decision on the following
     * RETURNING_HOME pass.
     */
    private boolean suppressNextReturningHomeWorkDecision;
    /**
     * Marks a flower trip as a honey-foraging trip, so arriving home spends a foraging action and
     * may raise the hive level.
     */
    private boolean honeyForagingAttemptActive;
    private boolean byproductAttemptActive;
    /**
     * Block whose surroundings are sampled for byproduct loot; null when no byproduct attempt is
     * in flight.
     */
    private BlockPos byproductSamplePos;

    ConstructionBeeIdleBehaviorWorkflow(
            ConstructionBeeEntity bee,
            HomeRecoveryWorkflow.PhaseTransition phaseTransition,
            WorkStarter workStarter) {
        this.bee = bee;
        this.phaseTransition = phaseTransition;
        this.workStarter = workStarter;
    }

    /**
     * IDLE and RETURNING_HOME are not in this set; this workflow only starts them and never ticks
     * them.
     */
    boolean isIdleBehaviorPhase(ConstructionBeeWorkPhase phase) {
        return phase == ConstructionBeeWorkPhase.IDLE_RANDOM_FLIGHT_OUT
                || phase == ConstructionBeeWorkPhase.IDLE_RANDOM_FLIGHT_RETURN
                || phase == ConstructionBeeWorkPhase.IDLE_FLOWER_VISIT_MOVING
                || phase == ConstructionBeeWorkPhase.IDLE_FLOWER_VISIT_WAITING
                || phase == ConstructionBeeWorkPhase.IDLE_FLOWER_VISIT_RETURN
                || phase == ConstructionBeeWorkPhase.WAITING_INSIDE_HIVE;
    }

    /**
     * Each of the six idle phases has its own handler, and both return phases share one. Any other
     * phase falls through and does nothing.
     */
    void tick(ServerLevel serverLevel, ConstructionBeeWorkPhase phase) {
        if (phase == ConstructionBeeWorkPhase.IDLE_RANDOM_FLIGHT_OUT) {
            tickRandomFlightOut();
            return;
        }

        if (phase == ConstructionBeeWorkPhase.IDLE_RANDOM_FLIGHT_RETURN) {
            tickReturningFromIdle(serverLevel, phase);
            return;
        }

        if (phase == ConstructionBeeWorkPhase.IDLE_FLOWER_VISIT_MOVING) {
            tickFlowerVisitMoving();
            return;
        }

        if (phase == ConstructionBeeWorkPhase.IDLE_FLOWER_VISIT_WAITING) {
            tickFlowerVisitWaiting();
            return;
        }

        if (phase == ConstructionBeeWorkPhase.IDLE_FLOWER_VISIT_RETURN) {
            tickReturningFromIdle(serverLevel, phase);
            return;
        }

        if (phase == ConstructionBeeWorkPhase.WAITING_INSIDE_HIVE) {
            tickWaitingInsideHive(serverLevel);
        }
    }

    void markReturnedHomeForWorkDecision() {
        returnedHomeAwaitingWorkDecision = true;
    }

    /**
     * Read-and-clear: returns true at most once for each inside-hive wait that ended.
     */
    boolean consumeSuppressNextReturningHomeWorkDecision() {
        if (!suppressNextReturningHomeWorkDecision) {
            return false;
        }
        suppressNextReturningHomeWorkDecision = false;
        return true;
    }

    /**
     * The flag is cleared before any check, so a failed environment check or a lost roll still
     * uses up this return's decision. The options are tried in order: honey foraging, byproduct
     * attempt, a flower visit on a one-in-three draw, then random flight. Random flight always
     * starts, so this returns true once the idle chance roll succeeds.
     */
    boolean tryStartAfterHomeReturnIdle(ServerLevel serverLevel) {
        if (!returnedHomeAwaitingWorkDecision) {
            return false;
        }
        returnedHomeAwaitingWorkDecision = false;
        if (!bee.canStartEnvironmentSensitiveAction(serverLevel)) {
            return false;
        }

        RandomSource random = bee.m_217043_();
        // For example, a sanitized seriousness of 6 gives 0.20 - 5 * 0.02 = 0.10, so about one
        // return in ten leads to idle behavior.
        if (random.m_188501_() >= afterHomeReturnIdleChance(bee.getTraitScores().seriousness())) {
            return false;
        }
        if (tryStartHoneyForaging(serverLevel)) {
            return true;
        }
        if (tryStartByproductAttempt(serverLevel)) {
            return true;
        }
        if (random.m_188503_(3) == 0 && tryStartFlowerVisit(serverLevel)) {
            return true;
        }
        return startRandomFlight(random);
    }

    /**
     * The byproduct check runs before the decision throttle. Its own job scheduler limits how
     * often it fires, so it is not held back by nextNoWorkDecisionGameTime.
     */
    boolean tryStartNoWorkBehavior(ServerLevel serverLevel) {
        if (tryStartByproductAttempt(serverLevel)) {
            return true;
        }

        long gameTime = serverLevel.m_46467_();
        if (gameTime < nextNoWorkDecisionGameTime) {
            return false;
        }

        RandomSource random = bee.m_217043_();
        // The next decision time is set before the environment and chance checks, so a failed roll
        // still waits 120 to 240 ticks (randomIntBetween passes 121 as the bound).
        nextNoWorkDecisionGameTime = gameTime + randomIntBetween(
                random,
                NO_WORK_DECISION_MIN_TICKS,
                NO_WORK_DECISION_MAX_TICKS);
        if (!bee.canStartEnvironmentSensitiveAction(serverLevel)) {
            return false;
        }
        if (random.m_188501_() >= NO_WORK_IDLE_CHANCE) {
            return false;
        }
        if (tryStartHoneyForaging(serverLevel)) {
            return true;
        }

        // Draws 0 and 1 start a random flight, 2 and 3 try a flower visit and fall back to a
        // flight, and 4 starts an inside-hive wait.
        int behavior = random.m_188503_(5);
        if (behavior <= 1) {
            return startRandomFlight(random);
        }
        if (behavior <= 3) {
            return tryStartFlowerVisit(serverLevel) || startRandomFlight(random);
        }
        return startInsideHiveWait(serverLevel, random);
    }

    /**
     * Linear in seriousness: a sanitized score of 1 gives 0.20, and 10 gives 0.20 - 9 * 0.02 =
     * 0.02.
     */
    static float afterHomeReturnIdleChance(float seriousness) {
        float sanitizedSeriousness = ConstructionBeeTraitScores.sanitizeScore(seriousness);
        return AFTER_HOME_RETURN_IDLE_CHANCE_AT_SERIOUSNESS_1
                - (sanitizedSeriousness - 1.0F) * AFTER_HOME_RETURN_IDLE_CHANCE_STEP;
    }

    /**
     * Maps a sanitized speed onto 0.5 to 1.0 honey units per day. Speed 1 gives 0.5 / 5.9999995,
     * about 0.083. Speed 5.5 gives progress 0.5, so 0.75 units, about 0.125. Speed 10 gives 1.0
     * units, about 0.167.
     */
    static float honeyForagerHoneyGainChance(float honeyCollectionSpeed) {
        float sanitizedSpeed = ConstructionBeeTraitScores.sanitizeScore(honeyCollectionSpeed);
        float progress = (sanitizedSpeed - 1.0F) / 9.0F;
        float dailyHoneyUnits = HONEY_FORAGER_MIN_DAILY_HONEY_UNITS
                + (HONEY_FORAGER_MAX_DAILY_HONEY_UNITS - HONEY_FORAGER_MIN_DAILY_HONEY_UNITS) * progress;
        return dailyHoneyUnits / HONEY_FORAGER_EXPECTED_ATTEMPTS_PER_DAY;
    }

    /**
     * Zeroing nextNoWorkDecisionGameTime lets the next tryStartNoWorkBehavior call decide at once
     * instead of waiting out an old throttle.
     */
    void clear() {
        idleTarget = Vec3.f_82478_;
        flowerWaitTicks = 0;
        insideHiveWaitUntilGameTime = 0L;
        nextNoWorkDecisionGameTime = 0L;
        returnedHomeAwaitingWorkDecision = false;
        suppressNextReturningHomeWorkDecision = false;
        honeyForagingAttemptActive = false;
        byproductAttemptActive = false;
        byproductSamplePos = null;
        bee.setInsideHiveVisual(false);
    }

    private void tickRandomFlightOut() {
        bee.setInsideHiveVisual(false);
        bee.setCurrentGoal(ConstructionBeeWorkGoal.OFF_DUTY_RANDOM_FLIGHT);
        // Once moveTowards reports arrival, the bee heads straight back; a random flight has no
        // pause at its target.
        if (bee.moveTowards(idleTarget)) {
            phaseTransition.transitionTo(ConstructionBeeWorkPhase.IDLE_RANDOM_FLIGHT_RETURN, true);
        }
    }

    private void tickFlowerVisitMoving() {
        bee.setInsideHiveVisual(false);
        bee.setCurrentGoal(ConstructionBeeWorkGoal.OFF_DUTY_FLOWER_VISIT);
        if (bee.moveTowards(idleTarget)) {
            // The countdown is set on arrival, not when the visit starts, so travel time does not
            // shorten the stay at the flower.
            flowerWaitTicks = FLOWER_WAIT_TICKS;
            phaseTransition.transitionTo(ConstructionBeeWorkPhase.IDLE_FLOWER_VISIT_WAITING, true);
        }
    }

    private void tickFlowerVisitWaiting() {
        bee.setInsideHiveVisual(false);
        bee.setCurrentGoal(ConstructionBeeWorkGoal.OFF_DUTY_FLOWER_VISIT);
        bee.holdAt(idleTarget);
        if (flowerWaitTicks > 0) {
            flowerWaitTicks--;
            return;
        }
        phaseTransition.transitionTo(ConstructionBeeWorkPhase.IDLE_FLOWER_VISIT_RETURN, true);
    }

    private void tickReturningFromIdle(ServerLevel serverLevel, ConstructionBeeWorkPhase phase) {
        bee.setInsideHiveVisual(false);
        bee.setCurrentGoal(ConstructionBeeWorkGoal.RETURNING_HOME);
        // All the end-of-trip work happens only on the tick the bee reaches its home visit
        // position. Byproduct completion is checked first and takes priority over the
        // honey-foraging branch.
        if (bee.moveTowards(bee.homeVisitPosition())) {
            if (isReturningFromByproductAttempt(phase)) {
                completeByproductAttempt(serverLevel);
            } else if (phase == ConstructionBeeWorkPhase.IDLE_FLOWER_VISIT_RETURN && honeyForagingAttemptActive) {
                honeyForagingAttemptActive = false;
                // If consumeForagingAction returns false, no honey gain is tried and the method
                // returns before switching to IDLE.
                if (!bee.consumeForagingAction(serverLevel)) {
                    return;
                }
                tryAdvanceHomeHoneyLevel(serverLevel);
            } else if (phase == ConstructionBeeWorkPhase.IDLE_FLOWER_VISIT_RETURN) {
                // Plain flower visits clear the foraging flag as well, so it cannot carry over
                // into a later trip.
                honeyForagingAttemptActive = false;
            }
            phaseTransition.transitionTo(ConstructionBeeWorkPhase.IDLE, true);
        }
    }

    /**
     * Re-checks species, the random gain chance and the home block, because the hive can change or
     * fill up while the bee is away. The level is raised by exactly one and never above 5.
     */
    private boolean tryAdvanceHomeHoneyLevel(ServerLevel serverLevel) {
        if (!isHoneyForager()) {
            return false;
        }
        if (bee.m_217043_().m_188501_() >= honeyForagerHoneyGainChance(bee.getEffectiveHoneyCollectionSpeed())) {
            return false;
        }

        BlockPos homePos = bee.getBeeWorkforceHomePos();
        BlockState homeState = serverLevel.m_8055_(homePos);
        if (!isVanillaHoneyHive(homeState)) {
            return false;
        }

        int currentHoneyLevel = homeState.m_61143_(BeehiveBlock.f_49564_);
        if (currentHoneyLevel >= 5) {
            return false;
        }

        serverLevel.m_7731_(homePos, homeState.m_61124_(BeehiveBlock.f_49564_, currentHoneyLevel + 1), 3);
        return true;
    }

    private void tickWaitingInsideHive(ServerLevel serverLevel) {
        bee.setInsideHiveVisual(true);
        bee.setCurrentGoal(ConstructionBeeWorkGoal.WAITING_INSIDE_HIVE);
        bee.holdAt(bee.homeInsidePosition());

        // On check ticks the bee is moved to IDLE before tryStartWork runs, so any work it starts
        // begins from IDLE. If no work starts and the wait is not over, the inside-hive state is
        // put back.
        if (bee.getBeeWorkforceTickCount() % WORK_CHECK_INTERVAL_TICKS == 0) {
            bee.setInsideHiveVisual(false);
            phaseTransition.transitionTo(ConstructionBeeWorkPhase.IDLE, true);
            // When the home-missing death deadline is set, the bee is left in IDLE and does not
            // return to the hive or fly above it.
            if (workStarter.tryStartWork(serverLevel) || bee.hasHomeMissingDeathDeadline()) {
                return;
            }
            if (serverLevel.m_46467_() < insideHiveWaitUntilGameTime) {
                bee.setInsideHiveVisual(true);
                phaseTransition.transitionTo(ConstructionBeeWorkPhase.WAITING_INSIDE_HIVE, true);
                bee.holdAt(bee.homeInsidePosition());
                return;
            }

            returnAboveHomeFromIdle();
            return;
        }

        // Between check ticks, the wait can still end on its own once the deadline passes.
        if (serverLevel.m_46467_() >= insideHiveWaitUntilGameTime) {
            returnAboveHomeFromIdle();
        }
    }

    private boolean startRandomFlight(RandomSource random) {
        return startRandomFlight(random, false);
    }

    private boolean startRandomFlight(RandomSource random, boolean byproductAttempt) {
        bee.setInsideHiveVisual(false);
        honeyForagingAttemptActive = false;
        // The foraging flag is always cleared here, but the byproduct flag follows the argument,
        // so a random flight can carry a byproduct attempt.
        byproductAttemptActive = byproductAttempt;
        idleTarget = randomFlightTarget(random);
        // A byproduct random flight samples loot around the block that holds its flight target.
        byproductSamplePos = byproductAttempt ? BlockPos.m_274446_(idleTarget) : null;
        phaseTransition.transitionTo(ConstructionBeeWorkPhase.IDLE_RANDOM_FLIGHT_OUT, true);
        return true;
    }

    private boolean tryStartFlowerVisit(ServerLevel serverLevel) {
        return tryStartFlowerVisit(serverLevel, false);
    }

    private boolean tryStartFlowerVisit(ServerLevel serverLevel, boolean honeyForagingAttempt) {
        return tryStartFlowerVisit(serverLevel, honeyForagingAttempt, false);
    }

    private boolean tryStartFlowerVisit(ServerLevel serverLevel, boolean honeyForagingAttempt, boolean byproductAttempt) {
        // If no matching block is found, this returns false before changing any state, so callers
        // can fall back to a random flight.
        BlockPos flowerPos = findNearbyFlower(serverLevel, bee.m_217043_());
        if (flowerPos == null) {
            return false;
        }

        bee.setInsideHiveVisual(false);
        honeyForagingAttemptActive = honeyForagingAttempt;
        byproductAttemptActive = byproductAttempt;
        byproductSamplePos = byproductAttempt ? flowerPos.m_7949_() : null;
        // The bee flies to the visit position for the flower, not to the flower block itself.
        idleTarget = ConstructionBeeEntity.visitPosition(flowerPos);
        phaseTransition.transitionTo(ConstructionBeeWorkPhase.IDLE_FLOWER_VISIT_MOVING, true);
        return true;
    }

    private boolean tryStartHoneyForaging(ServerLevel serverLevel) {
        // Short-circuit order matters: non-foragers use no random draw, and the hive must be below
        // level 5 before a flower search runs.
        return isHoneyForager()
                && bee.m_217043_().m_188501_() < HONEY_FORAGER_FORAGING_ATTEMPT_CHANCE
                && canStartHoneyForaging(serverLevel)
                && tryStartFlowerVisit(serverLevel, true);
    }

    private boolean tryStartByproductAttempt(ServerLevel serverLevel) {
        // The job scheduler is asked first, and when it does not grant the BYPRODUCT_ATTEMPT_CHECK
        // job for this bee, nothing else runs.
        if (!BeeWorkforceJobSchedulers.tryAcquireEntityJob(
                serverLevel,
                bee.m_20148_(),
                BeeWorkforceJobType.BYPRODUCT_ATTEMPT_CHECK)) {
            return false;
        }
        if (!bee.canStartEnvironmentSensitiveAction(serverLevel)) {
            return false;
        }

        // The chance is worked out for a 200-tick check interval from the species and the item
        // discovery score.
        float startChance = BeeByproductExpectation.perCheckStartChance(
                bee.getBeeSpecies(),
                bee.getTraitScores().itemDiscovery(),
                BEE_BYPRODUCT_CHECK_INTERVAL_TICKS);
        if (bee.m_217043_().m_188501_() >= startChance) {
            return false;
        }
        // If the home has no potential deposit space, the attempt is skipped and the shortfall is
        // recorded on the bee, so no trip is wasted on loot that could not be stored.
        if (!BeeBuilderChestAccess.hasPotentialDepositSpace(serverLevel, bee.getBeeWorkforceHomePos())) {
            bee.recordByproductStorageUnavailable();
            return false;
        }

        if (tryStartFlowerVisit(serverLevel, false, true)) {
            return true;
        }
        return startRandomFlight(bee.m_217043_(), true);
    }

    private boolean startInsideHiveWait(ServerLevel serverLevel, RandomSource random) {
        honeyForagingAttemptActive = false;
        byproductAttemptActive = false;
        byproductSamplePos = null;
        // The end time is stored as an absolute game time 200 to 600 ticks ahead, and
        // tickWaitingInsideHive compares it with the level's game time.
        insideHiveWaitUntilGameTime = serverLevel.m_46467_() + randomIntBetween(
                random,
                INSIDE_HIVE_WAIT_MIN_TICKS,
                INSIDE_HIVE_WAIT_MAX_TICKS);
        bee.setInsideHiveVisual(true);
        bee.holdAt(bee.homeInsidePosition());
        phaseTransition.transitionTo(ConstructionBeeWorkPhase.WAITING_INSIDE_HIVE, true);
        return true;
    }

    private void returnAboveHomeFromIdle() {
        bee.setInsideHiveVisual(false);
        // Lets the owner skip one work decision on the way home, since tickWaitingInsideHive may
        // have just tried to start work on this tick.
        suppressNextReturningHomeWorkDecision = true;
        phaseTransition.transitionTo(ConstructionBeeWorkPhase.RETURNING_HOME, true);
    }

    private Vec3 randomFlightTarget(RandomSource random) {
        BlockPos homePos = bee.getBeeWorkforceHomePos();
        // Each horizontal offset lies between -5 and 5. The draw bound is 11, from which the
        // radius is subtracted.
        int dx = randomSignedOffset(random, RANDOM_FLIGHT_RADIUS_BLOCKS);
        int dz = randomSignedOffset(random, RANDOM_FLIGHT_RADIUS_BLOCKS);
        // Stops the target from landing directly above the home column; an offset of (0, 0)
        // becomes (1, 0).
        if (dx == 0 && dz == 0) {
            dx = 1;
        }
        // The target is always 1 to 3 blocks above the home position.
        int dy = randomIntBetween(random, RANDOM_FLIGHT_MIN_Y_OFFSET, RANDOM_FLIGHT_MAX_Y_OFFSET);
        return Vec3.m_82512_(homePos.m_7918_(dx, dy, dz));
    }

    private BlockPos findNearbyFlower(ServerLevel serverLevel, RandomSource random) {
        BlockPos origin = bee.getBeeWorkforceHomePos();
        BlockPos selected = null;
        int matches = 0;
        // Scans a box of 15 by 7 by 15 blocks, which is 1575 positions, centered on the home.
        for (BlockPos candidate : BlockPos.m_121940_(
                origin.m_7918_(
                        -FLOWER_SEARCH_RADIUS_BLOCKS,
                        -FLOWER_SEARCH_VERTICAL_RADIUS_BLOCKS,
                        -FLOWER_SEARCH_RADIUS_BLOCKS),
                origin.m_7918_(
                        FLOWER_SEARCH_RADIUS_BLOCKS,
                        FLOWER_SEARCH_VERTICAL_RADIUS_BLOCKS,
                        FLOWER_SEARCH_RADIUS_BLOCKS))) {
            if (!serverLevel.m_8055_(candidate).m_204336_(BlockTags.f_13041_)) {
                continue;
            }
            // Reservoir sampling: each matching flower has an equal chance of being picked.
            matches++;
            // The k-th match replaces the current pick only when a draw with bound k comes out as
            // 0. With three matches, the third wins with a draw of 0 out of bound 3.
            if (random.m_188503_(matches) == 0) {
                selected = candidate.m_7949_();
            }
        }
        return selected;
    }

    private boolean isReturningFromByproductAttempt(ConstructionBeeWorkPhase phase) {
        return byproductAttemptActive
                && (phase == ConstructionBeeWorkPhase.IDLE_FLOWER_VISIT_RETURN
                || phase == ConstructionBeeWorkPhase.IDLE_RANDOM_FLIGHT_RETURN);
    }

    private void completeByproductAttempt(ServerLevel serverLevel) {
        // Falls back to the home position when no sample block was recorded.
        BlockPos samplePos = byproductSamplePos == null ? bee.getBeeWorkforceHomePos() : byproductSamplePos;
        // Flags are cleared before the foraging action is spent, so an exhausted bee does not keep
        // a stale attempt open.
        byproductAttemptActive = false;
        byproductSamplePos = null;
        honeyForagingAttemptActive = false;
        if (!bee.consumeForagingAction(serverLevel)) {
            bee.recordByproductLifeExhausted();
            return;
        }

        // The loot is stored against the home position but sampled from the trip's target block,
        // and the returned count is recorded on the bee.
        int generatedCount = BeeByproductLootService.generateAndStore(
                serverLevel,
                bee.getBeeWorkforceHomePos(),
                samplePos);
        bee.recordByproductGenerated(generatedCount);
    }

    private boolean isHoneyForager() {
        return bee.getBeeSpecies() == BeeSpecies.HONEY_FORAGER;
    }

    private boolean canStartHoneyForaging(ServerLevel serverLevel) {
        BlockState homeState = serverLevel.m_8055_(bee.getBeeWorkforceHomePos());
        // Level 5 is treated as full, which matches the cap in tryAdvanceHomeHoneyLevel.
        return isVanillaHoneyHive(homeState)
                && homeState.m_61143_(BeehiveBlock.f_49564_) < 5;
    }

    private static boolean isVanillaHoneyHive(BlockState state) {
        // Only the two listed block types qualify, and the property check is done before anyone
        // reads the level.
        return (state.m_60713_(Blocks.f_50717_) || state.m_60713_(Blocks.f_50718_))
                && state.m_61138_(BeehiveBlock.f_49564_);
    }

    private static int randomSignedOffset(RandomSource random, int radius) {
        return random.m_188503_(radius * 2 + 1) - radius;
    }

    /**
     * Both bounds are inclusive, so (1, 3) passes 3 as the draw bound and adds it to 1.
     */
    private static int randomIntBetween(RandomSource random, int minInclusive, int maxInclusive) {
        return minInclusive + random.m_188503_(maxInclusive - minInclusive + 1);
    }

    @FunctionalInterface
    interface WorkStarter {
        boolean tryStartWork(ServerLevel serverLevel);
    }
}
