/*
 * Defines an eight-slot layout: slots 0 and 1 are parents and 2 to 7 are outputs, with index
 * checks and a list of output indices.
 */
package com.valvoza.beeworkforce.blockentity;

public final class BeeBreedingHiveInventoryLayout {
    public static final int PARENT_SLOT_A = 0;
    public static final int PARENT_SLOT_B = 1;
    public static final int FIRST_OUTPUT_SLOT = 2;
    public static final int OUTPUT_SLOT_COUNT = 6;
    /**
     * Equals FIRST_OUTPUT_SLOT plus OUTPUT_SLOT_COUNT. isOutputSlot bounds by this value while
     * outputSlots counts from the start slot, so both must agree.
     */
    public static final int CONTAINER_SIZE = 8;

    private BeeBreedingHiveInventoryLayout() {
    }

    public static boolean isParentSlot(int slot) {
        return slot == PARENT_SLOT_A || slot == PARENT_SLOT_B;
    }

    public static boolean isOutputSlot(int slot) {
        return slot >= FIRST_OUTPUT_SLOT && slot < CONTAINER_SIZE;
    }

    public static int[] outputSlots() {
        int[] slots = new int[OUTPUT_SLOT_COUNT];

        for (int index = 0; index < OUTPUT_SLOT_COUNT; index++) {
            slots[index] = FIRST_OUTPUT_SLOT + index;
        }

        return slots;
    }
}
