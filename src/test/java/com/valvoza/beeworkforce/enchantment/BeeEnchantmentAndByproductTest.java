/*
 * Tests the bee enchantment table, enchanted bees in the world, the weather and activity gate, and
 * biome-based byproducts. All tests share one TestWorld: run sends console commands and returns
 * what they print, while other checks read block entities, entities or static helpers directly.
 * The setup before each test clears the player state that earlier tests change. Screen-driven
 * tests read costs and offer names from the printed text, then check the inventory, the player's
 * levels and the table slots against them. Data-pack tests write JSON under the world's datapacks
 * folder and reload before resolving rules.
 */
package com.valvoza.beeworkforce.enchantment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.valvoza.beeworkforce.TestWorld;
import com.valvoza.beeworkforce.bee.BeeSpecies;
import com.valvoza.beeworkforce.blockentity.BeeBuilderChestBlockEntity;
import com.valvoza.beeworkforce.blockentity.BeeEnchantmentTableBlockEntity;
import com.valvoza.beeworkforce.entity.ConstructionBeeEntity;
import com.valvoza.beeworkforce.environment.BeeEnvironmentalActivity;
import com.valvoza.beeworkforce.environment.BeeEnvironmentalActivityGate;
import com.valvoza.beeworkforce.environment.BeeWeatherCondition;
import com.valvoza.beeworkforce.loot.BeeByproductLootRule;
import com.valvoza.beeworkforce.loot.BeeByproductLootRuleManager;
import com.valvoza.beeworkforce.loot.BeeByproductLootRules;
import com.valvoza.beeworkforce.registry.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The bee enchantment table, enchantments on released bees, the weather gate and byproducts; each test keeps to its own x range. */
class BeeEnchantmentAndByproductTest {
    /**
     * Captures the offer's screen name, its level cost and its lapis cost from the line the
     * console prints after a press.
     */
    private static final Pattern PRESSED = Pattern.compile("pressed \\[(.+): (\\d+) lv, (\\d+) lapis\\]");
    private final TestWorld world = TestWorld.get();

    @BeforeEach
    void emptyHandsNoLevels() {
        // The player fields are reset directly, not by commands: empty inventory, zero experience
        // levels, and the ability flag that the creative-cost test switches on is turned off.
        this.world.player().getInventory().m_6211_();
        this.world.player().f_36078_ = 0;
        this.world.player().m_150110_().f_35937_ = false;
        // Resets the held slot, any open screen, position, weather and time so that one test's
        // changes do not leak into the next.
        this.world.run("select 0", "close", "tp @s 0 64 0", "weather clear", "time set day");
    }

    @Test
    void theTableEnchantsABeeForLapisAndLevelsAndSaysWhyItRefuses() {
        // The player stands two blocks from the table so that using the table opens its screen.
        this.world.run("setblock 100 64 0 beeworkforce:bee_enchantment_table", "tp @s 100 64 2", "give @s beeworkforce:construction_bee_item",
                "give @s minecraft:lapis_lazuli 5", "use 100 64 0");
        assertTrue(this.world.run("screen").contains("Insert a bee"));
        // The two clicks move the bee from the player's inventory into the table's slot 0, so the
        // next thing the table asks for is lapis.
        assertTrue(this.world.run("slot 29", "slot 0", "screen").contains("Insert lapis lazuli"));
        // The lapis is now in slot 1 but the player has no levels, so every offer button is
        // printed as inactive.
        String noLevels = this.world.run("slot 30", "slot 1", "screen");
        assertTrue(noLevels.contains("Not enough experience levels") && noLevels.contains("(inactive)"), noLevels);

        // No screen is printed between the levels and the press: the press sees the offer's fresh state.
        String pressed = this.world.run("experience add @s 30 levels", "press 0");
        Matcher offer = PRESSED.matcher(pressed);
        assertTrue(offer.find(), pressed);
        // The costs are read from the press output rather than fixed, because offers depend on the
        // bee and the place.
        int levelCost = Integer.parseInt(offer.group(2));
        int lapisCost = Integer.parseInt(offer.group(3));
        String enchanted = this.world.run("screen");
        // Splitting on the inactive marker into four pieces means three inactive buttons: after
        // enchanting, no offer can be pressed.
        assertTrue(enchanted.contains("This bee is already enchanted") && enchanted.split("\\(inactive\\)").length == 4, enchanted);
        // Exactly the lapis cost was taken; for example, a cost of 2 leaves 3 of the 5.
        assertTrue(enchanted.contains("slot 1: " + (5 - lapisCost) + " minecraft:lapis_lazuli"), enchanted);
        assertEquals(30 - levelCost, this.world.player().f_36078_);
        // The bee is shift-clicked back into the inventory, and the inventory listing shows its
        // enchantments after a bar.
        String inventory = this.world.run("quick 0", "close", "inventory");
        BeeEnchantmentOption chosen = optionNamed(offer.group(1));
        // The press output names the offer by its screen key, while the inventory uses the
        // option's separate translation key, so the option is first mapped back by name.
        assertTrue(inventory.contains("| " + Component.m_237115_(chosen.translationKey()).getString()), inventory);
    }

    @Test
    void inCreativeTheTableEnchantsWithNeitherLapisNorLevels() {
        // No lapis is given in creative mode, so the table's lapis slot stays empty.
        this.world.run("gamemode creative", "setblock 150 64 0 beeworkforce:bee_enchantment_table", "tp @s 150 64 2",
                "give @s beeworkforce:construction_bee_item", "use 150 64 0", "slot 29", "slot 0");
        assertTrue(this.world.run("press 0").contains("pressed ["));
        String enchanted = this.world.run("screen", "inventory");
        // No slot 1 line means no lapis was ever needed or placed.
        assertTrue(enchanted.contains("This bee is already enchanted") && !enchanted.contains("slot 1:"), enchanted);
        // The inventory listing reports the level as still 0, so creative spent no experience.
        assertTrue(enchanted.contains("experience level 0, creative"), enchanted);
    }

    @Test
    void aReleasedBeeKeepsItsEnchantmentAndThreatMaskingHidesItFromEnemies() {
        this.world.run("give @s beeworkforce:construction_bee_item", "give @s minecraft:lapis_lazuli 5", "experience add @s 30 levels");
        String offers = "";
        // Offers vary by place, so tables are tried two blocks apart until one offers Threat
        // Masking.
        for (int x = 200; !offers.contains("Threat Masking"); x += 2) {
            this.world.run("close", "setblock " + x + " 64 0 beeworkforce:bee_enchantment_table", "tp @s " + x + " 64 2", "use " + x + " 64 0", "slot 29", "slot 0");
            offers = this.world.run("slot 30", "slot 1", "screen");
            if (!offers.contains("Threat Masking")) {
                // These clicks move the bee and lapis back into the player's inventory, so the
                // next table starts from the same state.
                this.world.run("slot 0", "slot 29", "slot 1", "slot 30");
                // The search gives up once x reaches 260, about thirty tables.
                assertTrue(x < 260, "some table near by offers threat masking");
            }
        }
        // The button index is read from the screen, because the offer's position differs between
        // tables.
        Matcher offer = Pattern.compile("button (\\d): \\[Threat Masking").matcher(offers);
        assertTrue(offer.find(), offers);
        // A second, unenchanted bee item is given, and a stone floor and a hive are set up away
        // from the tables before the release.
        this.world.run("press " + offer.group(1), "quick 0", "close", "tp @s 0 64 0", "give @s beeworkforce:construction_bee_item",
                "fill 290 63 -5 310 63 5 minecraft:stone", "setblock 300 64 0 minecraft:beehive");
        ItemStack maskedItem = this.world.player().getInventory().m_8020_(8);
        // Slot 8 must hold the enchanted bee and still carry Threat Masking on the item before it
        // is released.
        assertTrue(BeeEnchantmentEffects.preventsEnemyTargeting(BeeEnchantmentEffects.copyEnchantmentsFromStack(maskedItem)), "the enchanted bee is back");
        // The zombie appears three blocks from the hive, well within its reach of the bee.
        this.world.run("select 8", "use 300 64 0", "summon minecraft:zombie 303 64 0");

        // Both entities are found by x position near the hive, so other tests' entities far away
        // do not match.
        ConstructionBeeEntity masked = this.entity(ConstructionBeeEntity.class, 300);
        Zombie nearMasked = this.entity(Zombie.class, 303);
        assertTrue(BeeEnchantmentEffects.preventsEnemyTargeting(masked.getBeeEnchantments()));
        // A bee resting inside its hive (up to 600 ticks) is out of sight; a plain bee is hunted within that (BeeCombatTest).
        for (int ticks = 0; ticks < 1500; ticks++) {
            this.world.run("tick 1");
            // The zombie's target is checked on every tick, so even a single tick of targeting
            // fails the test.
            assertNull(nearMasked.m_5448_(), "nothing hunts the masked bee");
        }
    }

    @Test
    void weatherAndBiomeGiveTheConditionTheGateMultiplies() {
        // Single-column biomes are enough: the condition is read per block position, and x 520
        // keeps its original biome.
        this.world.run("fillbiome 500 64 0 500 64 0 minecraft:snowy_taiga", "fillbiome 510 64 0 510 64 0 minecraft:desert", "weather rain");
        assertSame(BeeWeatherCondition.RAIN, BeeEnvironmentalActivityGate.weatherCondition(this.world.level(), new BlockPos(520, 64, 0)));
        // Rain in the snowy biome counts as snow; in the desert it counts as clear.
        assertSame(BeeWeatherCondition.SNOW, BeeEnvironmentalActivityGate.weatherCondition(this.world.level(), new BlockPos(500, 64, 0)));
        assertSame(BeeWeatherCondition.CLEAR, BeeEnvironmentalActivityGate.weatherCondition(this.world.level(), new BlockPos(510, 64, 0)));
        this.world.run("weather thunder");
        // Thunder takes precedence over snow in the snowy biome.
        assertSame(BeeWeatherCondition.THUNDERSTORM, BeeEnvironmentalActivityGate.weatherCondition(this.world.level(), new BlockPos(500, 64, 0)));
        this.world.run("weather clear", "time set night");
        // At night in clear weather the condition stays clear; night is a separate check on the
        // day time.
        assertSame(BeeWeatherCondition.CLEAR, BeeEnvironmentalActivityGate.weatherCondition(this.world.level(), new BlockPos(520, 64, 0)));
        assertTrue(BeeEnvironmentalActivity.isNight(this.world.level().m_46468_()));
    }

    @Test
    void idleBeesBringBackByproductsFromTheBiomeRuleOrTheCommonTable() throws IOException {
        Path pack = this.world.gameDir().resolve("world/datapacks/byproducts/data/beetest");
        // Priority 1 rule that sends flower-forest bees to a custom table of exactly three allium.
        write(pack.resolve("bee_byproduct_rules/flower_forest.json"),
                "{\"priority\": 1, \"biomes\": [\"minecraft:flower_forest\"], \"loot_table\": \"beetest:flower_finds\"}");
        write(pack.resolve("loot_tables/flower_finds.json"), "{\"pools\": [{\"rolls\": 1, \"entries\": [{\"type\": \"minecraft:item\","
                + " \"name\": \"minecraft:allium\", \"functions\": [{\"function\": \"minecraft:set_count\", \"count\": 3}]}]}]}");
        // Only the first hive and chest lie inside the 41 by 41 flower-forest area; those at x 700
        // keep the world's own biome.
        this.world.run("reload", "fillbiome 580 64 -20 620 64 20 minecraft:flower_forest",
                "setblock 600 64 0 minecraft:beehive", "setblock 602 64 0 beeworkforce:bee_builder_chest",
                "setblock 700 64 0 minecraft:beehive", "setblock 702 64 0 beeworkforce:bee_builder_chest",
                "give @s beeworkforce:construction_bee_item 6");
        // Slots 0 to 2 release bees at the flower hive and slots 3 to 5 at the other hive.
        for (int slot = 0; slot < 6; slot++) {
            this.world.run("select " + slot, "use " + (slot < 3 ? 600 : 700) + " 64 0");
        }
        BeeBuilderChestBlockEntity flowerChest = (BeeBuilderChestBlockEntity) this.world.level().m_7702_(new BlockPos(602, 64, 0));
        BeeBuilderChestBlockEntity plainsChest = (BeeBuilderChestBlockEntity) this.world.level().m_7702_(new BlockPos(702, 64, 0));
        // Time advances one day at a time for up to 30 days and stops early once both chests hold
        // something.
        for (int day = 0; day < 30 && (flowerChest.m_7983_() || plainsChest.m_7983_()); day++) {
            this.world.run("tick 24000");
        }

        // The flower chest holds only allium, so the biome rule fully replaced the common table
        // there.
        assertEquals(Set.of("minecraft:allium"), itemIds(flowerChest));
        // Outside the rule's biome, every item comes from the common byproduct set, and at least
        // one arrived.
        assertTrue(TestWorld.COMMON_BYPRODUCTS.containsAll(itemIds(plainsChest)), itemIds(plainsChest).toString());
        assertFalse(itemIds(plainsChest).isEmpty());
        // Every construction bee east of x 590 is interacted with, which covers both hives, and
        // the combined status must report a successful search.
        String status = this.world.run(this.world.level().getWorldState().entities().stream()
                .filter(entity -> entity instanceof ConstructionBeeEntity && entity.m_20185_() > 590).map(bee -> "interact " + bee.m_19879_()).toArray(String[]::new));
        assertTrue(status.contains("Last search: found"), status);
    }

    @Test
    void offersAreSeededByTheBeeAndThePlaceAndTheTableRechecksEveryCost() {
        // Ten tables two blocks apart each get the same plain bee item.
        List<List<BeeEnchantmentOption>> offersByPlace = new ArrayList<>();
        ItemStack bee = new ItemStack(ModItems.CONSTRUCTION_BEE_ITEM.get());
        for (int x = 800; x < 820; x += 2) {
            BeeEnchantmentTableBlockEntity table = this.table(x, bee.m_41777_(), ItemStack.f_41583_);
            List<BeeEnchantmentOption> offers = List.of(table.getOffer(0), table.getOffer(1), table.getOffer(2));
            // One table's three offers are all different from each other.
            assertEquals(3, Set.copyOf(offers).size(), "three different offers");
            // Asking again returns the same offers, so they are derived from a seed and not drawn
            // anew on each call.
            assertEquals(offers, List.of(table.getOffer(0), table.getOffer(1), table.getOffer(2)), "the same bee at the same table");
            // Only indices 0 to 2 hold offers.
            assertNull(table.getOffer(3));
            offersByPlace.add(offers);
        }
        // At least two places give different offer lists, so the position feeds the seed.
        assertTrue(Set.copyOf(offersByPlace).size() > 1, "the place changes the offers");
        ItemStack enchantedBee = bee.m_41777_();
        BeeEnchantmentEffects.applyEnchantmentsToStack(enchantedBee, BeeEnchantmentEffects.createSingleEnchantmentTag(BeeEnchantmentEffects.RAIN_TOLERANCE_ID));
        BeeEnchantmentTableBlockEntity sameSpot = this.table(800, enchantedBee, ItemStack.f_41583_);
        // The same spot with an enchanted bee gives different offers, so the bee's own data also
        // feeds the seed.
        assertNotEquals(offersByPlace.get(0), List.of(sameSpot.getOffer(0), sameSpot.getOffer(1), sameSpot.getOffer(2)), "the bee's data changes the offers");

        BeeEnchantmentTableBlockEntity table = null;
        int expensive = -1;
        // Tables are placed with one lapis until one of them has an offer costing two; the index
        // of the last such offer is kept.
        for (int x = 830; expensive < 0; x += 2) {
            table = this.table(x, bee.m_41777_(), new ItemStack(Items.f_42534_, 1));
            for (int index = 0; index < 3; index++) {
                expensive = table.getOffer(index).lapisCost() == 2 ? index : expensive;
            }
        }
        this.world.player().f_36078_ = 18;
        // The slot holds one lapis and the chosen offer costs two, so the enchantment is refused.
        assertFalse(table.applyEnchantment(this.world.player(), expensive), "one lapis is too little");
        table.m_6836_(BeeEnchantmentTableBlockEntity.LAPIS_SLOT, new ItemStack(Items.f_42534_, 5));
        // Exactly one level short of offer 0's cost must also be refused.
        this.world.player().f_36078_ = table.getOffer(0).experienceLevelCost() - 1;
        assertFalse(table.applyEnchantment(this.world.player(), 0), "too few levels");
        // Index 3 has no offer and is refused like a failed cost.
        assertFalse(table.applyEnchantment(this.world.player(), 3), "no such offer");
        // None of the refused attempts took any lapis.
        assertEquals(5, table.m_8020_(BeeEnchantmentTableBlockEntity.LAPIS_SLOT).m_41613_());

        this.world.player().f_36078_ = 0;
        this.world.player().m_150110_().f_35937_ = true;
        // With the creative flag set, offer 0 succeeds at zero levels and the lapis count stays at
        // 5.
        assertTrue(table.applyEnchantment(this.world.player(), 0), "creative pays nothing");
        assertEquals(5, table.m_8020_(BeeEnchantmentTableBlockEntity.LAPIS_SLOT).m_41613_());
        // Once the bee is enchanted, further offers are refused even when costs do not apply.
        assertFalse(table.applyEnchantment(this.world.player(), 1), "one enchantment per bee, even in creative");
        // An empty table reports that a bee is missing before anything else.
        assertEquals("Insert a bee", this.table(990, ItemStack.f_41583_, ItemStack.f_41583_).statusMessage(this.world.player()).getString());
    }

    @Test
    void theGateMultipliesNightWeatherAndWetnessAndResistanceLiftsOnlyTheWeather() {
        // Tick 13000 is night; adding 24000 gives the same time of day on the next day.
        long night = 13_000L;
        // Night, rain and wetness together give 0.05 for a construction bee.
        assertEquals(0.05F, BeeEnvironmentalActivity.activityMultiplier(5.0F, BeeSpecies.CONSTRUCTION, night, BeeWeatherCondition.RAIN, true), 1.0E-6F);
        // By day, a thunderstorm alone gives 0.1.
        assertEquals(0.1F, BeeEnvironmentalActivity.activityMultiplier(1.0F, BeeSpecies.CONSTRUCTION, 0L, BeeWeatherCondition.THUNDERSTORM, false), 1.0E-6F);
        assertEquals(0.3F, BeeEnvironmentalActivity.activityMultiplier(1.0F, BeeSpecies.CONSTRUCTION, 23_000L, BeeWeatherCondition.SNOW, false), 1.0E-6F,
                "tick 23000 is day again");
        assertEquals(1.0F, BeeEnvironmentalActivity.activityMultiplier(1.0F, BeeSpecies.COMBAT, night + 24_000L, BeeWeatherCondition.CLEAR, false), 1.0E-6F,
                "combat bees work the night through");
        // With the extra resistance flag set, rain no longer lowers activity but wetness does,
        // which gives 0.25.
        assertEquals(0.25F, BeeEnvironmentalActivity.activityMultiplier(1.0F, BeeSpecies.CONSTRUCTION, 0L, BeeWeatherCondition.RAIN, true, true), 1.0E-6F,
                "resistance lifts the rain, not the wetness");

        CompoundTag rainTolerant = BeeEnchantmentEffects.createSingleEnchantmentTag(BeeEnchantmentEffects.RAIN_TOLERANCE_ID);
        // Rain tolerance covers rain but not a thunderstorm.
        assertTrue(BeeEnchantmentEffects.resistsWeather(rainTolerant, BeeWeatherCondition.RAIN));
        assertFalse(BeeEnchantmentEffects.resistsWeather(rainTolerant, BeeWeatherCondition.THUNDERSTORM));
        assertTrue(BeeEnchantmentEffects.resistsWetMovement(BeeEnchantmentEffects.createSingleEnchantmentTag(BeeEnchantmentEffects.WATER_TOLERANCE_ID)));

        // The start chance stays within 0 to 1: NaN gives 0 and 3 is capped at 1.
        assertEquals(0.0F, BeeEnvironmentalActivityGate.startChance(Float.NaN));
        assertEquals(1.0F, BeeEnvironmentalActivityGate.startChance(3.0F));
        assertFalse(BeeEnvironmentalActivityGate.canStartAction(0.0F, 0.0F), "a zero chance never starts");
        // An action starts only when the roll is strictly below the chance, so 0.39 starts against
        // 0.4 and 0.4 does not.
        assertTrue(BeeEnvironmentalActivityGate.canStartAction(0.4F, 0.39F));
        assertFalse(BeeEnvironmentalActivityGate.canStartAction(0.4F, 0.4F));
    }

    @Test
    void rulesResolveByPriorityThenExactBiomeThenSmallestId() {
        ResourceLocation plains = new ResourceLocation("plains");
        List<ResourceLocation> tags = List.of(new ResourceLocation("beetest:warm"));
        // Four rules: a tag rule, two exact-biome rules that differ only by id, and a tag rule
        // with priority 5.
        BeeByproductLootRule byTag = rule("b_tag", 0, Set.of(), Set.of(tags.get(0)), "t:tag");
        BeeByproductLootRule byBiome = rule("c_biome", 0, Set.of(plains), Set.of(), "t:biome");
        BeeByproductLootRule sameBiomeSmallerId = rule("a_biome", 0, Set.of(plains), Set.of(), "t:first");
        BeeByproductLootRule urgentTag = rule("z_tag", 5, Set.of(), Set.of(tags.get(0)), "t:urgent");

        // At equal priority, an exact biome match wins over a tag match.
        assertEquals(new ResourceLocation("t:biome"), new BeeByproductLootRules(List.of(byTag, byBiome)).resolveLootTable(plains, tags));
        // Two exact matches at equal priority go to the smaller id (a_biome), even though it is
        // listed second.
        assertEquals(new ResourceLocation("t:first"), new BeeByproductLootRules(List.of(byBiome, sameBiomeSmallerId, byTag)).resolveLootTable(plains, tags));
        // A higher priority wins even when it matches only by tag.
        assertEquals(new ResourceLocation("t:urgent"), new BeeByproductLootRules(List.of(byBiome, urgentTag)).resolveLootTable(plains, tags));
        // A null biome can match only by tag.
        assertEquals(new ResourceLocation("t:tag"), new BeeByproductLootRules(List.of(byBiome, byTag)).resolveLootTable(null, tags));
        // When no rule matches, the default fallback table is returned.
        assertEquals(BeeByproductLootRules.DEFAULT_FALLBACK_LOOT_TABLE,
                new BeeByproductLootRules(List.of(byBiome, byTag)).resolveLootTable(new ResourceLocation("desert"), List.of()));
    }

    @Test
    void theLoaderRejectsBadRulesAndABadFileKeepsThePreviousRules() throws IOException {
        ResourceLocation id = new ResourceLocation("beetest:r");
        // A rule without a priority gets priority 0.
        assertEquals(0, BeeByproductLootRule.fromJson(id, json("{\"biomes\": [\"desert\"], \"loot_table\": \"t:x\"}")).priority());
        // Rejected: no loot table, no biomes, biomes as a string instead of an array, a non-string
        // biome entry, and an id that is not a valid resource location.
        for (String bad : List.of("{\"biomes\": [\"desert\"]}", "{\"loot_table\": \"t:x\"}", "{\"biomes\": \"desert\", \"loot_table\": \"t:x\"}",
                "{\"biomes\": [{}], \"loot_table\": \"t:x\"}", "{\"biomes\": [\"Not Valid\"], \"loot_table\": \"t:x\"}")) {
            assertThrows(JsonParseException.class, () -> BeeByproductLootRule.fromJson(id, json(bad)), bad);
        }

        Path pack = this.world.gameDir().resolve("world/datapacks/rules/data/beetest");
        // A biome tag that contains the desert, and a rule that points to it by tag.
        write(pack.resolve("tags/worldgen/biome/sunny.json"), "{\"values\": [\"minecraft:desert\"]}");
        write(pack.resolve("bee_byproduct_rules/sunny.json"), "{\"biome_tags\": [\"beetest:sunny\"], \"loot_table\": \"beetest:sunny_finds\"}");
        // The desert column at x 900 makes this position match the rule through the tag.
        this.world.run("fillbiome 900 64 0 900 64 0 minecraft:desert", "reload");
        BlockPos desert = new BlockPos(900, 64, 0);
        assertEquals(new ResourceLocation("beetest:sunny_finds"), BeeByproductLootRuleManager.INSTANCE.resolveLootTable(this.world.level(), desert));
        Path bad = pack.resolve("bee_byproduct_rules/broken.json");
        // This rule has no loot table, so loading it fails.
        write(bad, "{\"biomes\": [\"minecraft:desert\"], \"priority\": 9}");
        try {
            this.world.run("reload");
            // After the failed reload, the earlier rule still resolves, so a bad file does not
            // replace the loaded rules.
            assertEquals(new ResourceLocation("beetest:sunny_finds"), BeeByproductLootRuleManager.INSTANCE.resolveLootTable(this.world.level(), desert));
        } finally {
            // The broken file is removed and the packs reloaded even when an assertion fails, so
            // later tests see a working rule set.
            Files.delete(bad);
            this.world.run("reload");
        }
    }

    private BeeEnchantmentTableBlockEntity table(int x, ItemStack bee, ItemStack lapis) {
        // The table is replaced with air first, so each call gets a new block entity with no
        // leftover contents or state.
        this.world.run("setblock " + x + " 64 0 minecraft:air", "setblock " + x + " 64 0 beeworkforce:bee_enchantment_table");
        BeeEnchantmentTableBlockEntity table = (BeeEnchantmentTableBlockEntity) this.world.level().m_7702_(new BlockPos(x, 64, 0));
        table.m_6836_(BeeEnchantmentTableBlockEntity.BEE_SLOT, bee);
        table.m_6836_(BeeEnchantmentTableBlockEntity.LAPIS_SLOT, lapis);
        return table;
    }

    private <T extends Entity> T entity(Class<T> type, int x) {
        // Finds the first entity of the type that has not been removed and lies within 8 blocks of
        // the block center at x; it throws if there is none.
        return this.world.level().getWorldState().entities().stream()
                .filter(entity -> type.isInstance(entity) && !entity.m_213877_() && Math.abs(entity.m_20185_() - x - 0.5D) < 8.0D)
                .map(type::cast).findFirst().orElseThrow();
    }

    /**
     * Maps a name as printed on the screen back to its option by comparing it with each option's
     * translated screen key.
     */
    private static BeeEnchantmentOption optionNamed(String screenName) {
        for (BeeEnchantmentOption option : BeeEnchantmentOption.values()) {
            if (Component.m_237115_(option.screenTranslationKey()).getString().equals(screenName)) {
                return option;
            }
        }
        throw new AssertionError("no option shows as " + screenName);
    }

    /**
     * Collects the registry ids of the items in every non-empty slot of the chest; counts are
     * ignored.
     */
    private static Set<String> itemIds(BeeBuilderChestBlockEntity chest) {
        Set<String> ids = new HashSet<>();
        for (int slot = 0; slot < chest.m_6643_(); slot++) {
            if (!chest.m_8020_(slot).m_41619_()) {
                ids.add(ForgeRegistries.ITEMS.getKey(chest.m_8020_(slot).m_41720_()).toString());
            }
        }
        return ids;
    }

    /**
     * Rule ids live in the beetest namespace, so comparisons by smallest id are between these
     * paths.
     */
    private static BeeByproductLootRule rule(String id, int priority, Set<ResourceLocation> biomes, Set<ResourceLocation> tags, String table) {
        return new BeeByproductLootRule(new ResourceLocation("beetest", id), priority, biomes, tags, new ResourceLocation(table));
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /**
     * Creates the parent folders first, so the data-pack paths can be written in one step.
     */
    private static void write(Path file, String text) throws IOException {
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }
}
