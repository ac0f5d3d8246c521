/*
 * The inclusive min and max corner positions of a build area.
 */
package com.valvoza.beeworkforce.construction;

import net.minecraft.core.BlockPos;

public record ConstructionSiteBounds(BlockPos min, BlockPos max) {
}
