// Stand-in for Minecraft 1.20.1's SimplePreparableReloadListener: prepare from the data, then apply.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {
    @Override
    public final void reload(ResourceManager resourceManager, ProfilerFiller profiler) {
        // Both steps run here at once on the caller's thread; Minecraft prepares off-thread and
        // applies later through futures.
        this.m_5787_(this.prepare(resourceManager, profiler), resourceManager, profiler);
    }

    protected abstract T prepare(ResourceManager resourceManager, ProfilerFiller profiler);

    /** apply */
    protected abstract void m_5787_(T prepared, ResourceManager resourceManager, ProfilerFiller profiler);
}
