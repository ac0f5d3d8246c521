// Stand-in for Minecraft 1.20.1's ResourceManager: the server's data files by id.
package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager extends ResourceProvider {
    /** The top file of each id under data/<ns>/<folder>/ that the filter accepts, sorted by id. */
    Map<ResourceLocation, Resource> m_214159_(String folder, Predicate<ResourceLocation> filter);

    /** Like m_214159_ but with every pack's file for each id, first pack first (tags merge these). */
    Map<ResourceLocation, List<Resource>> listResourceStacks(String folder, Predicate<ResourceLocation> filter);
}
