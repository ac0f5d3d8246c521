// Stand-in for Minecraft 1.20.1's VertexConsumer: records what is drawn into one render type (line boxes, models, items).
package com.mojang.blaze3d.vertex;

import java.util.List;
import java.util.Locale;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Instead of vertices, each call keeps one entry, with positions already taken through the pose. */
public final class VertexConsumer {
    private final RenderType renderType;
    private final List<Drawn> sink;

    public VertexConsumer(RenderType renderType, List<Drawn> sink) {
        this.renderType = renderType;
        this.sink = sink;
    }

    public RenderType renderType() {
        return this.renderType;
    }

    /**
     * Minecraft's VertexConsumer is an interface fed one vertex at a time and has no lineBox,
     * model or item call, so these recorded entries show nothing about real drawing.
     */
    public void lineBox(Matrix4f pose, double minX, double minY, double minZ, double maxX, double maxY, double maxZ,
            float red, float green, float blue, float alpha) {
        Vector3f min = pose.transformPosition(new Vector3f((float) minX, (float) minY, (float) minZ));
        Vector3f max = pose.transformPosition(new Vector3f((float) maxX, (float) maxY, (float) maxZ));
        this.sink.add(new LineBox(this.renderType, min, max, red, green, blue, alpha));
    }

    public void model(Matrix4f pose, ModelLayerLocation layer, int packedLight, int packedOverlay) {
        this.sink.add(new Model(this.renderType, layer, pose.transformPosition(new Vector3f()), packedLight, packedOverlay));
    }

    public void item(Matrix4f pose, ItemStack stack, ItemDisplayContext context, int packedLight, int packedOverlay) {
        Vector3f scale = pose.getScale(new Vector3f());
        this.sink.add(new Item(this.renderType, stack.m_41777_(), context, pose.transformPosition(new Vector3f()),
                scale.x(), packedLight, packedOverlay));
    }

    /** One recorded draw; describe() gives the line the console prints. */
    public sealed interface Drawn permits LineBox, Model, Item {
        RenderType renderType();

        String describe();
    }

    public record LineBox(RenderType renderType, Vector3f min, Vector3f max, float red, float green, float blue, float alpha)
            implements Drawn {
        @Override
        public String describe() {
            return String.format(Locale.ROOT, "line box %s to %s colour (%.2f, %.2f, %.2f, %.2f)",
                    point(this.min), point(this.max), this.red, this.green, this.blue, this.alpha);
        }
    }

    public record Model(RenderType renderType, ModelLayerLocation layer, Vector3f position, int packedLight, int packedOverlay)
            implements Drawn {
        @Override
        public String describe() {
            return "model " + this.layer + " at " + point(this.position) + " as " + this.renderType;
        }
    }

    public record Item(RenderType renderType, ItemStack stack, ItemDisplayContext context, Vector3f position, float scale,
            int packedLight, int packedOverlay) implements Drawn {
        @Override
        public String describe() {
            return String.format(Locale.ROOT, "item %s (%s) at %s scale %.2f", this.stack, this.context,
                    point(this.position), this.scale);
        }
    }

    private static String point(Vector3f point) {
        return String.format(Locale.ROOT, "(%.2f, %.2f, %.2f)", point.x(), point.y(), point.z());
    }
}
