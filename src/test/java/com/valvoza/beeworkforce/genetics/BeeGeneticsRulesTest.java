/*
 * Checks the breeding rules with fixed inputs. It covers which species a mutation roll picks under
 * each selection policy, and how a child's traits come from averaging the parents plus a mutation,
 * held to their ranges. It also checks how many offspring the hive may plan, how the biome and
 * nearby blocks add trait counts that step a mutation, and which enchantments a child inherits.
 * The two sampling loops draw 200 times each and check only the set of outcomes or a broad band,
 * not exact sequences. The environment test changes the biome and blocks of the shared test world
 * and then reads them back.
 */
package com.valvoza.beeworkforce.genetics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import com.valvoza.beeworkforce.TestWorld;
import com.valvoza.beeworkforce.bee.BeeSpecies;
import com.valvoza.beeworkforce.bee.BeeSpeciesTrait;
import com.valvoza.beeworkforce.enchantment.BeeEnchantmentEffects;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import org.junit.jupiter.api.Test;

/** The breeding rules the hive rests on: species routes, trait averaging, the environment's nudge and inheritance. */
class BeeGeneticsRulesTest {
    @Test
    void theMutationRouteIsPickedByTheRollWithinThePolicysRoutes() {
        // Under BALANCED a Construction parent maps rolls to routes in order: 0.04 gives Mining,
        // 0.07 Landfill and 0.12 Honey Forager, while 0.15 falls past every route and the species
        // is kept.
        assertEquals(BeeSpecies.MINING, BeeSpeciesMutationRules.mutate(BeeSpecies.CONSTRUCTION, BreedingSelectionPolicy.BALANCED, 0.04F));
        assertEquals(BeeSpecies.LANDFILL, BeeSpeciesMutationRules.mutate(BeeSpecies.CONSTRUCTION, BreedingSelectionPolicy.BALANCED, 0.07F));
        assertEquals(BeeSpecies.HONEY_FORAGER, BeeSpeciesMutationRules.mutate(BeeSpecies.CONSTRUCTION, BreedingSelectionPolicy.BALANCED, 0.12F));
        assertEquals(BeeSpecies.CONSTRUCTION, BeeSpeciesMutationRules.mutate(BeeSpecies.CONSTRUCTION, BreedingSelectionPolicy.BALANCED, 0.15F));
        // The directed policies give one route half the rolls.
        assertEquals(BeeSpecies.MINING, BeeSpeciesMutationRules.mutate(BeeSpecies.CONSTRUCTION, BreedingSelectionPolicy.PIONEER, 0.49F));
        // Under PIONEER 0.49 still lands on Mining while 0.5 is past it, so the Mining route
        // covers the rolls below one half.
        assertEquals(BeeSpecies.CONSTRUCTION, BeeSpeciesMutationRules.mutate(BeeSpecies.CONSTRUCTION, BreedingSelectionPolicy.PIONEER, 0.5F));
        // STEWARD sends a 0.3 roll from the same parent to Landfill instead, so the directed route
        // depends on the policy.
        assertEquals(BeeSpecies.LANDFILL, BeeSpeciesMutationRules.mutate(BeeSpecies.CONSTRUCTION, BreedingSelectionPolicy.STEWARD, 0.3F));
        // Item Finder keeps its species even at a roll of 0.0, so it has no route under PIONEER.
        assertEquals(BeeSpecies.ITEM_FINDER, BeeSpeciesMutationRules.mutate(BeeSpecies.ITEM_FINDER, BreedingSelectionPolicy.PIONEER, 0.0F));
        // A NaN roll matches no route and leaves the parent's species.
        assertEquals(BeeSpecies.CONSTRUCTION, BeeSpeciesMutationRules.mutate(BeeSpecies.CONSTRUCTION, BreedingSelectionPolicy.PIONEER, Float.NaN));
        // Null species and policy still resolve, yielding Mining at a roll of 0.0.
        assertEquals(BeeSpecies.MINING, BeeSpeciesMutationRules.mutate(null, null, 0.0F));

        // Without a mutation the child takes one parent's species, either one.
        RandomSource random = RandomSource.m_216335_(11L);
        Set<BeeSpecies> seen = EnumSet.noneOf(BeeSpecies.class);
        for (int draw = 0; draw < 200; draw++) {
            seen.add(BeeSpeciesMutationRules.createOffspringSpecies(BeeSpecies.MINING, BeeSpecies.LANDFILL, BreedingSelectionPolicy.STEWARD, random));
        }
        // Equality with exactly these two shows that no draw under STEWARD mutated into a third
        // species, and that each parent's species came up at least once.
        assertEquals(EnumSet.of(BeeSpecies.MINING, BeeSpecies.LANDFILL), seen);
    }

    @Test
    void childTraitsAreTheParentsAveragePlusTheMutationWithinTheRanges() {
        ConstructionBeeGenetics.Traits first = new ConstructionBeeGenetics.Traits(100, 1.0F, 1.0F, 9.5F, 16, 39.0F, scores(9.8F, 4.0F, 1.0F), 3);
        ConstructionBeeGenetics.Traits second = new ConstructionBeeGenetics.Traits(251, 2.5F, 9.9F, 10.0F, 16, 40.0F, scores(10.0F, 7.5F, 1.0F), 5);
        ConstructionBeeGenetics.Mutation mutation = new ConstructionBeeGenetics.Mutation(-100, 0.333F, 0.5F, 1.0F, 1, 5.0F,
                new ConstructionBeeTraitScores.Mutation(0.9F, 0.37F, -0.5F, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));

        // Worked through the expected values: speed is (1.0 + 2.5) / 2 + 0.333 = 2.083, read back
        // as 2.08. Placement is (1.0 + 9.9) / 2 + 0.5 = 5.95, and mining is (4.0 + 7.5) / 2 + 0.37
        // = 6.12.
        ConstructionBeeGenetics.Traits child = ConstructionBeeGenetics.createOffspringTraits(first, second, mutation);
        // Remaining actions come back as 100, even though the parents average 175.5 and the
        // mutation is -100.
        assertEquals(100, child.remainingActions());
        assertEquals(2.08F, child.speed());
        assertEquals(5.95F, child.placementSpeed());
        // (9.5 + 10.0) / 2 + 1.0 = 10.75 comes back as 10.0, so breeding efficiency is held at
        // that upper end.
        assertEquals(10.0F, child.breedingEfficiency());
        // Both parents carry 16 and the mutation adds 1, yet 16 is expected, so carry capacity is
        // held at 16.
        assertEquals(16, child.carryCapacity());
        // (39.0 + 40.0) / 2 + 5.0 = 44.5 comes back as 40.0.
        assertEquals(40.0F, child.health());
        // Generation 6 is one past the older parent's 5, not an average of 3 and 5.
        assertEquals(6, child.generation());
        // Activity range 9.9 + 0.9 = 10.8 is held at 10.0, and honey collection 1.0 - 0.5 = 0.5 is
        // held at 1.0.
        assertEquals(10.0F, child.traitScores().activityRange());
        assertEquals(6.12F, child.traitScores().miningSpeed());
        assertEquals(1.0F, child.traitScores().honeyCollectionSpeed());

        // The hive's roll of 3 to 8 children grows with the parents' breeding efficiency.
        assertEquals(3, BeeBreedingOffspringPlanner.minTotalOffspringCount(1.0F, 1.0F));
        assertEquals(4, BeeBreedingOffspringPlanner.maxTotalOffspringCount(1.0F, 1.0F));
        // The minimum goes from 3 to 6 and the maximum from 4 to 8 as both efficiencies rise from
        // 1.0 to 10.0.
        assertEquals(6, BeeBreedingOffspringPlanner.minTotalOffspringCount(10.0F, 10.0F));
        assertEquals(8, BeeBreedingOffspringPlanner.maxTotalOffspringCount(10.0F, 10.0F));
    }

    @Test
    void theBiomeAndTheBlocksAroundTheHiveCountTowardTraits() {
        TestWorld world = TestWorld.get();
        // The commands put a taiga biome around the west hive and lay the counted blocks around
        // the east hive, at y 64 and 65 beside hives at y 64.
        world.run("fillbiome -26 60 -26 -14 70 -14 minecraft:taiga",
                "fill -22 64 -23 -18 64 -23 minecraft:moss_block",
                "fill 18 64 -23 21 64 -23 minecraft:moss_block",
                "fill 18 64 -17 22 64 -17 minecraft:water",
                "fill 18 65 -22 19 65 -22 minecraft:iron_ore",
                "setblock 20 65 -22 minecraft:deepslate_iron_ore",
                "setblock 21 65 -22 minecraft:iron_block",
                "setblock 25 64 -20 minecraft:emerald_block",
                "setblock 26 64 -20 minecraft:diamond_block");

        BlockPos taigaHive = new BlockPos(-20, 64, -20);
        // Five moss blocks on row z -23 under the taiga biome give health two counts and no other
        // trait a count.
        EnumMap<BeeSpeciesTrait, Integer> taiga = BeeGeneticEnvironmentBonus.bonusCounts(world.level(), taigaHive);
        assertEquals(Map.of(BeeSpeciesTrait.HP, 2), taiga);

        // Plains, 4 moss (too few for health, enough beside 5 water), 3 iron ores and an iron
        // block (one count), an emerald block at the edge and a diamond block just outside.
        EnumMap<BeeSpeciesTrait, Integer> plains = BeeGeneticEnvironmentBonus.bonusCounts(world.level(), new BlockPos(20, 64, -20));
        assertEquals(Map.of(BeeSpeciesTrait.PLACEMENT_SPEED, 1, BeeSpeciesTrait.SERIOUSNESS, 1, BeeSpeciesTrait.RECOVERY_POWER, 1,
                BeeSpeciesTrait.ATTACK_DAMAGE, 1, BeeSpeciesTrait.CRITICAL_CHANCE, 1), plains);

        // Two health counts step the mutation by 2 toward the target; untouched traits keep theirs.
        ConstructionBeeGenetics.Traits parent = new ConstructionBeeGenetics.Traits(100, 1.0F, 1.0F, 1.0F, 1, 10.0F, 0);
        ConstructionBeeGenetics.Mutation mutation = new ConstructionBeeGenetics.Mutation(-50, 0.1F, 0.2F, 0.3F, 1, -0.5F);
        ConstructionBeeGenetics.Mutation nudged = BeeGeneticEnvironmentBonus.apply(mutation, parent, parent, world.level(), taigaHive);
        // Health goes from -0.5 to 1.5 with the parents' health at 10.0, and every other mutation
        // field is unchanged.
        assertEquals(new ConstructionBeeGenetics.Mutation(-50, 0.1F, 0.2F, 0.3F, 1, 1.5F), nudged);
        // From a mutation of 0.0, the arguments 6.0 and 1 give -0.25, while 1.0 and 2 give 0.5, so
        // the direction of the step depends on the middle argument.
        assertEquals(-0.25F, BeeGeneticEnvironmentBonus.adjustScoreMutation(0.0F, 6.0F, 1));
        assertEquals(0.5F, BeeGeneticEnvironmentBonus.adjustScoreMutation(0.0F, 1.0F, 2));
    }

    @Test
    void sharedEnchantmentsAlwaysPassAndOneParentsOnlyByChance() {
        // The first parent has rain 1, storm 1 and a vanilla sharpness 3; the second has rain 2
        // and snow 1.
        CompoundTag first = enchantments("beeworkforce:rain_tolerance", 1, "beeworkforce:storm_tolerance", 1, "minecraft:sharpness", 3);
        CompoundTag second = enchantments("beeworkforce:rain_tolerance", 2, "beeworkforce:snow_tolerance", 1);
        RandomSource random = RandomSource.m_216335_(5L);
        int storm = 0;
        int snow = 0;
        for (int child = 0; child < 200; child++) {
            CompoundTag inherited = BeeEnchantmentEffects.inheritBeeEnchantments(first, second, random);
            // Rain, held by both parents, passes in every child at the higher level of 2.
            assertEquals(2, level(inherited, "beeworkforce:rain_tolerance"));
            // Sharpness is not a bee enchantment and never passes.
            assertEquals(-1, level(inherited, "minecraft:sharpness"));
            storm += level(inherited, "beeworkforce:storm_tolerance") > 0 ? 1 : 0;
            snow += level(inherited, "beeworkforce:snow_tolerance") > 0 ? 1 : 0;
        }
        // Each one-parent enchantment should land in about half of the 200 children; the band from
        // 60 to 140 allows for the spread of a fair coin.
        assertTrue(storm > 60 && storm < 140, "storm " + storm);
        assertTrue(snow > 60 && snow < 140, "snow " + snow);

        // Without a random source only the shared rain entry remains, so one-parent enchantments
        // are dropped rather than rolled.
        CompoundTag withoutRandom = BeeEnchantmentEffects.inheritBeeEnchantments(first, second, null);
        assertEquals(1, withoutRandom.m_128437_(BeeEnchantmentEffects.ENCHANTMENTS_TAG, Tag.TAG_COMPOUND).size());
        // An empty first parent and a null second parent give no bee enchantment.
        assertFalse(BeeEnchantmentEffects.hasAnyBeeEnchantment(BeeEnchantmentEffects.inheritBeeEnchantments(new CompoundTag(), null, random)));
    }

    /**
     * Sets the three scores the averaging test checks and puts every other score at 1.
     */
    private static ConstructionBeeTraitScores scores(float activityRange, float miningSpeed, float honeyCollectionSpeed) {
        return new ConstructionBeeTraitScores(activityRange, miningSpeed, honeyCollectionSpeed, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1);
    }

    /**
     * Takes alternating id and level arguments, so an odd count or a wrong type fails with an
     * index or cast exception.
     */
    private static CompoundTag enchantments(Object... idsAndLevels) {
        ListTag list = new ListTag();
        for (int index = 0; index < idsAndLevels.length; index += 2) {
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("id", (String) idsAndLevels[index]);
            entry.m_128376_("lvl", ((Integer) idsAndLevels[index + 1]).shortValue());
            list.add(entry);
        }
        CompoundTag tag = new CompoundTag();
        tag.m_128365_(BeeEnchantmentEffects.ENCHANTMENTS_TAG, list);
        return tag;
    }

    /** The level of the enchantment in the list, or -1 when it is missing. */
    private static int level(CompoundTag enchantments, String id) {
        for (Tag entry : enchantments.m_128437_(BeeEnchantmentEffects.ENCHANTMENTS_TAG, Tag.TAG_COMPOUND)) {
            // The id goes through ResourceLocation so the lookup compares against the namespaced
            // text form stored in the entry.
            if (entry instanceof CompoundTag compound && new ResourceLocation(id).toString().equals(compound.m_128461_("id"))) {
                return compound.m_128448_("lvl");
            }
        }
        return -1;
    }
}
