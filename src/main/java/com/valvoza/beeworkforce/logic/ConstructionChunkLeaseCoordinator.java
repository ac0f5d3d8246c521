/*
 * Releases the temporary chunk loading held by construction block entities in the work area around
 * a bee home. The conditional entry point first looks for a live construction bee tied to that
 * home and releases only if it finds none. Both public methods do nothing when the level or home
 * is null.
 */
package com.valvoza.beeworkforce.logic;

import com.valvoza.beeworkforce.blockentity.BeeConstructionBlockEntity;
import com.valvoza.beeworkforce.construction.BeeWorkArea;
import com.valvoza.beeworkforce.entity.ConstructionBeeEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;

public final class ConstructionChunkLeaseCoordinator {

	private ConstructionChunkLeaseCoordinator() {
	}

	public static void releaseTemporaryChunkLoadingIfNoWorkingBees(ServerLevel level, BlockPos homePos) {
		if (level == null || homePos == null) {
			return;
		}

		if (hasWorkingConstructionBee(level, homePos)) {
			return;
		}

		releaseTemporaryChunkLoadingForHome(level, homePos);
	}

	public static void releaseTemporaryChunkLoadingForHome(ServerLevel level, BlockPos homePos) {
		if (level == null || homePos == null) {
			return;
		}

		BeeWorkArea workArea = BeeWorkArea.around(homePos);
		// Visits every position in the box from min to max inclusive, so the cost grows with the
		// work area's volume; each reservation found releases its own chunk loading.
		for (BlockPos pos : BlockPos.m_121940_(workArea.min(), workArea.max())) {
			BlockEntity blockEntity = level.m_7702_(pos);

			if (blockEntity instanceof BeeConstructionBlockEntity reservation) {
				reservation.releaseTemporaryChunkLoading(level);
			}
		}
	}

	private static boolean hasWorkingConstructionBee(ServerLevel level, BlockPos homePos) {
		BeeWorkArea workArea = BeeWorkArea.around(homePos);
		// Searches a box 4 blocks wider than the work-area radius on every side of the home block;
		// for example, a radius of 16 searches 20 blocks out. A bee counts only if it is not
		// removed, belongs to this home and still has usable lifetime.
		AABB searchArea = new AABB(homePos).m_82400_(workArea.radius() + 4.0D);

		for (ConstructionBeeEntity bee : level.m_45976_(ConstructionBeeEntity.class, searchArea)) {
			if (!bee.m_213877_()
					&& bee.hasBeeWorkforceHome(homePos)
					&& bee.hasUsableLifetime()) {
				return true;
			}
		}

		return false;
	}
}
