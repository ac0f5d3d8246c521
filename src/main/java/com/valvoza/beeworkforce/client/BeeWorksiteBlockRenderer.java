/*
 * Draws a line box around a worksite block entity's work area, coloured by worksite type. The
 * area's absolute corners are turned into offsets from the block's own position, because the pose
 * stack passed to a block entity renderer is already placed at that block. Each max coordinate
 * gets +1 so the box encloses the far blocks whole and not just their corner points.
 */
package com.valvoza.beeworkforce.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.valvoza.beeworkforce.blockentity.BeeWorksiteBlockEntity;
import com.valvoza.beeworkforce.worksite.BeeWorksiteArea;
import com.valvoza.beeworkforce.worksite.BeeWorksiteType;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;

public class BeeWorksiteBlockRenderer implements BlockEntityRenderer<BeeWorksiteBlockEntity> {
    /**
     * Keeps no state from the context, so one instance can draw every worksite.
     */
    public BeeWorksiteBlockRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(
            BeeWorksiteBlockEntity blockEntity,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            int packedOverlay
    ) {
        BlockPos blockPos = blockEntity.m_58899_();
        BeeWorksiteArea area = blockEntity.getWorkArea();
        double minX = area.min().m_123341_() - blockPos.m_123341_();
        double minY = area.min().m_123342_() - blockPos.m_123342_();
        double minZ = area.min().m_123343_() - blockPos.m_123343_();
        // Example: with the block at x 10 and the area spanning x 8 to 12, minX is -2 and maxX is
        // 3, a box 5 blocks wide that covers blocks 8 through 12.
        double maxX = area.max().m_123341_() + 1.0D - blockPos.m_123341_();
        double maxY = area.max().m_123342_() + 1.0D - blockPos.m_123342_();
        double maxZ = area.max().m_123343_() + 1.0D - blockPos.m_123343_();
        LineColor color = getLineColor(blockEntity.getWorksiteType());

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
                color.red(),
                color.green(),
                color.blue(),
                1.0F
        );
    }

    private static LineColor getLineColor(BeeWorksiteType worksiteType) {
        // With no default branch, every BeeWorksiteType needs a case here or the code does not
        // compile; MINING maps to a blue-heavy colour and LANDFILL to a green-heavy one.
        return switch (worksiteType) {
            case MINING -> new LineColor(0.15F, 0.55F, 1.0F);
            case LANDFILL -> new LineColor(0.25F, 0.95F, 0.35F);
        };
    }

    /**
     * Channels are floats in the 0 to 1 range, passed straight into the colour arguments of
     * m_109608_.
     */
    private record LineColor(float red, float green, float blue) {
    }
}
