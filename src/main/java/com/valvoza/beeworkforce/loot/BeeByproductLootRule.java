/*
 * Holds one data-driven rule that ties a set of biomes and biome tags to a loot table, with a
 * priority for resolving overlaps. fromJson reads the rule's JSON members and builds the record,
 * turning constructor validation failures into JsonParseException. matchRank reports how strongly
 * a biome and its tags hit the rule, and the rule collection uses that rank to pick a winner.
 */
package com.valvoza.beeworkforce.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public record BeeByproductLootRule(
        ResourceLocation id,
        int priority,
        Set<ResourceLocation> biomes,
        Set<ResourceLocation> biomeTags,
        ResourceLocation lootTable
) {
    /**
     * Both sets are stored as unmodifiable copies, so later changes to the caller's sets do not
     * affect the rule; Set.copyOf also rejects null elements.
     */
    public BeeByproductLootRule {
        id = Objects.requireNonNull(id, "id");
        biomes = Set.copyOf(Objects.requireNonNull(biomes, "biomes"));
        biomeTags = Set.copyOf(Objects.requireNonNull(biomeTags, "biomeTags"));
        lootTable = Objects.requireNonNull(lootTable, "lootTable");
        // A rule with neither biomes nor tags could never match, so it is refused here.
        if (biomes.isEmpty() && biomeTags.isEmpty()) {
            throw new IllegalArgumentException("Bee byproduct loot rule must define at least one biome or biome tag");
        }
    }

    /**
     * priority defaults to 0 and both biome lists may be absent, but loot_table is required; a
     * null id throws NullPointerException, which the catch below does not convert.
     */
    public static BeeByproductLootRule fromJson(ResourceLocation id, JsonObject json) {
        if (json == null) {
            throw new JsonParseException("Bee byproduct loot rule is missing a JSON object");
        }
        int priority = json.has("priority") ? json.get("priority").getAsInt() : 0;
        Set<ResourceLocation> biomes = readResourceLocationSet(json, "biomes");
        Set<ResourceLocation> biomeTags = readResourceLocationSet(json, "biome_tags");
        ResourceLocation lootTable = readResourceLocation(json, "loot_table");
        try {
            return new BeeByproductLootRule(id, priority, biomes, biomeTags, lootTable);
        } catch (IllegalArgumentException exception) {
            // The rule id is added to the message so a bad data file can be traced from the log.
            throw new JsonParseException("Invalid bee byproduct loot rule " + id + ": " + exception.getMessage(), exception);
        }
    }

    // Exact biome matches rank above biome tag matches; 0 means no match.
    public int matchRank(ResourceLocation biomeId, Collection<ResourceLocation> biomeTagIds) {
        if (biomeId != null && biomes.contains(biomeId)) {
            return 2;
        }
        if (biomeTagIds != null) {
            // Returns on the first tag that the rule lists; a null tag collection counts as no
            // tags.
            for (ResourceLocation tagId : biomeTagIds) {
                if (biomeTags.contains(tagId)) {
                    return 1;
                }
            }
        }
        return 0;
    }

    /**
     * A missing or JSON-null member yields an empty set, and any other non-array value is an
     * error; the LinkedHashSet drops duplicate entries.
     */
    private static Set<ResourceLocation> readResourceLocationSet(JsonObject json, String memberName) {
        JsonElement element = json.get(memberName);
        if (element == null || element.isJsonNull()) {
            return Set.of();
        }
        if (!element.isJsonArray()) {
            throw new JsonParseException(memberName + " must be an array");
        }

        Set<ResourceLocation> values = new LinkedHashSet<>();
        JsonArray array = element.getAsJsonArray();
        for (JsonElement arrayElement : array) {
            // Any JSON primitive passes this check, so a number or boolean is read through its
            // string form and must then parse as a resource location.
            if (arrayElement == null || !arrayElement.isJsonPrimitive()) {
                throw new JsonParseException(memberName + " must contain only resource location strings");
            }
            values.add(parseResourceLocation(arrayElement.getAsString(), memberName));
        }
        return values;
    }

    /**
     * Unlike the set members, this member has no default; absent or null is an error.
     */
    private static ResourceLocation readResourceLocation(JsonObject json, String memberName) {
        JsonElement element = json.get(memberName);
        if (element == null || element.isJsonNull()) {
            throw new JsonParseException("Missing required member " + memberName);
        }
        if (!element.isJsonPrimitive()) {
            throw new JsonParseException(memberName + " must be a resource location string");
        }
        return parseResourceLocation(element.getAsString(), memberName);
    }

    private static ResourceLocation parseResourceLocation(String value, String memberName) {
        // A null parse result is turned into a JsonParseException naming the member and the
        // offending text.
        ResourceLocation parsed = ResourceLocation.m_135820_(value);
        if (parsed == null) {
            throw new JsonParseException(memberName + " contains invalid resource location: " + value);
        }
        return parsed;
    }
}
