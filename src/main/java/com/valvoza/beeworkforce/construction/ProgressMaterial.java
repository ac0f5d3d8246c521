/*
 * An item stack paired with a count, as listed in ConstructionProgressView.
 */
package com.valvoza.beeworkforce.construction;

import net.minecraft.world.item.ItemStack;

public record ProgressMaterial(ItemStack stack, int count) {
}
