/*
 * Draws a line box around a blueprint creator's scan area in one fixed colour (0.25, 0.85, 1.0).
 * It reads the corners from getScanAreaMin and getScanAreaMax, makes them relative to the block's
 * position because the pose stack starts at that block, and adds 1 to each max coordinate so the
 * last block lies inside the box.
 */
package com.valvoza.beeworkforce.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.valvoza.beeworkforce.blockentity.BlueprintCreatorBlockEntity;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;

public class BlueprintCreatorBlockRenderer implements BlockEntityRenderer<BlueprintCreatorBlockEntity> {
    public BlueprintCreatorBlockRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(
            BlueprintCreatorBlockEntity blockEntity,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            int packedOverlay
    ) {
        BlockPos blockPos = blockEntity.m_58899_();
        // The corners are used as given without reordering, so the box matches the area only when
        // min is at or below max on every axis.
        BlockPos min = blockEntity.getScanAreaMin();
        BlockPos max = blockEntity.getScanAreaMax();
        double minX = min.m_123341_() - blockPos.m_123341_();
        double minY = min.m_123342_() - blockPos.m_123342_();
        double minZ = min.m_123343_() - blockPos.m_123343_();
        // Example: block at x 0 with a scan area from x 1 to 9 gives minX 1 and maxX 10, enclosing
        // nine blocks.
        double maxX = max.m_123341_() + 1.0D - blockPos.m_123341_();
        double maxY = max.m_123342_() + 1.0D - blockPos.m_123342_();
        double maxZ = max.m_123343_() + 1.0D - blockPos.m_123343_();

        VertexConsumer vertexConsumer = bufferSource.m_6299_(RenderType.m_110504_());
        LevelRenderer.m_109608_(
                poseStack,
                vertexConsumer,
                minX,
                minY,
                minZ,
                maxX,
                maxY,
                maxZ,
                0.25F,
                0.85F,
                1.0F,
                1.0F
        );
    }
}
