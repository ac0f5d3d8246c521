/*
 * Each constant fixes the job's id, the scope whose acquire method accepts it, its repeat interval
 * in ticks, and whether it draws from the per-tick heavy budget. All HOME jobs are budgeted, while
 * the entity and block-entity jobs are not.
 */
package com.valvoza.beeworkforce.job;

/**
 * Static catalog of repeat-interval jobs used by bee performers.
 */
public enum BeeWorkforceJobType {
	COMBAT_HIVE_SCAN("combat_hive_scan", Scope.HOME, 200, true),
	DROPPED_ITEM_SCAN("dropped_item_scan", Scope.HOME, 200, true),
	LOGISTICS_CHEST_SCAN("logistics_chest_scan", Scope.HOME, 200, true),
	WORK_RESERVATION_SEARCH("work_reservation_search", Scope.HOME, 40, true),
	BYPRODUCT_ATTEMPT_CHECK("byproduct_attempt_check", Scope.ENTITY, 200, false),
	BREEDING_HIVE_HONEY_FALLBACK("breeding_hive_honey_fallback", Scope.BLOCK_ENTITY, 200, false);

	private final String id;
	private final Scope scope;
	/**
	 * Repeat interval in game ticks; the scheduler treats values below 1 as 1 when computing
	 * phases.
	 */
	private final int intervalTicks;
	private final boolean countsTowardHeavyJobBudget;

	BeeWorkforceJobType(String id, Scope scope, int intervalTicks, boolean countsTowardHeavyJobBudget) {
		this.id = id;
		this.scope = scope;
		this.intervalTicks = intervalTicks;
		this.countsTowardHeavyJobBudget = countsTowardHeavyJobBudget;
	}

	public String id() {
		return id;
	}

	public Scope scope() {
		return scope;
	}

	public int intervalTicks() {
		return intervalTicks;
	}

	public boolean countsTowardHeavyJobBudget() {
		return countsTowardHeavyJobBudget;
	}

	/**
	 * Derived from the id string, so changing an id shifts the phase of every target for that
	 * type.
	 */
	int stableSalt() {
		return id.hashCode();
	}

	/**
	 * Selects which acquire method accepts the type and how its job key is built.
	 */
	public enum Scope {
		HOME,
		ENTITY,
		BLOCK_ENTITY
	}
}
