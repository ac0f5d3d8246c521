/*
 * Checks a blueprint item's stored data against size limits and reports the outcome as a
 * BlueprintValidationResult. The three public entry points only choose the limits: config values,
 * fixed constants or caller-supplied values. All three delegate to validate, which runs its checks
 * in a fixed order and returns at the first failure. Each failure result carries whatever was
 * parsed up to that point, with zeros for fields not yet read, through the chain of invalid
 * overloads. Block entries that are malformed, out of bounds, duplicated or undecodable are
 * counted as rejected rather than failing the whole blueprint.
 */
package com.valvoza.beeworkforce.item;

import com.valvoza.beeworkforce.config.BeeWorkforceConfig;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public final class BlueprintValidator {
    private BlueprintValidator() {
    }

    /**
     * validate compares against its own literal 1, not against this method, so the two values must
     * be kept equal by hand.
     */
    public static int supportedVersion() {
        return 1;
    }

    /**
     * The limits are read from BeeWorkforceConfig on every call, so a config change applies to the
     * next validation.
     */
    public static BlueprintValidationResult validateForCurrentLimits(ItemStack stack) {
        return validate(
                stack,
                BeeWorkforceConfig.maxBlueprintSize(),
                BeeWorkforceConfig.maxBlueprintStoredBlocks(),
                BeeWorkforceConfig.maxBlueprintSerializedBytes());
    }

    /**
     * Uses fixed limits that do not depend on the config, so a stored plan is judged the same way
     * whatever the config holds.
     */
    public static BlueprintValidationResult validateStoredPlan(ItemStack stack) {
        return validate(
                stack,
                64,
                262144,
                1048576);
    }

    /**
     * Public wrapper that lets callers outside the package reach the package-private validate with
     * their own limits.
     */
    public static BlueprintValidationResult validateForLimits(
            ItemStack stack,
            int maximumDimension,
            int maximumStoredBlocks,
            int maximumSerializedBytes) {
        return validate(
                stack,
                maximumDimension,
                maximumStoredBlocks,
                maximumSerializedBytes);
    }

    /**
     * Checks run in this order: data present, serialized size, version tag and value, dimension
     * tags, positive dimensions, dimension limit, block list present and non-empty, then per-entry
     * checks. The first step that fails decides the status.
     */
    static BlueprintValidationResult validate(
            ItemStack stack,
            int maximumDimension,
            int maximumStoredBlocks,
            int maximumSerializedBytes) {
        CompoundTag root = BlueprintItemData.getBlueprintRoot(stack);
        if (root == null) {
            return invalid(BlueprintValidationResult.Status.MISSING_DATA);
        }

        // The size is measured before any tag is read, so an oversized stack is rejected without
        // walking its block list.
        int serializedBytes = BlueprintSerializedSize.itemStackBytes(stack);
        // A limit of 0 or below becomes 1, so a configured 0 rejects every stack larger than one
        // byte. The dimension and block limits below are clamped the same way.
        int serializedByteLimit = Math.max(1, maximumSerializedBytes);
        if (serializedBytes > serializedByteLimit) {
            return invalid(
                    BlueprintValidationResult.Status.SERIALIZED_SIZE_LIMIT_EXCEEDED,
                    0,
                    0,
                    0,
                    0,
                    0,
                    serializedBytes);
        }

        // Tag type ids: 3 = int, 9 = list, 10 = compound
        if (!root.m_128425_("Version", 3)) {
            return invalid(BlueprintValidationResult.Status.MALFORMED_VERSION, serializedBytes);
        }

        // Only version 1 passes, and an unsupported value is carried into the failure result.
        int version = root.m_128451_("Version");
        if (version != 1) {
            return invalid(
                    BlueprintValidationResult.Status.UNSUPPORTED_VERSION,
                    version,
                    0,
                    0,
                    0,
                    0,
                    serializedBytes);
        }

        if (!root.m_128425_("SizeX", 3)
                || !root.m_128425_("SizeY", 3)
                || !root.m_128425_("SizeZ", 3)) {
            return invalid(BlueprintValidationResult.Status.MALFORMED_DIMENSIONS, version, 0, 0, 0, 0, serializedBytes);
        }

        int sizeX = root.m_128451_("SizeX");
        int sizeY = root.m_128451_("SizeY");
        int sizeZ = root.m_128451_("SizeZ");
        // Zero or negative sizes get MALFORMED_DIMENSIONS, the same status as missing tags, but
        // here the values that were read are reported.
        if (sizeX <= 0 || sizeY <= 0 || sizeZ <= 0) {
            return invalid(
                    BlueprintValidationResult.Status.MALFORMED_DIMENSIONS,
                    version,
                    sizeX,
                    sizeY,
                    sizeZ,
                    0,
                    serializedBytes);
        }

        int dimensionLimit = Math.max(1, maximumDimension);
        // Each axis is checked on its own: with a limit of 64, a 64x1x64 blueprint passes and a
        // 65x1x1 one fails.
        if (sizeX > dimensionLimit || sizeY > dimensionLimit || sizeZ > dimensionLimit) {
            return invalid(
                    BlueprintValidationResult.Status.DIMENSION_LIMIT_EXCEEDED,
                    version,
                    sizeX,
                    sizeY,
                    sizeZ,
                    0,
                    serializedBytes);
        }

        if (!root.m_128425_("Blocks", 9)) {
            return invalid(
                    BlueprintValidationResult.Status.MISSING_BLOCK_LIST,
                    version,
                    sizeX,
                    sizeY,
                    sizeZ,
                    0,
                    serializedBytes);
        }

        // Entries are read as compound tags (type 10), and this size is the raw count before any
        // entry is filtered.
        ListTag blocks = root.m_128437_("Blocks", 10);
        int rawBlockCount = blocks.size();
        if (rawBlockCount <= 0) {
            return invalid(
                    BlueprintValidationResult.Status.EMPTY_BLOCK_LIST,
                    version,
                    sizeX,
                    sizeY,
                    sizeZ,
                    rawBlockCount,
                    serializedBytes);
        }

        // The volume is multiplied in long. The boolean array has one slot per cell of the box and
        // marks cells already claimed by an accepted entry.
        long volume = (long) sizeX * (long) sizeY * (long) sizeZ;
        int blockLimit = Math.max(1, maximumStoredBlocks);
        boolean[] occupiedCoordinates = new boolean[(int) volume];
        int validBlockCount = 0;
        int rejectedEntryCount = 0;
        int warningEntryCount = 0;

        for (int index = 0; index < rawBlockCount; index++) {
            CompoundTag blockTag = blocks.m_128728_(index);
            // An entry missing any int coordinate or the State compound is counted as rejected and
            // skipped; it does not fail the blueprint.
            if (!blockTag.m_128425_("X", 3)
                    || !blockTag.m_128425_("Y", 3)
                    || !blockTag.m_128425_("Z", 3)
                    || !blockTag.m_128425_("State", 10)) {
                rejectedEntryCount++;
                continue;
            }

            int x = blockTag.m_128451_("X");
            int y = blockTag.m_128451_("Y");
            int z = blockTag.m_128451_("Z");
            if (x < 0
                    || x >= sizeX
                    || y < 0
                    || y >= sizeY
                    || z < 0
                    || z >= sizeZ) {
                rejectedEntryCount++;
                continue;
            }

            // Flattens x, y and z with z varying fastest. For a 4x3x5 box, (2, 1, 3) maps to
            // (2*3+1)*5+3 = 38, inside 0..59. The bounds check above keeps every index in range.
            int coordinateIndex = (x * sizeY + y) * sizeZ + z;
            // The first accepted entry at a cell wins, and later entries at the same cell are
            // counted as rejected.
            if (occupiedCoordinates[coordinateIndex]) {
                rejectedEntryCount++;
                continue;
            }

            BlueprintBlockStateCodec.DecodeResult decodeResult =
                    BlueprintItemData.readBlockState(blockTag.m_128469_("State"));
            if (decodeResult.isRejected()) {
                rejectedEntryCount++;
                continue;
            }

            // A cell is claimed only after its state decodes, so an entry with a rejected state
            // does not block a later entry for the same cell.
            occupiedCoordinates[coordinateIndex] = true;
            validBlockCount++;
            if (decodeResult.hasWarning()) {
                warningEntryCount++;
            }
            // Stops as soon as accepted blocks pass the limit. With a limit of 2, the third
            // accepted entry ends validation with a count of 3, even if more entries follow.
            if (validBlockCount > blockLimit) {
                return invalid(
                        BlueprintValidationResult.Status.BLOCK_LIMIT_EXCEEDED,
                        version,
                        sizeX,
                        sizeY,
                        sizeZ,
                        validBlockCount,
                        serializedBytes,
                        rejectedEntryCount,
                        warningEntryCount);
            }
        }

        // Reached when every entry was rejected; the status is INVALID_BLOCK_STATE whichever
        // per-entry check rejected them.
        if (validBlockCount <= 0) {
            return invalid(
                    BlueprintValidationResult.Status.INVALID_BLOCK_STATE,
                    version,
                    sizeX,
                    sizeY,
                    sizeZ,
                    0,
                    serializedBytes,
                    rejectedEntryCount,
                    warningEntryCount);
        }

        if (validBlockCount > volume) {
            return invalid(
                    BlueprintValidationResult.Status.BLOCK_COUNT_EXCEEDS_VOLUME,
                    version,
                    sizeX,
                    sizeY,
                    sizeZ,
                    validBlockCount,
                    serializedBytes,
                    rejectedEntryCount,
                    warningEntryCount);
        }

        // Rejected and warning counts also travel with a valid result, so a blueprint can pass
        // even though some of its entries were dropped.
        return BlueprintValidationResult.valid(
                version,
                sizeX,
                sizeY,
                sizeZ,
                validBlockCount,
                serializedBytes,
                rejectedEntryCount,
                warningEntryCount);
    }

    private static BlueprintValidationResult invalid(BlueprintValidationResult.Status status) {
        return invalid(status, 0);
    }

    private static BlueprintValidationResult invalid(BlueprintValidationResult.Status status, int serializedBytes) {
        return invalid(status, 0, 0, 0, 0, 0, serializedBytes);
    }

    /**
     * Sets the rejected and warning counts to zero for failures found before the entry loop.
     */
    private static BlueprintValidationResult invalid(
            BlueprintValidationResult.Status status,
            int version,
            int sizeX,
            int sizeY,
            int sizeZ,
            int blockCount,
            int serializedBytes) {
        return invalid(status, version, sizeX, sizeY, sizeZ, blockCount, serializedBytes, 0, 0);
    }

    private static BlueprintValidationResult invalid(
            BlueprintValidationResult.Status status,
            int version,
            int sizeX,
            int sizeY,
            int sizeZ,
            int blockCount,
            int serializedBytes,
            int rejectedEntryCount,
            int warningEntryCount) {
        return BlueprintValidationResult.invalid(
                status,
                version,
                sizeX,
                sizeY,
                sizeZ,
                blockCount,
                serializedBytes,
                rejectedEntryCount,
                warningEntryCount);
    }
}
