/*
 * Holds a client-side summary of a construction plan: the server writes the plan's kind, blueprint
 * flag, build state, facing, three sizes and block count into an NBT tag, and the client reads
 * that tag back into these fields. Reading rebuilds a consistent summary. A plan counts as present
 * only when its kind is not NONE and all three sizes are positive; otherwise every field returns
 * to its default. The getters then report IDLE, zero sizes and a zero count whenever no plan is
 * present.
 */
package com.valvoza.beeworkforce.blockentity;

import com.valvoza.beeworkforce.construction.BuildState;
import com.valvoza.beeworkforce.construction.ConstructionSiteGeometry;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;

final class BeeConstructionClientSyncState {
    private static final String TAG_PLAN_KIND = "PlanKind";
    private static final String TAG_HAS_BLUEPRINT = "HasBlueprint";
    private static final String TAG_BUILD_STATE = "BuildState";
    private static final String TAG_BUILD_FACING = "BuildFacing";
    private static final String TAG_SIZE_X = "SizeX";
    private static final String TAG_SIZE_Y = "SizeY";
    private static final String TAG_SIZE_Z = "SizeZ";
    private static final String TAG_BLOCK_COUNT = "BlockCount";

    private ConstructionPlanKind planKind = ConstructionPlanKind.NONE;
    private boolean hasBlueprint = false;
    private BuildState buildState = BuildState.IDLE;
    private Direction buildFacing = Direction.EAST;
    private int sizeX = 0;
    private int sizeY = 0;
    private int sizeZ = 0;
    private int blockCount = 0;

    /**
     * Sizes and block count are written as 0 when the plan state reports no construction plan, so
     * a client never receives dimensions for an absent plan; kind, blueprint flag, build state and
     * facing are written as they are.
     */
    void writeToTag(CompoundTag tag, ConstructionPlanState planState) {
        ConstructionPlanKind kind = planState.planKind();
        boolean planPresent = planState.hasConstructionPlan();
        tag.m_128359_(TAG_PLAN_KIND, kind.id());
        tag.m_128379_(TAG_HAS_BLUEPRINT, planState.hasBlueprint());
        tag.m_128359_(TAG_BUILD_STATE, planState.getBuildState().id());
        tag.m_128359_(TAG_BUILD_FACING, planState.getBuildFacing().m_122433_());
        tag.m_128405_(TAG_SIZE_X, planPresent ? planState.getSizeX() : 0);
        tag.m_128405_(TAG_SIZE_Y, planPresent ? planState.getSizeY() : 0);
        tag.m_128405_(TAG_SIZE_Z, planPresent ? planState.getSizeZ() : 0);
        tag.m_128405_(TAG_BLOCK_COUNT, planPresent ? planState.getBlockCount() : 0);
    }

    void loadFromTag(CompoundTag tag) {
        // Negative sizes are clamped to 0, and any zero size makes the plan count as absent below;
        // a missing int key reads as 0 from a CompoundTag.
        int loadedSizeX = Math.max(0, tag.m_128451_(TAG_SIZE_X));
        int loadedSizeY = Math.max(0, tag.m_128451_(TAG_SIZE_Y));
        int loadedSizeZ = Math.max(0, tag.m_128451_(TAG_SIZE_Z));
        ConstructionPlanKind loadedKind = ConstructionPlanKind.fromId(tag.m_128461_(TAG_PLAN_KIND));
        // A tag whose kind id maps to NONE but whose HasBlueprint flag is set is treated as a
        // normal blueprint.
        if (loadedKind == ConstructionPlanKind.NONE && tag.m_128471_(TAG_HAS_BLUEPRINT)) {
            loadedKind = ConstructionPlanKind.NORMAL_BLUEPRINT;
        }

        // Example: kind LARGE_PROJECT with sizes 5, 0, 3 is not present, so planKind becomes NONE
        // and the summary is cleared.
        boolean planPresent = loadedKind != ConstructionPlanKind.NONE
                && loadedSizeX > 0
                && loadedSizeY > 0
                && loadedSizeZ > 0;

        this.planKind = planPresent ? loadedKind : ConstructionPlanKind.NONE;
        this.hasBlueprint = this.planKind == ConstructionPlanKind.NORMAL_BLUEPRINT;
        // Facing is read before the presence check, but clearPlanSummary resets it to EAST when no
        // plan is present.
        this.buildFacing = ConstructionSiteGeometry.normalizeHorizontalDirection(
                Direction.m_122402_(tag.m_128461_(TAG_BUILD_FACING)));

        if (!planPresent) {
            clearPlanSummary();
            return;
        }

        // Build state and block count are read only for a present plan, and the count is clamped
        // to at least 0.
        this.buildState = BuildState.fromId(tag.m_128461_(TAG_BUILD_STATE));
        this.sizeX = loadedSizeX;
        this.sizeY = loadedSizeY;
        this.sizeZ = loadedSizeZ;
        this.blockCount = Math.max(0, tag.m_128451_(TAG_BLOCK_COUNT));
    }

    private void clearPlanSummary() {
        this.planKind = ConstructionPlanKind.NONE;
        this.hasBlueprint = false;
        this.buildState = BuildState.IDLE;
        this.buildFacing = Direction.EAST;
        this.sizeX = 0;
        this.sizeY = 0;
        this.sizeZ = 0;
        this.blockCount = 0;
    }

    boolean hasBlueprint() {
        return hasBlueprint;
    }

    boolean hasProjectPlan() {
        return planKind == ConstructionPlanKind.LARGE_PROJECT;
    }

    boolean hasConstructionPlan() {
        return planKind != ConstructionPlanKind.NONE;
    }

    /**
     * The getters check for a plan again, so they return defaults even if stale values remain in
     * the fields.
     */
    BuildState getBuildState() {
        return hasConstructionPlan() ? buildState : BuildState.IDLE;
    }

    /**
     * Facing is normalized on read as well as on load.
     */
    Direction getBuildFacing() {
        return ConstructionSiteGeometry.normalizeHorizontalDirection(buildFacing);
    }

    int getSizeX() {
        return hasConstructionPlan() ? sizeX : 0;
    }

    int getSizeY() {
        return hasConstructionPlan() ? sizeY : 0;
    }

    int getSizeZ() {
        return hasConstructionPlan() ? sizeZ : 0;
    }

    int getBlockCount() {
        return hasConstructionPlan() ? blockCount : 0;
    }
}
