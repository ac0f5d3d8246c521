/*
 * Summarises how far a reservation's blueprint has progressed. It counts entries that are correct,
 * need removal, need placement, are blocked or are skipped, and it tallies how many of each item
 * are still needed. When a home position is given, it also counts the targets that lie outside
 * that home's access range. Entries are classified with the same sequence of checks the
 * construction plan inspector uses, but this class only reads the reservation's stored skip flags
 * and never changes them. It also counts every entry rather than stopping at the first piece of
 * work.
 */
package com.valvoza.beeworkforce.logic;

import com.valvoza.beeworkforce.blockentity.BeeConstructionBlockEntity;
import com.valvoza.beeworkforce.construction.BuildProgressSummary;
import com.valvoza.beeworkforce.construction.ConstructionProgressAnalysis;
import com.valvoza.beeworkforce.construction.ConstructionWorkAreaSummary;
import com.valvoza.beeworkforce.construction.MaterialRequirement;
import com.valvoza.beeworkforce.item.BlueprintBlockStateCodec;
import com.valvoza.beeworkforce.item.BlueprintItemData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;

public final class ConstructionProgressAnalyzer {
    private ConstructionProgressAnalyzer() {
    }

    public static BuildProgressSummary summarizeBuildProgress(ServerLevel level, BeeConstructionBlockEntity reservation) {
        // A null home position skips all range work and yields a null work-area summary, which is
        // dropped here.
        return summarizeBuildProgressAndWorkArea(level, reservation, null).progressSummary();
    }

    public static ConstructionProgressAnalysis summarizeBuildProgressAndWorkArea(
        ServerLevel level,
        BeeConstructionBlockEntity reservation,
        BlockPos evaluationHomePos
    ) {
        // A missing level, reservation or blueprint gives an empty summary and no work-area
        // summary, even when a home position is given.
        if (level == null || reservation == null || !reservation.hasBlueprint()) {
            return new ConstructionProgressAnalysis(BuildProgressSummary.empty(), null);
        }

        int totalBlocks = 0;
        int correctBlocks = 0;
        int needsRemoval = 0;
        int needsPlacement = 0;
        int blocked = 0;
        int skipped = 0;
        int outOfRangeTargetCount = 0;
        Map<Item, Integer> requiredMaterials = new LinkedHashMap<>();
        List<BlueprintItemData.BlockEntry> blueprintEntries = reservation.getBlueprintEntries();

        for (BlueprintItemData.BlockEntry entry : blueprintEntries) {
            totalBlocks++;
            BlockPos targetPos = reservation.getTargetPos(entry);
            // Range is counted before any other test, so an out-of-range target is still
            // classified below like any other.
            if (evaluationHomePos != null
                && !ConstructionWorkAreaRules.isInConstructionPlanAccessRange(evaluationHomePos, reservation, targetPos)) {
                outOfRangeTargetCount++;
            }
            BlockState targetState = ConstructionBlockOperations.rotateBlueprintState(entry.state(), reservation.getBuildFacing());
            if (targetState == null) {
                blocked++;
                continue;
            }

            BlockState currentState = level.m_8055_(targetPos);
            if (ConstructionBlockOperations.isBlueprintTargetSatisfied(level, reservation, targetPos, targetState)) {
                correctBlocks++;
                continue;
            }

            // Only the flag stored on the reservation is read. A skipped target that is now empty
            // or removable still counts as skipped here, whereas the inspector re-examines it.
            if (reservation.isSkippedTarget(targetPos)) {
                skipped++;
                continue;
            }

            // An empty upper door half or bed head adds to no counter, so the counters can sum to
            // less than totalBlocks.
            if (ConstructionBlockOperations.isDoorUpperHalf(targetState) || ConstructionBlockOperations.isBedHeadPart(targetState)) {
                if (currentState.m_60795_()) {
                    continue;
                }
                if (ConstructionBlockOperations.canRemoveForConstruction(level, targetPos, currentState)) {
                    needsRemoval++;
                    continue;
                }
                blocked++;
                continue;
            }

            Item requiredItem = targetState.m_60734_().m_5456_();
            // A removable obstruction counts as a removal and also books one required item. For
            // example, a stray block on a stone target adds one removal and one stone.
            if (!currentState.m_60795_()) {
                if (ConstructionBlockOperations.canRemoveForConstruction(level, targetPos, currentState)) {
                    needsRemoval++;
                    addRequiredMaterial(requiredMaterials, requiredItem);
                } else {
                    blocked++;
                }
                continue;
            }

            // An occupied space above a lower door half counts as a removal or as blocked, and no
            // door item is booked until that space is free.
            if (ConstructionBlockOperations.isDoorLowerHalf(targetState)) {
                BlockState upperTargetState = ConstructionBlockOperations.findDoorUpperTargetState(reservation, targetPos, targetState);
                if (upperTargetState == null) {
                    blocked++;
                    continue;
                }

                BlockPos upperPos = targetPos.m_7494_();
                BlockState upperCurrentState = level.m_8055_(upperPos);
                if (!upperCurrentState.m_60795_()) {
                    if (ConstructionBlockOperations.canRemoveForConstruction(level, upperPos, upperCurrentState)) {
                        needsRemoval++;
                    } else {
                        blocked++;
                    }
                    continue;
                }
            }

            // The bed head is checked the same way. Unlike in the inspector, neither companion
            // position is tested for access range here.
            if (ConstructionBlockOperations.isBedFootPart(targetState)) {
                BlockState headTargetState = ConstructionBlockOperations.findBedHeadTargetState(reservation, targetPos, targetState);
                if (headTargetState == null) {
                    blocked++;
                    continue;
                }

                BlockPos headPos = ConstructionBlockOperations.bedHeadPos(targetPos, targetState);
                BlockState headCurrentState = level.m_8055_(headPos);
                if (!headCurrentState.m_60795_()) {
                    if (ConstructionBlockOperations.canRemoveForConstruction(level, headPos, headCurrentState)) {
                        needsRemoval++;
                    } else {
                        blocked++;
                    }
                    continue;
                }
            }

            // A free target counts as a placement, and books one item, only if its state is
            // supported by the blueprint codec, its block yields an item other than
            // Items.f_41852_, and it passes m_60710_.
            if (!BlueprintBlockStateCodec.isSupportedBlueprintState(targetState)
                || requiredItem == Items.f_41852_
                || !targetState.m_60710_(level, targetPos)) {
                blocked++;
                continue;
            }
            needsPlacement++;
            addRequiredMaterial(requiredMaterials, requiredItem);
        }

        List<MaterialRequirement> materialRequirements = new ArrayList<>();
        for (Map.Entry<Item, Integer> entry : requiredMaterials.entrySet()) {
            materialRequirements.add(new MaterialRequirement(entry.getKey(), entry.getValue()));
        }
        // An empty blueprint yields the empty summary rather than a summary full of zeros.
        BuildProgressSummary progressSummary = blueprintEntries.isEmpty()
            ? BuildProgressSummary.empty()
            : new BuildProgressSummary(
                totalBlocks,
                correctBlocks,
                needsRemoval,
                needsPlacement,
                blocked,
                skipped,
                materialRequirements
            );
        ConstructionWorkAreaSummary workAreaSummary = evaluationHomePos == null
            ? null
            : new ConstructionWorkAreaSummary(
                ConstructionWorkAreaRules.isInActivityRange(evaluationHomePos, reservation.m_58899_()),
                blueprintEntries.size(),
                outOfRangeTargetCount
            );
        return new ConstructionProgressAnalysis(progressSummary, workAreaSummary);
    }

    private static void addRequiredMaterial(Map<Item, Integer> requiredMaterials, Item item) {
        // Null and Items.f_41852_ are ignored, so a block without an item adds nothing. Each other
        // call adds exactly one to that item's count.
        if (item == null || item == Items.f_41852_) {
            return;
        }
        requiredMaterials.merge(item, 1, Integer::sum);
    }
}
