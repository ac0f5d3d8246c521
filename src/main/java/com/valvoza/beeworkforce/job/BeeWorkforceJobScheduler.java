/*
 * Decides whether a recurring job for a home, entity or block entity may run at a given game time.
 * Each target gets a fixed phase within its job type's interval by mixing a stable key with the
 * type's salt, so targets sharing a type fire on different ticks. tryAcquire grants a run only if
 * the tick matches that phase, a full interval has passed since the key's last recorded run, and,
 * for budgeted types, fewer heavy jobs than the per-tick limit have started at this game time. A
 * granted run is recorded against its key, and the budget counter resets lazily whenever a new
 * game time is seen.
 */
package com.valvoza.beeworkforce.job;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;

/**
 * Spreads repeated heavy performer scans across game ticks and limits brand-new heavy scan starts per tick.
 */
public final class BeeWorkforceJobScheduler {

	/**
	 * Cap on budgeted job starts sharing one game time when the no-argument constructor is used.
	 */
	public static final int DEFAULT_HEAVY_JOB_BUDGET_PER_TICK = 8;

	private final int heavyJobBudgetPerTick;
	/**
	 * Game time of each key's last granted run, checked so a key is not granted twice within one
	 * interval.
	 */
	private final Map<JobKey, Long> lastRunGameTimes = new HashMap<>();
	/**
	 * Starts at Long.MIN_VALUE so the first budgeted request almost surely sees a different time
	 * and resets the counter.
	 */
	private long budgetGameTime = Long.MIN_VALUE;
	private int heavyJobsUsedThisTick;

	public BeeWorkforceJobScheduler() {
		this(DEFAULT_HEAVY_JOB_BUDGET_PER_TICK);
	}

	public BeeWorkforceJobScheduler(int heavyJobBudgetPerTick) {
		// A negative budget becomes 0, which refuses every budgeted job while non-budgeted types
		// still run.
		this.heavyJobBudgetPerTick = Math.max(0, heavyJobBudgetPerTick);
	}

	/**
	 * Throws IllegalArgumentException for a non-HOME job type; the long from homePos.m_121878_()
	 * serves as both the phase key and the map key.
	 */
	public boolean tryAcquireHomeJob(long gameTime, BlockPos homePos, BeeWorkforceJobType jobType) {
		requireScope(jobType, BeeWorkforceJobType.Scope.HOME);
		Objects.requireNonNull(homePos, "homePos");
		return tryAcquire(gameTime, JobKey.home(jobType, homePos), homePos.m_121878_());
	}

	/**
	 * Throws IllegalArgumentException for a non-ENTITY job type.
	 */
	public boolean tryAcquireEntityJob(long gameTime, UUID entityUuid, BeeWorkforceJobType jobType) {
		requireScope(jobType, BeeWorkforceJobType.Scope.ENTITY);
		Objects.requireNonNull(entityUuid, "entityUuid");
		// Fold both UUID halves into one stable key so phase offsets spread across entities.
		return tryAcquire(
			gameTime,
			JobKey.entity(jobType, entityUuid),
			entityUuid.getMostSignificantBits() ^ Long.rotateLeft(entityUuid.getLeastSignificantBits(), 17)
		);
	}

	/**
	 * Throws IllegalArgumentException for a non-BLOCK_ENTITY job type; uses the same position key
	 * as home jobs.
	 */
	public boolean tryAcquireBlockEntityJob(long gameTime, BlockPos blockPos, BeeWorkforceJobType jobType) {
		requireScope(jobType, BeeWorkforceJobType.Scope.BLOCK_ENTITY);
		Objects.requireNonNull(blockPos, "blockPos");
		return tryAcquire(gameTime, JobKey.blockEntity(jobType, blockPos), blockPos.m_121878_());
	}

	/**
	 * Returns the tick offset within the job interval for the given entity UUID, using the same key mixing as
	 * {@link #tryAcquireEntityJob}.
	 */
	public static int stableOffset(UUID uuid, BeeWorkforceJobType jobType) {
		Objects.requireNonNull(uuid, "uuid");
		long key = uuid.getMostSignificantBits() ^ Long.rotateLeft(uuid.getLeastSignificantBits(), 17);
		return stableOffset(key, jobType);
	}

	/**
	 * Uses the same position long as the home and block-entity acquire methods, so the result
	 * matches their phase.
	 */
	public static int stableOffset(BlockPos pos, BeeWorkforceJobType jobType) {
		Objects.requireNonNull(pos, "pos");
		return stableOffset(pos.m_121878_(), jobType);
	}

	/**
	 * Worked example: with an interval of 40 and an offset of 13, this is true at ticks 13, 53 and
	 * 93; floorMod keeps negative game times in 0..39.
	 */
	public static boolean isScheduledTick(long gameTime, long stableKey, BeeWorkforceJobType jobType) {
		int intervalTicks = intervalTicks(jobType);
		return Math.floorMod(gameTime, intervalTicks) == stableOffset(stableKey, jobType);
	}

	private boolean tryAcquire(long gameTime, JobKey key, long stableKey) {
		BeeWorkforceJobType jobType = key.jobType();
		if (!isScheduledTick(gameTime, stableKey, jobType)) {
			return false;
		}

		Long lastRunGameTime = lastRunGameTimes.get(key);
		// The phase check already spaces runs one interval apart, so this mainly refuses a second
		// call for the same key within the same tick, where the difference is 0.
		if (lastRunGameTime != null && gameTime - lastRunGameTime < jobType.intervalTicks()) {
			return false;
		}

		// Budget is taken last so refused jobs never use it; a refused run is not recorded, so the
		// key waits a whole interval for its next phase tick.
		if (!tryConsumeBudget(gameTime, jobType)) {
			return false;
		}

		lastRunGameTimes.put(key, gameTime);
		return true;
	}

	private boolean tryConsumeBudget(long gameTime, BeeWorkforceJobType jobType) {
		if (!jobType.countsTowardHeavyJobBudget()) {
			return true;
		}

		// Any change of game time, forward or back, resets the counter. For example, with a budget
		// of 8, when nine budgeted keys share a phase at tick 400, eight get true and the ninth
		// gets false.
		if (budgetGameTime != gameTime) {
			budgetGameTime = gameTime;
			heavyJobsUsedThisTick = 0;
		}

		if (heavyJobsUsedThisTick >= heavyJobBudgetPerTick) {
			return false;
		}

		heavyJobsUsedThisTick++;
		return true;
	}

	/**
	 * Guards against passing a job type to the acquire method for another scope, which would build
	 * a mismatched key.
	 */
	private static void requireScope(BeeWorkforceJobType jobType, BeeWorkforceJobType.Scope expectedScope) {
		Objects.requireNonNull(jobType, "jobType");
		if (jobType.scope() != expectedScope) {
			throw new IllegalArgumentException(jobType.id() + " is " + jobType.scope() + ", not " + expectedScope);
		}
	}

	/**
	 * Result is in 0..interval-1; the salt gives different job types different phases for the same
	 * key.
	 */
	private static int stableOffset(long stableKey, BeeWorkforceJobType jobType) {
		int intervalTicks = intervalTicks(jobType);
		long mixed = mix64(stableKey ^ Integer.toUnsignedLong(jobType.stableSalt()));
		return Math.floorMod(mixed, intervalTicks);
	}

	private static int intervalTicks(BeeWorkforceJobType jobType) {
		Objects.requireNonNull(jobType, "jobType");
		// Clamps to at least 1 so floorMod never divides by zero; with interval 1 every offset is
		// 0 and every tick matches.
		return Math.max(1, jobType.intervalTicks());
	}

	/**
	 * Shift-multiply avalanche so keys differing in a few bits, such as adjacent packed positions,
	 * land on unrelated offsets.
	 */
	private static long mix64(long value) {
		value ^= value >>> 33;
		value *= 0xff51afd7ed558ccdL;
		value ^= value >>> 33;
		value *= 0xc4ceb9fe1a85ec53L;
		value ^= value >>> 33;
		return value;
	}

	/**
	 * Equality covers all four fields; entity keys keep the whole UUID, so two entities whose
	 * mixed phase keys collide still keep separate run times.
	 */
	private record JobKey(BeeWorkforceJobType jobType, BeeWorkforceJobType.Scope scope, long primary, long secondary) {

		static JobKey home(BeeWorkforceJobType jobType, BlockPos homePos) {
			return new JobKey(jobType, BeeWorkforceJobType.Scope.HOME, homePos.m_121878_(), 0L);
		}

		static JobKey entity(BeeWorkforceJobType jobType, UUID entityUuid) {
			return new JobKey(
				jobType,
				BeeWorkforceJobType.Scope.ENTITY,
				entityUuid.getMostSignificantBits(),
				entityUuid.getLeastSignificantBits()
			);
		}

		static JobKey blockEntity(BeeWorkforceJobType jobType, BlockPos blockPos) {
			return new JobKey(jobType, BeeWorkforceJobType.Scope.BLOCK_ENTITY, blockPos.m_121878_(), 0L);
		}
	}
}
