/*
 * Stores a scanned blueprint in an item stack's NBT under ROOT: a version, three dimensions, and a
 * list of block entries, each with coordinates and an encoded block state.
 * BlueprintExternalFileData reads the same size and block keys from an embedded root. Block states
 * are encoded and decoded by BlueprintBlockStateCodec. Getters read through getRoot, so a stack
 * without a blueprint reports 0 sizes and no blocks.
 */
package com.valvoza.beeworkforce.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public final class BlueprintItemData {
    public static final String ROOT = "BeeWorkforceBlueprint";
    static final String KEY_VERSION = "Version";
    static final String KEY_SIZE_X = "SizeX";
    static final String KEY_SIZE_Y = "SizeY";
    static final String KEY_SIZE_Z = "SizeZ";
    static final String KEY_BLOCKS = "Blocks";
    static final String KEY_X = "X";
    static final String KEY_Y = "Y";
    static final String KEY_Z = "Z";
    static final String KEY_STATE = "State";
    static final String KEY_STATE_NAME = "Name";
    static final String KEY_STATE_PROPERTIES = "Properties";
    static final int CURRENT_VERSION = 1;

    private BlueprintItemData() {
    }

    /**
     * Rewrites the version, sizes and whole Blocks list under ROOT. Coordinates are stored exactly
     * as given.
     */
    public static void writeBlueprint(
            ItemStack stack,
            BlockPos scanOrigin,
            int sizeX,
            int sizeY,
            int sizeZ,
            List<BlockEntry> entries) {
        CompoundTag root = stack.m_41698_(ROOT);
        root.m_128405_(KEY_VERSION, CURRENT_VERSION);
        root.m_128405_(KEY_SIZE_X, sizeX);
        root.m_128405_(KEY_SIZE_Y, sizeY);
        root.m_128405_(KEY_SIZE_Z, sizeZ);

        ListTag blocks = new ListTag();
        for (BlockEntry entry : entries) {
            CompoundTag stateTag = BlueprintBlockStateCodec.writeBlockState(entry.state());
            // Entries whose state the codec cannot encode are dropped, so the stored list can be
            // shorter than entries.
            if (stateTag == null) {
                continue;
            }
            CompoundTag blockTag = new CompoundTag();
            blockTag.m_128405_(KEY_X, entry.x());
            blockTag.m_128405_(KEY_Y, entry.y());
            blockTag.m_128405_(KEY_Z, entry.z());
            blockTag.m_128365_(KEY_STATE, stateTag);
            blocks.add(blockTag);
        }
        root.m_128365_(KEY_BLOCKS, blocks);
    }

    /**
     * Returns the empty stack for null or empty input. Otherwise a one-item copy is made, its ROOT
     * is removed, and it is written fresh, so no keys from the source blueprint carry over.
     */
    public static ItemStack copyWithEntries(
            ItemStack sourceStack,
            int sizeX,
            int sizeY,
            int sizeZ,
            List<BlockEntry> entries) {
        ItemStack copy = sourceStack == null ? ItemStack.f_41583_ : sourceStack.m_41777_();
        if (copy.m_41619_()) {
            return ItemStack.f_41583_;
        }

        copy.m_41764_(1);
        CompoundTag tag = copy.m_41784_();
        tag.m_128473_(ROOT);
        // Passes BlockPos.f_121853_ as the scan origin.
        writeBlueprint(copy, BlockPos.f_121853_, sizeX, sizeY, sizeZ, entries);
        return copy;
    }

    public static boolean hasBlueprint(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // True only when ROOT is present with the compound type id 10.
        return tag != null && tag.m_128425_(ROOT, 10);
    }

    public static int getSizeX(ItemStack stack) {
        return getRoot(stack).m_128451_(KEY_SIZE_X);
    }

    public static int getSizeY(ItemStack stack) {
        return getRoot(stack).m_128451_(KEY_SIZE_Y);
    }

    public static int getSizeZ(ItemStack stack) {
        return getRoot(stack).m_128451_(KEY_SIZE_Z);
    }

    /**
     * Counts raw list entries, including ones getBlocks would skip for missing keys or rejected
     * states.
     */
    public static int getBlockCount(ItemStack stack) {
        return getRoot(stack).m_128437_(KEY_BLOCKS, 10).size();
    }

    public static List<BlockEntry> getBlocks(ItemStack stack) {
        List<BlockEntry> entries = new ArrayList<>();
        CompoundTag root = getRoot(stack);
        ListTag blocks = root.m_128437_(KEY_BLOCKS, 10);
        for (Tag rawTag : blocks) {
            // An entry is skipped unless it is a compound with a compound State and X, Y and Z
            // stored as ints (NBT type id 3).
            if (!(rawTag instanceof CompoundTag blockTag)
                    || !blockTag.m_128425_(KEY_STATE, 10)
                    || !blockTag.m_128425_(KEY_X, 3)
                    || !blockTag.m_128425_(KEY_Y, 3)
                    || !blockTag.m_128425_(KEY_Z, 3)) {
                continue;
            }

            BlueprintBlockStateCodec.DecodeResult decodeResult = readBlockState(blockTag.m_128469_(KEY_STATE));
            // Only rejected results are dropped; any other result is kept with the state it
            // carries.
            if (decodeResult.isRejected()) {
                continue;
            }
            entries.add(new BlockEntry(
                    blockTag.m_128451_(KEY_X),
                    blockTag.m_128451_(KEY_Y),
                    blockTag.m_128451_(KEY_Z),
                    decodeResult.state()));
        }
        return entries;
    }

    static BlueprintBlockStateCodec.DecodeResult readBlockState(CompoundTag stateTag) {
        return BlueprintBlockStateCodec.decodeBlockState(stateTag);
    }

    /**
     * Turns a rejection into null for callers that want a plain state.
     */
    static BlockState readBlockStateStrict(CompoundTag stateTag) {
        BlueprintBlockStateCodec.DecodeResult result = readBlockState(stateTag);
        return result.isRejected() ? null : result.state();
    }

    /**
     * Returns null for a null stack, a stack without a tag, or a ROOT that is not a compound.
     */
    static CompoundTag getBlueprintRoot(ItemStack stack) {
        if (stack == null) {
            return null;
        }

        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128425_(ROOT, 10)) {
            return null;
        }
        return tag.m_128469_(ROOT);
    }

    private static CompoundTag getRoot(ItemStack stack) {
        CompoundTag root = getBlueprintRoot(stack);
        // A fresh empty tag makes every getter read 0 and an empty list instead of failing.
        return root == null ? new CompoundTag() : root;
    }

    public record BlockEntry(int x, int y, int z, BlockState state) {
    }
}
