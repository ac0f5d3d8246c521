/*
 * Keeps a per-level persistent ledger of construction bees, one RecoveryRecord per bee UUID, so a
 * bee's home, owner, stats, carried item, enchantments and health can be looked up and rebuilt
 * later. Changes go through upsert, retire and remove; on success each updates the records map and
 * the chunk index together and then calls m_77762_. load rebuilds both structures from the Bees
 * list, and m_7176_ writes the records back in UUID order. The chunk index maps a dimension plus
 * the chunk of a record's last known position to the UUIDs of restorable records, so
 * findRestoreCandidates can answer a chunk query without scanning every record. RecoveryRecord
 * normalizes all of its inputs in its canonical constructor, and getRecord and
 * findRestoreCandidates return copies rather than the stored instances.
 */
package com.valvoza.beeworkforce.data;

import com.valvoza.beeworkforce.bee.BeeSpecies;
import com.valvoza.beeworkforce.enchantment.BeeEnchantmentEffects;
import com.valvoza.beeworkforce.genetics.ConstructionBeeTraitScores;
import com.valvoza.beeworkforce.item.ConstructionBeeItemData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

public final class ConstructionBeeRecoveryData extends SavedData
{
    /**
     * Name the ledger is registered under in get; changing it makes existing saves load as an
     * empty ledger.
     */
    private static final String DATA_NAME = "beeworkforce_construction_bee_recovery";

    /**
     * Key of the list tag that holds one compound per record, written by m_7176_ and read by load.
     */
    private static final String TAG_BEES = "Bees";

    private static final String TAG_BEE_UUID = "BeeUuid";
    private static final String TAG_BEE_SPECIES = "BeeSpecies";
    private static final String TAG_DIMENSION = "Dimension";

    private static final String TAG_HOME_X = "HomeX";
    private static final String TAG_HOME_Y = "HomeY";
    private static final String TAG_HOME_Z = "HomeZ";

    private static final String TAG_OWNER_UUID = "OwnerUuid";
    private static final String TAG_OWNER_NAME = "OwnerName";

    private static final String TAG_LAST_X = "LastKnownX";
    private static final String TAG_LAST_Y = "LastKnownY";
    private static final String TAG_LAST_Z = "LastKnownZ";

    private static final String TAG_REMAINING_ACTIONS = "RemainingActions";
    private static final String TAG_MAX_REMAINING_ACTIONS = "MaxRemainingActions";
    private static final String TAG_LIFETIME_CONSUMPTION_PROGRESS = "LifetimeConsumptionProgress";
    private static final String TAG_SPEED = "Speed";
    private static final String TAG_PLACEMENT_SPEED = "PlacementSpeed";
    private static final String TAG_BREEDING_EFFICIENCY = "BreedingEfficiency";
    private static final String TAG_TRAIT_SCORES = "TraitScores";
    private static final String TAG_CARRY_CAPACITY = "CarryCapacity";

    private static final String TAG_CARRIED_ITEM = "CarriedItem";
    private static final String TAG_BEE_ENCHANTMENTS = "BeeEnchantments";

    private static final String TAG_HEALTH = "Health";
    private static final String TAG_MAX_HEALTH = "MaxHealth";

    private static final String TAG_CUSTOM_NAME = "CustomName";

    /**
     * The deadline flag is always written, but the matching game time is written only while the
     * flag is set.
     */
    private static final String TAG_HOME_MISSING_DEADLINE_ACTIVE = "HomeMissingDeadlineActive";
    private static final String TAG_HOME_MISSING_DEADLINE_GAME_TIME = "HomeMissingDeadlineGameTime";

    /**
     * Holds RecoveryLedgerState.id(), not the enum constant name, so those ids are part of the
     * save format.
     */
    private static final String TAG_STATE = "State";
    private static final String TAG_LAST_SEEN_GAME_TIME = "LastSeenGameTime";

    /**
     * Primary store keyed by bee UUID; it holds records in every state, including retired
     * tombstones.
     */
    private final Map<UUID, RecoveryRecord> records = new HashMap<>();

    /**
     * Secondary index that holds only restorable records, keyed by trimmed dimension plus the
     * chunk of lastKnownPos. Every change to records must go through indexRecord and
     * unindexRecord, or chunk lookups go stale.
     */
    private final Map<RecoveryChunkKey, Set<UUID>> recordUuidsByChunk = new HashMap<>();

    /**
     * Passes load and the no-argument constructor as the two factories to m_164861_, keyed by
     * DATA_NAME, so callers share one instance per level rather than building their own.
     */
    public static ConstructionBeeRecoveryData get(ServerLevel level)
    {
        return level.m_8895_().m_164861_(
                ConstructionBeeRecoveryData::load,
                ConstructionBeeRecoveryData::new,
                DATA_NAME
        );
    }

    /**
     * Entries that are not compounds, or that readRecord rejects, are skipped silently, so one
     * damaged entry drops only that bee. A later entry with the same UUID replaces the earlier one
     * in records, but indexRecord does not unindex the earlier entry.
     */
    public static ConstructionBeeRecoveryData load(CompoundTag tag)
    {
        ConstructionBeeRecoveryData data = new ConstructionBeeRecoveryData();

        ListTag beeList = tag.m_128437_(TAG_BEES, Tag.TAG_COMPOUND);

        for (Tag entryTag : beeList)
        {
            if (!(entryTag instanceof CompoundTag beeTag))
            {
                continue;
            }

            RecoveryRecord record = readRecord(beeTag);

            if (record != null)
            {
                data.records.put(record.beeUuid(), record);
                data.indexRecord(record);
            }
        }

        return data;
    }

    /**
     * Records are sorted by UUID string before writing, so the saved list has a stable order no
     * matter how the HashMap iterates.
     */
    @Override
    public CompoundTag m_7176_(CompoundTag tag)
    {
        ListTag beeList = new ListTag();

        records.values().stream()
                .sorted(Comparator.comparing(record -> record.beeUuid().toString()))
                .forEach(record -> beeList.add(writeRecord(record)));

        tag.m_128365_(TAG_BEES, beeList);
        return tag;
    }

    /**
     * Inserts a record or replaces an existing record with the same bee UUID.
     */
    public boolean upsert(@Nullable RecoveryRecord record)
    {
        if (record == null)
        {
            return false;
        }

        // records.put returns the record being replaced, or null for a new UUID; unindexRecord
        // ignores null.
        RecoveryRecord previous = records.put(record.beeUuid(), record);

        // Unindexing has to come before indexing: when old and new records share a chunk key, the
        // opposite order would add the UUID and then remove it again, leaving the bee unfindable.
        unindexRecord(previous);
        indexRecord(record);

        m_77762_();
        return true;
    }

    /**
     * Marks a ledger record as retired, preserving the UUID tombstone.
     */
    public boolean retire(@Nullable UUID beeUuid, long lastSeenGameTime)
    {
        if (beeUuid == null)
        {
            return false;
        }

        RecoveryRecord existing = records.get(beeUuid);

        if (existing == null)
        {
            return false;
        }

        // withState keeps every other field, so the tombstone still holds the bee's data. Because
        // RETIRED is not restorable, upsert drops the UUID from the chunk index and does not add
        // it back.
        return upsert(existing.withState(RecoveryLedgerState.RETIRED, lastSeenGameTime));
    }

    /**
     * Removes a record entirely, unlike retirement, which keeps a retired tombstone.
     */
    public boolean remove(@Nullable UUID beeUuid)
    {
        if (beeUuid == null)
        {
            return false;
        }

        // The map removal comes first so a missing UUID returns false without touching the index
        // or calling m_77762_.
        RecoveryRecord removed = records.remove(beeUuid);

        if (removed == null)
        {
            return false;
        }

        unindexRecord(removed);
        m_77762_();
        return true;
    }

    /**
     * A null UUID simply misses in the HashMap and returns null. The copy passes back through the
     * canonical constructor, so the caller's record gets its own carried-item and enchantment
     * tags.
     */
    @Nullable
    public RecoveryRecord getRecord(@Nullable UUID beeUuid)
    {
        RecoveryRecord record = records.get(beeUuid);

        return record == null
                ? null
                : record.copy();
    }

    public int recordCount()
    {
        return records.size();
    }

    /**
     * A null state counts nothing and returns 0; otherwise this is a full scan of every record.
     */
    public int recordCount(@Nullable RecoveryLedgerState state)
    {
        if (state == null)
        {
            return 0;
        }

        int count = 0;

        for (RecoveryRecord record : records.values())
        {
            if (record.state() == state)
            {
                count++;
            }
        }

        return count;
    }

    /**
     * Every state is seeded with zero so the result always has an entry per enum constant. For
     * example, two ACTIVE records and one RETIRED record give ACTIVE=2, HOME_MISSING_WAITING=0,
     * RETIRED=1. The returned map cannot be modified.
     */
    public Map<RecoveryLedgerState, Integer> stateCounts()
    {
        Map<RecoveryLedgerState, Integer> counts = new EnumMap<>(RecoveryLedgerState.class);

        for (RecoveryLedgerState state : RecoveryLedgerState.values())
        {
            counts.put(state, 0);
        }

        for (RecoveryRecord record : records.values())
        {
            counts.put(record.state(), counts.get(record.state()) + 1);
        }

        return Map.copyOf(counts);
    }

    /**
     * Returns restorable records whose last known chunk matches the given chunk.
     */
    public List<RecoveryRecord> findRestoreCandidates(@Nullable String dimension, @Nullable ChunkPos chunkPos)
    {
        // Null, blank dimension or null chunk returns an empty list instead of throwing.
        if (dimension == null || dimension.isBlank() || chunkPos == null)
        {
            return List.of();
        }

        // The key constructor trims the dimension, and stored record dimensions are trimmed too,
        // so a query for " minecraft:overworld " finds records saved as "minecraft:overworld".
        Set<UUID> beeUuids = recordUuidsByChunk.get(new RecoveryChunkKey(dimension, chunkPos));

        if (beeUuids == null || beeUuids.isEmpty())
        {
            return List.of();
        }

        List<RecoveryRecord> candidates = new ArrayList<>();

        for (UUID beeUuid : beeUuids)
        {
            RecoveryRecord record = records.get(beeUuid);

            if (record == null)
            {
                continue;
            }

            // Restorability is checked again on the stored record before it is copied into the
            // result.
            if (!record.state().isRestorable())
            {
                continue;
            }

            candidates.add(record.copy());
        }

        // Sorted by UUID string so results come out in a fixed order even though the index uses a
        // HashSet; the returned list cannot be modified.
        candidates.sort(Comparator.comparing(record -> record.beeUuid().toString()));

        return List.copyOf(candidates);
    }

    /**
     * Converts the block position to its chunk. For example, block (-1, 64, 17) lies in chunk (-1,
     * 1), because each coordinate is shifted right by four bits and the shift rounds negative
     * values down.
     */
    public List<RecoveryRecord> findRestoreCandidates(@Nullable String dimension, @Nullable BlockPos pos)
    {
        if (pos == null)
        {
            return List.of();
        }

        return findRestoreCandidates(dimension, new ChunkPos(pos));
    }

    /**
     * Retired records are never indexed, which is what keeps tombstones out of restore queries.
     */
    private void indexRecord(@Nullable RecoveryRecord record)
    {
        if (record == null)
        {
            return;
        }

        if (!record.state().isRestorable())
        {
            return;
        }

        // The key comes from lastKnownPos, not homePos, so a bee is found by the chunk it was last
        // seen in.
        RecoveryChunkKey key = RecoveryChunkKey.of(record);

        recordUuidsByChunk
                .computeIfAbsent(key, ignored -> new HashSet<>())
                .add(record.beeUuid());
    }

    /**
     * Has to compute the same key indexRecord used; this works because records are immutable, so
     * the previous record still holds its old dimension and last known position.
     */
    private void unindexRecord(@Nullable RecoveryRecord record)
    {
        if (record == null)
        {
            return;
        }

        if (!record.state().isRestorable())
        {
            return;
        }

        RecoveryChunkKey key = RecoveryChunkKey.of(record);

        Set<UUID> beeUuids = recordUuidsByChunk.get(key);

        if (beeUuids == null)
        {
            return;
        }

        beeUuids.remove(record.beeUuid());

        // Empty sets are dropped so chunks whose bees have all moved or retired leave no entries
        // behind in the index.
        if (beeUuids.isEmpty())
        {
            recordUuidsByChunk.remove(key);
        }
    }

    /**
     * Writes every field of the record under the TAG_ constants; readRecord has to read each key
     * back with a matching type.
     */
    private static CompoundTag writeRecord(RecoveryRecord record)
    {
        CompoundTag beeTag = new CompoundTag();

        beeTag.m_128359_(TAG_BEE_UUID, record.beeUuid().toString());
        beeTag.m_128359_(TAG_BEE_SPECIES, record.beeSpecies().id());
        beeTag.m_128359_(TAG_DIMENSION, record.dimension());

        beeTag.m_128405_(TAG_HOME_X, record.homePos().m_123341_());
        beeTag.m_128405_(TAG_HOME_Y, record.homePos().m_123342_());
        beeTag.m_128405_(TAG_HOME_Z, record.homePos().m_123343_());

        beeTag.m_128359_(TAG_OWNER_UUID, record.ownerUuid().toString());
        beeTag.m_128359_(TAG_OWNER_NAME, record.ownerName());

        beeTag.m_128405_(TAG_LAST_X, record.lastKnownPos().m_123341_());
        beeTag.m_128405_(TAG_LAST_Y, record.lastKnownPos().m_123342_());
        beeTag.m_128405_(TAG_LAST_Z, record.lastKnownPos().m_123343_());

        beeTag.m_128405_(TAG_REMAINING_ACTIONS, record.remainingActions());
        beeTag.m_128405_(TAG_MAX_REMAINING_ACTIONS, record.maxRemainingActions());
        beeTag.m_128405_(TAG_LIFETIME_CONSUMPTION_PROGRESS, record.lifetimeConsumptionProgress());
        beeTag.m_128350_(TAG_SPEED, record.speed());
        beeTag.m_128350_(TAG_PLACEMENT_SPEED, record.placementSpeed());
        beeTag.m_128350_(TAG_BREEDING_EFFICIENCY, record.breedingEfficiency());
        beeTag.m_128365_(TAG_TRAIT_SCORES, record.traitScores().save(new CompoundTag()));
        beeTag.m_128405_(TAG_CARRY_CAPACITY, record.carryCapacity());

        // The accessor returns a copy, so nothing done to this tag reaches the stored record.
        CompoundTag carriedItemTag = record.carriedItemTag();

        // An empty carried-item tag is omitted entirely; readRecord then falls back to a new empty
        // CompoundTag, so both cases read back the same.
        if (!carriedItemTag.m_128456_())
        {
            beeTag.m_128365_(TAG_CARRIED_ITEM, carriedItemTag);
        }

        CompoundTag enchantmentsTag = record.enchantmentsTag();
        if (!enchantmentsTag.m_128456_()) {
            beeTag.m_128365_(TAG_BEE_ENCHANTMENTS, enchantmentsTag);
        }

        beeTag.m_128350_(TAG_HEALTH, record.health());
        beeTag.m_128350_(TAG_MAX_HEALTH, record.maxHealth());

        beeTag.m_128359_(TAG_CUSTOM_NAME, record.customName());

        beeTag.m_128379_(TAG_HOME_MISSING_DEADLINE_ACTIVE, record.homeMissingDeadlineActive());

        // The time is written only while the deadline is active, since the constructor forces it
        // to 0 whenever the flag is off.
        if (record.homeMissingDeadlineActive())
        {
            beeTag.m_128356_(TAG_HOME_MISSING_DEADLINE_GAME_TIME, record.homeMissingDeadlineGameTime());
        }

        beeTag.m_128359_(TAG_STATE, record.state().id());
        beeTag.m_128356_(TAG_LAST_SEEN_GAME_TIME, record.lastSeenGameTime());

        return beeTag;
    }

    /**
     * Returns null when the bee UUID or owner UUID is missing or malformed, or the dimension is
     * blank; load then skips the entry. Keys that are missing or have the wrong type get fixed
     * defaults instead of rejecting the record.
     */
    @Nullable
    private static RecoveryRecord readRecord(CompoundTag beeTag)
    {
        UUID beeUuid = parseUuid(beeTag.m_128461_(TAG_BEE_UUID));
        UUID ownerUuid = parseUuid(beeTag.m_128461_(TAG_OWNER_UUID));
        String dimension = beeTag.m_128461_(TAG_DIMENSION);

        if (beeUuid == null || ownerUuid == null || dimension == null || dimension.isBlank())
        {
            return null;
        }

        // Carried-item and enchantment tags are read only when stored as compounds; anything else
        // becomes an empty tag.
        CompoundTag carriedItemTag = beeTag.m_128425_(TAG_CARRIED_ITEM, Tag.TAG_COMPOUND)
                ? beeTag.m_128469_(TAG_CARRIED_ITEM).m_6426_()
                : new CompoundTag();

        CompoundTag enchantmentsTag = beeTag.m_128425_(TAG_BEE_ENCHANTMENTS, Tag.TAG_COMPOUND)
                ? BeeEnchantmentEffects.copyEnchantments(beeTag.m_128469_(TAG_BEE_ENCHANTMENTS))
                : new CompoundTag();

        boolean deadlineActive = beeTag.m_128471_(TAG_HOME_MISSING_DEADLINE_ACTIVE);

        float health = beeTag.m_128457_(TAG_HEALTH);
        // A missing max health falls back to the stored health, so a bee saved with health 14 and
        // no max loads with max health 14.
        float maxHealth = beeTag.m_128425_(TAG_MAX_HEALTH, Tag.TAG_FLOAT)
                ? beeTag.m_128457_(TAG_MAX_HEALTH)
                : health;
        // Missing placement speed and breeding efficiency both default to the neutral ratio 1.0.
        float placementSpeed = beeTag.m_128425_(TAG_PLACEMENT_SPEED, Tag.TAG_FLOAT)
                ? beeTag.m_128457_(TAG_PLACEMENT_SPEED)
                : 1.0F;
        float breedingEfficiency = beeTag.m_128425_(TAG_BREEDING_EFFICIENCY, Tag.TAG_FLOAT)
                ? beeTag.m_128457_(TAG_BREEDING_EFFICIENCY)
                : 1.0F;
        ConstructionBeeTraitScores traitScores = beeTag.m_128425_(TAG_TRAIT_SCORES, Tag.TAG_COMPOUND)
                ? ConstructionBeeTraitScores.fromTag(beeTag.m_128469_(TAG_TRAIT_SCORES))
                : ConstructionBeeTraitScores.defaults();
        // Negative stored action counts are clamped to zero before they are used to derive the
        // cap.
        int remainingActions = Math.max(0, beeTag.m_128451_(TAG_REMAINING_ACTIONS));
        // Without a stored cap, the cap is max(100, remainingActions): RemainingActions 250 gives
        // 250, while 40 or a clamped -5 gives 100.
        int maxRemainingActions = beeTag.m_128425_(TAG_MAX_REMAINING_ACTIONS, Tag.TAG_INT)
                ? beeTag.m_128451_(TAG_MAX_REMAINING_ACTIONS)
                : Math.max(100, remainingActions);
        int lifetimeConsumptionProgress = beeTag.m_128425_(TAG_LIFETIME_CONSUMPTION_PROGRESS, Tag.TAG_INT)
                ? ConstructionBeeItemData.sanitizeLifetimeConsumptionProgress(beeTag.m_128451_(TAG_LIFETIME_CONSUMPTION_PROGRESS))
                : 0;

        // All values still pass through the canonical constructor, which sanitizes speeds and
        // health and recomputes the cap again. An unknown species id goes through
        // BeeSpecies.byIdOrDefault.
        return new RecoveryRecord(
                beeUuid,
                BeeSpecies.byIdOrDefault(beeTag.m_128461_(TAG_BEE_SPECIES)),
                dimension,
                new BlockPos(
                        beeTag.m_128451_(TAG_HOME_X),
                        beeTag.m_128451_(TAG_HOME_Y),
                        beeTag.m_128451_(TAG_HOME_Z)
                ),
                ownerUuid,
                beeTag.m_128461_(TAG_OWNER_NAME),
                new BlockPos(
                        beeTag.m_128451_(TAG_LAST_X),
                        beeTag.m_128451_(TAG_LAST_Y),
                        beeTag.m_128451_(TAG_LAST_Z)
                ),
                remainingActions,
                maxRemainingActions,
                lifetimeConsumptionProgress,
                beeTag.m_128457_(TAG_SPEED),
                placementSpeed,
                breedingEfficiency,
                traitScores,
                beeTag.m_128451_(TAG_CARRY_CAPACITY),
                carriedItemTag,
                enchantmentsTag,
                health,
                maxHealth,
                beeTag.m_128461_(TAG_CUSTOM_NAME),
                deadlineActive,
                deadlineActive ? beeTag.m_128454_(TAG_HOME_MISSING_DEADLINE_GAME_TIME) : 0L,
                RecoveryLedgerState.fromId(beeTag.m_128461_(TAG_STATE)),
                beeTag.m_128454_(TAG_LAST_SEEN_GAME_TIME)
        );
    }

    /**
     * Turns null, blank or malformed text into null instead of letting UUID.fromString throw, so a
     * bad UUID rejects only its own record.
     */
    @Nullable
    private static UUID parseUuid(@Nullable String value)
    {
        if (value == null || value.isBlank())
        {
            return null;
        }

        try
        {
            return UUID.fromString(value);
        }
        catch (IllegalArgumentException ignored)
        {
            return null;
        }
    }

    /**
     * Speed, placement speed and breeding efficiency are sanitized by the same
     * ConstructionBeeItemData rules the item data uses; the record's canonical constructor calls
     * these delegates.
     */
    private static float sanitizeSpeed(float speed)
    {
        return ConstructionBeeItemData.sanitizeSpeed(speed);
    }

    private static float sanitizePlacementSpeed(float placementSpeed) { return ConstructionBeeItemData.sanitizePlacementSpeed(placementSpeed); }

    private static float sanitizeBreedingEfficiency(float breedingEfficiency) { return ConstructionBeeItemData.sanitizeBreedingEfficiency(breedingEfficiency); }

    /**
     * Non-finite or non-positive health is replaced by 10.0: NaN, -3 and 0 all become 10.0, while
     * 7.5 stays 7.5.
     */
    private static float sanitizeHealth(float health)
    {
        return Float.isFinite(health) && health > 0.0F ? health : 10.0F;
    }

    /**
     * States of a ledger record; id strings are what get persisted, and only RETIRED is excluded
     * from restore queries.
     */
    public enum RecoveryLedgerState
    {
        ACTIVE("active"),
        HOME_MISSING_WAITING("home_missing_waiting"),
        RETIRED("retired");

        private final String id;

        RecoveryLedgerState(String id)
        {
            this.id = id;
        }

        public String id()
        {
            return id;
        }

        /**
         * True for ACTIVE and HOME_MISSING_WAITING; this one test decides which records enter the
         * chunk index.
         */
        public boolean isRestorable()
        {
            return this != RETIRED;
        }

        /**
         * Matching is exact and case-sensitive: "Active" does not match "active". Null and
         * unmatched ids fall back to RETIRED rather than throwing.
         */
        public static RecoveryLedgerState fromId(@Nullable String id)
        {
            if (id == null)
            {
                return RETIRED;
            }

            for (RecoveryLedgerState state : values())
            {
                if (state.id.equals(id))
                {
                    return state;
                }
            }

            return RETIRED;
        }
    }

    /**
     * An immutable snapshot of one bee. Every constructor path ends in the canonical constructor,
     * which rejects missing identity or location fields and clamps or defaults everything else.
     * The tag accessors return copies, so a stored record cannot be changed through a tag it
     * returned.
     */
    public record RecoveryRecord(
            UUID beeUuid,
            BeeSpecies beeSpecies,
            String dimension,
            BlockPos homePos,
            UUID ownerUuid,
            String ownerName,
            BlockPos lastKnownPos,
            int remainingActions,
            int maxRemainingActions,
            int lifetimeConsumptionProgress,
            float speed,
            float placementSpeed,
            float breedingEfficiency,
            ConstructionBeeTraitScores traitScores,
            int carryCapacity,
            CompoundTag carriedItemTag,
            CompoundTag enchantmentsTag,
            float health,
            float maxHealth,
            String customName,
            boolean homeMissingDeadlineActive,
            long homeMissingDeadlineGameTime,
            RecoveryLedgerState state,
            long lastSeenGameTime
    )
    {
        /**
         * Constructor for callers that do not know the base species.
         * Defaults to CONSTRUCTION and uses the given health as max health.
         */
        public RecoveryRecord(
                UUID beeUuid,
                String dimension,
                BlockPos homePos,
                UUID ownerUuid,
                String ownerName,
                BlockPos lastKnownPos,
                int remainingActions,
                float speed,
                int carryCapacity,
                CompoundTag carriedItemTag,
                float health,
                String customName,
                boolean homeMissingDeadlineActive,
                long homeMissingDeadlineGameTime,
                RecoveryLedgerState state,
                long lastSeenGameTime
        )
        {
            // Besides the species and max health named above, this path also starts with default
            // trait scores, an empty enchantment tag, zero lifetime progress and a cap of max(100,
            // remainingActions).
            this(
                    beeUuid,
                    BeeSpecies.CONSTRUCTION,
                    dimension,
                    homePos,
                    ownerUuid,
                    ownerName,
                    lastKnownPos,
                    remainingActions,
                    Math.max(100, remainingActions),
                    0,
                    speed,
                    1.0F,
                    1.0F,
                    ConstructionBeeTraitScores.defaults(),
                    carryCapacity,
                    carriedItemTag,
                    new CompoundTag(),
                    health,
                    health,
                    customName,
                    homeMissingDeadlineActive,
                    homeMissingDeadlineGameTime,
                    state,
                    lastSeenGameTime
            );
        }


        /**
         * Constructor for callers that do not know the durability cap.
         * Derives the cap from the remaining actions (at least 100) and starts lifetime progress at zero.
         */
        public RecoveryRecord(
                UUID beeUuid,
                BeeSpecies beeSpecies,
                String dimension,
                BlockPos homePos,
                UUID ownerUuid,
                String ownerName,
                BlockPos lastKnownPos,
                int remainingActions,
                float speed,
                float placementSpeed,
                float breedingEfficiency,
                int carryCapacity,
                CompoundTag carriedItemTag,
                float health,
                float maxHealth,
                String customName,
                boolean homeMissingDeadlineActive,
                long homeMissingDeadlineGameTime,
                RecoveryLedgerState state,
                long lastSeenGameTime
        )
        {
            // Trait scores fall back to defaults and the enchantment tag starts empty, since this
            // signature takes neither.
            this(
                    beeUuid,
                    beeSpecies,
                    dimension,
                    homePos,
                    ownerUuid,
                    ownerName,
                    lastKnownPos,
                    remainingActions,
                    Math.max(100, remainingActions),
                    0,
                    speed,
                    placementSpeed,
                    breedingEfficiency,
                    ConstructionBeeTraitScores.defaults(),
                    carryCapacity,
                    carriedItemTag,
                    new CompoundTag(),
                    health,
                    maxHealth,
                    customName,
                    homeMissingDeadlineActive,
                    homeMissingDeadlineGameTime,
                    state,
                    lastSeenGameTime
            );
        }


        /**
         * Constructor for callers that do not know placement speed or breeding efficiency.
         * Uses neutral work ratios.
         */
        public RecoveryRecord(
                UUID beeUuid,
                BeeSpecies beeSpecies,
                String dimension,
                BlockPos homePos,
                UUID ownerUuid,
                String ownerName,
                BlockPos lastKnownPos,
                int remainingActions,
                float speed,
                int carryCapacity,
                CompoundTag carriedItemTag,
                float health,
                float maxHealth,
                String customName,
                boolean homeMissingDeadlineActive,
                long homeMissingDeadlineGameTime,
                RecoveryLedgerState state,
                long lastSeenGameTime
        )
        {
            // Like the other short forms, this one also uses default trait scores, an empty
            // enchantment tag and the derived cap.
            this(
                    beeUuid,
                    beeSpecies,
                    dimension,
                    homePos,
                    ownerUuid,
                    ownerName,
                    lastKnownPos,
                    remainingActions,
                    Math.max(100, remainingActions),
                    0,
                    speed,
                    1.0F,
                    1.0F,
                    ConstructionBeeTraitScores.defaults(),
                    carryCapacity,
                    carriedItemTag,
                    new CompoundTag(),
                    health,
                    maxHealth,
                    customName,
                    homeMissingDeadlineActive,
                    homeMissingDeadlineGameTime,
                    state,
                    lastSeenGameTime
            );
        }


        /**
         * Constructor for callers that do not know placement speed, breeding efficiency or max health.
         * Uses neutral work ratios and the given health as max health.
         */
        public RecoveryRecord(
                UUID beeUuid,
                BeeSpecies beeSpecies,
                String dimension,
                BlockPos homePos,
                UUID ownerUuid,
                String ownerName,
                BlockPos lastKnownPos,
                int remainingActions,
                float speed,
                int carryCapacity,
                CompoundTag carriedItemTag,
                float health,
                String customName,
                boolean homeMissingDeadlineActive,
                long homeMissingDeadlineGameTime,
                RecoveryLedgerState state,
                long lastSeenGameTime
        )
        {
            // Delegates to the overload that takes placement speed, breeding efficiency and max
            // health, passing the two 1.0 ratios and health as the max.
            this(
                    beeUuid,
                    beeSpecies,
                    dimension,
                    homePos,
                    ownerUuid,
                    ownerName,
                    lastKnownPos,
                    remainingActions,
                    speed,
                    1.0F,
                    1.0F,
                    carryCapacity,
                    carriedItemTag,
                    health,
                    health,
                    customName,
                    homeMissingDeadlineActive,
                    homeMissingDeadlineGameTime,
                    state,
                    lastSeenGameTime
            );
        }

        /**
         * The canonical constructor, through which every other constructor, copy, withState and
         * readRecord pass. It throws IllegalArgumentException for a missing bee UUID, blank
         * dimension, home, owner or last known position; other nulls get defaults.
         */
        public RecoveryRecord(
                UUID beeUuid,
                BeeSpecies beeSpecies,
                String dimension,
                BlockPos homePos,
                UUID ownerUuid,
                String ownerName,
                BlockPos lastKnownPos,
                int remainingActions,
                int maxRemainingActions,
                int lifetimeConsumptionProgress,
                float speed,
                float placementSpeed,
                float breedingEfficiency,
                ConstructionBeeTraitScores traitScores,
                int carryCapacity,
                CompoundTag carriedItemTag,
                CompoundTag enchantmentsTag,
                float health,
                float maxHealth,
                String customName,
                boolean homeMissingDeadlineActive,
                long homeMissingDeadlineGameTime,
                RecoveryLedgerState state,
                long lastSeenGameTime
        )
        {
            if (beeUuid == null)
            {
                throw new IllegalArgumentException("beeUuid is required");
            }

            // A null species is replaced with CONSTRUCTION rather than rejected.
            beeSpecies = beeSpecies == null ? BeeSpecies.CONSTRUCTION : beeSpecies;

            if (dimension == null || dimension.isBlank())
            {
                throw new IllegalArgumentException("dimension is required");
            }

            if (homePos == null)
            {
                throw new IllegalArgumentException("homePos is required");
            }

            if (ownerUuid == null)
            {
                throw new IllegalArgumentException("ownerUuid is required");
            }

            if (lastKnownPos == null)
            {
                throw new IllegalArgumentException("lastKnownPos is required");
            }

            // The dimension is trimmed here so that it matches the trimmed keys used by the chunk
            // index.
            dimension = dimension.trim();
            // Both positions are passed through m_7949_ before being stored.
            homePos = homePos.m_7949_();
            ownerName = ownerName == null ? "" : ownerName;
            lastKnownPos = lastKnownPos.m_7949_();
            remainingActions = Math.max(0, remainingActions);
            // The cap is never below the remaining actions or below 100: max 80 with remaining 120
            // gives 120, and max 50 with remaining 30 gives 100.
            maxRemainingActions = Math.max(100, Math.max(maxRemainingActions, remainingActions));
            lifetimeConsumptionProgress = ConstructionBeeItemData.sanitizeLifetimeConsumptionProgress(lifetimeConsumptionProgress);
            speed = ConstructionBeeRecoveryData.sanitizeSpeed(speed);
            placementSpeed = ConstructionBeeRecoveryData.sanitizePlacementSpeed(placementSpeed);
            breedingEfficiency = ConstructionBeeRecoveryData.sanitizeBreedingEfficiency(breedingEfficiency);
            traitScores = traitScores == null ? ConstructionBeeTraitScores.defaults() : traitScores;
            carryCapacity = Math.max(0, carryCapacity);
            // The caller's carried-item tag is passed through m_6426_ instead of being kept as
            // given; null becomes a new empty tag.
            carriedItemTag = carriedItemTag == null
                    ? new CompoundTag()
                    : carriedItemTag.m_6426_();
            enchantmentsTag = BeeEnchantmentEffects.copyEnchantments(enchantmentsTag);
            // Both values are sanitized first and health is then capped by max health: health 20
            // with max 15 gives 15, and health 0 with max 8 becomes 10 and is then capped to 8.
            health = ConstructionBeeRecoveryData.sanitizeHealth(health);
            maxHealth = ConstructionBeeRecoveryData.sanitizeHealth(maxHealth);
            health = Math.min(health, maxHealth);
            customName = customName == null ? "" : customName;

            // A deadline time is kept only while the deadline flag is set, which is why
            // writeRecord can skip it.
            if (!homeMissingDeadlineActive)
            {
                homeMissingDeadlineGameTime = 0L;
            }

            // A null state becomes RETIRED, so such a record is treated as a tombstone and stays
            // out of the chunk index.
            state = state == null ? RecoveryLedgerState.RETIRED : state;

            this.beeUuid = beeUuid;
            this.beeSpecies = beeSpecies;
            this.dimension = dimension;
            this.homePos = homePos;
            this.ownerUuid = ownerUuid;
            this.ownerName = ownerName;
            this.lastKnownPos = lastKnownPos;
            this.remainingActions = remainingActions;
            this.maxRemainingActions = maxRemainingActions;
            this.lifetimeConsumptionProgress = lifetimeConsumptionProgress;
            this.speed = speed;
            this.placementSpeed = placementSpeed;
            this.breedingEfficiency = breedingEfficiency;
            this.traitScores = traitScores;
            this.carryCapacity = carryCapacity;
            this.carriedItemTag = carriedItemTag;
            this.enchantmentsTag = enchantmentsTag;
            this.health = health;
            this.maxHealth = maxHealth;
            this.customName = customName;
            this.homeMissingDeadlineActive = homeMissingDeadlineActive;
            this.homeMissingDeadlineGameTime = homeMissingDeadlineGameTime;
            this.state = state;
            this.lastSeenGameTime = lastSeenGameTime;
        }

        /**
         * Returns the tag through m_6426_ rather than the stored instance, so writeRecord and
         * other callers can change the result without touching the record.
         */
        public CompoundTag carriedItemTag()
        {
            return carriedItemTag.m_6426_();
        }

        /**
         * Hands back the enchantments through BeeEnchantmentEffects.copyEnchantments, not the
         * stored tag.
         */
        public CompoundTag enchantmentsTag()
        {
            return BeeEnchantmentEffects.copyEnchantments(enchantmentsTag);
        }

        /**
         * Reads the fields directly rather than through the accessors, and relies on the canonical
         * constructor to build new tag instances from them.
         */
        public RecoveryRecord copy()
        {
            return new RecoveryRecord(
                    beeUuid,
                    beeSpecies,
                    dimension,
                    homePos,
                    ownerUuid,
                    ownerName,
                    lastKnownPos,
                    remainingActions,
                    maxRemainingActions,
                    lifetimeConsumptionProgress,
                    speed,
                    placementSpeed,
                    breedingEfficiency,
                    traitScores,
                    carryCapacity,
                    carriedItemTag,
                    enchantmentsTag,
                    health,
                    maxHealth,
                    customName,
                    homeMissingDeadlineActive,
                    homeMissingDeadlineGameTime,
                    state,
                    lastSeenGameTime
            );
        }

        /**
         * Used by retire; the next state and game time pass through the canonical constructor, so
         * a null state becomes RETIRED.
         */
        public RecoveryRecord withState(RecoveryLedgerState nextState, long nextLastSeenGameTime)
        {
            return new RecoveryRecord(
                    beeUuid,
                    beeSpecies,
                    dimension,
                    homePos,
                    ownerUuid,
                    ownerName,
                    lastKnownPos,
                    remainingActions,
                    maxRemainingActions,
                    lifetimeConsumptionProgress,
                    speed,
                    placementSpeed,
                    breedingEfficiency,
                    traitScores,
                    carryCapacity,
                    carriedItemTag,
                    enchantmentsTag,
                    health,
                    maxHealth,
                    customName,
                    homeMissingDeadlineActive,
                    homeMissingDeadlineGameTime,
                    nextState,
                    nextLastSeenGameTime
            );
        }
    }

    /**
     * Index key; record equality on dimension and both chunk coordinates is what lets it work as a
     * HashMap key.
     */
    private record RecoveryChunkKey(
            String dimension,
            int chunkX,
            int chunkZ
    )
    {
        /**
         * Trims the dimension and copies f_45578_ and f_45579_ from the ChunkPos, so queries and
         * stored records produce equal keys.
         */
        private RecoveryChunkKey(String dimension, ChunkPos chunkPos)
        {
            this(dimension.trim(), chunkPos.f_45578_, chunkPos.f_45579_);
        }

        /**
         * Keys a record by the chunk that holds its last known position, not its home.
         */
        private static RecoveryChunkKey of(RecoveryRecord record)
        {
            return new RecoveryChunkKey(record.dimension(), new ChunkPos(record.lastKnownPos()));
        }
    }
}
