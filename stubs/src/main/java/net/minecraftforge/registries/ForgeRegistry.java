// Stand-in for Forge 47's ForgeRegistry: one registry of id <-> object, in registration order.
package net.minecraftforge.registries;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V>, DefaultedRegistry<V> {
    private final ResourceKey<Registry<V>> key;
    @Nullable
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();

    public ForgeRegistry(ResourceKey<Registry<V>> key, @Nullable ResourceLocation defaultKey) {
        this.key = key;
        this.defaultKey = defaultKey;
    }

    public ResourceKey<Registry<V>> getRegistryKey() {
        return this.key;
    }

    public void register(ResourceLocation id, V value) {
        if (this.byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration " + id + " in " + this.key.m_135782_());
        }
        this.byId.put(id, value);
        // Forge refuses one object under two names; here the second put replaces the first, so
        // getKey gives the later id while both ids still map to the object.
        this.byValue.put(value, id);
    }

    @Override
    public boolean containsKey(ResourceLocation id) {
        return this.byId.containsKey(id);
    }

    /** An unknown id gives the default entry (air for blocks and items), or null where there is none. */
    @Override
    @Nullable
    public V getValue(ResourceLocation id) {
        V value = this.byId.get(id);
        return value != null || this.defaultKey == null ? value : this.byId.get(this.defaultKey);
    }

    @Override
    @Nullable
    public ResourceLocation getKey(V value) {
        return this.byValue.get(value);
    }

    @Override
    @Nullable
    public ResourceLocation m_7981_(V value) {
        return this.getKey(value);
    }

    public Set<ResourceLocation> getKeys() {
        return Collections.unmodifiableSet(this.byId.keySet());
    }

    @Override
    public Iterator<V> iterator() {
        return Collections.unmodifiableCollection(this.byId.values()).iterator();
    }
}
