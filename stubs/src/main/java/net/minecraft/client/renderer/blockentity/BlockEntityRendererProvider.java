// Stand-in for Minecraft 1.20.1's BlockEntityRendererProvider: makes a block entity renderer from the renderer context.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> create(Context context);

    /** The mod's renderers take nothing from it, so it carries nothing. */
    class Context {
    }
}
