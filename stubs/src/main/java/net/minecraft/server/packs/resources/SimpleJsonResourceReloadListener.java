// Stand-in for Minecraft 1.20.1's SimpleJsonResourceReloadListener: every JSON file of one data folder, by id.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Parses each JSON file of one data folder into a map by id, ready for the reload step.
 */
public abstract class SimpleJsonResourceReloadListener extends SimplePreparableReloadListener<Map<ResourceLocation, JsonElement>> {
    private static final Logger LOGGER = LoggerFactory.getLogger(SimpleJsonResourceReloadListener.class);
    private static final String SUFFIX = ".json";
    private final Gson gson;
    private final String directory;

    public SimpleJsonResourceReloadListener(Gson gson, String directory) {
        this.gson = gson;
        this.directory = directory;
    }

    @Override
    protected Map<ResourceLocation, JsonElement> prepare(ResourceManager resourceManager, ProfilerFiller profiler) {
        Map<ResourceLocation, JsonElement> result = new HashMap<>();
        scanDirectory(resourceManager, this.directory, this.gson, result);
        return result;
    }

    /** Parses data/<ns>/<directory>/<path>.json into the map under <ns>:<path>; a file that fails to parse is logged and left out. */
    public static void scanDirectory(ResourceManager resourceManager, String directory, Gson gson, Map<ResourceLocation, JsonElement> output) {
        int prefixLength = directory.length() + 1;
        resourceManager.m_214159_(directory, id -> id.m_135815_().endsWith(SUFFIX)).forEach((file, resource) -> {
            String path = file.m_135815_();
            ResourceLocation id = new ResourceLocation(file.m_135827_(), path.substring(prefixLength, path.length() - SUFFIX.length()));
            try (Reader reader = new InputStreamReader(resource.m_215507_(), StandardCharsets.UTF_8)) {
                JsonElement json = gson.fromJson(reader, JsonElement.class);
                if (json == null) {
                    throw new JsonParseException("empty file");
                }
                // On a duplicate id this stub keeps the first file's JSON, while Minecraft's class
                // puts the newer one in, replacing the old, before the same error is logged.
                if (output.putIfAbsent(id, json) != null) {
                    throw new IllegalStateException("Duplicate data file ignored with ID " + id);
                }
            } catch (IOException | RuntimeException exception) {
                LOGGER.error("Couldn't parse data file {} from {}", id, file, exception);
            }
        });
    }
}
