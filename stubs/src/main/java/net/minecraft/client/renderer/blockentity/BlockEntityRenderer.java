// Stand-in for Minecraft 1.20.1's BlockEntityRenderer: draws one block entity into the recording buffers.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public interface BlockEntityRenderer<T extends BlockEntity> {
    void m_6922_(T blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
            int packedOverlay);

    default int getViewDistance() {
        return 64;
    }

    /** Drawn only while the block's centre is within the view distance of the camera. */
    default boolean shouldRender(T blockEntity, Vec3 cameraPos) {
        double distance = this.getViewDistance();
        return Vec3.m_82512_(blockEntity.m_58899_()).m_82557_(cameraPos) < distance * distance;
    }
}
