// Stand-in for Forge 47's ForgeChunkManager: mods' forced-chunk tickets per level, owner and ticking flag, kept as level saved data.
package net.minecraftforge.common.world;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

/** Every chunk of the stand-in counts as loaded, so a ticket here is the record Forge keeps, not a load. */
public final class ForgeChunkManager {
    private static final Map<String, LoadingValidationCallback> CALLBACKS = new HashMap<>();

    private ForgeChunkManager() {
    }

    /** The mod's validator, run for each level on server start with the tickets saved for it. */
    public static void setForcedChunkLoadingCallback(String modId, LoadingValidationCallback callback) {
        CALLBACKS.put(modId, callback);
    }

    /**
     * Adds or removes the ticket the owner block holds on the chunk; ticking and non-ticking tickets are apart.
     * Returns whether anything changed.
     */
    public static boolean forceChunk(ServerLevel level, String modId, BlockPos owner, int chunkX, int chunkZ, boolean add, boolean ticking) {
        ForcedChunks data = ForcedChunks.of(level);
        Map<BlockPos, TicketSet> tickets = data.blockTickets(modId);
        BlockPos key = owner.m_7949_();
        ChunkPos chunk = new ChunkPos(chunkX, chunkZ);
        boolean changed;
        if (add) {
            changed = tickets.computeIfAbsent(key, k -> new TicketSet()).chunks(ticking).add(chunk);
        } else {
            TicketSet set = tickets.get(key);
            changed = set != null && set.chunks(ticking).remove(chunk);
            if (set != null && set.isEmpty()) {
                tickets.remove(key);
            }
        }
        if (changed) {
            data.m_77762_();
        }
        return changed;
    }

    /** Host view: the mod's block tickets in the level, read-only. */
    public static Map<BlockPos, TicketSet> getBlockTickets(ServerLevel level, String modId) {
        return Collections.unmodifiableMap(ForcedChunks.of(level).tickets.getOrDefault(modId, Map.of()));
    }

    /**
     * Host hook, as Forge does when the server prepares its levels (before server-started): each mod with saved
     * tickets in the level and a registered callback gets to validate (and remove) them.
     */
    public static void reinstatePersistentChunks(ServerLevel level) {
        ForcedChunks data = ForcedChunks.of(level);
        for (String modId : Set.copyOf(data.tickets.keySet())) {
            LoadingValidationCallback callback = CALLBACKS.get(modId);
            if (callback != null && !data.blockTickets(modId).isEmpty()) {
                callback.validateTickets(level, new TicketHelper(data, modId));
            }
        }
    }

    @FunctionalInterface
    public interface LoadingValidationCallback {
        void validateTickets(ServerLevel level, TicketHelper ticketHelper);
    }

    /** Lets a mod's validator see and drop the tickets it left in a level. */
    public static final class TicketHelper {
        private final ForcedChunks data;
        private final String modId;

        private TicketHelper(ForcedChunks data, String modId) {
            this.data = data;
            this.modId = modId;
        }

        /** Owner block -> its chunks; a read-only view that removals through this helper change. */
        public Map<BlockPos, TicketSet> getBlockTickets() {
            return Collections.unmodifiableMap(this.data.blockTickets(this.modId));
        }

        /** Drops every ticket, ticking or not, that the owner block holds. */
        public void removeAllTickets(BlockPos owner) {
            if (this.data.blockTickets(this.modId).remove(owner) != null) {
                this.data.m_77762_();
            }
        }
    }

    /** The chunks one owner forces: non-ticking and ticking apart. */
    public static final class TicketSet {
        private final Set<ChunkPos> nonTicking = new LinkedHashSet<>();
        private final Set<ChunkPos> ticking = new LinkedHashSet<>();

        public Set<ChunkPos> nonTicking() {
            return Collections.unmodifiableSet(this.nonTicking);
        }

        public Set<ChunkPos> ticking() {
            return Collections.unmodifiableSet(this.ticking);
        }

        private Set<ChunkPos> chunks(boolean ticking) {
            return ticking ? this.ticking : this.nonTicking;
        }

        private boolean isEmpty() {
            return this.nonTicking.isEmpty() && this.ticking.isEmpty();
        }
    }

    /** The level's saved tickets: mod id -> owner block -> chunks. */
    private static final class ForcedChunks extends SavedData {
        private static final String NAME = "chunks";
        private final Map<String, Map<BlockPos, TicketSet>> tickets = new LinkedHashMap<>();

        static ForcedChunks of(ServerLevel level) {
            return level.m_8895_().m_164861_(ForcedChunks::load, ForcedChunks::new, NAME);
        }

        Map<BlockPos, TicketSet> blockTickets(String modId) {
            return this.tickets.computeIfAbsent(modId, k -> new LinkedHashMap<>());
        }

        static ForcedChunks load(CompoundTag tag) {
            ForcedChunks data = new ForcedChunks();
            for (Tag entry : tag.m_128437_("BlockTickets", Tag.TAG_COMPOUND)) {
                CompoundTag ticket = (CompoundTag) entry;
                TicketSet set = new TicketSet();
                readChunks(ticket, "NonTicking", set.nonTicking);
                readChunks(ticket, "Ticking", set.ticking);
                BlockPos owner = new BlockPos(ticket.m_128451_("X"), ticket.m_128451_("Y"), ticket.m_128451_("Z"));
                data.blockTickets(ticket.m_128461_("Mod")).put(owner, set);
            }
            return data;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            ListTag list = new ListTag();
            this.tickets.forEach((modId, owners) -> owners.forEach((owner, set) -> {
                CompoundTag ticket = new CompoundTag();
                ticket.m_128359_("Mod", modId);
                ticket.m_128405_("X", owner.m_123341_());
                ticket.m_128405_("Y", owner.m_123342_());
                ticket.m_128405_("Z", owner.m_123343_());
                ticket.m_128365_("NonTicking", writeChunks(set.nonTicking));
                ticket.m_128365_("Ticking", writeChunks(set.ticking));
                list.add(ticket);
            }));
            tag.m_128365_("BlockTickets", list);
            return tag;
        }

        /** Chunks as a list of [x, z] int arrays. */
        private static ListTag writeChunks(Set<ChunkPos> chunks) {
            ListTag list = new ListTag();
            for (ChunkPos chunk : chunks) {
                list.add(new IntArrayTag(new int[] {chunk.f_45578_, chunk.f_45579_}));
            }
            return list;
        }

        private static void readChunks(CompoundTag ticket, String key, Set<ChunkPos> into) {
            for (Tag entry : ticket.m_128437_(key, Tag.TAG_INT_ARRAY)) {
                int[] xz = ((IntArrayTag) entry).value();
                into.add(new ChunkPos(xz[0], xz[1]));
            }
        }
    }
}
