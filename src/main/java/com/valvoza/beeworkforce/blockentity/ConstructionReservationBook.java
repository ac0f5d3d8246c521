/*
 * Keeps an in-memory list of work reservations, each tying a worker UUID and reservation type to a
 * target block plus the blocks it occupies, and refuses a new reservation whose blocks overlap one
 * already held. Every method that takes a game time first drops entries not refreshed within the
 * timeout. It returns its answer together with a change count: 1 if anything was pruned, plus 1
 * when tryReserve adds or renews an entry. The release methods skip pruning and only report
 * whether something was removed.
 */
package com.valvoza.beeworkforce.blockentity;

import com.valvoza.beeworkforce.construction.ReservationType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;

final class ConstructionReservationBook {
	/**
	 * A reservation lives while gameTime minus its last update is at most this; one updated at
	 * tick 1000 is still held at 1600 and is pruned from 1601 on.
	 */
	private static final long RESERVATION_TIMEOUT_TICKS = 600L;

	private final List<WorkReservation> reservations = new ArrayList<>();

	void clear() {
		reservations.clear();
	}

	BooleanResult tryReserve(BlockPos targetPos, ReservationType type, UUID workerUuid, long gameTime) {
		// Occupies only the target block itself.
		return tryReserve(targetPos, type, workerUuid, gameTime, List.of(targetPos));
	}

	BooleanResult tryReserve(
		BlockPos targetPos,
		ReservationType type,
		UUID workerUuid,
		long gameTime,
		List<BlockPos> occupiedPositions
	) {
		// Pruning first lets blocks held by timed-out reservations be claimed by this same call.
		int changeCount = pruneExpired(gameTime) ? 1 : 0;
		BlockPos immutableTarget = targetPos.m_7949_();
		List<BlockPos> immutableOccupiedPositions = normalizeOccupiedPositions(immutableTarget, occupiedPositions);
		// One pass in list order, so an entry earlier in the list that overlaps the new positions
		// rejects the request before a later matching entry for this worker is reached. The target
		// is always among the occupied positions, so another worker holding the same target, or
		// this worker holding it under another type, counts as a conflict.
		for (WorkReservation reservation : reservations) {
			if (reservation.targetPos().equals(immutableTarget) && reservation.type() == type && reservation.workerUuid().equals(workerUuid)) {
				// Asking again for the same target, type and worker renews the timeout and
				// replaces the occupied positions, and this counts as a change.
				reservation.refresh(gameTime, immutableOccupiedPositions);
				return new BooleanResult(true, changeCount + 1);
			}
			if (reservation.conflictsWith(immutableOccupiedPositions)) {
				return new BooleanResult(false, changeCount);
			}
		}

		reservations.add(new WorkReservation(immutableTarget, immutableOccupiedPositions, type, workerUuid, gameTime));
		return new BooleanResult(true, changeCount + 1);
	}

	BooleanResult hasReservation(BlockPos targetPos, ReservationType type, UUID workerUuid, long gameTime) {
		// Only looks and leaves the timestamp alone, so a reservation that is checked but never
		// refreshed still expires.
		int changeCount = pruneExpired(gameTime) ? 1 : 0;
		BlockPos immutableTarget = targetPos.m_7949_();
		for (WorkReservation reservation : reservations) {
			if (reservation.targetPos().equals(immutableTarget) && reservation.type() == type && reservation.workerUuid().equals(workerUuid)) {
				return new BooleanResult(true, changeCount);
			}
		}

		return new BooleanResult(false, changeCount);
	}

	BooleanResult refreshReservation(BlockPos targetPos, ReservationType type, UUID workerUuid, long gameTime) {
		int changeCount = pruneExpired(gameTime) ? 1 : 0;
		BlockPos immutableTarget = targetPos.m_7949_();
		for (WorkReservation reservation : reservations) {
			if (reservation.targetPos().equals(immutableTarget) && reservation.type() == type && reservation.workerUuid().equals(workerUuid)) {
				// Keeps the stored occupied positions and only resets the timeout; the renewal
				// itself adds nothing to the change count, unlike the same renewal in tryReserve.
				reservation.refresh(gameTime, reservation.occupiedPositions());
				return new BooleanResult(true, changeCount);
			}
		}

		return new BooleanResult(false, changeCount);
	}

	boolean release(BlockPos targetPos, ReservationType type, UUID workerUuid) {
		// Does not prune, so it can remove an entry that had already timed out; returns true only
		// if something was removed.
		BlockPos immutableTarget = targetPos.m_7949_();
		return reservations.removeIf(reservation -> reservation.targetPos().equals(immutableTarget) && reservation.type() == type && reservation.workerUuid().equals(workerUuid));
	}

	boolean releaseFor(UUID workerUuid) {
		// Drops every reservation of this worker, across all targets and types.
		return reservations.removeIf(reservation -> reservation.workerUuid().equals(workerUuid));
	}

	IntResult count(long gameTime) {
		int changeCount = pruneExpired(gameTime) ? 1 : 0;
		return new IntResult(reservations.size(), changeCount);
	}

	IntResult count(ReservationType type, long gameTime) {
		int changeCount = pruneExpired(gameTime) ? 1 : 0;
		int count = 0;
		for (WorkReservation reservation : reservations) {
			if (reservation.type() == type) {
				count++;
			}
		}

		return new IntResult(count, changeCount);
	}

	TargetPositionsResult activeTargetPositions(long gameTime) {
		int changeCount = pruneExpired(gameTime) ? 1 : 0;
		List<BlockPos> targets = new ArrayList<>();
		for (WorkReservation reservation : reservations) {
			// Collects every occupied block of each live reservation, not just the targets.
			targets.addAll(reservation.occupiedPositions());
		}

		return new TargetPositionsResult(List.copyOf(targets), changeCount);
	}

	// Target first, then the other occupied positions, immutable and without duplicates.
	private static List<BlockPos> normalizeOccupiedPositions(BlockPos targetPos, List<BlockPos> occupiedPositions) {
		List<BlockPos> normalized = new ArrayList<>();
		if (targetPos != null) {
			normalized.add(targetPos.m_7949_());
		}
		// A null list or null entries are skipped; for example target A with [B, A, null, B] gives
		// [A, B].
		if (occupiedPositions != null) {
			for (BlockPos occupiedPos : occupiedPositions) {
				if (occupiedPos == null) {
					continue;
				}

				BlockPos immutablePos = occupiedPos.m_7949_();
				if (!normalized.contains(immutablePos)) {
					normalized.add(immutablePos);
				}
			}
		}

		return List.copyOf(normalized);
	}

	private boolean pruneExpired(long gameTime) {
		// Several removals in one call still count as a single change.
		boolean removed = false;
		Iterator<WorkReservation> iterator = reservations.iterator();
		while (iterator.hasNext()) {
			WorkReservation reservation = iterator.next();
			if (gameTime - reservation.lastUpdatedGameTime() > RESERVATION_TIMEOUT_TICKS) {
				iterator.remove();
				removed = true;
			}
		}

		return removed;
	}

	// changeCount: how many change notifications the caller should emit.
	record BooleanResult(boolean value, int changeCount) {
	}

	record IntResult(int value, int changeCount) {
	}

	record TargetPositionsResult(List<BlockPos> value, int changeCount) {
	}

	/**
	 * Target, type and worker are fixed; the last-update time and occupied positions are replaced
	 * on each refresh.
	 */
	private static final class WorkReservation {
		private final BlockPos targetPos;
		private List<BlockPos> occupiedPositions;
		private final ReservationType type;
		private final UUID workerUuid;
		private long lastUpdatedGameTime;

		private WorkReservation(BlockPos targetPos, List<BlockPos> occupiedPositions, ReservationType type, UUID workerUuid, long lastUpdatedGameTime) {
			this.targetPos = targetPos.m_7949_();
			this.occupiedPositions = occupiedPositions;
			this.type = type;
			this.workerUuid = workerUuid;
			this.lastUpdatedGameTime = lastUpdatedGameTime;
		}

		private BlockPos targetPos() {
			return this.targetPos;
		}

		private ReservationType type() {
			return this.type;
		}

		private List<BlockPos> occupiedPositions() {
			return this.occupiedPositions;
		}

		private UUID workerUuid() {
			return this.workerUuid;
		}

		private long lastUpdatedGameTime() {
			return this.lastUpdatedGameTime;
		}

		private void refresh(long gameTime, List<BlockPos> occupiedPositions) {
			this.lastUpdatedGameTime = gameTime;
			this.occupiedPositions = occupiedPositions;
		}

		private boolean conflictsWith(List<BlockPos> targetPositions) {
			// Both lists always contain their own target, so two reservations on the same target
			// always conflict.
			for (BlockPos occupiedPos : this.occupiedPositions) {
				if (targetPositions.contains(occupiedPos)) {
					return true;
				}
			}

			return false;
		}
	}
}
