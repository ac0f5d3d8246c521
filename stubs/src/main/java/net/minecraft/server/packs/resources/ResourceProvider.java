// Stand-in for Minecraft 1.20.1's ResourceProvider: only what Bee Workforce calls.
package net.minecraft.server.packs.resources;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public interface ResourceProvider {
    /** The top file for the id ("<ns>:<folder>/<file>"), from the last pack that has it. */
    Optional<Resource> m_213713_(ResourceLocation id);
}
