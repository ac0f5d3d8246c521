// Stand-in for Minecraft 1.20.1's LootDataManager: the loot tables of data/<ns>/loot_tables, by id.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

public class LootDataManager implements PreparableReloadListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(LootDataManager.class);
    private static final Gson GSON = new Gson();
    private Map<ResourceLocation, LootTable> tables = Map.of();

    /** Reads every table; one that fails to parse is logged and left out (its id then gives the empty table). */
    @Override
    public void reload(ResourceManager resourceManager, ProfilerFiller profiler) {
        Map<ResourceLocation, JsonElement> files = new HashMap<>();
        SimpleJsonResourceReloadListener.scanDirectory(resourceManager, "loot_tables", GSON, files);
        Map<ResourceLocation, LootTable> loaded = new HashMap<>();
        files.forEach((id, json) -> {
            try {
                loaded.put(id, LootTable.fromJson(json));
            } catch (RuntimeException exception) {
                LOGGER.error("Couldn't parse loot table {}: {}", id, exception.getMessage());
            }
        });
        this.tables = Map.copyOf(loaded);
    }

    /** getLootTable: the empty table for an unknown id. */
    public LootTable m_278676_(ResourceLocation id) {
        return this.tables.getOrDefault(id, LootTable.EMPTY);
    }
}
