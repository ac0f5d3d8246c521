// Stand-in for Minecraft 1.20.1's ItemProperties: the model properties registered per item.
package net.minecraft.client.renderer.item;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class ItemProperties {
    private static final Map<Item, Map<ResourceLocation, ClampedItemPropertyFunction>> PROPERTIES = new HashMap<>();

    public static void register(Item item, ResourceLocation name, ClampedItemPropertyFunction property) {
        PROPERTIES.computeIfAbsent(item, key -> new LinkedHashMap<>()).put(name, property);
    }

    @Nullable
    public static ClampedItemPropertyFunction getProperty(Item item, ResourceLocation name) {
        // Only per-item properties; the game also falls back to generic ones, such as damage, for
        // every item.
        return getProperties(item).get(name);
    }

    /** Every property of the item, in registration order. */
    public static Map<ResourceLocation, ClampedItemPropertyFunction> getProperties(Item item) {
        return Collections.unmodifiableMap(PROPERTIES.getOrDefault(item, Map.of()));
    }
}
