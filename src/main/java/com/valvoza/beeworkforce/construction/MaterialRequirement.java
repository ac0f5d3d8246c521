/*
 * One item type paired with how many of it a build needs.
 */
package com.valvoza.beeworkforce.construction;

import net.minecraft.world.item.Item;

public record MaterialRequirement(Item item, int count) {
}
