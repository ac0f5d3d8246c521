// Stand-in for Minecraft 1.20.1's TagLoader: tag files of one data folder, merged across packs and resolved.
package net.minecraft.tags;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public final class TagLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(TagLoader.class);
    private static final String SUFFIX = ".json";

    private TagLoader() {
    }

    /**
     * Reads data/<ns>/<directory>/<path>.json as tag <ns>:<path>. Each pack's file adds to the
     * earlier ones unless it says "replace": true. Values are element ids or "#<tag>" references
     * (strings, or {"id", "required"} objects), resolved recursively into element ids. A tag that
     * can't be read, names a missing required tag or takes part in a cycle is logged and left out.
     */
    public static Map<ResourceLocation, Set<ResourceLocation>> load(ResourceManager resourceManager, String directory) {
        Map<ResourceLocation, List<JsonObject>> entries = new HashMap<>();
        int prefixLength = directory.length() + 1;
        resourceManager.listResourceStacks(directory, id -> id.m_135815_().endsWith(SUFFIX)).forEach((file, stack) -> {
            String path = file.m_135815_();
            ResourceLocation id = new ResourceLocation(file.m_135827_(), path.substring(prefixLength, path.length() - SUFFIX.length()));
            List<JsonObject> values = new ArrayList<>();
            for (Resource resource : stack) {
                try (Reader reader = new InputStreamReader(resource.m_215507_(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) {
                        values.clear();
                    }
                    // Only "values" and "replace" are read here; Forge's "remove" list in a tag
                    // file is ignored by this stub.
                    json.getAsJsonArray("values").forEach(value -> values.add(entry(value)));
                } catch (IOException | RuntimeException exception) {
                    LOGGER.error("Couldn't read tag list {} from {}", id, resource, exception);
                }
            }
            entries.put(id, values);
        });
        Map<ResourceLocation, Set<ResourceLocation>> resolved = new HashMap<>();
        for (ResourceLocation id : entries.keySet()) {
            try {
                resolve(id, entries, resolved, new HashSet<>());
            } catch (JsonParseException exception) {
                LOGGER.error("Couldn't load tag {}: {}", id, exception.getMessage());
            }
        }
        return resolved;
    }

    private static JsonObject entry(JsonElement value) {
        if (value.isJsonObject()) {
            return value.getAsJsonObject();
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("id", value.getAsString());
        return entry;
    }

    private static Set<ResourceLocation> resolve(ResourceLocation id, Map<ResourceLocation, List<JsonObject>> entries,
            Map<ResourceLocation, Set<ResourceLocation>> resolved, Set<ResourceLocation> visiting) {
        Set<ResourceLocation> done = resolved.get(id);
        if (done != null) {
            return done;
        }
        if (!visiting.add(id)) {
            throw new JsonParseException("Tag cycle through " + id);
        }
        Set<ResourceLocation> members = new LinkedHashSet<>();
        for (JsonObject entry : entries.get(id)) {
            String value = entry.get("id").getAsString();
            boolean required = !entry.has("required") || entry.get("required").getAsBoolean();
            ResourceLocation target = ResourceLocation.m_135820_(value.startsWith("#") ? value.substring(1) : value);
            if (target == null) {
                throw new JsonParseException("Invalid tag value " + value + " in " + id);
            }
            // Unlike Minecraft, which checks an element id against the registry and fails the tag
            // when a required element is missing, this stub adds any element id unchecked and
            // ignores "required" for it.
            if (!value.startsWith("#")) {
                members.add(target);
            } else if (entries.containsKey(target)) {
                members.addAll(resolve(target, entries, resolved, visiting));
            } else if (required) {
                throw new JsonParseException("Missing required tag " + target + " referenced from " + id);
            }
        }
        visiting.remove(id);
        Set<ResourceLocation> result = Set.copyOf(members);
        resolved.put(id, result);
        return result;
    }
}
