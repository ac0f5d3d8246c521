/*
 * Restores construction bees for one chunk from the recovery ledger. restoreChunk takes the
 * read-only candidate report from ConstructionBeeRecoveryCandidates, and for each candidate
 * restoreRecord builds a RecoveryRestorePlan. It then checks the target position and the bee's
 * UUID, creates and places a new entity from the ledger snapshot, adds it to the level and syncs
 * the snapshot. Results come back as a RecoveryRestoreReport holding the candidate report, the
 * restored records and the restore-stage skip counts.
 */
package com.valvoza.beeworkforce.logic;

import com.valvoza.beeworkforce.data.ConstructionBeeRecoveryData;
import com.valvoza.beeworkforce.data.ConstructionBeeRecoveryData.RecoveryLedgerState;
import com.valvoza.beeworkforce.data.ConstructionBeeRecoveryData.RecoveryRecord;
import com.valvoza.beeworkforce.entity.ConstructionBeeEntity;
import com.valvoza.beeworkforce.logic.ConstructionBeeRecoveryCandidates.RecoveryCandidateReport;
import com.valvoza.beeworkforce.registry.ModEntityTypes;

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
 * 回收账本恢复写入层。
 *
 * <p>本类复用 {@link ConstructionBeeRecoveryCandidates} 的只读候选结果，再按实体创建流程写回真实实体。
 * 它不参与建造任务搜索、材料发卡或 Hive 状态修复。
 */
public final class ConstructionBeeRecoveryRestorer {
    private ConstructionBeeRecoveryRestorer() {
    }

    public static RecoveryRestoreReport restoreChunk(ServerLevel level, ChunkPos chunkPos) {
        RecoveryCandidateReport candidateReport = ConstructionBeeRecoveryCandidates.inspectChunk(level, chunkPos);
        // Covers both a null level and an unloaded chunk. The restore stage counts one skip for
        // the chunk, and record-level detail stays in the embedded candidate report.
        if (level == null || !candidateReport.chunkLoaded()) {
            return RecoveryRestoreReport.of(
                candidateReport,
                List.of(),
                Map.of(RecoveryRestoreSkipReason.CHUNK_NOT_LOADED, 1)
            );
        }

        List<RecoveryRecord> restoredRecords = new ArrayList<>();
        Map<RecoveryRestoreSkipReason, Integer> skippedReasons = new EnumMap<>(RecoveryRestoreSkipReason.class);
        for (RecoveryRecord record : candidateReport.candidates()) {
            // Each candidate is either restored or counted once under the first restore-stage
            // reason that stopped it.
            RecoveryRestoreSkipReason skipReason = restoreRecord(level, record);
            if (skipReason == null) {
                restoredRecords.add(record);
            } else {
                skippedReasons.merge(skipReason, 1, Integer::sum);
            }
        }
        return RecoveryRestoreReport.of(candidateReport, restoredRecords, skippedReasons);
    }

    /**
     * Returns null on success. The checks come before entity creation, so nothing is created when
     * the plan is invalid, its position is not loaded or the bee is already present.
     */
    private static RecoveryRestoreSkipReason restoreRecord(ServerLevel level, RecoveryRecord record) {
        RecoveryRestorePlan plan = createRestorePlan(record);
        if (plan == null) {
            return RecoveryRestoreSkipReason.INVALID_RECORD;
        }

        // The restore position, such as a home position, may lie outside the inspected chunk, so
        // its own loaded state is checked.
        if (!level.m_46805_(plan.restoreBlockPos())) {
            return RecoveryRestoreSkipReason.RESTORE_POSITION_CHUNK_NOT_LOADED;
        }

        Entity existingEntity = level.m_8791_(record.beeUuid());
        if (existingEntity != null && !existingEntity.m_213877_()) {
            return RecoveryRestoreSkipReason.ENTITY_ALREADY_LOADED;
        }

        ConstructionBeeEntity bee = ModEntityTypes.CONSTRUCTION_BEE.get().m_20615_(level);
        if (bee == null) {
            return RecoveryRestoreSkipReason.ENTITY_CREATE_FAILED;
        }

        // The ledger's bee UUID is passed to the new entity before its snapshot is applied, so the
        // entity added below carries the UUID that the presence lookups use.
        bee.m_20084_(record.beeUuid());
        bee.restoreRecoverySnapshot(record);
        bee.m_21557_(true);
        bee.m_7678_(plan.restoreX(), plan.restoreY(), plan.restoreZ(), 0.0F, 0.0F);

        // The presence lookup is repeated after setup and just before adding, so a bee with this
        // UUID that is present by now is not added a second time.
        existingEntity = level.m_8791_(record.beeUuid());
        if (existingEntity != null && !existingEntity.m_213877_()) {
            return RecoveryRestoreSkipReason.ENTITY_ALREADY_LOADED;
        }
        if (!level.m_7967_(bee)) {
            return RecoveryRestoreSkipReason.ENTITY_ADD_FAILED;
        }

        // The snapshot is synced against the entity's current state only after the add has
        // succeeded.
        bee.syncRecoverySnapshotForCurrentState(level);
        return null;
    }

    /**
     * Returns null for a missing record, a missing state or a state whose isRestorable is false,
     * and restoreRecord reports that as INVALID_RECORD.
     */
    static RecoveryRestorePlan createRestorePlan(RecoveryRecord record) {
        if (record == null || record.state() == null || !record.state().isRestorable()) {
            return null;
        }

        // A HOME_MISSING_WAITING bee reappears at its home position 1.25 blocks up and resumes
        // waiting. Any other restorable state reappears at the last known position 0.75 blocks up
        // and resumes returning home. X and Z are centred on the block: home (10, 64, -3) gives
        // (10.5, 65.25, -2.5), and last known (4, 70, 8) gives (4.5, 70.75, 8.5).
        boolean waitingHomeMissing = record.state() == RecoveryLedgerState.HOME_MISSING_WAITING;
        BlockPos restoreBlockPos = waitingHomeMissing ? record.homePos() : record.lastKnownPos();
        double restoreY = restoreBlockPos.m_123342_() + (waitingHomeMissing ? 1.25D : 0.75D);
        return new RecoveryRestorePlan(
            record.beeUuid(),
            record.homePos(),
            record.ownerUuid(),
            record.lastKnownPos(),
            restoreBlockPos,
            restoreBlockPos.m_123341_() + 0.5D,
            restoreY,
            restoreBlockPos.m_123343_() + 0.5D,
            waitingHomeMissing ? RecoveryResumeMode.HOME_MISSING_WAITING : RecoveryResumeMode.RETURNING_HOME
        );
    }

    /**
     * Each reason carries a fixed lowercase id, separate from the constant name, for callers that
     * need a string key.
     */
    public enum RecoveryRestoreSkipReason {
        CHUNK_NOT_LOADED("chunk_not_loaded"),
        RESTORE_POSITION_CHUNK_NOT_LOADED("restore_position_chunk_not_loaded"),
        ENTITY_ALREADY_LOADED("entity_already_loaded"),
        ENTITY_CREATE_FAILED("entity_create_failed"),
        ENTITY_ADD_FAILED("entity_add_failed"),
        INVALID_RECORD("invalid_record");

        private final String id;

        RecoveryRestoreSkipReason(String id) {
            this.id = id;
        }

        public String id() {
            return id;
        }
    }

    public enum RecoveryResumeMode {
        RETURNING_HOME,
        HOME_MISSING_WAITING
    }

    /**
     * The computed spawn point and resume mode for one record, with the record's UUIDs and
     * positions copied alongside.
     */
    record RecoveryRestorePlan(
        UUID beeUuid,
        BlockPos homePos,
        UUID ownerUuid,
        BlockPos lastKnownPos,
        BlockPos restoreBlockPos,
        double restoreX,
        double restoreY,
        double restoreZ,
        RecoveryResumeMode resumeMode
    ) {
    }

    public record RecoveryRestoreReport(
        RecoveryCandidateReport candidateReport,
        List<RecoveryRecord> restoredRecords,
        Map<RecoveryRestoreSkipReason, Integer> skippedReasons
    ) {
        /**
         * Null collections become empty and others are copied immutably, so the report is fixed
         * once built.
         */
        public RecoveryRestoreReport {
            restoredRecords = restoredRecords == null ? List.of() : List.copyOf(restoredRecords);
            skippedReasons = skippedReasons == null ? Map.of() : Map.copyOf(skippedReasons);
        }

        static RecoveryRestoreReport of(
            RecoveryCandidateReport candidateReport,
            List<RecoveryRecord> restoredRecords,
            Map<RecoveryRestoreSkipReason, Integer> skippedReasons
        ) {
            return new RecoveryRestoreReport(candidateReport, restoredRecords, skippedReasons);
        }

        /**
         * Counts only records whose entity was actually added to the level.
         */
        public int restoredCount() {
            return restoredRecords.size();
        }

        /**
         * Counts only restore-stage skips, while skips decided during candidate selection stay in
         * candidateReport.
         */
        public int restoreSkippedCount() {
            int total = 0;
            for (int count : skippedReasons.values()) {
                total += count;
            }
            return total;
        }
    }
}
