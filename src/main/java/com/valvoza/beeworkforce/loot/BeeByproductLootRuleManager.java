/*
 * Loads bee byproduct loot rules from JSON files under the bee_byproduct_rules resource directory
 * and exposes them through a single shared instance. On each reload every file must be a JSON
 * object that forms a valid rule. Only then is a new immutable rule set published.
 * resolveLootTable reads the biome and biome tags at a position in a server level and asks the
 * current rule set for the matching loot table.
 */
package com.valvoza.beeworkforce.loot;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.tags.TagKey;
import net.minecraft.util.profiling.ProfilerFiller;

public final class BeeByproductLootRuleManager extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new Gson();
    private static final String DIRECTORY = "bee_byproduct_rules";

    public static final BeeByproductLootRuleManager INSTANCE = new BeeByproductLootRuleManager();

    /**
     * Volatile so readers on other threads see the whole replacement set; until the first reload
     * it is empty, so every lookup gets the fallback table.
     */
    private volatile BeeByproductLootRules rules = new BeeByproductLootRules(List.of());

    private BeeByproductLootRuleManager() {
        super(GSON, DIRECTORY);
    }

    /**
     * Any bad file throws before the field is assigned, so the previously loaded rules stay in
     * place.
     */
    protected void apply(Map<ResourceLocation, JsonElement> objects, ResourceManager resourceManager, ProfilerFiller profiler) {
        List<BeeByproductLootRule> loadedRules = new ArrayList<>();
        for (Map.Entry<ResourceLocation, JsonElement> entry : objects.entrySet()) {
            JsonElement element = entry.getValue();
            if (element == null || !element.isJsonObject()) {
                throw new JsonParseException("Bee byproduct loot rule must be a JSON object: " + entry.getKey());
            }
            JsonObject json = element.getAsJsonObject();
            loadedRules.add(BeeByproductLootRule.fromJson(entry.getKey(), json));
        }
        rules = new BeeByproductLootRules(loadedRules);
    }

    public BeeByproductLootRules rules() {
        return rules;
    }

    public ResourceLocation resolveLootTable(ServerLevel serverLevel, BlockPos samplePos) {
        // A null position is replaced by a fixed constant position so the biome lookup always has
        // a coordinate.
        BlockPos safeSamplePos = samplePos == null ? BlockPos.f_121853_ : samplePos;
        // The biome's registry id, or null when the biome holder carries no key; a null id can
        // then only match through tags.
        ResourceLocation biomeId = serverLevel.m_204166_(safeSamplePos)
                .m_203543_()
                .map(key -> key.m_135782_())
                .orElse(null);
        List<ResourceLocation> biomeTagIds = serverLevel.m_204166_(safeSamplePos)
                .m_203616_()
                .map(TagKey::f_203868_)
                .toList();
        return rules.resolveLootTable(biomeId, biomeTagIds);
    }

    /**
     * Overridden reload hook; it forwards the prepared JSON map unchanged to apply.
     */
    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> objects, ResourceManager manager, ProfilerFiller filler) {
        apply(objects, manager, filler);
    }
}
