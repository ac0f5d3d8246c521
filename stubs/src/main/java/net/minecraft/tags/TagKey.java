// Stand-in for Minecraft 1.20.1's TagKey: only what Bee Workforce calls.
package net.minecraft.tags;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A named tag of a registry; block and fluid tags here list their members in code. */
public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation f_203868_) {
    private static final Map<TagKey<?>, Set<Object>> MEMBERS = new HashMap<>();

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    @SafeVarargs
    public final TagKey<T> with(T... members) {
        MEMBERS.computeIfAbsent(this, key -> new HashSet<>()).addAll(Set.of(members));
        return this;
    }

    public boolean contains(T value) {
        return MEMBERS.getOrDefault(this, Set.of()).contains(value);
    }
}
