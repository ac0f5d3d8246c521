/*
 * Decides, without creating, moving or removing any entity, which recovery-ledger records for one
 * chunk may be restored. inspectChunk checks that the chunk is loaded and reads the chunk's
 * restore candidates from the recovery data. It then passes them, with a server-backed context, to
 * selectCandidates. selectCandidates runs each record through skipReason, which reads the world
 * only through RecoveryCandidateContext, and gathers the passing records and per-reason skip
 * counts into an immutable RecoveryCandidateReport.
 */
package com.valvoza.beeworkforce.logic;

import com.valvoza.beeworkforce.data.BeeWorkforceHiveData;
import com.valvoza.beeworkforce.data.ConstructionBeeRecoveryData;
import com.valvoza.beeworkforce.data.ConstructionBeeRecoveryData.RecoveryRecord;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;

/**
 * 回收账本恢复候选的只读评估层。
 *
 * <p>本类只判断候选记录是否因为当前状态而被跳过，不创建、不移动或销毁任何实体。
 */
public final class ConstructionBeeRecoveryCandidates {
    /**
     * Search radius, in blocks, handed to the hive data when looking for a rescue hive around a
     * home-missing bee's last known position.
     */
    private static final int HOME_LOSS_RESCUE_RADIUS_BLOCKS = 3;

    private ConstructionBeeRecoveryCandidates() {
    }

    /**
     * Null input gives an empty not-loaded report. An unloaded chunk gives zero inspected records
     * but one CHUNK_NOT_LOADED count, which stands for the chunk and not for any record.
     */
    public static RecoveryCandidateReport inspectChunk(ServerLevel level, ChunkPos chunkPos) {
        if (level == null || chunkPos == null) {
            return RecoveryCandidateReport.empty(false);
        }
        if (!level.m_7232_(chunkPos.f_45578_, chunkPos.f_45579_)) {
            return RecoveryCandidateReport.chunkNotLoaded();
        }

        BeeWorkforceHiveData hiveData = BeeWorkforceHiveData.get(level);
        // The dimension key string and the chunk position together select which ledger records
        // belong here.
        String dimension = level.m_46472_().m_135782_().toString();
        List<RecoveryRecord> records = ConstructionBeeRecoveryData.get(level).findRestoreCandidates(dimension, chunkPos);
        return selectCandidates(records, new ServerRecoveryCandidateContext(level, hiveData));
    }

    /**
     * Every record ends up either in candidates or counted once under a single reason, so with a
     * loaded chunk the candidates size plus skippedCount equals inspectedRecords.
     */
    static RecoveryCandidateReport selectCandidates(List<RecoveryRecord> records, RecoveryCandidateContext context) {
        if (records == null || records.isEmpty()) {
            return RecoveryCandidateReport.empty(context == null || context.isChunkLoaded());
        }
        // If there are records but the context is null or not loaded, none of them is evaluated,
        // and all are counted under CHUNK_NOT_LOADED: five records give a count of five.
        if (context == null || !context.isChunkLoaded()) {
            return RecoveryCandidateReport.of(
                false,
                records.size(),
                List.of(),
                Map.of(RecoverySkipReason.CHUNK_NOT_LOADED, records.size())
            );
        }

        List<RecoveryRecord> candidates = new ArrayList<>();
        Map<RecoverySkipReason, Integer> skippedReasons = new EnumMap<>(RecoverySkipReason.class);
        for (RecoveryRecord record : records) {
            RecoverySkipReason skipReason = skipReason(record, context);
            if (skipReason == null) {
                candidates.add(record);
            } else {
                skippedReasons.merge(skipReason, 1, Integer::sum);
            }
        }
        return RecoveryCandidateReport.of(true, records.size(), candidates, skippedReasons);
    }

    /**
     * Checks run in a fixed order and the first match wins, so a bee that is already present
     * reports ENTITY_ALREADY_LOADED even if its hive membership would also fail. Returns null when
     * the record may be restored. States other than ACTIVE and HOME_MISSING_WAITING pass unless
     * the bee is present.
     */
    private static RecoverySkipReason skipReason(RecoveryRecord record, RecoveryCandidateContext context) {
        if (record == null) {
            return RecoverySkipReason.INVALID_RECORD;
        }
        if (context.entityExists(record.beeUuid())) {
            return RecoverySkipReason.ENTITY_ALREADY_LOADED;
        }
        if (record.state() == ConstructionBeeRecoveryData.RecoveryLedgerState.ACTIVE
            && !context.isHiveRegistered(record.homePos(), record.beeUuid())) {
            return RecoverySkipReason.HIVE_MEMBERSHIP_MISMATCH;
        }
        // The deadline counts as reached on the tick that equals it. With a deadline of 1000 and a
        // game time of 1000 the record is skipped, unless a rescue hive for this owner and bee is
        // found near the last known position.
        if (record.state() == ConstructionBeeRecoveryData.RecoveryLedgerState.HOME_MISSING_WAITING
            && record.homeMissingDeadlineActive()
            && context.gameTime() >= record.homeMissingDeadlineGameTime()
            && !context.hasHomeLossRescueHive(record.lastKnownPos(), record.ownerUuid(), record.beeUuid())) {
            return RecoverySkipReason.HOME_MISSING_DEADLINE_EXPIRED;
        }
        return null;
    }

    /**
     * All of the world queries that candidate selection needs, so selectCandidates can run against
     * any implementation of these five answers.
     */
    interface RecoveryCandidateContext {
        boolean isChunkLoaded();

        boolean entityExists(UUID beeUuid);

        boolean isHiveRegistered(BlockPos homePos, UUID beeUuid);

        boolean hasHomeLossRescueHive(BlockPos center, UUID ownerUuid, UUID beeUuid);

        long gameTime();
    }

    private record ServerRecoveryCandidateContext(
        ServerLevel level,
        BeeWorkforceHiveData hiveData
    ) implements RecoveryCandidateContext {
        /**
         * Always true because inspectChunk builds this context only after its own loaded check has
         * passed.
         */
        @Override
        public boolean isChunkLoaded() {
            return true;
        }

        @Override
        public boolean entityExists(UUID beeUuid) {
            // A bee counts as present only when the UUID lookup finds an entity whose m_213877_
            // check is false.
            Entity entity = level.m_8791_(beeUuid);
            return entity != null && !entity.m_213877_();
        }

        @Override
        public boolean isHiveRegistered(BlockPos homePos, UUID beeUuid) {
            return hiveData.isBeeRegistered(homePos, beeUuid);
        }

        @Override
        public boolean hasHomeLossRescueHive(BlockPos center, UUID ownerUuid, UUID beeUuid) {
            // Any non-null hive result counts as a rescue hive, and the result itself is
            // discarded.
            return hiveData.findHomeLossRescueHive(
                center,
                ownerUuid,
                beeUuid,
                HOME_LOSS_RESCUE_RADIUS_BLOCKS,
                3
            ) != null;
        }

        @Override
        public long gameTime() {
            return level.m_46467_();
        }
    }

    public enum RecoverySkipReason {
        CHUNK_NOT_LOADED("chunk_not_loaded"),
        ENTITY_ALREADY_LOADED("entity_already_loaded"),
        HIVE_MEMBERSHIP_MISMATCH("hive_membership_mismatch"),
        HOME_MISSING_DEADLINE_EXPIRED("home_missing_deadline_expired"),
        INVALID_RECORD("invalid_record");

        private final String id;

        RecoverySkipReason(String id) {
            this.id = id;
        }

        public String id() {
            return id;
        }
    }

    public record RecoveryCandidateReport(
        boolean chunkLoaded,
        int inspectedRecords,
        List<RecoveryRecord> candidates,
        Map<RecoverySkipReason, Integer> skippedReasons
    ) {
        /**
         * Null collections become empty and others are copied into immutable ones, so the report
         * never changes after construction.
         */
        public RecoveryCandidateReport {
            candidates = candidates == null ? List.of() : List.copyOf(candidates);
            skippedReasons = skippedReasons == null ? Map.of() : Map.copyOf(skippedReasons);
        }

        static RecoveryCandidateReport empty(boolean chunkLoaded) {
            return of(chunkLoaded, 0, List.of(), Map.of());
        }

        static RecoveryCandidateReport chunkNotLoaded() {
            return of(
                false,
                0,
                List.of(),
                Map.of(RecoverySkipReason.CHUNK_NOT_LOADED, 1)
            );
        }

        static RecoveryCandidateReport of(
            boolean chunkLoaded,
            int inspectedRecords,
            List<RecoveryRecord> candidates,
            Map<RecoverySkipReason, Integer> skippedReasons
        ) {
            // Negative inspected counts are clamped to zero.
            return new RecoveryCandidateReport(
                chunkLoaded,
                Math.max(0, inspectedRecords),
                candidates,
                skippedReasons
            );
        }

        /**
         * Sums all per-reason counts: {ENTITY_ALREADY_LOADED=2, INVALID_RECORD=1} gives 3.
         */
        public int skippedCount() {
            int total = 0;
            for (int count : skippedReasons.values()) {
                total += count;
            }
            return total;
        }
    }
}
