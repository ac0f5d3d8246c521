/*
 * Keeps a per-world, saved record of beehive ownership and registered bees, keyed by each hive's
 * packed block position. Each record holds the UUID stamped into the hive block entity's
 * persistent data. Reads go through getValidatedRecord, which drops a record once the loaded block
 * at that position no longer carries its UUID. Writes go through ensureRecordForPhysicalHive,
 * which stamps a UUID when needed and replaces a stale record. Obtain the instance through get so
 * the level is attached; without it, nothing can reach the world.
 */
package com.valvoza.beeworkforce.data;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;

public class BeeWorkforceHiveData extends SavedData {
    public static final int MAX_REGISTERED_BEES_PER_HIVE = 3;

    private static final String DATA_NAME = "beeworkforce_hives";
    private static final String TAG_HIVES = "Hives";
    private static final String TAG_X = "X";
    private static final String TAG_Y = "Y";
    private static final String TAG_Z = "Z";
    private static final String TAG_HIVE_UUID = "HiveUuid";
    private static final String TAG_OWNER_UUID = "OwnerUuid";
    private static final String TAG_OWNER_NAME = "OwnerName";
    private static final String TAG_REGISTERED_BEES = "RegisteredBees";
    private static final String TAG_BEE_UUID = "BeeUuid";
    private static final String TAG_PHYSICAL_HIVE_UUID = "BeeWorkforceHiveUuid";

    /**
     * Keyed by the packed long of the hive position; HiveRecord.pos keeps the coordinates so save
     * can write them back out.
     */
    private final Map<Long, HiveRecord> hives = new HashMap<>();
    /**
     * Not saved, and set by get on every fetch. While it is null, getValidatedRecord returns
     * records unchecked and no hive block entity can be read, so ensureRecordForPhysicalHive
     * yields null.
     */
    private transient ServerLevel level;

    public static BeeWorkforceHiveData get(ServerLevel level) {
        // Loads the instance from the level's data storage under DATA_NAME, or creates an empty
        // one. The level is attached on every call, including later fetches of the cached
        // instance.
        BeeWorkforceHiveData data = level.m_8895_()
                .m_164861_(BeeWorkforceHiveData::load, BeeWorkforceHiveData::new, DATA_NAME);
        data.level = level;
        return data;
    }

    public static BeeWorkforceHiveData load(CompoundTag tag) {
        BeeWorkforceHiveData data = new BeeWorkforceHiveData();
        // Type id 10 keeps only compound entries, and a missing list reads as empty; the
        // instanceof check below still skips anything else.
        ListTag hiveList = tag.m_128437_(TAG_HIVES, 10);
        for (Tag entryTag : hiveList) {
            if (!(entryTag instanceof CompoundTag hiveTag)) {
                continue;
            }
            BlockPos pos = new BlockPos(
                    hiveTag.m_128451_(TAG_X),
                    hiveTag.m_128451_(TAG_Y),
                    hiveTag.m_128451_(TAG_Z));
            HiveRecord record = new HiveRecord(pos);
            // A missing or malformed UUID string parses to null instead of throwing. A null hive
            // UUID never matches a block, so such a record is dropped the first time its position
            // is validated while loaded.
            record.hiveUuid = parseUuid(hiveTag.m_128461_(TAG_HIVE_UUID));
            record.ownerUuid = parseUuid(hiveTag.m_128461_(TAG_OWNER_UUID));
            record.ownerName = hiveTag.m_128461_(TAG_OWNER_NAME);
            ListTag registeredBees = hiveTag.m_128437_(TAG_REGISTERED_BEES, 10);
            for (Tag beeEntryTag : registeredBees) {
                if (!(beeEntryTag instanceof CompoundTag beeTag)) {
                    continue;
                }
                // Bee entries with unparsable UUIDs are skipped, and the set collapses duplicates.
                UUID beeUuid = parseUuid(beeTag.m_128461_(TAG_BEE_UUID));
                if (beeUuid != null) {
                    record.registeredBeeUuids.add(beeUuid);
                }
            }
            // Entries with the same position share a key, so the last one read wins.
            data.hives.put(pos.m_121878_(), record);
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag hiveList = new ListTag();
        for (HiveRecord record : hives.values()) {
            CompoundTag hiveTag = new CompoundTag();
            hiveTag.m_128405_(TAG_X, record.pos.m_123341_());
            hiveTag.m_128405_(TAG_Y, record.pos.m_123342_());
            hiveTag.m_128405_(TAG_Z, record.pos.m_123343_());
            // A null UUID is left out entirely, and on load the absent key parses back to null.
            if (record.hiveUuid != null) {
                hiveTag.m_128359_(TAG_HIVE_UUID, record.hiveUuid.toString());
            }
            if (record.ownerUuid != null) {
                hiveTag.m_128359_(TAG_OWNER_UUID, record.ownerUuid.toString());
            }
            hiveTag.m_128359_(TAG_OWNER_NAME, record.ownerName == null ? "" : record.ownerName);
            ListTag registeredBees = new ListTag();
            // Sorting the UUID strings gives a stable written order regardless of HashSet
            // iteration.
            record.registeredBeeUuids.stream()
                    .map(UUID::toString)
                    .sorted()
                    .forEach(uuidText -> {
                        CompoundTag beeTag = new CompoundTag();
                        beeTag.m_128359_(TAG_BEE_UUID, uuidText);
                        registeredBees.add(beeTag);
                    });
            hiveTag.m_128365_(TAG_REGISTERED_BEES, registeredBees);
            hiveList.add(hiveTag);
        }
        tag.m_128365_(TAG_HIVES, hiveList);
        return tag;
    }

    public boolean hasOwner(BlockPos pos) {
        HiveRecord record = getValidatedRecord(pos);
        return record != null && record.ownerUuid != null;
    }

    public UUID getOwnerUuid(BlockPos pos) {
        HiveRecord record = getValidatedRecord(pos);
        return record == null ? null : record.ownerUuid;
    }

    /**
     * Falls back to the owner UUID text when the stored name is blank, and to an empty string when
     * there is no valid record or no owner.
     */
    public String getOwnerName(BlockPos pos) {
        HiveRecord record = getValidatedRecord(pos);
        if (record != null && record.ownerName != null && !record.ownerName.isBlank()) {
            return record.ownerName;
        }
        UUID ownerUuid = record == null ? null : record.ownerUuid;
        return ownerUuid == null ? "" : ownerUuid.toString();
    }

    public void setOwner(BlockPos pos, UUID ownerUuid, String ownerName) {
        // Unlike the readers, this stamps a UUID into the hive block if it lacks one and may
        // create a fresh record. If no hive block is loaded at pos, nothing is stored.
        HiveRecord record = ensureRecordForPhysicalHive(pos);
        if (record == null) {
            return;
        }
        record.ownerUuid = ownerUuid;
        record.ownerName = ownerName == null ? "" : ownerName;
        m_77762_();
    }

    public boolean clearOwner(BlockPos pos) {
        // Returns false both without a valid record and when the hive is already unowned;
        // registered bees stay in the record.
        HiveRecord record = getValidatedRecord(pos);
        if (record == null || record.ownerUuid == null) {
            return false;
        }
        record.ownerUuid = null;
        record.ownerName = "";
        m_77762_();
        return true;
    }

    public boolean clearHive(BlockPos pos) {
        // Removes by key without checking the block, so it also works for unloaded positions.
        HiveRecord removed = hives.remove(pos.m_121878_());
        if (removed == null) {
            return false;
        }
        m_77762_();
        return true;
    }

    public void resetPhysicalHive(BlockPos pos) {
        // The record goes first, then the block gets a new random UUID. A record stored under this
        // key with the old UUID no longer matches, so the next write here starts from an empty
        // record.
        clearHive(pos);
        BlockEntity blockEntity = getHiveBlockEntity(pos);
        if (blockEntity == null) {
            return;
        }
        blockEntity.getPersistentData().m_128359_(TAG_PHYSICAL_HIVE_UUID, UUID.randomUUID().toString());
        blockEntity.m_6596_();
    }

    public int getRegisteredBeeCount(BlockPos pos) {
        HiveRecord record = getValidatedRecord(pos);
        return record == null ? 0 : record.registeredBeeUuids.size();
    }

    public Set<UUID> getRegisteredBeeUuids(BlockPos pos) {
        HiveRecord record = getValidatedRecord(pos);
        // Returns an immutable copy, so callers cannot change the record's set.
        return record == null ? Set.of() : Set.copyOf(record.registeredBeeUuids);
    }

    /**
     * Scans a cube of side 2*radius+1 around center and keeps positions inside the sphere of
     * squared radius. It returns the nearest hive that can take this bee for this owner, or null.
     * Example: radius 4 visits 9*9*9 = 729 positions and accepts squared distances up to 16.
     */
    public BlockPos findHomeLossRescueHive(
            BlockPos center,
            UUID ownerUuid,
            UUID beeUuid,
            int radius,
            int maximumBeeCount) {
        if (center == null
                || ownerUuid == null
                || beeUuid == null
                || radius < 0
                || maximumBeeCount < 1) {
            return null;
        }

        BlockPos min = center.m_7918_(-radius, -radius, -radius);
        BlockPos max = center.m_7918_(radius, radius, radius);
        int radiusSquared = radius * radius;
        BlockPos bestPos = null;
        double bestDistance = Double.MAX_VALUE;
        long bestKey = Long.MAX_VALUE;

        for (BlockPos candidate : BlockPos.m_121940_(min, max)) {
            // The iterator reuses one mutable position, so an immutable copy is taken before it
            // can be kept as bestPos.
            BlockPos candidatePos = candidate.m_7949_();
            // Squared distance, compared against radiusSquared so no square root is needed.
            double distance = candidatePos.m_123331_(center);
            if (distance > radiusSquared) {
                continue;
            }
            HiveRecord record = getValidatedRecord(candidatePos);
            if (record == null) {
                // Validation may have dropped a stale record. Creating one here stamps every
                // loaded hive in range that lacks a UUID and adds an empty, unowned record for it,
                // so a search can mark the data dirty even when it finds nothing.
                record = ensureRecordForPhysicalHive(candidatePos);
            }
            if (!canAcceptBee(record, ownerUuid, beeUuid, maximumBeeCount)) {
                continue;
            }
            long candidateKey = candidatePos.m_121878_();
            // Nearest hive wins; ties go to the smaller packed position.
            if (distance < bestDistance || (distance == bestDistance && candidateKey < bestKey)) {
                bestPos = candidatePos;
                bestDistance = distance;
                bestKey = candidateKey;
            }
        }

        return bestPos == null ? null : bestPos.m_7949_();
    }

    /**
     * The target is checked before anything is touched, so a refused transfer leaves the bee
     * registered at oldPos. Returns true on success even when nothing changed, and marks the data
     * dirty only when something did.
     */
    public boolean transferBeeRegistration(
            BlockPos oldPos,
            BlockPos newPos,
            UUID ownerUuid,
            String ownerName,
            UUID beeUuid,
            int maximumBeeCount) {
        if (newPos == null || ownerUuid == null || beeUuid == null || maximumBeeCount < 1) {
            return false;
        }

        HiveRecord newRecord = getValidatedRecord(newPos);
        if (newRecord == null) {
            newRecord = ensureRecordForPhysicalHive(newPos);
        }
        if (!canAcceptBee(newRecord, ownerUuid, beeUuid, maximumBeeCount)) {
            return false;
        }

        boolean changed = false;
        // When both positions are the same, the bee stays in place and only the owner fields are
        // refreshed.
        if (oldPos != null && !oldPos.equals(newPos)) {
            HiveRecord oldRecord = getValidatedRecord(oldPos);
            if (oldRecord != null) {
                changed |= oldRecord.registeredBeeUuids.remove(beeUuid);
            }
        }

        String normalizedOwnerName = ownerName == null ? "" : ownerName;
        // canAcceptBee has already ensured the target is unowned or has this owner, so this only
        // claims an unowned hive; the stored name is still overwritten with the given one.
        if (!Objects.equals(newRecord.ownerUuid, ownerUuid)) {
            newRecord.ownerUuid = ownerUuid;
            changed = true;
        }
        if (!Objects.equals(newRecord.ownerName, normalizedOwnerName)) {
            newRecord.ownerName = normalizedOwnerName;
            changed = true;
        }
        changed |= newRecord.registeredBeeUuids.add(beeUuid);
        if (changed) {
            m_77762_();
        }
        return true;
    }

    /**
     * Example with maximumBeeCount 3 and three bees registered: a fourth bee is refused, while
     * re-registering one of the three succeeds because it adds nothing to the count.
     */
    public boolean registerBee(
            BlockPos pos,
            UUID ownerUuid,
            String ownerName,
            UUID beeUuid,
            int maximumBeeCount) {
        if (ownerUuid == null || beeUuid == null || maximumBeeCount < 1) {
            return false;
        }
        HiveRecord record = ensureRecordForPhysicalHive(pos);
        if (record == null) {
            return false;
        }
        // A hive owned by someone else refuses the bee; an unowned hive is claimed by this caller.
        if (record.ownerUuid != null && !record.ownerUuid.equals(ownerUuid)) {
            return false;
        }
        if (!record.registeredBeeUuids.contains(beeUuid)
                && record.registeredBeeUuids.size() >= maximumBeeCount) {
            return false;
        }
        String normalizedOwnerName = ownerName == null ? "" : ownerName;
        // The data is marked dirty only if the owner, the name or the bee set actually changes.
        boolean changed = !Objects.equals(record.ownerUuid, ownerUuid)
                || !Objects.equals(record.ownerName, normalizedOwnerName);
        record.ownerUuid = ownerUuid;
        record.ownerName = normalizedOwnerName;
        changed |= record.registeredBeeUuids.add(beeUuid);
        if (changed) {
            m_77762_();
        }
        return true;
    }

    public boolean unregisterBee(BlockPos pos, UUID beeUuid) {
        if (beeUuid == null) {
            return false;
        }
        HiveRecord record = getValidatedRecord(pos);
        // False when there is no valid record or the bee was not in it; the dirty flag is set only
        // on an actual removal.
        if (record == null || !record.registeredBeeUuids.remove(beeUuid)) {
            return false;
        }
        m_77762_();
        return true;
    }

    public boolean isBeeRegistered(BlockPos pos, UUID beeUuid) {
        if (beeUuid == null) {
            return false;
        }
        HiveRecord record = getValidatedRecord(pos);
        return record != null && record.registeredBeeUuids.contains(beeUuid);
    }

    /**
     * A null record means no hive block was loaded at the position, so it refuses.
     */
    private static boolean canAcceptBee(
            HiveRecord record,
            UUID ownerUuid,
            UUID beeUuid,
            int maximumBeeCount) {
        if (record == null || ownerUuid == null || beeUuid == null || maximumBeeCount < 1) {
            return false;
        }
        if (record.ownerUuid != null && !ownerUuid.equals(record.ownerUuid)) {
            return false;
        }
        return record.registeredBeeUuids.contains(beeUuid)
                || record.registeredBeeUuids.size() < maximumBeeCount;
    }

    /**
     * Returns the record matching the UUID stamped in the hive block at pos, stamping one first if
     * absent. A record under the same key with another or no UUID is replaced by an empty one,
     * which discards its owner and bees. Returns null when no hive block is loaded there.
     */
    private HiveRecord ensureRecordForPhysicalHive(BlockPos pos) {
        UUID physicalHiveUuid = getPhysicalHiveUuid(pos, true);
        if (physicalHiveUuid == null) {
            return null;
        }
        long key = pos.m_121878_();
        HiveRecord record = hives.get(key);
        if (record != null && physicalHiveUuid.equals(record.hiveUuid)) {
            return record;
        }
        // Stores an immutable copy because callers may pass a mutable position.
        HiveRecord replacement = new HiveRecord(pos.m_7949_());
        replacement.hiveUuid = physicalHiveUuid;
        hives.put(key, replacement);
        m_77762_();
        return replacement;
    }

    // Drops records whose physical hive is gone or was replaced; unloaded positions are trusted as stored.
    private HiveRecord getValidatedRecord(BlockPos pos) {
        long key = pos.m_121878_();
        HiveRecord record = hives.get(key);
        if (record == null) {
            return null;
        }
        if (level == null || !level.m_46805_(pos)) {
            return record;
        }
        // Looks up without creating, so a loaded hive that was never stamped counts as a mismatch
        // and its record is dropped.
        UUID physicalHiveUuid = getPhysicalHiveUuid(pos, false);
        if (physicalHiveUuid != null && physicalHiveUuid.equals(record.hiveUuid)) {
            return record;
        }
        // Read methods can therefore remove records and mark the data dirty.
        hives.remove(key);
        m_77762_();
        return null;
    }

    private UUID getPhysicalHiveUuid(BlockPos pos, boolean create) {
        BlockEntity blockEntity = getHiveBlockEntity(pos);
        if (blockEntity == null) {
            return null;
        }
        CompoundTag persistentData = blockEntity.getPersistentData();
        UUID existingUuid = parseUuid(persistentData.m_128461_(TAG_PHYSICAL_HIVE_UUID));
        // Without create, an unstamped block yields null instead of a new UUID.
        if (existingUuid != null || !create) {
            return existingUuid;
        }
        UUID newUuid = UUID.randomUUID();
        persistentData.m_128359_(TAG_PHYSICAL_HIVE_UUID, newUuid.toString());
        // Marks the block entity changed so the new tag is saved with its chunk.
        blockEntity.m_6596_();
        return newUuid;
    }

    private BlockEntity getHiveBlockEntity(BlockPos pos) {
        // Limits lookups to positions whose chunks are already loaded.
        if (level == null || !level.m_46805_(pos)) {
            return null;
        }
        BlockState state = level.m_8055_(pos);
        // Only the two blocks accepted by isVanillaHive count; any other block at pos is treated
        // as no hive.
        if (!isVanillaHive(state)) {
            return null;
        }
        return level.m_7702_(pos);
    }

    private static boolean isVanillaHive(BlockState state) {
        return state.m_60713_(Blocks.f_50717_) || state.m_60713_(Blocks.f_50718_);
    }

    /**
     * Null, blank or malformed text all become null, so callers need only a null check.
     */
    private static UUID parseUuid(String value) {
        if (value == null || value.isBlank()) {
            return null;
        }
        try {
            return UUID.fromString(value);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * A mutable per-hive entry. hiveUuid ties the entry to the stamped block and is null when an
     * entry was loaded without a parsable UUID.
     */
    private static final class HiveRecord {
        private final BlockPos pos;
        private UUID hiveUuid;
        private UUID ownerUuid;
        private String ownerName = "";
        private final Set<UUID> registeredBeeUuids = new HashSet<>();

        private HiveRecord(BlockPos pos) {
            this.pos = pos;
        }
    }
}
