/*
 * Sits between callers and the reservation book, refusing requests with a null worker (and, for
 * refresh, a null target or type) and returning false from reserve, lookup and refresh while the
 * build-active supplier reports false. Each change count the book reports becomes that many pairs
 * of calls to BuildChangeTracker.markChanged and the setChanged callback. A release that removes
 * anything produces one pair. Counts and position listings run whatever the build state.
 */
package com.valvoza.beeworkforce.blockentity;

import com.valvoza.beeworkforce.construction.ReservationType;
import com.valvoza.beeworkforce.logic.BuildChangeTracker;

import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;

final class ConstructionReservationCoordinator {
	private final ConstructionReservationBook reservationBook;
	private final BooleanSupplier buildActive;
	private final Runnable setChanged;

	ConstructionReservationCoordinator(ConstructionReservationBook reservationBook, BooleanSupplier buildActive, Runnable setChanged) {
		this.reservationBook = reservationBook;
		this.buildActive = buildActive;
		this.setChanged = setChanged;
	}

	boolean tryReserveWork(BlockPos targetPos, ReservationType type, UUID workerUuid, long gameTime) {
		return tryReserveWork(targetPos, type, workerUuid, gameTime, List.of(targetPos));
	}

	boolean tryReserveWork(BlockPos targetPos, ReservationType type, UUID workerUuid, long gameTime, List<BlockPos> occupiedPositions) {
		// When no build is active the book is never consulted, so this call prunes nothing.
		if (workerUuid == null || !buildActive.getAsBoolean()) {
			return false;
		}

		ConstructionReservationBook.BooleanResult result = reservationBook.tryReserve(targetPos, type, workerUuid, gameTime, occupiedPositions);
		markReservationsChanged(result.changeCount());
		return result.value();
	}

	boolean hasWorkReservation(BlockPos targetPos, ReservationType type, UUID workerUuid, long gameTime) {
		if (workerUuid == null || !buildActive.getAsBoolean()) {
			return false;
		}

		ConstructionReservationBook.BooleanResult result = reservationBook.hasReservation(targetPos, type, workerUuid, gameTime);
		markReservationsChanged(result.changeCount());
		return result.value();
	}

	boolean refreshWorkReservation(BlockPos targetPos, ReservationType type, UUID workerUuid, long gameTime) {
		if (targetPos == null || type == null || workerUuid == null || !buildActive.getAsBoolean()) {
			return false;
		}

		ConstructionReservationBook.BooleanResult result = reservationBook.refreshReservation(targetPos, type, workerUuid, gameTime);
		markReservationsChanged(result.changeCount());
		return result.value();
	}

	void releaseWorkReservation(BlockPos targetPos, ReservationType type, UUID workerUuid) {
		// Release is not gated on the build being active, so reservations can still be dropped
		// after it stops.
		if (workerUuid == null) {
			return;
		}

		if (reservationBook.release(targetPos, type, workerUuid)) {
			markReservationsChanged(1);
		}
	}

	void releaseWorkReservationsFor(UUID workerUuid) {
		if (workerUuid == null) {
			return;
		}

		if (reservationBook.releaseFor(workerUuid)) {
			markReservationsChanged(1);
		}
	}

	int getActiveReservationCount(long gameTime) {
		ConstructionReservationBook.IntResult result = reservationBook.count(gameTime);
		markReservationsChanged(result.changeCount());
		return result.value();
	}

	int getActiveReservationCount(ReservationType type, long gameTime) {
		// A null type yields 0 without pruning or notifying.
		if (type == null) {
			return 0;
		}

		ConstructionReservationBook.IntResult result = reservationBook.count(type, gameTime);
		markReservationsChanged(result.changeCount());
		return result.value();
	}

	List<BlockPos> getActiveReservationTargetPositions(long gameTime) {
		ConstructionReservationBook.TargetPositionsResult result = reservationBook.activeTargetPositions(gameTime);
		markReservationsChanged(result.changeCount());
		return result.value();
	}

	private void markReservationsChanged(int notificationCount) {
		// Runs once per reported change: a count of 2 (a prune plus a new reservation) gives two
		// tracker marks and two setChanged calls, and 0 does nothing.
		for (int i = 0; i < notificationCount; i++) {
			BuildChangeTracker.markChanged();
			setChanged.run();
		}
	}
}
