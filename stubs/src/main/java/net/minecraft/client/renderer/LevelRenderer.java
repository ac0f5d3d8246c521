// Stand-in for Minecraft 1.20.1's LevelRenderer: runs the registered entity and block entity renderers over the world.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.EntityRenderersEvent;

public class LevelRenderer {
    /** Sky and block light both 15: there is no light engine here. */
    public static final int FULL_BRIGHT = 0xF000F0;
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> blockEntityRenderers = new HashMap<>();

    /** Builds a renderer for every entity and block entity type the mod registered. */
    public LevelRenderer(EntityRenderersEvent.RegisterRenderers registered) {
        this.entityRenderDispatcher.createRenderers(registered.getEntityRenderers(), this.itemRenderer);
        BlockEntityRendererProvider.Context context = new BlockEntityRendererProvider.Context();
        registered.getBlockEntityRenderers().forEach((type, provider) -> this.blockEntityRenderers.put(type, provider.create(context)));
    }

    public EntityRenderDispatcher entityRenderDispatcher() {
        return this.entityRenderDispatcher;
    }

    /**
     * One frame seen by the camera entity: every entity but the camera's own, then every block entity within its
     * renderer's view distance. Poses are in world coordinates (the camera's position is not subtracted).
     */
    public void renderLevel(ClientLevel level, Entity camera, MultiBufferSource bufferSource) {
        this.entityRenderDispatcher.prepare(camera);
        PoseStack poseStack = new PoseStack();
        for (Entity entity : level.getWorldState().entities()) {
            if (!entity.m_213877_() && !entity.m_20148_().equals(camera.m_20148_())) {
                // The game skips entities outside the view frustum and passes the frame's partial
                // tick, whereas here each live entity but the camera is drawn at its current
                // position with partial tick 1.
                this.entityRenderDispatcher.render(entity, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                        entity.m_146908_(), 1.0F, poseStack, bufferSource, FULL_BRIGHT);
            }
        }
        Vec3 cameraPos = camera.m_146892_();
        for (BlockEntity blockEntity : level.getWorldState().blockEntities()) {
            if (!blockEntity.m_58901_()) {
                this.renderBlockEntity(blockEntity, cameraPos, poseStack, bufferSource);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void renderBlockEntity(T blockEntity, Vec3 cameraPos, PoseStack poseStack,
            MultiBufferSource bufferSource) {
        BlockEntityRenderer<T> renderer = (BlockEntityRenderer<T>) this.blockEntityRenderers.get(blockEntity.getType());
        if (renderer == null || !renderer.shouldRender(blockEntity, cameraPos)) {
            return;
        }
        BlockPos pos = blockEntity.m_58899_();
        poseStack.m_85836_();
        poseStack.m_252880_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        renderer.m_6922_(blockEntity, 1.0F, poseStack, bufferSource, FULL_BRIGHT, OverlayTexture.f_118083_);
        poseStack.m_85849_();
    }

    public static void m_109608_(PoseStack poseStack, VertexConsumer consumer, double minX, double minY, double minZ,
            double maxX, double maxY, double maxZ, float red, float green, float blue, float alpha) {
        consumer.lineBox(poseStack.last().pose(), minX, minY, minZ, maxX, maxY, maxZ, red, green, blue, alpha);
    }
}
