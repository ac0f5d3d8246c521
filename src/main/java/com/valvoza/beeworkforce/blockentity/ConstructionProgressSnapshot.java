/*
 * Keeps a display summary of construction progress. capture copies the counts from a build
 * progress summary together with two reservation counts, and keeps at most five required
 * materials. clear marks the snapshot invalid and zeroes every field. save and the two load
 * variants move it through NBT, writing and reading the counts only while valid is set. toView
 * hands the current values to a ConstructionProgressView.
 */
package com.valvoza.beeworkforce.blockentity;

import com.valvoza.beeworkforce.construction.BuildProgressSummary;
import com.valvoza.beeworkforce.construction.ConstructionProgressView;
import com.valvoza.beeworkforce.construction.MaterialRequirement;
import com.valvoza.beeworkforce.construction.ProgressMaterial;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

/**
 * Non-authoritative summary of construction progress for tooltips and client UI.
 */
final class ConstructionProgressSnapshot {
    private static final String TAG_PROGRESS_VALID = "ProgressValid";
    private static final String TAG_PROGRESS_TOTAL_BLOCKS = "ProgressTotalBlocks";
    private static final String TAG_PROGRESS_CORRECT_BLOCKS = "ProgressCorrectBlocks";
    private static final String TAG_PROGRESS_NEEDS_REMOVAL = "ProgressNeedsRemoval";
    private static final String TAG_PROGRESS_NEEDS_PLACEMENT = "ProgressNeedsPlacement";
    private static final String TAG_PROGRESS_BLOCKED = "ProgressBlocked";
    private static final String TAG_PROGRESS_SKIPPED = "ProgressSkipped";
    private static final String TAG_PROGRESS_REMOVE_RESERVATIONS = "ProgressRemoveReservations";
    private static final String TAG_PROGRESS_PLACE_RESERVATIONS = "ProgressPlaceReservations";
    private static final String TAG_PROGRESS_TOTAL_MATERIAL_TYPES = "ProgressTotalMaterialTypes";
    private static final String TAG_PROGRESS_MATERIALS = "ProgressMaterials";
    private static final String TAG_PROGRESS_MATERIAL_STACK = "Stack";
    private static final String TAG_PROGRESS_MATERIAL_COUNT = "Count";
    /**
     * Caps how many required materials are kept for display, while totalMaterialTypes still
     * records the full number. For example, 8 required materials keep at most the first 5, with
     * totalMaterialTypes set to 8.
     */
    private static final int DISPLAY_MATERIAL_LIMIT = 5;

    /**
     * While false, every other field is zero or empty and save writes only this flag.
     */
    private boolean valid = false;
    private int totalBlocks = 0;
    private int correctBlocks = 0;
    private int needsRemoval = 0;
    private int needsPlacement = 0;
    private int blocked = 0;
    private int skipped = 0;
    private int removeReservations = 0;
    private int placeReservations = 0;
    private int totalMaterialTypes = 0;
    private final List<ProgressMaterial> materials = new ArrayList<>();

    void clear() {
        valid = false;
        totalBlocks = 0;
        correctBlocks = 0;
        needsRemoval = 0;
        needsPlacement = 0;
        blocked = 0;
        skipped = 0;
        removeReservations = 0;
        placeReservations = 0;
        totalMaterialTypes = 0;
        materials.clear();
    }

    /**
     * The summary's counts are copied unchanged. The reservation counts come from the caller
     * because the summary does not carry them.
     */
    void capture(BuildProgressSummary summary, int removeReservationCount, int placeReservationCount) {
        valid = true;
        totalBlocks = summary.totalBlocks();
        correctBlocks = summary.correctBlocks();
        needsRemoval = summary.needsRemoval();
        needsPlacement = summary.needsPlacement();
        blocked = summary.blocked();
        skipped = summary.skipped();
        removeReservations = removeReservationCount;
        placeReservations = placeReservationCount;
        totalMaterialTypes = summary.requiredMaterials().size();
        materials.clear();
        // Only the first min(5, size) requirements are examined. Those with an empty display stack
        // or a count of zero or less are dropped, so the list can end up shorter than this number
        // while the total still counts them.
        int shown = Math.min(DISPLAY_MATERIAL_LIMIT, summary.requiredMaterials().size());
        for (int i = 0; i < shown; i++) {
            MaterialRequirement requirement = summary.requiredMaterials().get(i);
            ItemStack displayStack = new ItemStack(requirement.item());
            if (!displayStack.m_41619_() && requirement.count() > 0) {
                materials.add(new ProgressMaterial(displayStack, requirement.count()));
            }
        }
    }

    void loadPersistent(CompoundTag tag) {
        // Reservation counts are not restored from saved data; they are reset to zero.
        load(tag, true);
    }

    void loadClient(CompoundTag tag) {
        // Client sync keeps the reservation counts carried in the tag.
        load(tag, false);
    }

    /**
     * Starts from clear, so missing keys read as zero. An invalid tag stops right after the flag,
     * leaving everything zeroed.
     */
    private void load(CompoundTag tag, boolean resetReservationCounts) {
        clear();
        valid = tag.m_128471_(TAG_PROGRESS_VALID);
        if (!valid) {
            return;
        }
        totalBlocks = tag.m_128451_(TAG_PROGRESS_TOTAL_BLOCKS);
        correctBlocks = tag.m_128451_(TAG_PROGRESS_CORRECT_BLOCKS);
        needsRemoval = tag.m_128451_(TAG_PROGRESS_NEEDS_REMOVAL);
        needsPlacement = tag.m_128451_(TAG_PROGRESS_NEEDS_PLACEMENT);
        blocked = tag.m_128451_(TAG_PROGRESS_BLOCKED);
        skipped = tag.m_128451_(TAG_PROGRESS_SKIPPED);
        removeReservations = resetReservationCounts ? 0 : tag.m_128451_(TAG_PROGRESS_REMOVE_RESERVATIONS);
        placeReservations = resetReservationCounts ? 0 : tag.m_128451_(TAG_PROGRESS_PLACE_RESERVATIONS);
        // A missing key gives 0, and a negative stored value is clamped to 0.
        totalMaterialTypes = tag.m_128425_(TAG_PROGRESS_TOTAL_MATERIAL_TYPES, 3)
                ? Math.max(0, tag.m_128451_(TAG_PROGRESS_TOTAL_MATERIAL_TYPES))
                : 0;
        if (tag.m_128425_(TAG_PROGRESS_MATERIALS, 9)) {
            ListTag materialList = tag.m_128437_(TAG_PROGRESS_MATERIALS, 10);
            for (int i = 0; i < materialList.size(); i++) {
                CompoundTag materialTag = materialList.m_128728_(i);
                ItemStack stack = ItemStack.m_41712_(materialTag.m_128469_(TAG_PROGRESS_MATERIAL_STACK));
                int count = materialTag.m_128451_(TAG_PROGRESS_MATERIAL_COUNT);
                // Applies the same filtering as capture, so empty stacks and non-positive counts
                // never enter the list.
                if (!stack.m_41619_() && count > 0) {
                    materials.add(new ProgressMaterial(stack, count));
                }
            }
        }
        // The total is raised to at least the number of materials loaded. A tag with 3 valid
        // materials but a total of 1, or no total, ends with 3.
        if (totalMaterialTypes < materials.size()) {
            totalMaterialTypes = materials.size();
        }
    }

    /**
     * Reservation counts are always written for valid snapshots, although loadPersistent discards
     * them.
     */
    void save(CompoundTag tag) {
        tag.m_128379_(TAG_PROGRESS_VALID, valid);
        if (!valid) {
            return;
        }
        tag.m_128405_(TAG_PROGRESS_TOTAL_BLOCKS, totalBlocks);
        tag.m_128405_(TAG_PROGRESS_CORRECT_BLOCKS, correctBlocks);
        tag.m_128405_(TAG_PROGRESS_NEEDS_REMOVAL, needsRemoval);
        tag.m_128405_(TAG_PROGRESS_NEEDS_PLACEMENT, needsPlacement);
        tag.m_128405_(TAG_PROGRESS_BLOCKED, blocked);
        tag.m_128405_(TAG_PROGRESS_SKIPPED, skipped);
        tag.m_128405_(TAG_PROGRESS_REMOVE_RESERVATIONS, removeReservations);
        tag.m_128405_(TAG_PROGRESS_PLACE_RESERVATIONS, placeReservations);
        tag.m_128405_(TAG_PROGRESS_TOTAL_MATERIAL_TYPES, totalMaterialTypes);
        if (!materials.isEmpty()) {
            ListTag materialList = new ListTag();
            for (ProgressMaterial material : materials) {
                CompoundTag materialTag = new CompoundTag();
                materialTag.m_128365_(TAG_PROGRESS_MATERIAL_STACK, material.stack().m_41739_(new CompoundTag()));
                materialTag.m_128405_(TAG_PROGRESS_MATERIAL_COUNT, material.count());
                materialList.add(materialTag);
            }
            tag.m_128365_(TAG_PROGRESS_MATERIALS, materialList);
        }
    }

    /**
     * Values pass through unchanged. An invalid snapshot yields a view with valid false, zeroed
     * counts and no materials.
     */
    ConstructionProgressView toView() {
        return new ConstructionProgressView(
                valid,
                totalBlocks,
                correctBlocks,
                needsRemoval,
                needsPlacement,
                blocked,
                skipped,
                removeReservations,
                placeReservations,
                totalMaterialTypes,
                materials);
    }
}
