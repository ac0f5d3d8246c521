/*
 * Stores the state of a bee worksite block: its owner, its worksite type, a
 * ConstructionReservationBook of claimed target positions, and a status string with progress
 * counts. Each reservation call delegates to the book, which returns a change count with its
 * answer. A positive count recomputes the status from the number of active reservations, then
 * signals BuildChangeTracker and calls m_6596_. updateWorkStatus can overwrite those same fields
 * with any values, and the next reservation change replaces them again. Owner, type and status go
 * into the saved tag, but the save method here writes nothing from the reservation book.
 */
package com.valvoza.beeworkforce.blockentity;

import com.valvoza.beeworkforce.construction.ConstructionSiteGeometry;
import com.valvoza.beeworkforce.construction.ReservationType;
import com.valvoza.beeworkforce.logic.BuildChangeTracker;
import com.valvoza.beeworkforce.registry.ModBlockEntityTypes;
import com.valvoza.beeworkforce.worksite.BeeWorksiteArea;
import com.valvoza.beeworkforce.worksite.BeeWorksiteType;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class BeeWorksiteBlockEntity extends BlockEntity {
    private static final String TAG_OWNER_UUID = "OwnerUuid";
    private static final String TAG_OWNER_NAME = "OwnerName";
    private static final String TAG_WORKSITE_TYPE = "WorksiteType";
    private static final String TAG_WORK_STATUS = "WorkStatus";
    private static final String TAG_PROGRESS_DONE = "ProgressDone";
    private static final String TAG_PROGRESS_TOTAL = "ProgressTotal";
    private static final String TAG_FAILURE_REASON = "FailureReason";

    private UUID ownerUuid;
    private String ownerName = "";
    /**
     * Read only while no level is attached; once f_58857_ is set, getWorksiteType reads the type
     * from the live block state instead.
     */
    private BeeWorksiteType storedWorksiteType = BeeWorksiteType.MINING;
    private final ConstructionReservationBook reservations = new ConstructionReservationBook();
    /**
     * Null or blank status becomes idle on update and load, and null becomes idle on save.
     */
    private String workStatus = "idle";
    private int progressDone;
    private int progressTotal;
    private String failureReason = "";

    public BeeWorksiteBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntityTypes.BEE_WORKSITE_BLOCK_ENTITY.get(), pos, state);
        // Taken from the initial state so getWorksiteType has an answer before a level is
        // attached.
        this.storedWorksiteType = BeeWorksiteType.fromBlockState(state);
    }

    public void setOwner(UUID ownerUuid, String ownerName) {
        this.ownerUuid = ownerUuid;
        this.ownerName = ownerName == null ? "" : ownerName;
        m_6596_();
    }

    public boolean isOwnedBy(UUID ownerUuid) {
        return ownerUuid != null && ownerUuid.equals(this.ownerUuid);
    }

    public UUID getOwnerUuid() {
        return ownerUuid;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public BeeWorksiteType getWorksiteType() {
        return this.f_58857_ == null ? this.storedWorksiteType : BeeWorksiteType.fromBlockState(m_58900_());
    }

    public BeeWorksiteArea getWorkArea() {
        return getWorksiteType().workArea(this.f_58858_, getWorkFacing());
    }

    public Direction getWorkFacing() {
        BlockState state = m_58900_();
        // Falls back to EAST when the state is null or lacks f_61374_, then normalizes the result
        // to a horizontal direction.
        Direction facing = state != null && state.m_61138_(BlockStateProperties.f_61374_)
                ? state.m_61143_(BlockStateProperties.f_61374_)
                : Direction.EAST;
        return ConstructionSiteGeometry.normalizeHorizontalDirection(facing);
    }

    public String getWorkStatus() {
        return workStatus;
    }

    public int getProgressDone() {
        return progressDone;
    }

    public int getProgressTotal() {
        return progressTotal;
    }

    public String getFailureReason() {
        return failureReason;
    }

    /**
     * Negative counts are clamped to 0, so (-3, 10) stores 0 and 10; progressDone is not capped at
     * progressTotal.
     */
    public void updateWorkStatus(String workStatus, int progressDone, int progressTotal, String failureReason) {
        this.workStatus = workStatus == null || workStatus.isBlank() ? "idle" : workStatus;
        this.progressDone = Math.max(0, progressDone);
        this.progressTotal = Math.max(0, progressTotal);
        this.failureReason = failureReason == null ? "" : failureReason;
        m_6596_();
    }

    public boolean tryReserveWork(BlockPos targetPos, ReservationType type, UUID workerUuid, long gameTime) {
        ConstructionReservationBook.BooleanResult result = reservations.tryReserve(targetPos, type, workerUuid, gameTime);
        markReservationChanged(result.changeCount(), gameTime);
        return result.value();
    }

    /**
     * Even this check can change the book, so its change count goes through markReservationChanged
     * like tryReserveWork.
     */
    public boolean hasWorkReservation(BlockPos targetPos, ReservationType type, UUID workerUuid, long gameTime) {
        ConstructionReservationBook.BooleanResult result = reservations.hasReservation(targetPos, type, workerUuid, gameTime);
        markReservationChanged(result.changeCount(), gameTime);
        return result.value();
    }

    public boolean refreshWorkReservation(BlockPos targetPos, ReservationType type, UUID workerUuid, long gameTime) {
        ConstructionReservationBook.BooleanResult result = reservations.refreshReservation(targetPos, type, workerUuid, gameTime);
        markReservationChanged(result.changeCount(), gameTime);
        return result.value();
    }

    public void releaseWorkReservation(BlockPos targetPos, ReservationType type, UUID workerUuid) {
        // Only a release the book reports as successful recounts the status, signals
        // BuildChangeTracker and calls m_6596_; otherwise nothing changes.
        if (reservations.release(targetPos, type, workerUuid)) {
            // Release has no game time, so the status is recounted at the level's current game time.
            updateReservationStatus(this.f_58857_ == null ? 0L : this.f_58857_.m_46467_());
            BuildChangeTracker.markChanged();
            m_6596_();
        }
    }

    public void releaseWorkReservationsFor(UUID workerUuid) {
        // Same bookkeeping as a single release, but for every entry held by one worker; without a
        // level the recount uses time 0.
        if (reservations.releaseFor(workerUuid)) {
            updateReservationStatus(this.f_58857_ == null ? 0L : this.f_58857_.m_46467_());
            BuildChangeTracker.markChanged();
            m_6596_();
        }
    }

    public int getActiveReservationCount(long gameTime) {
        // Counting can change the book too, so a positive change count triggers the same status
        // refresh before the count is returned.
        ConstructionReservationBook.IntResult result = reservations.count(gameTime);
        markReservationChanged(result.changeCount(), gameTime);
        return result.value();
    }

    public Component statusMessage() {
        BeeWorksiteArea area = getWorkArea();
        // Arguments are positional: type name, origin x/y/z, min x/y/z, max x/y/z, owner, status,
        // done, total and reason; a blank owner or reason shows as a dash.
        return Component.m_237110_(
                "message.beeworkforce.bee_worksite.status",
                Component.m_237115_(getWorksiteType().translationKey()),
                area.origin().m_123341_(),
                area.origin().m_123342_(),
                area.origin().m_123343_(),
                area.min().m_123341_(),
                area.min().m_123342_(),
                area.min().m_123343_(),
                area.max().m_123341_(),
                area.max().m_123342_(),
                area.max().m_123343_(),
                ownerName == null || ownerName.isBlank() ? "-" : ownerName,
                workStatus,
                progressDone,
                progressTotal,
                failureReason == null || failureReason.isBlank() ? "-" : failureReason);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        this.ownerUuid = null;
        if (tag.m_128441_(TAG_OWNER_UUID)) {
            try {
                this.ownerUuid = UUID.fromString(tag.m_128461_(TAG_OWNER_UUID));
            } catch (IllegalArgumentException exception) {
                this.ownerUuid = null;
            }
        }
        this.ownerName = tag.m_128461_(TAG_OWNER_NAME);
        // A missing or unknown id falls back through byIdOrDefault.
        this.storedWorksiteType = BeeWorksiteType.byIdOrDefault(tag.m_128461_(TAG_WORKSITE_TYPE));
        this.workStatus = tag.m_128461_(TAG_WORK_STATUS);
        if (this.workStatus.isBlank()) {
            this.workStatus = "idle";
        }
        // Counts are clamped to 0, as in updateWorkStatus.
        this.progressDone = Math.max(0, tag.m_128451_(TAG_PROGRESS_DONE));
        this.progressTotal = Math.max(0, tag.m_128451_(TAG_PROGRESS_TOTAL));
        this.failureReason = tag.m_128461_(TAG_FAILURE_REASON);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (ownerUuid != null) {
            tag.m_128359_(TAG_OWNER_UUID, ownerUuid.toString());
        }
        tag.m_128359_(TAG_OWNER_NAME, ownerName == null ? "" : ownerName);
        // Writes getWorksiteType(), so with a level present the saved id follows the live block
        // state, not storedWorksiteType.
        tag.m_128359_(TAG_WORKSITE_TYPE, getWorksiteType().id());
        tag.m_128359_(TAG_WORK_STATUS, workStatus == null ? "idle" : workStatus);
        tag.m_128405_(TAG_PROGRESS_DONE, progressDone);
        tag.m_128405_(TAG_PROGRESS_TOTAL, progressTotal);
        tag.m_128359_(TAG_FAILURE_REASON, failureReason == null ? "" : failureReason);
    }

    private void markReservationChanged(int changeCount, long gameTime) {
        // A zero or negative count leaves status, tracker and m_6596_ untouched.
        if (changeCount <= 0) {
            return;
        }
        updateReservationStatus(gameTime);
        BuildChangeTracker.markChanged();
        m_6596_();
    }

    private void updateReservationStatus(long gameTime) {
        // With 3 active reservations this sets reserved, progressDone 3 and progressTotal 0; with
        // none it sets idle, 0 and 0. Either way it clears the failure reason and replaces
        // anything set through updateWorkStatus.
        int activeReservations = reservations.count(gameTime).value();
        this.workStatus = activeReservations > 0 ? "reserved" : "idle";
        this.progressDone = activeReservations;
        this.progressTotal = 0;
        this.failureReason = "";
    }
}
