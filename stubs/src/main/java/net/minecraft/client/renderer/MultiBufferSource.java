// Stand-in for Minecraft 1.20.1's MultiBufferSource: hands out one recording VertexConsumer per render type.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexConsumer;

public class MultiBufferSource {
    private final Map<RenderType, VertexConsumer> buffers = new LinkedHashMap<>();
    private final List<VertexConsumer.Drawn> drawn = new ArrayList<>();

    public VertexConsumer m_6299_(RenderType renderType) {
        return this.buffers.computeIfAbsent(renderType, type -> new VertexConsumer(type, this.drawn));
    }

    /** Everything drawn into any of the buffers, in drawing order. */
    public List<VertexConsumer.Drawn> drawn() {
        return List.copyOf(this.drawn);
    }
}
