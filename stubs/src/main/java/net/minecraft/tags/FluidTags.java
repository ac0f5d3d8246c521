// Stand-in for Minecraft 1.20.1's FluidTags: only what Bee Workforce calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public final class FluidTags {
    /** WATER tag */
    public static final TagKey<Fluid> f_13131_ = TagKey.create(Registries.FLUID, new ResourceLocation("water")).with(Fluids.WATER);

    private FluidTags() {
    }
}
