/*
 * Draws a coloured wireframe box around a construction controller's build area while a plan is in
 * progress. When the block entity has no plan, or its state is IDLE or COMPLETED, nothing is
 * drawn. Otherwise the area's corners are turned into coordinates relative to the controller and
 * passed with a colour chosen by state to a line-box draw.
 */
package com.valvoza.beeworkforce.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.valvoza.beeworkforce.blockentity.BeeConstructionBlockEntity;
import com.valvoza.beeworkforce.construction.BuildState;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;

public class BeeConstructionBlockRenderer implements BlockEntityRenderer<BeeConstructionBlockEntity> {
    public BeeConstructionBlockRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(BeeConstructionBlockEntity blockEntity, float partialTick, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        if (!blockEntity.hasConstructionPlan()) {
            return;
        }

        BuildState state = blockEntity.getBuildState();
        if (state == BuildState.COMPLETED || state == BuildState.IDLE) {
            return;
        }

        BlockPos controllerPos = blockEntity.m_58899_();
        BlockPos min = blockEntity.getBuildAreaMin();
        BlockPos max = blockEntity.getBuildAreaMax();
        // The pose stack starts at the controller block, so corners are offsets from it. The max
        // side adds 1 so the far blocks are fully inside. For example, min (10,64,10) and max
        // (14,66,14) with the controller at (12,64,12) give a box from (-2,0,-2) to (3,3,3).
        double minX = min.m_123341_() - controllerPos.m_123341_();
        double minY = min.m_123342_() - controllerPos.m_123342_();
        double minZ = min.m_123343_() - controllerPos.m_123343_();
        double maxX = max.m_123341_() + 1.0D - controllerPos.m_123341_();
        double maxY = max.m_123342_() + 1.0D - controllerPos.m_123342_();
        double maxZ = max.m_123343_() + 1.0D - controllerPos.m_123343_();
        LineColor color = getLineColor(state);
        // Line render type, so the box is drawn as edges only and not as filled faces.
        VertexConsumer lineConsumer = bufferSource.m_6299_(RenderType.m_110504_());
        LevelRenderer.m_109608_(poseStack, lineConsumer, minX, minY, minZ, maxX, maxY, maxZ,
                color.red(), color.green(), color.blue(), 1.0F);
    }

    private static LineColor getLineColor(BuildState state) {
        // render returns before this for IDLE and COMPLETED, so only the three colours for ACTIVE,
        // WAITING_FOR_MATERIALS and BLOCKED are ever drawn.
        return switch (state) {
            case ACTIVE -> new LineColor(1.0F, 0.85F, 0.15F);
            case WAITING_FOR_MATERIALS -> new LineColor(1.0F, 0.45F, 0.05F);
            case BLOCKED -> new LineColor(1.0F, 0.15F, 0.15F);
            case IDLE, COMPLETED -> new LineColor(0.0F, 0.0F, 0.0F);
        };
    }

    private record LineColor(float red, float green, float blue) {
    }
}
