/*
 * Builds an immutable lookup from a validated blueprint stack. It keeps the size and entries, plus
 * ascending packed coordinate keys with the block state for each key, so getState finds a cell by
 * binary search. fromValidatedBlueprint drops null, stateless, out-of-bounds and repeated entries.
 * It returns the shared EMPTY cache when the stack or validation fails, when the volume does not
 * fit an int, or when the accepted count differs from the validated block count. EMPTY reports no
 * blueprint and returns null for every lookup.
 */
package com.valvoza.beeworkforce.blockentity;

import com.valvoza.beeworkforce.item.BlueprintItemData;
import com.valvoza.beeworkforce.item.BlueprintValidationResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** Immutable runtime view of a blueprint stack's block entries. */
final class BlueprintRuntimeCache {
    /**
     * Shared cache with zero size and no entries; since nothing is inside a zero box, getState
     * always returns null for it.
     */
    private static final BlueprintRuntimeCache EMPTY = new BlueprintRuntimeCache(
            0, 0, 0, List.of(), new int[0], new BlockState[0]);

    private final int sizeX;
    private final int sizeY;
    private final int sizeZ;
    private final List<BlueprintItemData.BlockEntry> entries;
    /**
     * Parallel arrays: statesBySortedCoordinate[i] is the state at the cell whose key is
     * sortedCoordinateKeys[i], with keys in ascending order.
     */
    private final int[] sortedCoordinateKeys;
    private final BlockState[] statesBySortedCoordinate;

    private BlueprintRuntimeCache(
            int sizeX,
            int sizeY,
            int sizeZ,
            List<BlueprintItemData.BlockEntry> entries,
            int[] sortedCoordinateKeys,
            BlockState[] statesBySortedCoordinate) {
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.sizeZ = sizeZ;
        this.entries = entries;
        this.sortedCoordinateKeys = sortedCoordinateKeys;
        this.statesBySortedCoordinate = statesBySortedCoordinate;
    }

    static BlueprintRuntimeCache empty() {
        return EMPTY;
    }

    static BlueprintRuntimeCache fromValidatedBlueprint(
            ItemStack stack,
            BlueprintValidationResult validation) {
        if (stack == null || stack.m_41619_() || validation == null || !validation.isValid()) {
            return EMPTY;
        }

        int sizeX = validation.sizeX();
        int sizeY = validation.sizeY();
        int sizeZ = validation.sizeZ();
        // Multiplied as long so large sizes cannot overflow; 2000x2000x1000 gives 4,000,000,000,
        // which is above Integer.MAX_VALUE and yields EMPTY.
        long volume = (long) sizeX * sizeY * sizeZ;
        if (volume <= 0L || volume > Integer.MAX_VALUE) {
            return EMPTY;
        }

        // One flag per cell of the box; the first entry at a coordinate is kept and later ones are
        // skipped.
        boolean[] occupiedCoordinates = new boolean[(int) volume];
        List<BlueprintItemData.BlockEntry> acceptedEntries = new ArrayList<>(validation.blockCount());
        for (BlueprintItemData.BlockEntry entry : BlueprintItemData.getBlocks(stack)) {
            if (entry == null
                    || entry.state() == null
                    || !isInside(entry.x(), entry.y(), entry.z(), sizeX, sizeY, sizeZ)) {
                continue;
            }

            int coordinateKey = coordinateKey(entry.x(), entry.y(), entry.z(), sizeX, sizeZ);
            if (occupiedCoordinates[coordinateKey]) {
                continue;
            }
            occupiedCoordinates[coordinateKey] = true;
            acceptedEntries.add(entry);
        }

        // Any dropped entry makes the count differ from the validated count, so the whole
        // blueprint is rejected rather than partly used.
        if (acceptedEntries.size() != validation.blockCount() || acceptedEntries.isEmpty()) {
            return EMPTY;
        }

        int entryCount = acceptedEntries.size();
        long[] coordinateAndEntryIndex = new long[entryCount];
        for (int i = 0; i < entryCount; i++) {
            BlueprintItemData.BlockEntry entry = acceptedEntries.get(i);
            int coordinateKey = coordinateKey(entry.x(), entry.y(), entry.z(), sizeX, sizeZ);
            // Puts the coordinate key in the high 32 bits and the list index in the low 32, so
            // sorting the longs orders entries by coordinate and keeps each index. Keys are
            // non-negative because the volume fits an int, so the sign bit stays clear.
            coordinateAndEntryIndex[i] = ((long) coordinateKey << 32) | (i & 0xffff_ffffL);
        }
        Arrays.sort(coordinateAndEntryIndex);

        int[] sortedCoordinateKeys = new int[entryCount];
        BlockState[] statesBySortedCoordinate = new BlockState[entryCount];
        for (int i = 0; i < entryCount; i++) {
            long packed = coordinateAndEntryIndex[i];
            int coordinateKey = (int) (packed >>> 32);
            // Casting to int keeps the low 32 bits, which recovers the original list index.
            int originalIndex = (int) packed;
            if (i > 0 && sortedCoordinateKeys[i - 1] == coordinateKey) {
                // Duplicate coordinates would make the lookup ambiguous.
                return EMPTY;
            }
            sortedCoordinateKeys[i] = coordinateKey;
            statesBySortedCoordinate[i] = acceptedEntries.get(originalIndex).state();
        }

        return new BlueprintRuntimeCache(
                sizeX,
                sizeY,
                sizeZ,
                List.copyOf(acceptedEntries),
                sortedCoordinateKeys,
                statesBySortedCoordinate);
    }

    boolean hasBlueprint() {
        return !this.entries.isEmpty();
    }

    int getSizeX() {
        return this.sizeX;
    }

    int getSizeY() {
        return this.sizeY;
    }

    int getSizeZ() {
        return this.sizeZ;
    }

    int getBlockCount() {
        return this.entries.size();
    }

    List<BlueprintItemData.BlockEntry> getEntries() {
        return this.entries;
    }

    /**
     * Coordinates are relative to the blueprint box; a cell outside it, or an inside cell with no
     * entry, gives null.
     */
    BlockState getState(int x, int y, int z) {
        if (!isInside(x, y, z, this.sizeX, this.sizeY, this.sizeZ)) {
            return null;
        }

        int key = coordinateKey(x, y, z, this.sizeX, this.sizeZ);
        int index = Arrays.binarySearch(this.sortedCoordinateKeys, key);
        return index >= 0 ? this.statesBySortedCoordinate[index] : null;
    }

    private static boolean isInside(int x, int y, int z, int sizeX, int sizeY, int sizeZ) {
        return x >= 0 && x < sizeX
                && y >= 0 && y < sizeY
                && z >= 0 && z < sizeZ;
    }

    private static int coordinateKey(int x, int y, int z, int sizeX, int sizeZ) {
        // Row-major key with x varying fastest, then z, then y. With sizeX 3 and sizeZ 4, the cell
        // (x=2, y=1, z=3) gives (1*4+3)*3+2 = 23.
        return (y * sizeZ + z) * sizeX + x;
    }
}
