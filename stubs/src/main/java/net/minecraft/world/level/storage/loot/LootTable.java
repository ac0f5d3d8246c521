// Stand-in for Minecraft 1.20.1's LootTable: pools of weighted item entries, read from loot table JSON.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class LootTable {
    /** The table of an unknown id: rolls nothing. */
    public static final LootTable EMPTY = new LootTable(List.of());
    private final List<Pool> pools;

    private LootTable(List<Pool> pools) {
        this.pools = List.copyOf(pools);
    }

    /**
     * getRandomItems: rolls every pool with the level's random. Stacks above the item's stack size
     * come out split. (The game returns a fastutil ObjectArrayList; callers use it as a List.)
     */
    public List<ItemStack> m_287195_(LootParams params) {
        RandomSource random = params.getLevel().f_46441_;
        List<ItemStack> result = new ArrayList<>();
        for (Pool pool : this.pools) {
            int rolls = pool.rolls.roll(random);
            for (int i = 0; i < rolls; i++) {
                ItemStack stack = pool.pick(random).generate(random);
                while (!stack.m_41619_()) {
                    result.add(stack.m_41620_(stack.m_41741_()));
                }
            }
        }
        return result;
    }

    /** Reads {"pools": [{"rolls", "entries": [{"type": "minecraft:item"|"minecraft:empty", "name", "weight", "functions"}]}]}. */
    public static LootTable fromJson(JsonElement json) {
        JsonObject table = object(json, "loot table");
        // The game applies table-level functions to every drop; here any such member makes the
        // table fail to parse.
        rejectUnsupported(table, "functions");
        List<Pool> pools = new ArrayList<>();
        for (JsonElement poolJson : array(table, "pools")) {
            JsonObject pool = object(poolJson, "pool");
            // Pool conditions and functions, which the game evaluates, are refused here instead.
            rejectUnsupported(pool, "conditions", "functions");
            List<Entry> entries = new ArrayList<>();
            for (JsonElement entryJson : array(pool, "entries")) {
                entries.add(Entry.fromJson(object(entryJson, "entry")));
            }
            if (!pool.has("rolls")) {
                throw new JsonParseException("Missing rolls in loot pool");
            }
            // A pool's bonus_rolls is ignored here, while the game adds it, times the luck of the
            // roll, to the rolls.
            pools.add(new Pool(IntRange.fromJson(pool.get("rolls")), entries));
        }
        return new LootTable(pools);
    }

    private static JsonObject object(JsonElement json, String what) {
        if (json == null || !json.isJsonObject()) {
            throw new JsonParseException("Expected " + what + " to be an object");
        }
        return json.getAsJsonObject();
    }

    private static JsonArray array(JsonObject json, String member) {
        JsonElement element = json.get(member);
        if (element == null) {
            return new JsonArray();
        }
        if (!element.isJsonArray()) {
            throw new JsonParseException("Expected " + member + " to be an array");
        }
        return element.getAsJsonArray();
    }

    private static void rejectUnsupported(JsonObject json, String... members) {
        for (String member : members) {
            if (json.has(member)) {
                throw new JsonParseException("Loot " + member + " here are not supported by this host");
            }
        }
    }

    private record Pool(IntRange rolls, List<Entry> entries) {
        /** A weighted pick among the entries; a pool with no weight picks the empty entry. */
        Entry pick(RandomSource random) {
            int total = this.entries.stream().mapToInt(Entry::weight).sum();
            if (total <= 0) {
                return Entry.NOTHING;
            }
            int target = random.m_188503_(total);
            for (Entry entry : this.entries) {
                target -= entry.weight;
                if (target < 0) {
                    return entry;
                }
            }
            throw new IllegalStateException("weights changed during a pick");
        }
    }

    /** An item entry with its set_count functions in order; a null item is a "minecraft:empty" entry. */
    private record Entry(Item item, int weight, List<SetCount> counts) {
        static final Entry NOTHING = new Entry(null, 0, List.of());

        static Entry fromJson(JsonObject json) {
            // Entry conditions, which the game honours, throw here.
            rejectUnsupported(json, "conditions");
            String type = json.has("type") ? json.get("type").getAsString() : "";
            // An entry's quality is ignored here, while the game adds it, times luck, to the
            // weight.
            int weight = json.has("weight") ? json.get("weight").getAsInt() : 1;
            List<SetCount> counts = new ArrayList<>();
            for (JsonElement functionJson : array(json, "functions")) {
                counts.add(SetCount.fromJson(object(functionJson, "function")));
            }
            return switch (type) {
                case "minecraft:empty", "empty" -> new Entry(null, weight, counts);
                case "minecraft:item", "item" -> new Entry(item(json), weight, counts);
                // The game also reads tag, loot_table, alternatives and other entry types; here
                // each of them throws.
                default -> throw new JsonParseException("Unsupported loot entry type: " + type);
            };
        }

        private static Item item(JsonObject json) {
            String name = json.has("name") ? json.get("name").getAsString() : "";
            ResourceLocation id = ResourceLocation.m_135820_(name);
            if (id == null || !ForgeRegistries.ITEMS.containsKey(id)) {
                throw new JsonParseException("Unknown item '" + name + "'");
            }
            return ForgeRegistries.ITEMS.getValue(id);
        }

        ItemStack generate(RandomSource random) {
            if (this.item == null) {
                return ItemStack.f_41583_;
            }
            ItemStack stack = new ItemStack(this.item);
            for (SetCount count : this.counts) {
                stack.m_41764_(count.add ? stack.m_41613_() + count.count.roll(random) : count.count.roll(random));
            }
            return stack;
        }
    }

    /** The "minecraft:set_count" function. */
    private record SetCount(IntRange count, boolean add) {
        static SetCount fromJson(JsonObject json) {
            String function = json.has("function") ? json.get("function").getAsString() : "";
            if (!function.equals("minecraft:set_count") && !function.equals("set_count")) {
                // Only set_count is read here; the game knows many more functions.
                throw new JsonParseException("Unsupported loot function: " + function);
            }
            rejectUnsupported(json, "conditions");
            if (!json.has("count")) {
                throw new JsonParseException("Missing count in set_count");
            }
            return new SetCount(IntRange.fromJson(json.get("count")), json.has("add") && json.get("add").getAsBoolean());
        }
    }

    /** A number provider: a constant (number or {"type": "minecraft:constant", "value"}) or uniform ({"min", "max"}, inclusive). */
    private record IntRange(int min, int max) {
        static IntRange fromJson(JsonElement json) {
            if (json.isJsonPrimitive()) {
                int value = Math.round(json.getAsFloat());
                return new IntRange(value, value);
            }
            JsonObject object = object(json, "number provider");
            String type = object.has("type") ? object.get("type").getAsString() : "minecraft:uniform";
            return switch (type) {
                case "minecraft:constant", "constant" -> fromJson(object.get("value"));
                case "minecraft:uniform", "uniform" -> new IntRange(
                        (int) Math.floor(object.get("min").getAsFloat()), (int) Math.floor(object.get("max").getAsFloat()));
                // The game also accepts other providers such as binomial and score; here they
                // throw.
                default -> throw new JsonParseException("Unsupported number provider: " + type);
            };
        }

        int roll(RandomSource random) {
            return this.max <= this.min ? this.min : this.min + random.m_188503_(this.max - this.min + 1);
        }
    }
}
