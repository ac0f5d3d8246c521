// Stand-in for Minecraft 1.20.1's ModelPart: a baked model layer that records being drawn (no cubes are kept).
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

public final class ModelPart {
    private final ModelLayerLocation layer;

    public ModelPart(ModelLayerLocation layer) {
        this.layer = layer;
    }

    public ModelLayerLocation layer() {
        return this.layer;
    }

    public void render(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay) {
        consumer.model(poseStack.last().pose(), this.layer, packedLight, packedOverlay);
    }
}
