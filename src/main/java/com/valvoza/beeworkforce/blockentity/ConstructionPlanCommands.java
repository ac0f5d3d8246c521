/*
 * Applies, replaces and clears the construction plan held in ConstructionPlanState for one
 * construction block, testing a candidate build area against build height and other blocks'
 * reservations before storing it. A plan comes either from a printed blueprint stack, which
 * BlueprintValidator checks and which is then rewritten into a normalized copy, or from a project
 * card resolved against the project store on disk. Each successful store follows the same order:
 * release temporary chunk loading, store the plan in planState, clear the reservation book and
 * progress snapshot, then mark the change. The input-slot paths report each rejection to the
 * player as a translatable message, while setBlueprint rejects silently.
 */
package com.valvoza.beeworkforce.blockentity;

import com.valvoza.beeworkforce.config.BeeWorkforceConfig;
import com.valvoza.beeworkforce.construction.ConstructionSiteBounds;
import com.valvoza.beeworkforce.construction.ConstructionSiteGeometry;
import com.valvoza.beeworkforce.construction.ReservationOverlap;
import com.valvoza.beeworkforce.item.BlueprintItemData;
import com.valvoza.beeworkforce.item.BlueprintProjectCardData;
import com.valvoza.beeworkforce.item.BlueprintProjectPlanResolver;
import com.valvoza.beeworkforce.item.BlueprintValidationResult;
import com.valvoza.beeworkforce.item.BlueprintValidator;
import com.valvoza.beeworkforce.logic.BuildChangeTracker;
import com.valvoza.beeworkforce.logic.ConstructionAreaOverlapChecker;
import com.valvoza.beeworkforce.registry.ModItems;

import java.io.IOException;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Command-style handling for commands that mutate the construction plan.
 */
final class ConstructionPlanCommands {
    /**
     * Shared plan data; reservationBook and progressSnapshot are cleared each time this plan is
     * replaced or cleared, so they never describe an older plan.
     */
    private final ConstructionPlanState planState;
    private final ConstructionReservationBook reservationBook;
    private final ConstructionProgressSnapshot progressSnapshot;
    private final BeeConstructionInventory inventory;
    /**
     * Read on each call because the level can be null; setBlueprint then skips the area checks,
     * while setBlueprintFromInputSlot returns false.
     */
    private final Supplier<Level> levelSupplier;
    /**
     * Checked before every input-slot store, so a plan already present is not replaced from the
     * slot; resetBuildPlan also uses it to decide whether there is anything to reset.
     */
    private final BooleanSupplier hasConstructionPlan;
    private final BlockPos constructionBlockPos;
    /**
     * Runs before each plan replacement and on clear, so chunks kept for the previous site are not
     * held on.
     */
    private final Runnable releaseTemporaryChunkLoading;
    /**
     * Runs last in markPlanChanged, after the global BuildChangeTracker has been marked.
     */
    private final Runnable setChangedAndNotify;

    ConstructionPlanCommands(
            ConstructionPlanState planState,
            ConstructionReservationBook reservationBook,
            ConstructionProgressSnapshot progressSnapshot,
            BeeConstructionInventory inventory,
            Supplier<Level> levelSupplier,
            BooleanSupplier hasConstructionPlan,
            BlockPos constructionBlockPos,
            Runnable releaseTemporaryChunkLoading,
            Runnable setChangedAndNotify
    ) {
        this.planState = planState;
        this.reservationBook = reservationBook;
        this.progressSnapshot = progressSnapshot;
        this.inventory = inventory;
        this.levelSupplier = levelSupplier;
        this.hasConstructionPlan = hasConstructionPlan;
        // The result of m_7949_ on the argument is kept, and it anchors every area bound, overlap
        // query and origin computed here.
        this.constructionBlockPos = constructionBlockPos.m_7949_();
        this.releaseTemporaryChunkLoading = releaseTemporaryChunkLoading;
        this.setChangedAndNotify = setChangedAndNotify;
    }

    /**
     * Uses EAST as the build facing.
     */
    void setBlueprint(ItemStack sourceStack) {
        setBlueprint(sourceStack, Direction.EAST);
    }

    /**
     * Silent variant with no messages: a null stack, any other item or an invalid blueprint is
     * dropped. It does not itself check for an existing plan before calling applyBlueprint.
     */
    void setBlueprint(ItemStack sourceStack, Direction buildFacing) {
        if (sourceStack == null || !sourceStack.m_150930_(ModItems.PRINTED_BLUEPRINT_PAPER.get())) {
            return;
        }

        BlueprintValidationResult validation = BlueprintValidator.validateForCurrentLimits(sourceStack);

        if (!validation.isValid()) {
            return;
        }

        // Normalizing first makes the checked bounds, the stored facing and the later origin use
        // the same horizontal direction.
        Direction normalizedFacing = ConstructionSiteGeometry.normalizeHorizontalDirection(buildFacing);

        Level level = levelSupplier.get();

        // Area checks run only when a level exists and its f_46443_ flag is false; otherwise the
        // blueprint goes to applyBlueprint with no height or overlap check.
        if (level != null && !level.f_46443_) {
            ConstructionSiteBounds candidateBounds = buildAreaBounds(validation, normalizedFacing);

            if (!ConstructionAreaOverlapChecker.isWithinBuildHeight(level, candidateBounds)) {
                return;
            }

            // The overlap search is given this block's own position together with the candidate
            // bounds.
            if (ConstructionAreaOverlapChecker.findOverlappingReservation(level, constructionBlockPos, candidateBounds).overlaps()) {
                return;
            }
        }

        applyBlueprint(sourceStack, normalizedFacing, validation);
    }

    /**
     * Chunk release comes first, then plan, reservations and progress are cleared together, and
     * the change is marked even when no plan was set.
     */
    void clearBuildPlan() {
        releaseTemporaryChunkLoading.run();

        planState.clearBuildPlan();
        reservationBook.clear();
        progressSnapshot.clear();

        markPlanChanged();
    }

    /**
     * player may be null here: the message is skipped but the return value still says whether a
     * plan existed and was cleared.
     */
    boolean resetBuildPlan(Player player) {
        if (!hasConstructionPlan.getAsBoolean()) {
            if (player != null) {
                player.m_5661_(Component.m_237115_("message.beeworkforce.bee_construction_block.no_blueprint"), true);
            }
            return false;
        }

        clearBuildPlan();

        if (player != null) {
            player.m_5661_(Component.m_237115_("message.beeworkforce.bee_construction_block.plan_reset"), true);
        }
        return true;
    }

    /**
     * Dispatches on the input slot item, printed blueprint paper first and then project card. Any
     * other item gets the missing-input message, so player must not be null on that path.
     */
    boolean setBlueprintFromInputSlot(Player player, Direction buildFacing) {
        Level level = levelSupplier.get();

        // Returns false with no message when there is no level or its f_46443_ flag is set.
        if (level == null || level.f_46443_) {
            return false;
        }

        ItemStack input = inventory.inputItem();
        if (input.m_150930_(ModItems.PRINTED_BLUEPRINT_PAPER.get())) {
            return setPrintedBlueprintFromInputSlot(player, level, input, buildFacing);
        }
        if (input.m_150930_(ModItems.BLUEPRINT_PROJECT_CARD.get())) {
            return setProjectCardFromInputSlot(player, level, input, buildFacing);
        }

        player.m_5661_(Component.m_237115_("message.beeworkforce.bee_construction_block.missing_construction_plan_input"), true);
        return false;
    }

    private boolean setPrintedBlueprintFromInputSlot(Player player, Level level, ItemStack input, Direction buildFacing) {
        if (input.m_41619_()) {
            player.m_5661_(Component.m_237115_("message.beeworkforce.bee_construction_block.missing_printed_blueprint"), true);
            return false;
        }

        // Validation runs before the existing-plan check, so an invalid blueprint reports its
        // validation failure even when a plan is already set.
        BlueprintValidationResult validation = BlueprintValidator.validateForCurrentLimits(input);

        if (!validation.isValid()) {
            displayBlueprintValidationFailure(player, validation);
            return false;
        }

        // An existing plan is never replaced from the slot; resetBuildPlan must clear it first.
        if (hasConstructionPlan.getAsBoolean()) {
            player.m_5661_(Component.m_237115_("message.beeworkforce.bee_construction_block.already_has_blueprint"), true);
            return false;
        }

        Direction normalizedFacing = ConstructionSiteGeometry.normalizeHorizontalDirection(buildFacing);
        ConstructionSiteBounds candidateBounds = buildAreaBounds(validation, normalizedFacing);

        if (!ConstructionAreaOverlapChecker.isWithinBuildHeight(level, candidateBounds)) {
            // Arguments are the candidate area's min and max Y, then m_141937_ and m_151558_ minus
            // one as the allowed range.
            player.m_5661_(Component.m_237110_(
                    "message.beeworkforce.bee_construction_block.build_area_out_of_height",
                    candidateBounds.min().m_123342_(),
                    candidateBounds.max().m_123342_(),
                    level.m_141937_(),
                    level.m_151558_() - 1
            ), true);
            return false;
        }

        ReservationOverlap overlap = ConstructionAreaOverlapChecker.findOverlappingReservation(
                level,
                constructionBlockPos,
                candidateBounds
        );

        if (overlap.overlaps()) {
            // The message names the construction block position that owns the overlapping
            // reservation.
            BlockPos other = overlap.constructionBlockPos();
            player.m_5661_(Component.m_237110_(
                    "message.beeworkforce.bee_construction_block.reservation_overlap",
                    other.m_123341_(),
                    other.m_123342_(),
                    other.m_123343_()
            ), true);
            return false;
        }

        // applyBlueprint can still fail after every area check, for example when the runtime cache
        // has no blueprint, the normalized copy is empty or planState refuses it.
        if (!applyBlueprint(input, normalizedFacing, validation)) {
            player.m_5661_(Component.m_237115_("message.beeworkforce.bee_construction_block.invalid_blueprint"), true);
            return false;
        }

        // Warnings appear only after a successful store, followed by a summary read back from
        // planState.
        displayBlueprintValidationWarnings(player, validation);
        displayReservationSet(player);
        return true;
    }

    private boolean setProjectCardFromInputSlot(Player player, Level level, ItemStack input, Direction buildFacing) {
        // Cards without project data are rejected before the project store is read.
        if (!BlueprintProjectCardData.hasProject(input)) {
            player.m_5661_(Component.m_237115_("message.beeworkforce.bee_construction_block.invalid_project_card"), true);
            return false;
        }

        if (hasConstructionPlan.getAsBoolean()) {
            player.m_5661_(Component.m_237115_("message.beeworkforce.bee_construction_block.already_has_blueprint"), true);
            return false;
        }

        BlueprintProjectPlanResolver.ResolvedProject resolvedProject;
        // Resolution reads the default project store; an IOException or IllegalArgumentException
        // is treated like an empty result, and both lead to the same project-unavailable message.
        try {
            resolvedProject = BlueprintProjectPlanResolver.resolve(
                    BlueprintProjectPlanResolver.defaultProjectStoreDirectory(),
                    input
            ).orElse(null);
        } catch (IOException | IllegalArgumentException ex) {
            resolvedProject = null;
        }
        if (resolvedProject == null) {
            player.m_5661_(Component.m_237115_("message.beeworkforce.bee_construction_block.project_unavailable"), true);
            return false;
        }

        BlueprintProjectCardData.ProjectReference reference = resolvedProject.index().asProjectReference();
        Direction normalizedFacing = ConstructionSiteGeometry.normalizeHorizontalDirection(buildFacing);
        // Bounds use the sizes recorded in the resolved project index, since a card has no
        // validation result.
        ConstructionSiteBounds candidateBounds = buildAreaBounds(reference.sizeX(), reference.sizeY(), reference.sizeZ(), normalizedFacing);

        if (!ConstructionAreaOverlapChecker.isWithinBuildHeight(level, candidateBounds)) {
            player.m_5661_(Component.m_237110_(
                    "message.beeworkforce.bee_construction_block.build_area_out_of_height",
                    candidateBounds.min().m_123342_(),
                    candidateBounds.max().m_123342_(),
                    level.m_141937_(),
                    level.m_151558_() - 1
            ), true);
            return false;
        }

        ReservationOverlap overlap = ConstructionAreaOverlapChecker.findOverlappingReservation(
                level,
                constructionBlockPos,
                candidateBounds
        );

        if (overlap.overlaps()) {
            BlockPos other = overlap.constructionBlockPos();
            player.m_5661_(Component.m_237110_(
                    "message.beeworkforce.bee_construction_block.reservation_overlap",
                    other.m_123341_(),
                    other.m_123342_(),
                    other.m_123343_()
            ), true);
            return false;
        }

        // Projects carry no validation warnings, so only the reservation summary follows a
        // successful store.
        if (!applyProject(reference, normalizedFacing)) {
            player.m_5661_(Component.m_237115_("message.beeworkforce.bee_construction_block.invalid_project_card"), true);
            return false;
        }

        displayReservationSet(player);
        return true;
    }

    /**
     * Builds message.beeworkforce.direction. followed by m_122433_ of the normalized facing, so a
     * non-horizontal input still maps to a horizontal direction's key.
     */
    static String directionTranslationKey(Direction direction) {
        Direction normalized = ConstructionSiteGeometry.normalizeHorizontalDirection(direction);
        return "message.beeworkforce.direction." + normalized.m_122433_();
    }

    /**
     * Returns false before any state change when the runtime cache has no blueprint or the
     * normalized copy is empty. The copy carries the validated sizes and the cache's entries, so
     * the stored stack matches what the cache will serve.
     */
    private boolean applyBlueprint(ItemStack sourceStack, Direction buildFacing, BlueprintValidationResult validation) {
        BlueprintRuntimeCache runtimeCache = BlueprintRuntimeCache.fromValidatedBlueprint(sourceStack, validation);
        if (!runtimeCache.hasBlueprint()) {
            return false;
        }

        ItemStack normalizedBlueprint = BlueprintItemData.copyWithEntries(
                sourceStack,
                validation.sizeX(),
                validation.sizeY(),
                validation.sizeZ(),
                runtimeCache.getEntries()
        );
        if (normalizedBlueprint.m_41619_()) {
            return false;
        }

        // A new reservation has not been admitted yet, so do not retain chunks from the previous place-point.
        releaseTemporaryChunkLoading.run();
        // If planState refuses, chunk loading has already been released, but reservations and
        // progress are kept and no change is marked.
        if (!planState.setBlueprint(normalizedBlueprint, buildFacing, runtimeCache)) {
            return false;
        }
        // Reservations and progress belong to the replaced plan and are dropped only after the new
        // plan has been stored.
        reservationBook.clear();
        progressSnapshot.clear();
        markPlanChanged();
        return true;
    }

    /**
     * Same store order as applyBlueprint, with a project reference in place of a blueprint stack.
     */
    private boolean applyProject(BlueprintProjectCardData.ProjectReference reference, Direction buildFacing) {
        // A new reservation has not been admitted yet, so do not retain chunks from the previous place-point.
        releaseTemporaryChunkLoading.run();
        if (!planState.setProjectPlan(reference, buildFacing)) {
            return false;
        }
        reservationBook.clear();
        progressSnapshot.clear();
        markPlanChanged();
        return true;
    }

    private ConstructionSiteBounds buildAreaBounds(BlueprintValidationResult validation, Direction buildFacing) {
        return buildAreaBounds(validation.sizeX(), validation.sizeY(), validation.sizeZ(), buildFacing);
    }

    /**
     * Every candidate area comes from ConstructionAreaOverlapChecker anchored at this block, so
     * the height check, the overlap check and the stored plan share one geometry.
     */
    private ConstructionSiteBounds buildAreaBounds(int sizeX, int sizeY, int sizeZ, Direction buildFacing) {
        return ConstructionAreaOverlapChecker.buildAreaBounds(
                constructionBlockPos,
                sizeX,
                sizeY,
                sizeZ,
                buildFacing
        );
    }

    /**
     * Origin, sizes, block count and facing are read from planState after the store, so the
     * message shows the stored values rather than the candidate ones.
     */
    private void displayReservationSet(Player player) {
        BlockPos buildOrigin = ConstructionSiteGeometry.getBuildOrigin(constructionBlockPos, planState.getBuildFacing());

        player.m_5661_(Component.m_237110_(
                "message.beeworkforce.bee_construction_block.reservation_set",
                buildOrigin.m_123341_(),
                buildOrigin.m_123342_(),
                buildOrigin.m_123343_(),
                planState.getSizeX(),
                planState.getSizeY(),
                planState.getSizeZ(),
                planState.getBlockCount(),
                Component.m_237115_(directionTranslationKey(planState.getBuildFacing()))
        ), true);
    }

    /**
     * The global tracker is marked before the owner's change-and-notify callback runs.
     */
    private void markPlanChanged() {
        BuildChangeTracker.markChanged();
        setChangedAndNotify.run();
    }

    /**
     * Each known failure status gets a message with the measured value and the configured limit,
     * for example stored block count against maxBlueprintStoredBlocks; any other status gets the
     * generic invalid-blueprint message.
     */
    static void displayBlueprintValidationFailure(Player player, BlueprintValidationResult validation) {
        switch (validation.status()) {
            case UNSUPPORTED_VERSION -> player.m_5661_(Component.m_237110_(
                    "message.beeworkforce.bee_construction_block.unsupported_blueprint_version",
                    validation.version(),
                    BlueprintValidator.supportedVersion()
            ), true);
            case DIMENSION_LIMIT_EXCEEDED -> player.m_5661_(Component.m_237110_(
                    "message.beeworkforce.bee_construction_block.blueprint_too_large",
                    validation.sizeX(),
                    validation.sizeY(),
                    validation.sizeZ(),
                    BeeWorkforceConfig.maxBlueprintSize()
            ), true);
            case BLOCK_LIMIT_EXCEEDED -> player.m_5661_(Component.m_237110_(
                    "message.beeworkforce.bee_construction_block.blueprint_too_many_blocks",
                    validation.blockCount(),
                    BeeWorkforceConfig.maxBlueprintStoredBlocks()
            ), true);
            case SERIALIZED_SIZE_LIMIT_EXCEEDED -> player.m_5661_(Component.m_237110_(
                    "message.beeworkforce.bee_construction_block.blueprint_too_many_bytes",
                    validation.serializedBytes(),
                    BeeWorkforceConfig.maxBlueprintSerializedBytes()
            ), true);
            default -> player.m_5661_(Component.m_237115_("message.beeworkforce.bee_construction_block.invalid_blueprint"), true);
        }
    }

    /**
     * Ignores a null player and a null or invalid result. These two messages pass false as the
     * second argument, unlike every other message here, which passes true.
     */
    private static void displayBlueprintValidationWarnings(Player player, BlueprintValidationResult validation) {
        if (player == null || validation == null || !validation.isValid()) {
            return;
        }

        if (validation.rejectedEntryCount() > 0) {
            player.m_5661_(Component.m_237110_(
                    "message.beeworkforce.bee_construction_block.blueprint_entries_rejected",
                    validation.rejectedEntryCount()
            ), false);
        }

        if (validation.warningEntryCount() > 0) {
            player.m_5661_(Component.m_237110_(
                    "message.beeworkforce.bee_construction_block.blueprint_entries_warned",
                    validation.warningEntryCount()
            ), false);
        }
    }
}
