// Stand-in for Minecraft 1.20.1's ShulkerBoxBlock: only what Bee Workforce calls (no shulker box is registered).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public abstract class ShulkerBoxBlock extends BaseEntityBlock {
    protected ShulkerBoxBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
