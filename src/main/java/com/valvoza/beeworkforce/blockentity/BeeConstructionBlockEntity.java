/*
 * Holds the state of a bee construction site as a block entity and hands almost every operation to
 * helper objects that share a handful of state instances. planState, reservationBook,
 * progressSnapshot, inventory and chunkLease are each created once here and passed to several
 * helpers, so a change made through one helper is seen by all the others. Saving, loading and
 * client updates go through stateCodec. Every reservation call is followed by a refresh of the
 * temporary chunk lease from the last evaluation home. Plan changes that must reach clients go
 * through setChangedAndNotify, which first re-syncs the reservation area ledger, then calls
 * m_6596_, then pushes a block update.
 */
package com.valvoza.beeworkforce.blockentity;

import com.valvoza.beeworkforce.construction.BuildState;
import com.valvoza.beeworkforce.construction.ConstructionProgressView;
import com.valvoza.beeworkforce.construction.ConstructionSiteBounds;
import com.valvoza.beeworkforce.construction.ConstructionSiteGeometry;
import com.valvoza.beeworkforce.construction.ReservationType;
import com.valvoza.beeworkforce.item.BlueprintItemData;
import com.valvoza.beeworkforce.item.BlueprintProjectCardData;
import com.valvoza.beeworkforce.item.BlueprintProjectIndex;
import com.valvoza.beeworkforce.item.BlueprintProjectPlanResolver;
import com.valvoza.beeworkforce.item.BlueprintProjectSectionData;
import com.valvoza.beeworkforce.item.BlueprintProjectSectionKey;
import com.valvoza.beeworkforce.item.BlueprintProjectStore;
import com.valvoza.beeworkforce.item.BlueprintProjectWorkCursor;
import com.valvoza.beeworkforce.item.BlueprintValidationResult;
import com.valvoza.beeworkforce.item.BlueprintValidator;
import com.valvoza.beeworkforce.logic.ConstructionAreaOverlapChecker;
import com.valvoza.beeworkforce.menu.BeeConstructionMenu;
import com.valvoza.beeworkforce.registry.ModBlockEntityTypes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class BeeConstructionBlockEntity extends BlockEntity implements MenuProvider, Container {
    public static final int DEFAULT_PREVIEW_SIZE_X = 9;
    public static final int DEFAULT_PREVIEW_SIZE_Y = 9;
    public static final int DEFAULT_PREVIEW_SIZE_Z = 9;

    /**
     * The one plan state that the read model, the runtime coordinator, the codec and the commands
     * all read and change.
     */
    private final ConstructionPlanState planState = new ConstructionPlanState();
    private final BeeConstructionClientSyncState clientSyncState = new BeeConstructionClientSyncState();
    private final ConstructionReservationBook reservationBook = new ConstructionReservationBook();
    private final ConstructionProgressSnapshot progressSnapshot = new ConstructionProgressSnapshot();
    /**
     * The inventory gets m_6596_ as a callback, so it can mark this entity changed when its own
     * slots are edited.
     */
    private final BeeConstructionInventory inventory = new BeeConstructionInventory(this::m_6596_);
    /**
     * f_58857_ is read inside a lambda on every call, so later assignments to the field are seen.
     * f_58858_ is passed as a value read once, when the field initializers run after super(...).
     */
    private final ConstructionPlanReadModel planReadModel = new ConstructionPlanReadModel(
            planState,
            clientSyncState,
            () -> f_58857_ != null && f_58857_.f_46443_,
            f_58858_);
    /**
     * The lease gets isBuildActive as a predicate and two callbacks: a plain m_6596_ and
     * setChangedAndNotify, which also syncs the ledger and notifies clients.
     */
    private final ConstructionChunkLease chunkLease = new ConstructionChunkLease(
            f_58858_,
            () -> f_58857_,
            this::isBuildActive,
            this::m_6596_,
            this::setChangedAndNotify);
    /**
     * Passing chunkLease::release lets plan-state transitions drop temporary chunk loading without
     * holding a reference to this entity.
     */
    private final ConstructionPlanRuntimeCoordinator planRuntimeCoordinator = new ConstructionPlanRuntimeCoordinator(
            planState,
            chunkLease::release,
            this::m_6596_,
            this::setChangedAndNotify);
    private final ConstructionReservationCoordinator reservationCoordinator = new ConstructionReservationCoordinator(
            reservationBook,
            this::isBuildActive,
            this::m_6596_);
    /**
     * The codec writes straight into the same instances the other helpers use, so nothing has to
     * be copied after a load.
     */
    private final BeeConstructionStateCodec stateCodec = new BeeConstructionStateCodec(
            planState,
            clientSyncState,
            reservationBook,
            progressSnapshot,
            inventory,
            chunkLease);
    /**
     * The commands get a method reference to releaseTemporaryChunkLoading and use
     * setChangedAndNotify for changes that clients must see.
     */
    private final ConstructionPlanCommands planCommands = new ConstructionPlanCommands(
            planState,
            reservationBook,
            progressSnapshot,
            inventory,
            () -> f_58857_,
            this::hasConstructionPlan,
            f_58858_,
            this::releaseTemporaryChunkLoading,
            this::setChangedAndNotify);

    public BeeConstructionBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntityTypes.BEE_CONSTRUCTION_BLOCK_ENTITY.get(), pos, state);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // super reads its own data first, then the codec restores the construction-specific state
        // into the shared instances.
        stateCodec.loadPersistentState(tag);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        // Mirrors the load above: super writes first, then the codec adds the persistent
        // construction state to the same tag.
        super.m_183515_(tag);
        stateCodec.savePersistentState(tag);
    }

    @Override
    public CompoundTag m_5995_() {
        // The client tag is built separately from the persistent save, so the client gets only
        // what the codec puts into it.
        return stateCodec.createClientUpdateTag();
    }

    @Override
    public void handleUpdateTag(CompoundTag tag) {
        // super is not called here, so only the fields the codec reads from the client tag are
        // applied.
        stateCodec.loadClientUpdateTag(tag);
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // m_58483_ at the end of the class returns this same packet.
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) {
        CompoundTag tag = packet.m_131708_();
        // A packet with no tag is ignored and leaves the current client state unchanged.
        if (tag != null) {
            stateCodec.loadClientUpdateTag(tag);
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // The reservation area ledger is kept outside this entity, so it is rebuilt from the
        // loaded state once the entity loads. On anything other than a ServerLevel this does
        // nothing.
        syncReservationAreaLedger();
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("screen.beeworkforce.bee_construction.title");
    }

    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory playerInventory, Player player) {
        // The menu gets only the block position and not this entity.
        return new BeeConstructionMenu(containerId, playerInventory, this.f_58858_);
    }

    public boolean hasBlueprint() {
        return planReadModel.hasBlueprint();
    }

    public boolean hasConstructionPlan() {
        return planReadModel.hasConstructionPlan();
    }

    public boolean hasProjectPlan() {
        return planReadModel.hasProjectPlan();
    }

    public boolean isBuildActive() {
        return planReadModel.isBuildActive();
    }

    public boolean blocksNewReservationArea() {
        return planReadModel.blocksNewReservationArea();
    }

    public BuildState getBuildState() {
        return planReadModel.getBuildState();
    }

    public void setBuildState(BuildState buildState) {
        planRuntimeCoordinator.setBuildState(buildState);
    }

    public boolean reactivateIfWaitingForMaterials() {
        return planRuntimeCoordinator.reactivateIfWaitingForMaterials();
    }

    public void setBlueprint(ItemStack sourceStack) {
        planCommands.setBlueprint(sourceStack);
    }

    public void setBlueprint(ItemStack sourceStack, Direction buildFacing) {
        planCommands.setBlueprint(sourceStack, buildFacing);
    }

    public void clearBuildPlan() {
        planCommands.clearBuildPlan();
    }

    public boolean resetBuildPlan(Player player) {
        return planCommands.resetBuildPlan(player);
    }

    public boolean insertOnePrintedBlueprintFromHand(Player player, ItemStack heldStack) {
        // A null or empty hand is rejected with no message to the player.
        if (heldStack == null || heldStack.m_41619_()) {
            return false;
        }

        // Validation comes before any inventory change. An invalid blueprint is reported to the
        // player, and nothing is inserted or consumed.
        BlueprintValidationResult validation = BlueprintValidator.validateForCurrentLimits(heldStack);
        if (!validation.isValid()) {
            ConstructionPlanCommands.displayBlueprintValidationFailure(player, validation);
            return false;
        }

        return inventory.insertOnePrintedBlueprintFromHand(player, heldStack);
    }

    public boolean setBlueprintFromInputSlot(Player player, Direction buildFacing) {
        return planCommands.setBlueprintFromInputSlot(player, buildFacing);
    }

    public void rememberEvaluationHome(BlockPos homePos) {
        planRuntimeCoordinator.rememberEvaluationHome(homePos);
    }

    public BlockPos getLastEvaluationHomePos() {
        return planRuntimeCoordinator.getLastEvaluationHomePos();
    }

    public void clearLastEvaluationHome() {
        planRuntimeCoordinator.clearLastEvaluationHome();
    }

    public boolean isTemporaryChunkLoadActive() {
        return chunkLease.isActive();
    }

    public BlockPos getTemporaryChunkLoadHomePos() {
        return chunkLease.getHomePos();
    }

    public void updateTemporaryChunkLoading(ServerLevel serverLevel, BlockPos homePos, BlockPos... additionalRequiredPositions) {
        // Without a level or a home position there is nothing to anchor the lease to, so the call
        // does nothing. The current lease is not released either.
        if (serverLevel == null || homePos == null) {
            return;
        }

        // The required positions are computed at the time value taken from serverLevel. With no
        // active reservations at that time the list is empty.
        chunkLease.update(serverLevel, homePos, getTemporaryChunkRequiredPositions(serverLevel.m_46467_(), additionalRequiredPositions));
    }

    public void releaseTemporaryChunkLoading() {
        chunkLease.release();
    }

    public void releaseTemporaryChunkLoading(ServerLevel serverLevel) {
        chunkLease.release(serverLevel);
    }

    public void clearTemporaryChunkLoadingDebugState() {
        chunkLease.clearDebugState();
    }

    public void sendStatusTo(Player player) {
        BeeConstructionStatusReporter.sendStatusTo(this, player);
    }

    public boolean refreshProgressSnapshot(Player player) {
        return ConstructionProgressRefreshWorkflow.refresh(this, player);
    }

    /**
     * Package-private, so only helpers in this package can reach the mutable snapshot. Outside
     * callers use getProgressView instead.
     */
    ConstructionProgressSnapshot progressSnapshot() {
        return progressSnapshot;
    }

    public ConstructionProgressView getProgressView() {
        return progressSnapshot.toView();
    }

    public ItemStack getBlueprintStack() {
        return planReadModel.getBlueprintStack();
    }

    public List<BlueprintItemData.BlockEntry> getBlueprintEntries() {
        return planReadModel.getBlueprintEntries();
    }

    public BlueprintProjectCardData.ProjectReference getProjectReference() {
        return planState.getProjectReference();
    }

    public BlueprintProjectWorkCursor getProjectWorkCursor() {
        return planState.getProjectWorkCursor();
    }

    public boolean setProjectWorkCursor(BlueprintProjectWorkCursor cursor) {
        // m_6596_ is called only when planState reports that the cursor really changed. There is
        // no client notification, because setChangedAndNotify is not used here.
        if (!planState.setProjectWorkCursor(cursor)) {
            return false;
        }
        this.m_6596_();
        return true;
    }

    public BlockState getBlueprintStateAtTarget(BlockPos targetPos) {
        // The project store is consulted only when the in-memory blueprint gives no state and a
        // project plan is set. A state the read model finds always wins.
        BlockState state = planReadModel.getBlueprintStateAtTarget(targetPos);
        if (state == null && hasProjectPlan()) {
            return getProjectStateAtTarget(targetPos);
        }
        return state;
    }

    public Direction getBuildFacing() {
        return planReadModel.getBuildFacing();
    }

    public int getSizeX() {
        return planReadModel.getSizeX();
    }

    public int getSizeY() {
        return planReadModel.getSizeY();
    }

    public int getSizeZ() {
        return planReadModel.getSizeZ();
    }

    public int getPreviewSizeX() {
        return planReadModel.getPreviewSizeX();
    }

    public int getPreviewSizeY() {
        return planReadModel.getPreviewSizeY();
    }

    public int getPreviewSizeZ() {
        return planReadModel.getPreviewSizeZ();
    }

    public int getBlockCount() {
        return planReadModel.getBlockCount();
    }

    public BlockPos getBuildOrigin() {
        return planReadModel.getBuildOrigin();
    }

    public BlockPos getTargetPos(BlueprintItemData.BlockEntry entry) {
        return planReadModel.getTargetPos(entry);
    }

    public BlockPos getTargetPos(int projectX, int projectY, int projectZ) {
        // Turns project-local coordinates into world coordinates around this block, using the
        // current build facing.
        return ConstructionSiteGeometry.getTargetPos(f_58858_, projectX, projectY, projectZ, getBuildFacing());
    }

    public BlockPos getBuildAreaMin() {
        return planReadModel.getBuildAreaMin();
    }

    public BlockPos getBuildAreaMax() {
        return planReadModel.getBuildAreaMax();
    }

    private void notifyClientDataChanged() {
        if (f_58857_ != null) {
            // The same state is passed as both old and new, so the call sends an update signal
            // without any change to the block.
            BlockState state = this.m_58900_();
            f_58857_.m_7260_(f_58858_, state, state, 2);
        }
    }

    void setChangedAndNotify() {
        // The ledger is synced before m_6596_ and the client notification, so the area record
        // matches the current size, facing and build state.
        syncReservationAreaLedger();
        this.m_6596_();
        notifyClientDataChanged();
    }

    // Server-side lookup of the project section stored on disk that covers the target position.
    private BlockState getProjectStateAtTarget(BlockPos targetPos) {
        // Returns null when the target is null, when f_58857_ is null, or when its f_46443_ flag
        // is set, so the disk read below runs only when that flag is clear.
        if (targetPos == null || f_58857_ == null || f_58857_.f_46443_) {
            return null;
        }

        BlueprintProjectCardData.ProjectReference reference = getProjectReference();
        if (reference == null) {
            return null;
        }

        try {
            // The project is resolved against the default store directory. An unresolved reference
            // gives null rather than an error.
            var resolved = BlueprintProjectPlanResolver.resolve(
                    BlueprintProjectPlanResolver.defaultProjectStoreDirectory(),
                    reference).orElse(null);
            if (resolved == null) {
                return null;
            }

            // The world target is mapped back into blueprint-local space using the build facing,
            // then bounds-checked against the project index before any section is read.
            BlockPos localPos = ConstructionSiteGeometry.toBlueprintLocalPos(f_58858_, targetPos, getBuildFacing());
            BlueprintProjectIndex index = resolved.index();
            if (!isInsideProject(localPos, index)) {
                return null;
            }

            // Only the one section that covers the position is read, not the whole project.
            BlueprintProjectSectionKey sectionKey = sectionKeyFor(localPos, index);
            Optional<BlueprintProjectSectionData> section = BlueprintProjectStore.readSection(
                    resolved.projectDirectory(),
                    sectionKey);
            if (section.isEmpty()) {
                return null;
            }

            int projectX = localPos.m_123341_();
            int projectY = localPos.m_123342_();
            int projectZ = localPos.m_123343_();
            // A linear scan of the section's entries. An entry matches when the section origin
            // plus the entry offset equals the local position. For example, origin x 16 plus entry
            // x 3 matches local x 19.
            for (BlueprintItemData.BlockEntry entry : section.get().entries()) {
                if (entry != null
                        && section.get().originX() + entry.x() == projectX
                        && section.get().originY() + entry.y() == projectY
                        && section.get().originZ() + entry.z() == projectZ) {
                    return entry.state();
                }
            }
        } catch (IOException | IllegalArgumentException ignored) {
            return null;
        }

        return null;
    }

    /**
     * The bounds are half-open on each axis. With sizeX 9, local x 0 through 8 are inside and 9 is
     * outside. Negative coordinates are always outside.
     */
    private static boolean isInsideProject(BlockPos localPos, BlueprintProjectIndex index) {
        return localPos.m_123341_() >= 0
                && localPos.m_123342_() >= 0
                && localPos.m_123343_() >= 0
                && localPos.m_123341_() < index.sizeX()
                && localPos.m_123342_() < index.sizeY()
                && localPos.m_123343_() < index.sizeZ();
    }

    /**
     * Integer division picks the section on each axis. For example, local x 19 with section size
     * 16 gives section 1. Math.max(1, ...) keeps a section size of zero or less from causing a
     * division by zero. Callers check isInsideProject first, so no negative coordinate reaches
     * this division.
     */
    private static BlueprintProjectSectionKey sectionKeyFor(BlockPos localPos, BlueprintProjectIndex index) {
        return new BlueprintProjectSectionKey(
                localPos.m_123341_() / Math.max(1, index.sectionSizeX()),
                localPos.m_123342_() / Math.max(1, index.sectionSizeY()),
                localPos.m_123343_() / Math.max(1, index.sectionSizeZ()));
    }

    /**
     * Runs only on a ServerLevel. The area is removed from the ledger when this site no longer
     * blocks new reservation areas, or when its bounds fall outside the build height. Otherwise
     * the area is recorded together with the current build state.
     */
    private void syncReservationAreaLedger() {
        if (!(f_58857_ instanceof ServerLevel serverLevel)) {
            return;
        }

        if (!blocksNewReservationArea()) {
            ConstructionAreaOverlapChecker.removeReservationArea(serverLevel, f_58858_);
            return;
        }

        // The bounds come from this block's position, the plan size and the facing, as computed by
        // ConstructionAreaOverlapChecker.
        ConstructionSiteBounds bounds = ConstructionAreaOverlapChecker.buildAreaBounds(
                f_58858_,
                getSizeX(),
                getSizeY(),
                getSizeZ(),
                getBuildFacing());
        if (!ConstructionAreaOverlapChecker.isWithinBuildHeight(serverLevel, bounds)) {
            ConstructionAreaOverlapChecker.removeReservationArea(serverLevel, f_58858_);
            return;
        }

        ConstructionAreaOverlapChecker.syncReservationArea(serverLevel, f_58858_, bounds, getBuildState());
    }

    public static String directionTranslationKey(Direction direction) {
        return ConstructionPlanCommands.directionTranslationKey(direction);
    }

    public boolean isSkippedTarget(BlockPos targetPos) {
        return planRuntimeCoordinator.isSkippedTarget(targetPos);
    }

    public boolean addSkippedTarget(BlockPos targetPos) {
        return planRuntimeCoordinator.addSkippedTarget(targetPos);
    }

    public boolean clearSkippedTarget(BlockPos targetPos) {
        return planRuntimeCoordinator.clearSkippedTarget(targetPos);
    }

    public int getSkippedTargetCount() {
        return planRuntimeCoordinator.getSkippedTargetCount();
    }

    public boolean tryReserveWork(BlockPos targetPos, ReservationType type, UUID workerUuid, long gameTime) {
        // The chunk lease is refreshed only when the reservation succeeds. A failed attempt leaves
        // chunk loading as it was.
        boolean reserved = reservationCoordinator.tryReserveWork(targetPos, type, workerUuid, gameTime);
        if (reserved) {
            updateTemporaryChunkLoadingFromLastEvaluationHome();
        }
        return reserved;
    }

    public boolean tryReserveWork(
            BlockPos targetPos,
            ReservationType type,
            UUID workerUuid,
            long gameTime,
            List<BlockPos> occupiedPositions) {
        // Same as the overload above, but also passes occupiedPositions to the coordinator.
        boolean reserved = reservationCoordinator.tryReserveWork(targetPos, type, workerUuid, gameTime, occupiedPositions);
        if (reserved) {
            updateTemporaryChunkLoadingFromLastEvaluationHome();
        }
        return reserved;
    }

    public boolean hasWorkReservation(BlockPos targetPos, ReservationType type, UUID workerUuid, long gameTime) {
        // Even this query refreshes the lease, so reservations that expired by gameTime can end
        // temporary chunk loading.
        boolean hasReservation = reservationCoordinator.hasWorkReservation(targetPos, type, workerUuid, gameTime);
        updateTemporaryChunkLoadingFromLastEvaluationHome();
        return hasReservation;
    }

    public boolean refreshWorkReservation(BlockPos targetPos, ReservationType type, UUID workerUuid, long gameTime) {
        // The lease is refreshed whether or not the refresh succeeded, so it follows the current
        // set of active reservations.
        boolean refreshed = reservationCoordinator.refreshWorkReservation(targetPos, type, workerUuid, gameTime);
        updateTemporaryChunkLoadingFromLastEvaluationHome();
        return refreshed;
    }

    public void releaseWorkReservation(BlockPos targetPos, ReservationType type, UUID workerUuid) {
        // After a release, the lease is recomputed. If no active reservation remains, the lease
        // update gets an empty position list.
        reservationCoordinator.releaseWorkReservation(targetPos, type, workerUuid);
        updateTemporaryChunkLoadingFromLastEvaluationHome();
    }

    public void releaseWorkReservationsFor(UUID workerUuid) {
        // Drops every reservation held by this worker, then recomputes the lease.
        reservationCoordinator.releaseWorkReservationsFor(workerUuid);
        updateTemporaryChunkLoadingFromLastEvaluationHome();
    }

    public int getActiveReservationCount(long gameTime) {
        // Counting also refreshes the lease, so polling the count keeps chunk loading in step with
        // expirations.
        int count = reservationCoordinator.getActiveReservationCount(gameTime);
        updateTemporaryChunkLoadingFromLastEvaluationHome();
        return count;
    }

    public int getActiveReservationCount(ReservationType type, long gameTime) {
        int count = reservationCoordinator.getActiveReservationCount(type, gameTime);
        updateTemporaryChunkLoadingFromLastEvaluationHome();
        return count;
    }

    // Without active reservations no chunk needs to stay loaded.
    private List<BlockPos> getTemporaryChunkRequiredPositions(long gameTime, BlockPos... additionalRequiredPositions) {
        // Takes only the reservations still active at gameTime. Expired ones add no positions.
        List<BlockPos> activeTargets = reservationCoordinator.getActiveReservationTargetPositions(gameTime);

        if (activeTargets.isEmpty()) {
            return List.of();
        }

        List<BlockPos> requiredPositions = new ArrayList<>();
        // This block's own position is always included once any reservation is active, passed
        // through m_7949_ like the extra positions. The active targets are added exactly as the
        // coordinator returns them.
        requiredPositions.add(f_58858_.m_7949_());
        requiredPositions.addAll(activeTargets);
        // A null varargs array and null elements are both skipped.
        if (additionalRequiredPositions != null) {
            for (BlockPos additionalRequiredPosition : additionalRequiredPositions) {
                if (additionalRequiredPosition != null) {
                    requiredPositions.add(additionalRequiredPosition.m_7949_());
                }
            }
        }
        // Returns an unmodifiable copy, so the lease cannot change this list.
        return List.copyOf(requiredPositions);
    }

    /**
     * Does nothing unless f_58857_ is a ServerLevel and a home has been remembered through
     * rememberEvaluationHome. The reservation methods call it with no extra positions.
     */
    private void updateTemporaryChunkLoadingFromLastEvaluationHome(BlockPos... additionalRequiredPositions) {
        if (!(f_58857_ instanceof ServerLevel serverLevel)) {
            return;
        }

        BlockPos homePos = getLastEvaluationHomePos();
        if (homePos == null) {
            return;
        }

        updateTemporaryChunkLoading(serverLevel, homePos, additionalRequiredPositions);
    }

    @Override
    public int m_6643_() {
        return inventory.getContainerSize();
    }

    @Override
    public boolean m_7983_() {
        return inventory.isEmpty();
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return inventory.getItem(slot);
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        return inventory.removeItem(slot, amount);
    }

    @Override
    public ItemStack m_8016_(int slot) {
        return inventory.removeItemNoUpdate(slot);
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        // The inventory also receives the result of m_6893_() with each write.
        inventory.setItem(slot, stack, this.m_6893_());
    }

    @Override
    public boolean m_7013_(int slot, ItemStack stack) {
        return inventory.canPlaceItem(slot, stack);
    }

    @Override
    public boolean m_6542_(Player player) {
        // Rejects the player when f_58857_ is null, or when the block entity at this position is
        // no longer this instance.
        if (f_58857_ == null || f_58857_.m_7702_(f_58858_) != this) {
            return false;
        }

        // The value m_20275_ gives for the centre of this block must be at most 64.0.
        return player.m_20275_(f_58858_.m_123341_() + 0.5D, f_58858_.m_123342_() + 0.5D, f_58858_.m_123343_() + 0.5D) <= 64.0D;
    }

    @Override
    public void m_6211_() {
        inventory.clearContent();
    }

    @Override
    public Packet m_58483_() {
        return getUpdatePacket();
    }
}
