// Stand-in for Minecraft 1.20.1's PreparableReloadListener: a listener the host runs, in order, on each data load.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

public interface PreparableReloadListener {
    /** Reads what the listener needs from the loaded data and makes it current. */
    void reload(ResourceManager resourceManager, ProfilerFiller profiler);
}
