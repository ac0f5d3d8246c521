// Stand-in for Minecraft 1.20.1's ItemRenderer: records the item it is asked to draw.
package net.minecraft.client.renderer.entity;

import javax.annotation.Nullable;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemRenderer {
    private static final ResourceLocation BLOCK_ATLAS = new ResourceLocation("textures/atlas/blocks.png");

    /** An empty stack draws nothing. */
    public void m_269491_(@Nullable LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand,
            PoseStack poseStack, MultiBufferSource bufferSource, @Nullable Level level, int packedLight, int packedOverlay,
            int seed) {
        if (stack.m_41619_()) {
            return;
        }
        // Every stack goes to one block-atlas buffer, where the game picks model and render type
        // per item.
        bufferSource.m_6299_(RenderType.itemEntityTranslucentCull(BLOCK_ATLAS))
                .item(poseStack.last().pose(), stack, context, packedLight, packedOverlay);
    }
}
