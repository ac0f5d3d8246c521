/*
 * Saves the bounding boxes reserved by construction sites in a level, one entry per construction
 * block position, so a new site can be refused when its box overlaps another site's. Only sites
 * whose build state is not null, IDLE or COMPLETED are kept. upsert turns an inactive state or
 * invalid bounds into a removal, and load skips such entries. findOverlap and
 * findActiveConstructionBlockPositionsWithin only read the map. upsert and remove mark the data
 * dirty only when the map actually changes.
 */
package com.valvoza.beeworkforce.data;

import com.valvoza.beeworkforce.construction.BeeWorkArea;
import com.valvoza.beeworkforce.construction.BuildState;
import com.valvoza.beeworkforce.construction.ConstructionSiteBounds;
import com.valvoza.beeworkforce.construction.ReservationOverlap;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class ConstructionReservationAreaData extends SavedData {
    private static final String DATA_NAME = "beeworkforce_construction_reservation_areas";
    private static final String TAG_RESERVATIONS = "Reservations";
    private static final String TAG_X = "X";
    private static final String TAG_Y = "Y";
    private static final String TAG_Z = "Z";
    private static final String TAG_MIN_X = "MinX";
    private static final String TAG_MIN_Y = "MinY";
    private static final String TAG_MIN_Z = "MinZ";
    private static final String TAG_MAX_X = "MaxX";
    private static final String TAG_MAX_Y = "MaxY";
    private static final String TAG_MAX_Z = "MaxZ";
    private static final String TAG_BUILD_STATE = "BuildState";

    /**
     * Keyed by the packed construction position; the record also holds the position for saving and
     * results.
     */
    private final Map<Long, ReservationAreaRecord> reservations = new HashMap<>();

    public static ConstructionReservationAreaData get(ServerLevel level) {
        // No level is attached because nothing here reads the world.
        return level.m_8895_()
                .m_164861_(ConstructionReservationAreaData::load, ConstructionReservationAreaData::new, DATA_NAME);
    }

    public static ConstructionReservationAreaData load(CompoundTag tag) {
        ConstructionReservationAreaData data = new ConstructionReservationAreaData();
        ListTag reservationList = tag.m_128437_(TAG_RESERVATIONS, 10);
        for (Tag entryTag : reservationList) {
            if (!(entryTag instanceof CompoundTag reservationTag)) {
                continue;
            }
            BuildState buildState = BuildState.fromId(reservationTag.m_128461_(TAG_BUILD_STATE));
            // Inactive entries in the saved tag are skipped, so they are not carried into the next
            // save.
            if (!blocksNewReservationArea(buildState)) {
                continue;
            }
            BlockPos constructionBlockPos = new BlockPos(
                    reservationTag.m_128451_(TAG_X),
                    reservationTag.m_128451_(TAG_Y),
                    reservationTag.m_128451_(TAG_Z));
            BlockPos min = new BlockPos(
                    reservationTag.m_128451_(TAG_MIN_X),
                    reservationTag.m_128451_(TAG_MIN_Y),
                    reservationTag.m_128451_(TAG_MIN_Z));
            BlockPos max = new BlockPos(
                    reservationTag.m_128451_(TAG_MAX_X),
                    reservationTag.m_128451_(TAG_MAX_Y),
                    reservationTag.m_128451_(TAG_MAX_Z));
            // A box with any min coordinate above its max is skipped.
            if (!isValidBounds(min, max)) {
                continue;
            }
            data.reservations.put(
                    constructionBlockPos.m_121878_(),
                    new ReservationAreaRecord(
                            constructionBlockPos.m_7949_(),
                            min.m_7949_(),
                            max.m_7949_(),
                            buildState));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag reservationList = new ListTag();
        // Sorted by packed position so the saved list order is stable across HashMap iteration.
        reservations.values().stream()
                .sorted((left, right) -> Long.compare(
                        left.constructionBlockPos().m_121878_(),
                        right.constructionBlockPos().m_121878_()))
                .forEach(record -> {
                    CompoundTag reservationTag = new CompoundTag();
                    BlockPos constructionBlockPos = record.constructionBlockPos();
                    BlockPos min = record.min();
                    BlockPos max = record.max();
                    reservationTag.m_128405_(TAG_X, constructionBlockPos.m_123341_());
                    reservationTag.m_128405_(TAG_Y, constructionBlockPos.m_123342_());
                    reservationTag.m_128405_(TAG_Z, constructionBlockPos.m_123343_());
                    reservationTag.m_128405_(TAG_MIN_X, min.m_123341_());
                    reservationTag.m_128405_(TAG_MIN_Y, min.m_123342_());
                    reservationTag.m_128405_(TAG_MIN_Z, min.m_123343_());
                    reservationTag.m_128405_(TAG_MAX_X, max.m_123341_());
                    reservationTag.m_128405_(TAG_MAX_Y, max.m_123342_());
                    reservationTag.m_128405_(TAG_MAX_Z, max.m_123343_());
                    reservationTag.m_128359_(TAG_BUILD_STATE, record.buildState().id());
                    reservationList.add(reservationTag);
                });
        tag.m_128365_(TAG_RESERVATIONS, reservationList);
        return tag;
    }

    public boolean upsert(
            BlockPos constructionBlockPos,
            ConstructionSiteBounds bounds,
            BuildState buildState) {
        // A null position, null bounds or an inactive state clears any reservation for the
        // position, so callers can pass every state change through upsert. The result reports
        // whether the map changed, and a null position reaches remove, which returns false.
        if (constructionBlockPos == null || bounds == null || !blocksNewReservationArea(buildState)) {
            return remove(constructionBlockPos);
        }
        BlockPos min = bounds.min();
        BlockPos max = bounds.max();
        if (!isValidBounds(min, max)) {
            return remove(constructionBlockPos);
        }

        ReservationAreaRecord nextRecord = new ReservationAreaRecord(
                constructionBlockPos.m_7949_(),
                min.m_7949_(),
                max.m_7949_(),
                buildState);
        // put has already stored the new record. Records compare by component, so an identical
        // re-upsert returns false and leaves the dirty flag alone.
        ReservationAreaRecord previous = reservations.put(constructionBlockPos.m_121878_(), nextRecord);
        if (Objects.equals(previous, nextRecord)) {
            return false;
        }
        m_77762_();
        return true;
    }

    public boolean remove(BlockPos constructionBlockPos) {
        if (constructionBlockPos == null) {
            return false;
        }
        if (reservations.remove(constructionBlockPos.m_121878_()) == null) {
            return false;
        }
        m_77762_();
        return true;
    }

    /**
     * Returns the first other reservation whose box overlaps the candidate. When several overlap,
     * the one reported follows HashMap iteration order. Invalid or null input reports no overlap.
     */
    public ReservationOverlap findOverlap(BlockPos constructionBlockPos, ConstructionSiteBounds candidateBounds) {
        if (constructionBlockPos == null || candidateBounds == null || !isValidBounds(candidateBounds.min(), candidateBounds.max())) {
            return ReservationOverlap.none();
        }

        BlockPos candidateMin = candidateBounds.min();
        BlockPos candidateMax = candidateBounds.max();
        for (ReservationAreaRecord record : reservations.values()) {
            // The site's own reservation is skipped so that resizing an existing site does not
            // collide with itself.
            if (record.constructionBlockPos().equals(constructionBlockPos)) {
                continue;
            }
            if (boxesOverlap(candidateMin, candidateMax, record.min(), record.max())) {
                return new ReservationOverlap(true, record.constructionBlockPos().m_7949_());
            }
        }
        return ReservationOverlap.none();
    }

    public int recordCount() {
        return reservations.size();
    }

    public List<BlockPos> findActiveConstructionBlockPositionsWithin(BeeWorkArea workArea) {
        if (workArea == null) {
            return List.of();
        }
        return reservations.values().stream()
                .filter(record -> blocksNewReservationArea(record.buildState()))
                .map(ReservationAreaRecord::constructionBlockPos)
                .filter(workArea::contains)
                .sorted(Comparator
                        .comparingDouble((BlockPos pos) -> pos.m_123331_(workArea.homePos()))
                        .thenComparingLong(BlockPos::m_121878_))
                .map(BlockPos::m_7949_)
                .toList();
    }

    /**
     * Active means any state except null, IDLE and COMPLETED; only active sites hold a
     * reservation.
     */
    private static boolean blocksNewReservationArea(BuildState buildState) {
        return buildState != null
                && buildState != BuildState.IDLE
                && buildState != BuildState.COMPLETED;
    }

    /**
     * Bounds are valid only when min is at or below max on every axis; equal values allow a
     * one-block-thick box.
     */
    private static boolean isValidBounds(BlockPos min, BlockPos max) {
        return min != null
                && max != null
                && min.m_123341_() <= max.m_123341_()
                && min.m_123342_() <= max.m_123342_()
                && min.m_123343_() <= max.m_123343_();
    }

    /**
     * Inclusive on every axis, so boxes that share a layer of blocks overlap. On x, A 0..2 and B
     * 2..5 overlap because 0<=5 and 2>=2; with B 3..5, 2>=3 fails and they do not.
     */
    private static boolean boxesOverlap(
            BlockPos minA,
            BlockPos maxA,
            BlockPos minB,
            BlockPos maxB) {
        return minA.m_123341_() <= maxB.m_123341_()
                && maxA.m_123341_() >= minB.m_123341_()
                && minA.m_123342_() <= maxB.m_123342_()
                && maxA.m_123342_() >= minB.m_123342_()
                && minA.m_123343_() <= maxB.m_123343_()
                && maxA.m_123343_() >= minB.m_123343_();
    }

    /**
     * Record equality over all four components is what lets upsert detect an unchanged
     * reservation.
     */
    private record ReservationAreaRecord(
            BlockPos constructionBlockPos,
            BlockPos min,
            BlockPos max,
            BuildState buildState) {
    }
}
