/*
 * The required and available counts of one item.
 */
package com.valvoza.beeworkforce.construction;

import net.minecraft.world.item.Item;

public record MaterialAvailability(Item item, int requiredCount, int availableCount) {
    public int missingCount() {
        // Clamped at zero: 10 required with 14 available gives 0, and with 4 available gives 6.
        return Math.max(0, requiredCount - availableCount);
    }
}
