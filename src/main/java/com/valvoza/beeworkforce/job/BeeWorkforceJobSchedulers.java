/*
 * Keeps one scheduler per server level and forwards acquire calls using the level's own game time.
 * Home and block-entity calls first return false when serverLevel.m_46805_ rejects the position,
 * before the scheduler is touched, so no run is recorded and no budget is used. Entity calls skip
 * that check.
 */
package com.valvoza.beeworkforce.job;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Convenience helper over per-level scheduler instances.
 *
 * <p>Schedulers are weakly keyed so unloaded levels are not retained.
 */
public final class BeeWorkforceJobSchedulers {

	/**
	 * Weak keys let an entry go once its level is no longer reachable elsewhere; the map itself is
	 * not synchronized, so every access locks on it.
	 */
	private static final Map<ServerLevel, BeeWorkforceJobScheduler> SCHEDULERS = new WeakHashMap<>();

	private BeeWorkforceJobSchedulers() {
	}

	public static boolean tryAcquireHomeJob(
		ServerLevel serverLevel,
		BlockPos homePos,
		BeeWorkforceJobType jobType
	) {
		Objects.requireNonNull(serverLevel, "serverLevel");
		Objects.requireNonNull(homePos, "homePos");

		if (!serverLevel.m_46805_(homePos)) {
			return false;
		}

		return get(serverLevel).tryAcquireHomeJob(serverLevel.m_46467_(), homePos, jobType);
	}

	public static boolean tryAcquireEntityJob(
		ServerLevel serverLevel,
		UUID entityUuid,
		BeeWorkforceJobType jobType
	) {
		Objects.requireNonNull(serverLevel, "serverLevel");
		Objects.requireNonNull(entityUuid, "entityUuid");

		return get(serverLevel).tryAcquireEntityJob(serverLevel.m_46467_(), entityUuid, jobType);
	}

	public static boolean tryAcquireBlockEntityJob(
		ServerLevel serverLevel,
		BlockPos blockPos,
		BeeWorkforceJobType jobType
	) {
		Objects.requireNonNull(serverLevel, "serverLevel");
		Objects.requireNonNull(blockPos, "blockPos");

		if (!serverLevel.m_46805_(blockPos)) {
			return false;
		}

		return get(serverLevel).tryAcquireBlockEntityJob(serverLevel.m_46467_(), blockPos, jobType);
	}

	public static BeeWorkforceJobScheduler get(ServerLevel serverLevel) {
		Objects.requireNonNull(serverLevel, "serverLevel");

		synchronized (SCHEDULERS) {
			// Created lazily on first use with the default budget.
			return SCHEDULERS.computeIfAbsent(serverLevel, ignored -> new BeeWorkforceJobScheduler());
		}
	}

	/**
	 * Package-private; drops every scheduler so run times and budget counters start fresh.
	 */
	static void clearForTests() {
		synchronized (SCHEDULERS) {
			SCHEDULERS.clear();
		}
	}
}
