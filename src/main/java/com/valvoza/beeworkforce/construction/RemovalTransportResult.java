/*
 * Whether a block was removed and which item stack is being carried.
 */
package com.valvoza.beeworkforce.construction;

import net.minecraft.world.item.ItemStack;

public record RemovalTransportResult(boolean removed, ItemStack carriedItem) {
    public static RemovalTransportResult none() {
        // ItemStack.f_41583_ fills the carried item instead of null.
        return new RemovalTransportResult(false, ItemStack.f_41583_);
    }
}
