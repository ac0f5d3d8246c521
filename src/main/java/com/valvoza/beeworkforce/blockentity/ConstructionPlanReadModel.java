/*
 * Answers plan queries for one construction block from one of two sources chosen on every call:
 * the client sync summary when clientSideSupplier returns true, and ConstructionPlanState
 * otherwise. Plan presence, build state, facing, sizes and block count follow that choice, while
 * getBlueprintStack and blocksNewReservationArea always read planState. Entry-level queries return
 * an empty list or null on the client because the summary holds no entries. Geometry methods pass
 * the chosen facing and sizes to ConstructionSiteGeometry, anchored at the construction block
 * position.
 */
package com.valvoza.beeworkforce.blockentity;

import com.valvoza.beeworkforce.construction.BuildState;
import com.valvoza.beeworkforce.construction.ConstructionSiteGeometry;
import com.valvoza.beeworkforce.item.BlueprintItemData;

import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Read-only view helpers over {@link ConstructionPlanState}.
 *
 * <p>This class does not own the underlying NBT values. It only selects
 * server-side plan data or client-side summary data, then interprets that
 * selected view for coordinate conversion and preview sizing.</p>
 */
final class ConstructionPlanReadModel {
    /**
     * Preview extent on each axis when no plan exists, so a block with no plan still reports a 9
     * by 9 by 9 area.
     */
    static final int DEFAULT_PREVIEW_SIZE_X = 9;
    static final int DEFAULT_PREVIEW_SIZE_Y = 9;
    static final int DEFAULT_PREVIEW_SIZE_Z = 9;

    private final ConstructionPlanState planState;
    private final BeeConstructionClientSyncState clientSyncState;
    private final BooleanSupplier clientSideSupplier;
    private final BlockPos constructionBlockPos;

    ConstructionPlanReadModel(
            ConstructionPlanState planState,
            BeeConstructionClientSyncState clientSyncState,
            BooleanSupplier clientSideSupplier,
            BlockPos constructionBlockPos
    ) {
        this.planState = planState;
        this.clientSyncState = clientSyncState;
        this.clientSideSupplier = clientSideSupplier;
        this.constructionBlockPos = constructionBlockPos;
    }

    boolean hasBlueprint() {
        return useClientSyncState() ? clientSyncState.hasBlueprint() : planState.hasBlueprint();
    }

    boolean hasProjectPlan() {
        return useClientSyncState() ? clientSyncState.hasProjectPlan() : planState.hasProjectPlan();
    }

    boolean hasConstructionPlan() {
        return useClientSyncState() ? clientSyncState.hasConstructionPlan() : planState.hasConstructionPlan();
    }

    boolean isBuildActive() {
        // Needs a plan as well as ACTIVE, and both are read from the same source.
        return hasConstructionPlan() && getBuildState() == BuildState.ACTIVE;
    }

    /**
     * Always asks planState, even when the client summary is selected.
     */
    boolean blocksNewReservationArea() {
        return planState.blocksNewReservationArea();
    }

    BuildState getBuildState() {
        return useClientSyncState() ? clientSyncState.getBuildState() : planState.getBuildState();
    }

    ItemStack getBlueprintStack() {
        return planState.getBlueprintStack();
    }

    List<BlueprintItemData.BlockEntry> getBlueprintEntries() {
        // The client summary carries no entries, so the client always gets an empty list.
        return useClientSyncState() ? List.of() : planState.getBlueprintEntries();
    }

    BlockState getBlueprintStateAtTarget(BlockPos targetPos) {
        // Returns null for a null target, on the client, or when planState reports no blueprint.
        if (targetPos == null || useClientSyncState() || !planState.hasBlueprint()) {
            return null;
        }

        // The world target is turned into blueprint-local coordinates using the stored facing
        // before the state lookup.
        BlockPos localPos = ConstructionSiteGeometry.toBlueprintLocalPos(constructionBlockPos, targetPos, planState.getBuildFacing());
        return planState.getBlueprintState(localPos.m_123341_(), localPos.m_123342_(), localPos.m_123343_());
    }

    Direction getBuildFacing() {
        return useClientSyncState() ? clientSyncState.getBuildFacing() : planState.getBuildFacing();
    }

    int getSizeX() {
        return useClientSyncState() ? clientSyncState.getSizeX() : planState.getSizeX();
    }

    int getSizeY() {
        return useClientSyncState() ? clientSyncState.getSizeY() : planState.getSizeY();
    }

    int getSizeZ() {
        return useClientSyncState() ? clientSyncState.getSizeZ() : planState.getSizeZ();
    }

    /**
     * Falls back to the default size when there is no plan, so the build area min and max always
     * have a size to work from.
     */
    int getPreviewSizeX() {
        return hasConstructionPlan() ? getSizeX() : DEFAULT_PREVIEW_SIZE_X;
    }

    int getPreviewSizeY() {
        return hasConstructionPlan() ? getSizeY() : DEFAULT_PREVIEW_SIZE_Y;
    }

    int getPreviewSizeZ() {
        return hasConstructionPlan() ? getSizeZ() : DEFAULT_PREVIEW_SIZE_Z;
    }

    int getBlockCount() {
        return useClientSyncState() ? clientSyncState.getBlockCount() : planState.getBlockCount();
    }

    BlockPos getBuildOrigin() {
        return ConstructionSiteGeometry.getBuildOrigin(constructionBlockPos, getBuildFacing());
    }

    BlockPos getTargetPos(BlueprintItemData.BlockEntry entry) {
        return ConstructionSiteGeometry.getTargetPos(
                constructionBlockPos,
                entry.x(),
                entry.y(),
                entry.z(),
                getBuildFacing()
        );
    }

    /**
     * Uses the preview sizes, so with no plan this is the corner of a 9 by 9 by 9 area for the
     * current facing.
     */
    BlockPos getBuildAreaMin() {
        return ConstructionSiteGeometry.getBuildAreaMin(
                constructionBlockPos,
                getPreviewSizeX(),
                getPreviewSizeY(),
                getPreviewSizeZ(),
                getBuildFacing()
        );
    }

    BlockPos getBuildAreaMax() {
        return ConstructionSiteGeometry.getBuildAreaMax(
                constructionBlockPos,
                getPreviewSizeX(),
                getPreviewSizeY(),
                getPreviewSizeZ(),
                getBuildFacing()
        );
    }

    private boolean useClientSyncState() {
        return clientSideSupplier.getAsBoolean();
    }
}
