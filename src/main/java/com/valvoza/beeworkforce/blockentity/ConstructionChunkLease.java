/*
 * Keeps track of whether build-work chunks are held in place for one ticket owner, along with the
 * home position and work positions they were forced for. update forces chunks when a build is
 * active and has positions, swaps tickets when those inputs change, and releases them otherwise.
 * The stateChanged callbacks tell the owner when the active flag flips; the fields are kept in
 * memory only, and resetAfterLoad clears them.
 */
package com.valvoza.beeworkforce.blockentity;

import com.valvoza.beeworkforce.logic.BeeWorkforceChunkLoading;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

final class ConstructionChunkLease {
    private final BlockPos ticketOwner;
    private final Supplier<Level> levelSupplier;
    private final BooleanSupplier buildActiveSupplier;
    private final Runnable stateChanged;
    private final Runnable stateChangedAndNotify;
    private boolean active = false;
    private BlockPos homePos = BlockPos.f_121853_;
    private List<BlockPos> requiredPositions = List.of();

    ConstructionChunkLease(
            BlockPos ticketOwner,
            Supplier<Level> levelSupplier,
            BooleanSupplier buildActiveSupplier,
            Runnable stateChanged,
            Runnable stateChangedAndNotify) {
        // The owner is stored after m_7949_, so the same key is used for every force and release
        // call.
        this.ticketOwner = ticketOwner.m_7949_();
        this.levelSupplier = levelSupplier;
        this.buildActiveSupplier = buildActiveSupplier;
        this.stateChanged = stateChanged;
        this.stateChangedAndNotify = stateChangedAndNotify;
    }

    /**
     * Clears the fields without releasing any tickets or running a callback.
     */
    void resetAfterLoad() {
        active = false;
        homePos = BlockPos.f_121853_;
        requiredPositions = List.of();
    }

    boolean isActive() {
        return active;
    }

    BlockPos getHomePos() {
        // Returns null while no lease is held.
        return active ? homePos.m_7949_() : null;
    }

    void update(ServerLevel level, BlockPos requestedHomePos, Collection<BlockPos> requestedRequiredPositions) {
        // The call is ignored when the level or home is null, or when the level's f_46443_ flag is
        // set.
        if (level == null || requestedHomePos == null || level.f_46443_) {
            return;
        }
        List<BlockPos> normalizedRequiredPositions = normalizeRequiredPositions(requestedRequiredPositions);
        if (!buildActiveSupplier.getAsBoolean() || normalizedRequiredPositions.isEmpty()) {
            release(level);
            return;
        }

        BlockPos normalizedHome = requestedHomePos.m_7949_();
        // Equality here depends on order, so the same positions in a different order count as a
        // change. The old tickets are released before new ones are forced, and no callback runs
        // until the forcing is done.
        if (active && (!homePos.equals(normalizedHome) || !requiredPositions.equals(normalizedRequiredPositions))) {
            BeeWorkforceChunkLoading.releaseBuildWorkChunks(level, ticketOwner, homePos, requiredPositions);
            active = false;
            homePos = BlockPos.f_121853_;
            requiredPositions = List.of();
        }
        if (!active) {
            BeeWorkforceChunkLoading.forceBuildWorkChunks(level, ticketOwner, normalizedHome, normalizedRequiredPositions);
            active = true;
            homePos = normalizedHome;
            requiredPositions = normalizedRequiredPositions;
            // stateChanged runs only when the lease becomes active, not on the refresh below.
            stateChanged.run();
            return;
        }
        // When nothing has changed, each call forces the stored positions again.
        BeeWorkforceChunkLoading.forceBuildWorkChunks(level, ticketOwner, normalizedHome, requiredPositions);
    }

    void release() {
        Level currentLevel = levelSupplier.get();
        if (currentLevel instanceof ServerLevel serverLevel) {
            release(serverLevel);
            return;
        }
        // Without a ServerLevel, the fields are cleared with no ticket release and no callback.
        active = false;
        homePos = BlockPos.f_121853_;
        requiredPositions = List.of();
    }

    void release(ServerLevel level) {
        if (!active) {
            return;
        }
        if (level != null && !level.f_46443_) {
            // The tickets are released only on a level whose f_46443_ flag is clear, but the
            // fields are cleared and stateChanged runs either way.
            BeeWorkforceChunkLoading.releaseBuildWorkChunks(level, ticketOwner, homePos, requiredPositions);
        }
        active = false;
        homePos = BlockPos.f_121853_;
        requiredPositions = List.of();
        stateChanged.run();
    }

    /**
     * Clears the lease without releasing tickets, and runs the notifying callback instead of the
     * plain one.
     */
    void clearDebugState() {
        if (!active) {
            return;
        }
        active = false;
        homePos = BlockPos.f_121853_;
        requiredPositions = List.of();
        stateChangedAndNotify.run();
    }

    private static List<BlockPos> normalizeRequiredPositions(Collection<BlockPos> positions) {
        if (positions == null || positions.isEmpty()) {
            return List.of();
        }
        // Nulls are dropped and duplicates removed while keeping first-seen order. For example,
        // [A, null, A, B] becomes [A, B], which is returned as an unmodifiable list.
        Set<BlockPos> uniquePositions = new LinkedHashSet<>();
        for (BlockPos position : positions) {
            if (position != null) {
                uniquePositions.add(position.m_7949_());
            }
        }
        return List.copyOf(new ArrayList<>(uniquePositions));
    }
}
