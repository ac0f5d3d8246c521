// Stand-in for Minecraft 1.20.1's ModelLayers: only what Bee Workforce calls.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
    public static final ModelLayerLocation f_171268_ = new ModelLayerLocation(new ResourceLocation("minecraft", "bee"), "main");
}
