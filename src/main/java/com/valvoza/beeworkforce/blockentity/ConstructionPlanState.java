/*
 * Holds one build hub's active construction plan. The plan is either a normal blueprint (an item
 * stack plus its runtime cache) or a large-project reference with its work cursor, and the setters
 * and load never leave both set. Alongside the plan it keeps the build state, facing, skipped
 * target positions and an in-memory evaluation-home cache. The installers and clearBuildPlan reset
 * all per-plan data together. Most accessors fall back to IDLE, zero sizes, empty lists or null
 * when no plan is held. load rebuilds everything from NBT and revalidates a stored blueprint, and
 * save writes the same keys back.
 */
package com.valvoza.beeworkforce.blockentity;

import com.valvoza.beeworkforce.construction.BuildState;
import com.valvoza.beeworkforce.construction.ConstructionSiteGeometry;
import com.valvoza.beeworkforce.item.BlueprintItemData;
import com.valvoza.beeworkforce.item.BlueprintProjectCardData;
import com.valvoza.beeworkforce.item.BlueprintProjectWorkCursor;
import com.valvoza.beeworkforce.item.BlueprintValidationResult;
import com.valvoza.beeworkforce.item.BlueprintValidator;
import com.valvoza.beeworkforce.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holder for the single active construction plan of one build hub.
 *
 * <p>Keeps the blueprint data, project reference/cursor, build state, facing,
 * skipped positions and the last-evaluation-home cache, and reads/writes them
 * from/to NBT.</p>
 *
 * <ul>
 *   <li>{@link #setBlueprint} clears any stored large-project reference and project
 *       cursor; {@link #setProjectPlan} clears any blueprint runtime/item. Only one
 *       plan kind is held at a time.</li>
 *   <li>{@link #clearBuildPlan} removes the active plan, returns the build state to
 *       {@code IDLE}, and clears skipped positions and the last-evaluation-home cache.</li>
 *   <li>{@code hasBlueprint} reflects only a normal blueprint; large-project plans
 *       never set it.</li>
 * </ul>
 */
final class ConstructionPlanState {
    private static final String TAG_PLAN_KIND = "PlanKind";
    private static final String TAG_BLUEPRINT = "Blueprint";
    private static final String TAG_PROJECT = "Project";
    private static final String TAG_PROJECT_CURSOR = "ProjectCursor";
    private static final String TAG_BUILD_STATE = "BuildState";
    private static final String TAG_BUILD_FACING = "BuildFacing";
    private static final String TAG_SKIPPED_TARGETS = "SkippedTargets";
    private static final String TAG_SKIPPED_TARGET_X = "X";
    private static final String TAG_SKIPPED_TARGET_Y = "Y";
    private static final String TAG_SKIPPED_TARGET_Z = "Z";

    /**
     * The stored blueprint item. It counts as a plan only together with a runtime cache that also
     * reports a blueprint; see hasBlueprint.
     */
    private ItemStack blueprintStack = ItemStack.f_41583_;
    private BlueprintRuntimeCache runtimeCache = BlueprintRuntimeCache.empty();
    private BlueprintProjectCardData.ProjectReference projectReference = null;
    /**
     * Position reached within a large project. It is reset to the start whenever the project is
     * installed or cleared, and is only exposed while a project plan exists.
     */
    private BlueprintProjectWorkCursor projectWorkCursor = BlueprintProjectWorkCursor.start();
    private BuildState buildState = BuildState.IDLE;
    private Direction buildFacing = Direction.EAST;
    /**
     * Targets the builders should pass over. Entries are stored in normalized form with no
     * duplicates, and the list is emptied whenever the plan is replaced or cleared.
     */
    private final List<BlockPos> skippedTargets = new ArrayList<>();

    // Last home position used for evaluation; kept in memory only, not saved.
    private boolean hasLastEvaluationHome = false;
    private BlockPos lastEvaluationHomePos = BlockPos.f_121853_;

    /**
     * Both plan kinds are cleared first, so a tag holding neither leaves no plan. The stored kind
     * only gates the blueprint branch: a LARGE_PROJECT tag never restores a blueprint. The project
     * is read only when no blueprint was restored, so a tag holding both yields just the blueprint
     * unless its kind says project.
     */
    void load(CompoundTag tag) {
        clearBlueprintData();
        clearProjectData();

        ConstructionPlanKind storedKind = ConstructionPlanKind.fromId(tag.m_128461_(TAG_PLAN_KIND));
        if (storedKind != ConstructionPlanKind.LARGE_PROJECT && tag.m_128425_(TAG_BLUEPRINT, 10)) {
            ItemStack loadedBlueprint = ItemStack.m_41712_(tag.m_128469_(TAG_BLUEPRINT));
            // Only non-empty stacks of the printed blueprint paper item are accepted; anything
            // else silently leaves no blueprint.
            if (!loadedBlueprint.m_41619_() && loadedBlueprint.m_150930_(ModItems.PRINTED_BLUEPRINT_PAPER.get())) {
                // The stored plan is revalidated on every load. The kept stack is rebuilt from the
                // validated sizes and the cache entries, so the saved stack and the runtime cache
                // describe the same layout.
                BlueprintValidationResult validation = BlueprintValidator.validateStoredPlan(loadedBlueprint);
                BlueprintRuntimeCache loadedCache = BlueprintRuntimeCache.fromValidatedBlueprint(loadedBlueprint, validation);
                if (loadedCache.hasBlueprint()) {
                    // A cache that reports no blueprint leaves both fields cleared, so the project
                    // branch below may still apply.
                    blueprintStack = BlueprintItemData.copyWithEntries(
                            loadedBlueprint,
                            validation.sizeX(),
                            validation.sizeY(),
                            validation.sizeZ(),
                            loadedCache.getEntries());
                    runtimeCache = loadedCache;
                }
            }
        }

        if (!hasBlueprint() && tag.m_128425_(TAG_PROJECT, 10)) {
            BlueprintProjectCardData.readProjectTag(tag.m_128469_(TAG_PROJECT)).ifPresent(reference -> {
                // The reference is kept normalized. A missing or unreadable cursor restarts the
                // project at the start cursor instead of failing the load.
                projectReference = reference.normalized();
                projectWorkCursor = tag.m_128425_(TAG_PROJECT_CURSOR, 10)
                        ? BlueprintProjectWorkCursor.fromTag(tag.m_128469_(TAG_PROJECT_CURSOR)).orElse(BlueprintProjectWorkCursor.start())
                        : BlueprintProjectWorkCursor.start();
            });
        }

        if (tag.m_128425_(TAG_BUILD_STATE, 8)) {
            buildState = BuildState.fromId(tag.m_128461_(TAG_BUILD_STATE));
        } else {
            // Older or partial tags without a build state default to ACTIVE when a plan was
            // restored, otherwise to IDLE.
            buildState = hasConstructionPlan() ? BuildState.ACTIVE : BuildState.IDLE;
        }
        if (tag.m_128425_(TAG_BUILD_FACING, 8)) {
            // A missing facing falls back to EAST, the same default that clearBuildPlan uses.
            buildFacing = ConstructionSiteGeometry.normalizeHorizontalDirection(Direction.m_122402_(tag.m_128461_(TAG_BUILD_FACING)));
        } else {
            buildFacing = Direction.EAST;
        }
        // Checked after the state is read, so a stored non-idle state cannot survive when neither
        // plan kind loaded.
        if (!hasConstructionPlan()) {
            buildState = BuildState.IDLE;
        }
        skippedTargets.clear();
        if (tag.m_128425_(TAG_SKIPPED_TARGETS, 9)) {
            ListTag skippedList = tag.m_128437_(TAG_SKIPPED_TARGETS, 10);
            for (int i = 0; i < skippedList.size(); i++) {
                CompoundTag entry = skippedList.m_128728_(i);
                skippedTargets.add(new BlockPos(
                        entry.m_128451_(TAG_SKIPPED_TARGET_X),
                        entry.m_128451_(TAG_SKIPPED_TARGET_Y),
                        entry.m_128451_(TAG_SKIPPED_TARGET_Z)));
            }
        }
        // Skipped targets are dropped when no plan exists, which matches addSkippedTarget refusing
        // targets without a plan.
        if (!hasConstructionPlan()) {
            skippedTargets.clear();
        }
    }

    /**
     * The plan kind, build state and facing are always written. The blueprint is written only for
     * a non-empty stack, and the project plus its cursor only while a project plan is held. The
     * evaluation home is never written, so it starts unset after load.
     */
    void save(CompoundTag tag) {
        tag.m_128359_(TAG_PLAN_KIND, planKind().id());
        if (!blueprintStack.m_41619_()) {
            tag.m_128365_(TAG_BLUEPRINT, blueprintStack.m_41739_(new CompoundTag()));
        }
        if (hasProjectPlan()) {
            tag.m_128365_(TAG_PROJECT, BlueprintProjectCardData.toProjectTag(projectReference));
            tag.m_128365_(TAG_PROJECT_CURSOR, projectWorkCursor.toTag());
        }
        tag.m_128359_(TAG_BUILD_STATE, buildState.id());
        tag.m_128359_(TAG_BUILD_FACING, buildFacing.m_122433_());
        // An empty skip list writes no key, and load reads a missing key as an empty list.
        if (!skippedTargets.isEmpty()) {
            ListTag skippedList = new ListTag();
            for (BlockPos target : skippedTargets) {
                CompoundTag entry = new CompoundTag();
                entry.m_128405_(TAG_SKIPPED_TARGET_X, target.m_123341_());
                entry.m_128405_(TAG_SKIPPED_TARGET_Y, target.m_123342_());
                entry.m_128405_(TAG_SKIPPED_TARGET_Z, target.m_123343_());
                skippedList.add(entry);
            }
            tag.m_128365_(TAG_SKIPPED_TARGETS, skippedList);
        }
    }

    boolean hasBlueprint() {
        return !blueprintStack.m_41619_() && runtimeCache.hasBlueprint();
    }

    boolean hasProjectPlan() {
        // A reference counts only when its normalized project id is non-empty; setProjectPlan uses
        // the same test to reject references.
        return projectReference != null && !projectReference.normalized().projectId().isEmpty();
    }

    boolean hasConstructionPlan() {
        return hasBlueprint() || hasProjectPlan();
    }

    /**
     * Blueprint is tested first. Under the invariants kept by the setters, at most one of the two
     * tests can be true.
     */
    ConstructionPlanKind planKind() {
        if (hasBlueprint()) {
            return ConstructionPlanKind.NORMAL_BLUEPRINT;
        }
        if (hasProjectPlan()) {
            return ConstructionPlanKind.LARGE_PROJECT;
        }
        return ConstructionPlanKind.NONE;
    }

    boolean isBuildActive() {
        return hasConstructionPlan() && buildState == BuildState.ACTIVE;
    }

    /**
     * True while a plan exists in any state other than IDLE or COMPLETED, for example ACTIVE or
     * WAITING_FOR_MATERIALS.
     */
    boolean blocksNewReservationArea() {
        return hasConstructionPlan() && buildState != BuildState.IDLE && buildState != BuildState.COMPLETED;
    }

    /**
     * Reports IDLE without a plan, even if the field still holds another value.
     */
    BuildState getBuildState() {
        if (!hasConstructionPlan()) {
            return BuildState.IDLE;
        }
        return buildState;
    }

    /**
     * A null request maps to IDLE, and without a plan every request is forced to IDLE. Returns
     * true only when the stored state actually changed: requesting ACTIVE with no plan while
     * already IDLE returns false.
     */
    boolean setBuildState(BuildState requestedState) {
        BuildState next = requestedState == null ? BuildState.IDLE : requestedState;
        if (!hasConstructionPlan() && next != BuildState.IDLE) {
            next = BuildState.IDLE;
        }
        if (buildState == next) {
            return false;
        }
        buildState = next;
        return true;
    }

    /**
     * Only WAITING_FOR_MATERIALS moves to ACTIVE; every other state is left untouched and false is
     * returned.
     */
    boolean reactivateIfWaitingForMaterials() {
        if (hasConstructionPlan() && buildState == BuildState.WAITING_FOR_MATERIALS) {
            buildState = BuildState.ACTIVE;
            return true;
        }
        return false;
    }

    /**
     * Installs a normal blueprint plan, replacing any previous plan kind.
     * Always clears any stored large-project reference/cursor so the hub cannot end up
     * with a normal blueprint and a large project plan simultaneously.
     */
    boolean setBlueprint(ItemStack sourceStack, Direction facing, BlueprintRuntimeCache nextCache) {
        // Rejects null or empty stacks and caches without a blueprint, leaving the current plan
        // and state unchanged.
        if (sourceStack == null || sourceStack.m_41619_() || nextCache == null || !nextCache.hasBlueprint()) {
            return false;
        }
        ItemStack copy = sourceStack.m_41777_();
        copy.m_41764_(1);
        blueprintStack = copy;
        runtimeCache = nextCache;
        // Replacing the plan kind clears any previously loaded project-card reference.
        clearProjectData();
        // A newly installed plan starts ACTIVE with a normalized facing, an empty skip list and no
        // evaluation home.
        buildState = BuildState.ACTIVE;
        buildFacing = ConstructionSiteGeometry.normalizeHorizontalDirection(facing);
        skippedTargets.clear();
        clearLastEvaluationHome();
        return true;
    }

    /**
     * Installs a large-project plan, replacing any previous plan kind.
     * Always clears any stored normal blueprint/cache so the hub cannot end up with a
     * normal blueprint and a large project plan simultaneously.
     */
    boolean setProjectPlan(BlueprintProjectCardData.ProjectReference reference, Direction facing) {
        if (reference == null || reference.normalized().projectId().isEmpty()) {
            return false;
        }
        // Replacing the plan kind clears any previously loaded normal blueprint data.
        clearBlueprintData();
        projectReference = reference.normalized();
        // The cursor restarts even when the same project is installed again.
        projectWorkCursor = BlueprintProjectWorkCursor.start();
        buildState = BuildState.ACTIVE;
        buildFacing = ConstructionSiteGeometry.normalizeHorizontalDirection(facing);
        skippedTargets.clear();
        clearLastEvaluationHome();
        return true;
    }

    /**
     * Drops the active construction plan and any per-plan transient data.
     */
    void clearBuildPlan() {
        // Facing returns to EAST, the same default load uses when no facing is stored.
        clearBlueprintData();
        clearProjectData();
        buildState = BuildState.IDLE;
        buildFacing = Direction.EAST;
        skippedTargets.clear();
        clearLastEvaluationHome();
    }

    ItemStack getBlueprintStack() {
        return blueprintStack.m_41777_();
    }

    BlueprintProjectCardData.ProjectReference getProjectReference() {
        // Returns null when no project plan is held, so callers must check for it.
        return hasProjectPlan() ? projectReference.normalized() : null;
    }

    BlueprintProjectWorkCursor getProjectWorkCursor() {
        // Returns the start cursor when no project plan is held, rather than a stale stored
        // cursor.
        return hasProjectPlan() ? projectWorkCursor : BlueprintProjectWorkCursor.start();
    }

    /**
     * Only applies while a project plan exists, and a null cursor means the start cursor. Returns
     * true only when the new cursor differs under equals.
     */
    boolean setProjectWorkCursor(BlueprintProjectWorkCursor cursor) {
        if (!hasProjectPlan()) {
            return false;
        }
        BlueprintProjectWorkCursor next = cursor == null ? BlueprintProjectWorkCursor.start() : cursor;
        if (projectWorkCursor.equals(next)) {
            return false;
        }
        projectWorkCursor = next;
        return true;
    }

    Direction getBuildFacing() {
        // Normalized again on read, so callers always receive the horizontal form.
        return ConstructionSiteGeometry.normalizeHorizontalDirection(buildFacing);
    }

    /**
     * The blueprint cache takes precedence, then the project reference, else 0. The Y and Z
     * getters below follow the same order.
     */
    int getSizeX() {
        if (hasBlueprint()) {
            return runtimeCache.getSizeX();
        }
        return hasProjectPlan() ? projectReference.sizeX() : 0;
    }

    int getSizeY() {
        if (hasBlueprint()) {
            return runtimeCache.getSizeY();
        }
        return hasProjectPlan() ? projectReference.sizeY() : 0;
    }

    int getSizeZ() {
        if (hasBlueprint()) {
            return runtimeCache.getSizeZ();
        }
        return hasProjectPlan() ? projectReference.sizeZ() : 0;
    }

    /**
     * For a project, this is the count stored in its reference; it is not recomputed here.
     */
    int getBlockCount() {
        if (hasBlueprint()) {
            return runtimeCache.getBlockCount();
        }
        return hasProjectPlan() ? projectReference.storedBlockCount() : 0;
    }

    List<BlueprintItemData.BlockEntry> getBlueprintEntries() {
        return hasBlueprint() ? runtimeCache.getEntries() : List.of();
    }

    /**
     * Returns null when no blueprint is loaded; the coordinates are passed to the cache unchecked.
     */
    BlockState getBlueprintState(int x, int y, int z) {
        return hasBlueprint() ? runtimeCache.getState(x, y, z) : null;
    }

    /**
     * Resets only the blueprint fields. Build state, facing and skipped targets are left for the
     * caller to reset.
     */
    private void clearBlueprintData() {
        blueprintStack = ItemStack.f_41583_;
        runtimeCache = BlueprintRuntimeCache.empty();
    }

    private void clearProjectData() {
        projectReference = null;
        projectWorkCursor = BlueprintProjectWorkCursor.start();
    }

    /**
     * Updates the last-evaluation-home cache. Returns true when the stored value
     * actually changed.
     */
    boolean rememberEvaluationHome(BlockPos homePos) {
        // Null positions are ignored and leave the cache untouched.
        if (homePos == null) {
            return false;
        }
        BlockPos normalized = homePos.m_7949_();
        // The flag distinguishes an unset cache from a stored position equal to the reset
        // placeholder. Remembering that position for the first time therefore still reports a
        // change.
        if (hasLastEvaluationHome && lastEvaluationHomePos.equals(normalized)) {
            return false;
        }
        hasLastEvaluationHome = true;
        lastEvaluationHomePos = normalized;
        return true;
    }

    BlockPos getLastEvaluationHomePos() {
        // Returns null while unset.
        return hasLastEvaluationHome ? lastEvaluationHomePos.m_7949_() : null;
    }

    void clearLastEvaluationHome() {
        hasLastEvaluationHome = false;
        lastEvaluationHomePos = BlockPos.f_121853_;
    }

    boolean isSkippedTarget(BlockPos targetPos) {
        if (targetPos == null) {
            return false;
        }
        // The position is normalized the same way as in addSkippedTarget before the lookup, which
        // is a linear scan of the list.
        return skippedTargets.contains(targetPos.m_7949_());
    }

    boolean addSkippedTarget(BlockPos targetPos) {
        // Targets are only recorded while a plan exists, and a duplicate returns false without
        // being added.
        if (targetPos == null || !hasConstructionPlan()) {
            return false;
        }
        BlockPos immutableTarget = targetPos.m_7949_();
        if (skippedTargets.contains(immutableTarget)) {
            return false;
        }
        skippedTargets.add(immutableTarget);
        return true;
    }

    boolean clearSkippedTarget(BlockPos targetPos) {
        if (targetPos == null) {
            return false;
        }
        BlockPos immutableTarget = targetPos.m_7949_();
        // Returns true when an equal entry was removed. This works even without a plan.
        return skippedTargets.removeIf(target -> target.equals(immutableTarget));
    }

    int getSkippedTargetCount() {
        return skippedTargets.size();
    }
}
