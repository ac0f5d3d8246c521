// Stand-in for Minecraft 1.20.1's LiquidBlock: a still source of its fluid (no flowing).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

public class LiquidBlock extends Block {
    public LiquidBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public FluidState getFluidState(BlockState state) {
        return Fluids.WATER.defaultFluidState();
    }
}
