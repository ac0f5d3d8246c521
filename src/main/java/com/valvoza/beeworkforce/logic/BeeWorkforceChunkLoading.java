/*
 * Holds Forge forced-chunk tickets for construction work and records which chunks each ticket
 * owner holds in each dimension. forceBuildWorkChunks forces the chunks covering homePos and the
 * required positions. It then releases any chunk from the owner's previous record that the new set
 * leaves out, so chunks present in both sets are never released between the two steps.
 * releaseBuildWorkChunks and clearAllTrackedTickets unforce chunks using the record.
 * validateTickets removes every block ticket Forge reports for a level and drops that level's
 * records. The static ACTIVE_TICKETS map is the shared state and the source for the debug queries.
 */
package com.valvoza.beeworkforce.logic;

import com.valvoza.beeworkforce.blockentity.BeeConstructionBlockEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.world.ForgeChunkManager;

public final class BeeWorkforceChunkLoading {
    /**
     * In-memory only; LinkedHashMap lists owners in first-recorded order, and a later put for the
     * same key keeps that original position.
     */
    private static final Map<DebugKey, DebugEntry> ACTIVE_TICKETS = new LinkedHashMap<>();

    private BeeWorkforceChunkLoading() {
    }

    /**
     * Forces the chunk of homePos and the chunk of each required position. A second call for the
     * same owner releases the recorded chunks the new set leaves out and replaces its record.
     */
    public static void forceBuildWorkChunks(ServerLevel level, BlockPos ticketOwner, BlockPos homePos, Collection<BlockPos> requiredPositions) {
        if (level == null || ticketOwner == null || homePos == null) {
            return;
        }
        Set<ChunkPos> chunks = calculateBuildWorkChunks(homePos, requiredPositions);
        BlockPos owner = ticketOwner.m_7949_();
        for (ChunkPos chunkPos : chunks) {
            // Forge's forceChunk takes level, mod id, owner, chunk x, chunk z, add and ticking;
            // add=true registers the ticket, and the release calls pass false there.
            ForgeChunkManager.forceChunk(level, "beeworkforce", owner, chunkPos.f_45578_, chunkPos.f_45579_, true, true);
        }
        DebugKey key = DebugKey.of(level, owner);
        DebugEntry previous = ACTIVE_TICKETS.get(key);
        if (previous != null) {
            for (ChunkPos chunkPos : previous.chunks()) {
                if (!chunks.contains(chunkPos)) {
                    ForgeChunkManager.forceChunk(level, "beeworkforce", owner, chunkPos.f_45578_, chunkPos.f_45579_, false, true);
                }
            }
        }
        // The record holds an unmodifiable LinkedHashSet built from chunks, so it keeps the order
        // in which the chunks were added.
        ACTIVE_TICKETS.put(key, new DebugEntry(
                level.m_46472_().m_135782_().toString(),
                owner,
                homePos.m_7949_(),
                Collections.unmodifiableSet(new LinkedHashSet<>(chunks))));
    }

    public static void releaseBuildWorkChunks(ServerLevel level, BlockPos ticketOwner, BlockPos homePos, Collection<BlockPos> requiredPositions) {
        if (level == null || ticketOwner == null) {
            return;
        }
        BlockPos owner = ticketOwner.m_7949_();
        DebugKey key = DebugKey.of(level, owner);
        // Removing the record first makes a second release find nothing; without a record the
        // chunks are recomputed from homePos and requiredPositions, and with neither no chunk is
        // unforced.
        DebugEntry existing = ACTIVE_TICKETS.remove(key);
        Set<ChunkPos> chunks;
        if (existing != null) {
            chunks = existing.chunks();
        } else if (homePos != null) {
            chunks = calculateBuildWorkChunks(homePos, requiredPositions);
        } else {
            chunks = Set.of();
        }
        for (ChunkPos chunkPos : chunks) {
            ForgeChunkManager.forceChunk(level, "beeworkforce", owner, chunkPos.f_45578_, chunkPos.f_45579_, false, true);
        }
    }

    /**
     * Null requiredPositions and null entries are ignored; positions in the same chunk collapse
     * into one entry, e.g. a home and ten required positions in one chunk yield a single ChunkPos.
     */
    static Set<ChunkPos> calculateBuildWorkChunks(BlockPos homePos, Collection<BlockPos> requiredPositions) {
        Set<ChunkPos> chunks = new LinkedHashSet<>();
        addChunk(chunks, homePos);
        if (requiredPositions != null) {
            for (BlockPos requiredPosition : requiredPositions) {
                addChunk(chunks, requiredPosition);
            }
        }
        return chunks;
    }

    private static void addChunk(Set<ChunkPos> chunks, BlockPos pos) {
        if (pos == null) {
            return;
        }
        chunks.add(new ChunkPos(SectionPos.m_123171_(pos.m_123341_()), SectionPos.m_123171_(pos.m_123343_())));
    }

    public static List<DebugEntry> getActiveDebugEntries() {
        // List.copyOf gives callers a snapshot that later map changes do not affect.
        return List.copyOf(ACTIVE_TICKETS.values());
    }

    public static List<DebugEntry> getActiveDebugEntriesFor(ServerLevel level) {
        String dimension = level.m_46472_().m_135782_().toString();
        List<DebugEntry> result = new ArrayList<>();
        for (DebugEntry entry : ACTIVE_TICKETS.values()) {
            if (entry.dimension().equals(dimension)) {
                result.add(entry);
            }
        }
        return result;
    }

    public static List<DebugEntry> findDebugEntriesForChunk(ServerLevel level, BlockPos pos) {
        int chunkX = SectionPos.m_123171_(pos.m_123341_());
        int chunkZ = SectionPos.m_123171_(pos.m_123343_());
        ChunkPos targetChunk = new ChunkPos(chunkX, chunkZ);
        List<DebugEntry> result = new ArrayList<>();
        for (DebugEntry entry : getActiveDebugEntriesFor(level)) {
            if (entry.chunks().contains(targetChunk)) {
                result.add(entry);
            }
        }
        return result;
    }

    public static int clearAllTrackedTickets(MinecraftServer server) {
        if (server == null || ACTIVE_TICKETS.isEmpty()) {
            return 0;
        }
        List<DebugEntry> entries = new ArrayList<>(ACTIVE_TICKETS.values());
        int clearedOwners = 0;
        for (DebugEntry entry : entries) {
            // An entry whose dimension string matches no level from m_129785_ is skipped and not
            // counted, though the map is still cleared of it below.
            ServerLevel level = findLevel(server, entry.dimension());
            if (level == null) {
                continue;
            }
            for (ChunkPos chunkPos : entry.chunks()) {
                ForgeChunkManager.forceChunk(level, "beeworkforce", entry.ticketOwner(), chunkPos.f_45578_, chunkPos.f_45579_, false, true);
            }
            // The ticket owner position is also read as a block entity, and a
            // BeeConstructionBlockEntity found there has its temporary debug state cleared.
            BlockEntity blockEntity = level.m_7702_(entry.ticketOwner());
            if (blockEntity instanceof BeeConstructionBlockEntity constructionBlockEntity) {
                constructionBlockEntity.clearTemporaryChunkLoadingDebugState();
            }
            clearedOwners++;
        }
        ACTIVE_TICKETS.clear();
        return clearedOwners;
    }

    private static ServerLevel findLevel(MinecraftServer server, String dimension) {
        for (ServerLevel level : server.m_129785_()) {
            if (level.m_46472_().m_135782_().toString().equals(dimension)) {
                return level;
            }
        }
        return null;
    }

    public static void validateTickets(ServerLevel level, ForgeChunkManager.TicketHelper ticketHelper) {
        if (level == null || ticketHelper == null) {
            return;
        }
        // The key set is copied first, because removeAllTickets can change the map being iterated.
        for (BlockPos owner : new ArrayList<>(ticketHelper.getBlockTickets().keySet())) {
            ticketHelper.removeAllTickets(owner);
        }
        // Records for this dimension are dropped to match the tickets removed above; records for
        // other dimensions stay.
        ACTIVE_TICKETS.keySet().removeIf(key -> key.dimension().equals(level.m_46472_().m_135782_().toString()));
    }

    private record DebugKey(String dimension, BlockPos ticketOwner) {
        static DebugKey of(ServerLevel level, BlockPos ticketOwner) {
            // The owner goes through m_7949_ here as at the callers, so keys built from the same
            // position compare equal.
            return new DebugKey(level.m_46472_().m_135782_().toString(), ticketOwner.m_7949_());
        }
    }

    public record DebugEntry(String dimension, BlockPos ticketOwner, BlockPos homePos, Set<ChunkPos> chunks) {
        public boolean containsChunk(ChunkPos chunkPos) {
            return chunks.contains(chunkPos);
        }
    }
}
