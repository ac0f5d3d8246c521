/*
 * Draws construction bees with the standard bee model layer and texture. When the bee holds a
 * non-empty item, it then draws that item on top at the bee's position. The item's offset,
 * rotations and scale are set only after the bee has been drawn, so they shape the item alone. The
 * item comes from the entity on every frame, so the held item shows up or disappears as the
 * entity's carried item changes.
 */
package com.valvoza.beeworkforce.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.valvoza.beeworkforce.entity.ConstructionBeeEntity;

import net.minecraft.client.model.BeeModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class ConstructionBeeRenderer extends MobRenderer<ConstructionBeeEntity, BeeModel<ConstructionBeeEntity>> {
    /**
     * One texture path for every construction bee; the texture override ignores the entity and
     * always returns it.
     */
    private static final ResourceLocation TEXTURE = new ResourceLocation("textures/entity/bee/bee.png");
    /** 運搬中アイテムの表示サイズ倍率 */
    private static final float CARRIED_ITEM_SCALE = 0.35F;
    /** 運搬中アイテムの縦方向オフセット（ローカル Y 座標） */
    private static final float CARRIED_ITEM_VERTICAL_OFFSET = -0.2F;

    /**
     * Taken from the provider context once at construction and reused for every carried-item draw.
     */
    private final ItemRenderer itemRenderer;

    public ConstructionBeeRenderer(EntityRendererProvider.Context context) {
        // 標準ミツバチと同じモデルレイヤーを使う
        super(context, new BeeModel<>(context.m_174023_(ModelLayers.f_171268_)), 0.4F);
        this.itemRenderer = context.m_174025_();
    }

    @Override
    public void m_7392_(ConstructionBeeEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);

        ItemStack carriedItem = entity.getCarriedItem();
        // Bees carrying nothing skip the item pass entirely and look like ordinary bees.
        if (carriedItem.m_41619_()) {
            return;
        }

        poseStack.m_85836_();
        // 運搬中アイテムをカメラの向きに合わせて描画する
        poseStack.m_252880_(0.0F, CARRIED_ITEM_VERTICAL_OFFSET, 0.0F);
        // The -0.2 offset set just above is applied before the rotations and the 0.35 scale, so it
        // moves the item in the unscaled local frame and does not shrink with the item.
        poseStack.m_252781_(this.f_114476_.m_253208_());
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
        poseStack.m_85841_(CARRIED_ITEM_SCALE, CARRIED_ITEM_SCALE, CARRIED_ITEM_SCALE);
        // The GUI display context gives the item its inventory-style look, and reusing the bee's
        // packed light keeps the item lit the same as the bee around it.
        this.itemRenderer.m_269491_(
                entity,
                carriedItem,
                ItemDisplayContext.GUI,
                false,
                poseStack,
                bufferSource,
                entity.m_9236_(),
                packedLight,
                OverlayTexture.f_118083_,
                entity.m_19879_()
        );
        poseStack.m_85849_();
    }

    @Override
    public ResourceLocation m_5478_(ConstructionBeeEntity entity) {
        return TEXTURE;
    }
}
