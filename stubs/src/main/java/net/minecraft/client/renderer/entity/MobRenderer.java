// Stand-in for Minecraft 1.20.1's MobRenderer: draws a mob's model, turned to its yaw, with the renderer's texture.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.Mob;

public abstract class MobRenderer<T extends Mob, M extends EntityModel<T>> extends EntityRenderer<T> {
    protected final M model;

    public MobRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.shadowRadius = shadowRadius;
    }

    /** An invisible mob's model is not drawn. */
    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource,
            int packedLight) {
        if (!entity.m_20145_()) {
            poseStack.m_85836_();
            // Turns by minus the yaw only; the game turns by 180 minus body yaw, flips and shifts
            // the model, and poses it first.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(-entityYaw));
            RenderType renderType = RenderType.entityCutoutNoCull(this.m_5478_(entity));
            this.model.renderToBuffer(poseStack, bufferSource.m_6299_(renderType), packedLight, OverlayTexture.f_118083_,
                    1.0F, 1.0F, 1.0F, 1.0F);
            poseStack.m_85849_();
        }
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }
}
