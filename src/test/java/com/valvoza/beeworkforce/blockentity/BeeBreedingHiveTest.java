/*
 * Drives the bee breeding hive through the shared TestWorld console and through its block entity
 * and item handlers. Parents go in by menu, by hopper or by side handler, and the tests tick the
 * world and read screens, block states, hopper NBT and hive counters. Between them the tests pin
 * down a child's honey cost, three units taken from adjacent beehives. They also pin down the
 * children's generation: 1 from generation-0 parents, 5 from parents of 2 and 4. Further checks
 * cover which handler slots take parents and which give children, and the statuses shown when no
 * beehive touches the hive or the output is full.
 */
package com.valvoza.beeworkforce.blockentity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valvoza.beeworkforce.TestWorld;
import com.valvoza.beeworkforce.genetics.BreedingSelectionPolicy;
import com.valvoza.beeworkforce.genetics.ConstructionBeeGenetics;
import com.valvoza.beeworkforce.item.ConstructionBeeItemData;
import com.valvoza.beeworkforce.registry.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BeehiveBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import org.junit.jupiter.api.Test;

/** The breeding hive as the program runs it; each test keeps to its own area, and only the first uses the inventory. */
class BeeBreedingHiveTest {
    /**
     * TestWorld.get gives the one program this JVM runs, so blocks placed by one test stay for the
     * next; hence each test keeps to its own coordinates.
     */
    private final TestWorld world = TestWorld.get();

    @Test
    void parentsGoInChildrenComeOutAndTheBeehivesAreDrained() {
        // The two bees go in by shift-click from the player's inventory, and the policy button is
        // pressed once before and once after.
        String before = world.run(
                "setblock 3 64 3 beeworkforce:bee_breeding_hive",
                "setblock 2 64 3 minecraft:beehive[honey_level=5]",
                "setblock 4 64 3 minecraft:beehive[honey_level=5]",
                "give @s beeworkforce:construction_bee_item 2",
                "use 3 64 3",
                "press 0",
                "quick 35",
                "quick 36",
                "screen",
                "press 0");
        assertTrue(before.contains("pressed [Balanced]"), before);
        assertTrue(before.contains("Offspring: 0 / "), before);
        assertTrue(before.contains("Cooling down"), before);
        // Once both parents are in, the policy button is shown inactive and the second press is
        // refused, so the policy cannot be changed from the screen while a pair breeds.
        assertTrue(before.contains("button 0: [Pioneer] (inactive)"), before);
        assertTrue(before.contains("error: button 0 is not active"), before);
        assertFalse(before.contains("  slot 0:"), before);

        // The first child comes on the hive's first honey pass after the 600-tick cooldown, the
        // second 600 ticks later; the third cannot come before 1800 ticks.
        String after = world.run("tick 1500", "screen", "block 2 64 3", "block 4 64 3", "quick 2", "quick 3", "close");
        // Honey 0 / 3 means no units are banked toward a next child. Total 6 is two children at
        // three units each, and it matches the beehives: the one at 2 64 3 went from 5 to 0 and
        // the one at 4 64 3 from 5 to 4. That is 5 + 1 = 6, so here the first beehive was emptied
        // before the second was touched.
        assertTrue(after.contains("Hives: 2  Honey: 0 / 3  Total: 6"), after);
        assertTrue(after.contains("Offspring: 2 / "), after);
        // The two children sit in hive slots 2 and 3, and slot 4 stays empty because no third
        // child was made in 1500 ticks.
        assertTrue(after.contains("  slot 2: 1 beeworkforce:construction_bee_item"), after);
        assertTrue(after.contains("  slot 3: 1 beeworkforce:construction_bee_item"), after);
        assertFalse(after.contains("  slot 4:"), after);
        assertTrue(after.contains("2 64 3: minecraft:beehive[facing=north,honey_level=0]"), after);
        assertTrue(after.contains("4 64 3: minecraft:beehive[facing=north,honey_level=4]"), after);

        // quick 2 and quick 3 moved the children to the player, so exactly two construction bees
        // are found across all inventory slots, each of generation 1.
        Inventory inventory = world.player().getInventory();
        int children = 0;
        for (int slot = 0; slot < Inventory.SIZE; slot++) {
            ItemStack stack = inventory.m_8020_(slot);
            if (stack.m_150930_(ModItems.CONSTRUCTION_BEE_ITEM.get())) {
                children++;
                assertEquals(1, ConstructionBeeItemData.getGeneration(stack));
            }
        }
        assertEquals(2, children);
    }

    @Test
    void hoppersFeedParentsFromAChestAboveAndEmptyOnlyTheChildrenIntoAChestBelow() {
        // A hopper west of the hive points east into it and is fed by a builder chest on top. A
        // plain hopper under the hive drains into a builder chest below, and three beehives touch
        // the hive on the other sides.
        world.run("setblock 20 66 5 beeworkforce:bee_breeding_hive", "setblock 21 66 5 minecraft:beehive[honey_level=5]",
                "setblock 20 66 4 minecraft:beehive[honey_level=5]", "setblock 20 66 6 minecraft:beehive[honey_level=5]",
                "setblock 19 66 5 minecraft:hopper[facing=east]", "setblock 19 67 5 beeworkforce:bee_builder_chest",
                "setblock 20 65 5 minecraft:hopper", "setblock 20 64 5 beeworkforce:bee_builder_chest");
        // Three generation-0 bees and one dirt go into the top chest, and the side hopper moves
        // all four within 40 ticks.
        Container above = (Container) world.level().m_7702_(new BlockPos(19, 67, 5));
        for (int slot = 0; slot < 3; slot++) {
            above.m_6836_(slot, bee(0, 1.0F));
        }
        above.m_6836_(3, new ItemStack(Blocks.DIRT));

        // The third bee waits in the side hopper while the pair breeds, and the hive never takes the dirt.
        String fed = world.run("tick 40", "blockdata 19 67 5", "blockdata 19 66 5");
        BeeBreedingHiveBlockEntity hive = hive(20, 66, 5);
        assertTrue(hive.hasActiveParentPair());
        // The top chest ends empty, and what the hive refused is left in the side hopper: the
        // third bee in slot 0 and the dirt in slot 1.
        assertTrue(fed.contains("beeworkforce:bee_builder_chest: {Items:[]}"), fed);
        assertTrue(fed.contains("minecraft:hopper: {Items:[{Slot:0b,id:\"beeworkforce:construction_bee_item\""), fed);
        assertTrue(fed.contains("{Slot:1b,id:\"minecraft:dirt\",Count:1b}],"), fed);
        // Read while the pair is still active, to compare with the number of children that reach
        // the chest below.
        int planned = hive.getPlannedOffspringCount();

        // Only the children come out below; the third bee goes in once the pair is done, and stays.
        String emptied = world.run("tick 3000", "blockdata 20 65 5", "blockdata 19 66 5");
        // The bottom hopper has passed everything on, and the side hopper now holds only the dirt.
        assertTrue(emptied.contains("minecraft:hopper: {Items:[],"), emptied);
        assertTrue(emptied.contains("minecraft:hopper: {Items:[{Slot:1b,id:\"minecraft:dirt\",Count:1b}],"), emptied);
        Container below = (Container) world.level().m_7702_(new BlockPos(20, 64, 5));
        // Every non-empty slot of the lower chest is a child of generation 1, and their count
        // equals the plan, so no parent came out below.
        int children = 0;
        for (int slot = 0; slot < below.m_6643_(); slot++) {
            if (!below.m_8020_(slot).m_41619_()) {
                children++;
                assertEquals(1, ConstructionBeeItemData.getGeneration(below.m_8020_(slot)));
            }
        }
        assertEquals(planned, children);
        // The third bee, still generation 0, now sits in hive slot 0 as a new parent.
        assertEquals(0, ConstructionBeeItemData.getGeneration(hive.m_8020_(0)));
    }

    @Test
    void aPairBreedsItsPlannedChildrenThenFreesTheSlotsAndThePolicy() {
        world.run("setblock -20 64 5 beeworkforce:bee_breeding_hive",
                "setblock -21 64 5 minecraft:beehive[honey_level=5]",
                "setblock -19 64 5 minecraft:beehive[honey_level=5]",
                "setblock -20 64 4 minecraft:beehive[honey_level=5]",
                "setblock -20 64 6 minecraft:beehive[honey_level=5]");
        BeeBreedingHiveBlockEntity hive = hive(-20, 64, 5);
        IItemHandler side = handler(hive, Direction.EAST);
        side.insertItem(0, bee(2, 1.0F), false);
        side.insertItem(1, bee(4, 1.0F), false);
        int planned = hive.getPlannedOffspringCount();
        // With breeding efficiency 1.0 the plan here is three or four children, and the test
        // accepts either.
        assertTrue(planned >= 3 && planned <= 4, "planned " + planned);
        hive.cycleSelectionPolicy();
        assertEquals(BreedingSelectionPolicy.BALANCED, hive.getSelectionPolicy());

        // After its planned children the pair is released, and the status goes back to missing
        // parents.
        world.run("tick 3000");
        assertFalse(hive.hasActiveParentPair());
        assertEquals("screen.beeworkforce.bee_breeding_hive.status.missing_parents", hive.getStatusTranslationKey());
        // Three honey units per child, so a plan of 4 spends 12 units.
        assertEquals(planned * 3, hive.getTotalHoneyUnits());
        // The bottom handler's slots 0 to 5 are the outputs and fill in order. The first planned
        // slots hold generation-5 children from parents of 2 and 4, and the rest stay empty.
        IItemHandler bottom = handler(hive, Direction.DOWN);
        for (int slot = 0; slot < 6; slot++) {
            ItemStack stack = bottom.getStackInSlot(slot);
            assertEquals(slot < planned, !stack.m_41619_(), "output " + slot);
            if (slot < planned) {
                assertEquals(5, ConstructionBeeItemData.getGeneration(stack));
            }
        }
        // With the pair gone the policy cycles on to PIONEER, and slot 0 takes a new bee whole, so
        // the parent slots are free again.
        hive.cycleSelectionPolicy();
        assertEquals(BreedingSelectionPolicy.PIONEER, hive.getSelectionPolicy());
        assertTrue(side.insertItem(0, bee(0, 1.0F), false).m_41619_());
    }

    @Test
    void withoutABeehiveOrWithAFullOutputNoHoneyIsTakenAndNoChildIsMade() {
        // No beehive touches this hive.
        world.run("setblock -20 64 -20 beeworkforce:bee_breeding_hive");
        BeeBreedingHiveBlockEntity hive = hive(-20, 64, -20);
        IItemHandler side = handler(hive, Direction.SOUTH);
        // Efficiency 10.0 raises the plan to six or more children.
        side.insertItem(0, bee(0, 10.0F), false);
        side.insertItem(1, bee(0, 10.0F), false);
        assertTrue(hive.getPlannedOffspringCount() >= 6, "planned " + hive.getPlannedOffspringCount());
        assertEquals("screen.beeworkforce.bee_breeding_hive.status.missing_adjacent_hive", hive.getStatusTranslationKey());
        // Without an adjacent beehive no child is made, even after 800 ticks.
        world.run("tick 800");
        assertEquals(0, hive.getProducedOffspringCount());

        // Hive slots 2 to 7 are the six outputs, and filling all of them makes the output full.
        for (int slot = 2; slot < 8; slot++) {
            hive.m_6836_(slot, bee(0, 1.0F));
        }
        // A beehive is now present, but with the output full the status says so and the beehive
        // keeps all 5 honey.
        world.run("setblock -21 64 -20 minecraft:beehive[honey_level=5]", "tick 400");
        assertEquals("screen.beeworkforce.bee_breeding_hive.status.output_full", hive.getStatusTranslationKey());
        assertEquals(5, world.level().m_8055_(new BlockPos(-21, 64, -20)).m_61143_(BeehiveBlock.f_49564_));

        // Bottom handler slot 3 is hive slot 5, since the outputs start at hive slot 2.
        handler(hive, Direction.DOWN).extractItem(3, 1, false);
        assertTrue(hive.m_8020_(5).m_41619_());
        world.run("tick 400");
        // One child goes into the freed slot 5, and the beehive drops from 5 to 2, three units for
        // that child.
        assertEquals(1, hive.getProducedOffspringCount());
        assertFalse(hive.m_8020_(5).m_41619_());
        assertEquals(2, world.level().m_8055_(new BlockPos(-21, 64, -20)).m_61143_(BeehiveBlock.f_49564_));
    }

    @Test
    void jeiShowsOneBreedingRecipePerMutationRouteWithTheHiveAsCatalyst() {
        // The jei console line lists the registered subtype interpreters, categories, catalysts,
        // recipes and ingredients. This test places no blocks.
        String jei = world.run("jei");
        assertTrue(jei.contains("Subtype interpreters: [beeworkforce:construction_bee_item]"), jei);
        assertTrue(jei.contains("Category beeworkforce:bee_breeding \"Bee Breeding\" 150x70, 22 recipe(s)"), jei);
        assertTrue(jei.contains("  catalyst: 1 beeworkforce:bee_breeding_hive \"Bee Breeding Hive\""), jei);
        // Recipe 14 fixes the layout: two construction parents at x 8 and 32, the mining output at
        // 124, and the policy, chance and beehive need drawn as text.
        assertTrue(jei.contains(String.join("\n",
                "  recipe 14:",
                "    INPUT at 8,18: 1 beeworkforce:construction_bee_item \"Construction Bee\" [subtype construction]",
                "    INPUT at 32,18: 1 beeworkforce:construction_bee_item \"Construction Bee\" [subtype construction]",
                "    OUTPUT at 124,18: 1 beeworkforce:construction_bee_item \"Mining Bee\" [subtype mining]",
                "    drawn: text \"Pioneer\" at (8, 2) #404040",
                "    drawn: text \"+\" at (26, 22) #404040",
                "    drawn: text \"->\" at (78, 22) #404040",
                "    drawn: text \"Chance: 50%\" at (8, 45) #404040",
                "    drawn: text \"Needs an adjacent beehive\" at (8, 56) #404040")), jei);
        assertTrue(jei.contains("distinct in the ingredient list: 7"), jei);
    }

    private BeeBreedingHiveBlockEntity hive(int x, int y, int z) {
        return (BeeBreedingHiveBlockEntity) world.level().m_7702_(new BlockPos(x, y, z));
    }

    private static IItemHandler handler(BeeBreedingHiveBlockEntity hive, Direction side) {
        // orElseThrow fails the test at once if the hive exposes no item handler on that side.
        return hive.getCapability(ForgeCapabilities.ITEM_HANDLER, side).resolve().orElseThrow();
    }

    /**
     * Generation and efficiency are written after initializeFounder, so the values passed in are
     * the last ones set on the stack.
     */
    private static ItemStack bee(int generation, float breedingEfficiency) {
        ItemStack stack = new ItemStack(ModItems.CONSTRUCTION_BEE_ITEM.get());
        ConstructionBeeGenetics.initializeFounder(stack);
        ConstructionBeeItemData.setGeneration(stack, generation);
        ConstructionBeeItemData.setBreedingEfficiency(stack, breedingEfficiency);
        return stack;
    }
}
