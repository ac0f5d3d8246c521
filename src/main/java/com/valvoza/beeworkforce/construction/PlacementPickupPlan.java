/*
 * Whether a placement pickup may start, from which chest, and for which item.
 */
package com.valvoza.beeworkforce.construction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public record PlacementPickupPlan(boolean canStart, BlockPos chestPos, Item requiredItem) {
    /**
     * canStart is false, and BlockPos.f_121853_ and Items.f_41852_ fill the other fields instead
     * of null.
     */
    public static PlacementPickupPlan none() {
        return new PlacementPickupPlan(false, BlockPos.f_121853_, Items.f_41852_);
    }
}
