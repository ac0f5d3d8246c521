/*
 * Measures how many bytes an item stack or compound tag takes when written as NBT into memory, and
 * checks that size against a byte limit.
 */
package com.valvoza.beeworkforce.item;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.item.ItemStack;

public final class BlueprintSerializedSize {
    private BlueprintSerializedSize() {
    }

    public static int itemStackBytes(ItemStack stack) {
        // Returns 0 for a null stack or when m_41619_ reports true, without serializing anything.
        if (stack == null || stack.m_41619_()) {
            return 0;
        }
        return nbtBytes(stack.m_41739_(new CompoundTag()));
    }

    public static int nbtBytes(CompoundTag tag) {
        if (tag == null || tag.m_128456_()) {
            return 0;
        }

        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (DataOutputStream output = new DataOutputStream(bytes)) {
                NbtIo.m_128941_(tag, output);
            }
            // Read after the stream is closed so every written byte is counted.
            return bytes.size();
        } catch (IOException ignored) {
            // A write failure counts as too large, so isWithinLimit rejects it.
            return Integer.MAX_VALUE;
        }
    }

    public static boolean isWithinLimit(ItemStack stack, int maximumSerializedBytes) {
        return isWithinLimit(itemStackBytes(stack), maximumSerializedBytes);
    }

    public static boolean isWithinLimit(int serializedBytes, int maximumSerializedBytes) {
        // A limit below 1 is raised to 1, so a zero-byte stack still passes.
        int limit = Math.max(1, maximumSerializedBytes);
        return serializedBytes <= limit;
    }
}
