// Stand-in for Minecraft 1.20.1's EntityRenderDispatcher: the camera's orientation and each entity type's renderer.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import org.joml.Quaternionf;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher {
    private final Quaternionf cameraOrientation = new Quaternionf();
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();

    /** Builds one renderer per registered entity type. */
    public void createRenderers(Map<EntityType<?>, EntityRendererProvider<?>> providers, ItemRenderer itemRenderer) {
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(this, itemRenderer);
        this.renderers.clear();
        providers.forEach((type, provider) -> this.renderers.put(type, provider.create(context)));
    }

    /** Faces the camera the way the viewer looks: yaw about Y, then pitch about X. */
    public void prepare(Entity camera) {
        this.cameraOrientation.rotationYXZ((float) Math.toRadians(-camera.m_146908_()),
                (float) Math.toRadians(camera.getXRot()), 0.0F);
    }

    public Quaternionf m_253208_() {
        return this.cameraOrientation;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        return (EntityRenderer<? super T>) this.renderers.get(entity.m_6095_());
    }

    /** Draws the entity with its type's renderer, moved to (x, y, z); a type without a renderer draws nothing. */
    public <T extends Entity> void render(T entity, double x, double y, double z, float yaw, float partialTick,
            PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        EntityRenderer<? super T> renderer = this.getRenderer(entity);
        if (renderer == null) {
            return;
        }
        poseStack.m_85836_();
        poseStack.m_252880_((float) x, (float) y, (float) z);
        renderer.m_7392_(entity, yaw, partialTick, poseStack, bufferSource, packedLight);
        poseStack.m_85849_();
    }
}
