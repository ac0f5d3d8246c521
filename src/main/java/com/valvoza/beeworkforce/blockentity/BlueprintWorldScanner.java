/*
 * Reads a box of world blocks into blueprint entries that record local coordinates and states
 * rotated and normalized for the blueprint. Blocks the codec turns into null are skipped, and the
 * scan stops at a block limit, reporting whether that limit was exceeded.
 */
package com.valvoza.beeworkforce.blockentity;

import com.valvoza.beeworkforce.construction.ConstructionSiteGeometry;
import com.valvoza.beeworkforce.item.BlueprintBlockStateCodec;
import com.valvoza.beeworkforce.item.BlueprintItemData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Walks the box in y, then z, then x order, so entries come out layer by layer from the bottom.
 * Offsets are rotated by scanFacing before being added to origin, and states are turned from
 * scanFacing into the blueprint's EAST orientation.
 */
final class BlueprintWorldScanner {
    private BlueprintWorldScanner() {
    }

    static ScanResult scan(
            ServerLevel level,
            BlockPos origin,
            int sizeX,
            int sizeY,
            int sizeZ,
            Direction scanFacing,
            int maximumStoredBlocks) {
        List<BlueprintItemData.BlockEntry> entries = new ArrayList<>();
        // A zero or negative maximum is raised to 1, so at least one block can always be stored.
        int blockLimit = Math.max(1, maximumStoredBlocks);
        for (int y = 0; y < sizeY; y++) {
            for (int z = 0; z < sizeZ; z++) {
                for (int x = 0; x < sizeX; x++) {
                    BlockPos worldPos = origin.m_121955_(ConstructionSiteGeometry.transformLocalOffset(
                            x,
                            y,
                            z,
                            scanFacing));
                    BlockState scannedState = level.m_8055_(worldPos).m_60717_(
                            ConstructionSiteGeometry.rotationToBlueprint(scanFacing));
                    // The second argument tells the codec whether the level reports a block entity
                    // at this position.
                    BlockState blueprintState = BlueprintBlockStateCodec.normalizeScannedState(
                            scannedState,
                            level.m_7702_(worldPos) != null);
                    if (blueprintState == null) {
                        continue;
                    }
                    // The limit is checked before adding, so the scan stops at the first kept
                    // block past the limit. For example, with a maximum of 3, the fourth kept
                    // block returns the three stored entries, the exceeded flag and a count of 4.
                    // That count is a lower bound, since later blocks are never read.
                    if (entries.size() >= blockLimit) {
                        return new ScanResult(entries, true, blockLimit + 1);
                    }
                    // Entries store the loop's local x, y and z, not the world position.
                    entries.add(new BlueprintItemData.BlockEntry(x, y, z, blueprintState));
                }
            }
        }
        // With no overflow, the observed count equals the number of stored entries.
        return new ScanResult(entries, false, entries.size());
    }

    record ScanResult(List<BlueprintItemData.BlockEntry> entries, boolean blockLimitExceeded, int observedBlockCount) {
    }
}
