/*
 * Runs the construction chain through the shared TestWorld console. A blueprint creator scans a
 * small structure north of (x, 64, 30) and prints it. A construction block takes the paper or card
 * and sets a plan facing the way the player looks, and a builder chest beside it supplies
 * materials. Construction bees from a nearby beehive then remove wrong blocks and place the rest.
 * Some tests drive these steps directly through WorkReservationService, PlacementWorkService and
 * ConstructionBuildStateUpdater with a home position and worker UUIDs. They check reservations,
 * build states, screen text and the rendered area outline.
 */
package com.valvoza.beeworkforce.blockentity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valvoza.beeworkforce.TestWorld;
import com.valvoza.beeworkforce.construction.BuildState;
import com.valvoza.beeworkforce.construction.ReservationType;
import com.valvoza.beeworkforce.construction.ReservedWork;
import com.valvoza.beeworkforce.construction.WorkResult;
import com.valvoza.beeworkforce.item.BlueprintItemData;
import com.valvoza.beeworkforce.logic.ConstructionBuildStateUpdater;
import com.valvoza.beeworkforce.logic.PlacementWorkService;
import com.valvoza.beeworkforce.logic.WorkReservationService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Console;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Construction bees build a plan from a builder chest, as a player sets it up from the console. Each
 * test works in its own x range; every structure is scanned with a north-facing creator at (x, 64, 30).
 */
class BeeConstructionTest {
    /**
     * Filled with a facing, to match Console.describe of an oak stair.
     */
    private static final String STAIRS = "minecraft:oak_stairs[facing=%s,half=bottom,shape=straight,waterlogged=false]";
    /**
     * Filled with the half first, then the facing.
     */
    private static final String DOOR = "minecraft:oak_door[half=%s,facing=%s,open=false,hinge=left,powered=false]";
    private final TestWorld world = TestWorld.get();

    /**
     * Each test starts with no screen open, hotbar slot 0 selected and daytime, because the shared
     * program keeps whatever the previous test left; the player's inventory is then emptied.
     */
    @BeforeEach
    void emptyHandsInDaylight() {
        this.world.run("close", "select 0", "time set day");
        this.world.player().getInventory().m_6211_();
    }

    @Test
    void aBeeBuildsTheScannedStructureFacingAsScannedAndCarriesTheWrongBlockToTheChest() {
        int x = 1000;
        this.scanNorth(x, 1);
        // The site faces north too, so the structure comes back 20 blocks north of the scanned one,
        // unturned. A door (removed whole) stands where a stone belongs.
        this.world.run("tp @s " + x + " 64 12", "setblock " + x + " 64 10 beeworkforce:bee_construction_block",
                "setblock " + (x - 2) + " 64 10 beeworkforce:bee_builder_chest", "setblock " + (x + 5) + " 64 12 minecraft:beehive",
                "setblock " + (x + 1) + " 64 7 minecraft:oak_door[half=lower,facing=south]",
                "setblock " + (x + 1) + " 65 7 minecraft:oak_door[half=upper,facing=south]");
        // Five stones for three places leave 2. The door count stays at 1, because the bee uses
        // the door given and brings back the one it removed.
        this.fillChest(new BlockPos(x - 2, 64, 10), "minecraft:stone 5", "minecraft:oak_stairs 2", "minecraft:oak_door 1");
        String set = this.world.run("use " + x + " 64 10", "quick 28", "look north", "press 0", "close");
        // The plan starts one block north of the site, at z 9, and spans z 7 to 9, so each scanned
        // block lands 20 blocks north of where it was scanned: the stones at z 27 go to z 7.
        assertTrue(set.contains("[action bar] Plan set at " + x + ", 64, 9: 3 x 3 x 3, 7 blocks, facing North"), set);

        // Using the beehive with the bee in hand gives the site a worker, and after 200 ticks the
        // area shows the building outline.
        this.world.run("give @s beeworkforce:construction_bee_item", "use " + (x + 5) + " 64 12", "tick 200");
        assertTrue(this.world.run("render").contains(box(x, 7, x + 3, 10) + " colour (1.00, 0.85, 0.15, 1.00)"));
        BeeConstructionBlockEntity site = this.site(x, 64, 10);
        // At most 24 rounds of 250 ticks, 6000 in all, stopping as soon as the site reports
        // COMPLETED.
        for (int round = 0; round < 24 && site.getBuildState() != BuildState.COMPLETED; round++) {
            this.world.run("tick 250");
        }

        assertEquals(BuildState.COMPLETED, site.getBuildState());
        // The door stood at x + 1 where a stone belongs. Both its halves are gone, leaving air
        // above the new stone.
        this.assertBlocks(Map.of(new BlockPos(x, 64, 7), "minecraft:stone", new BlockPos(x + 1, 64, 7), "minecraft:stone",
                new BlockPos(x + 2, 64, 7), "minecraft:stone", new BlockPos(x + 1, 65, 7), "minecraft:air",
                new BlockPos(x + 1, 64, 8), STAIRS.formatted("north"), new BlockPos(x, 64, 8), STAIRS.formatted("east"),
                new BlockPos(x + 2, 64, 9), DOOR.formatted("lower", "north"), new BlockPos(x + 2, 65, 9), DOOR.formatted("upper", "north")));
        assertEquals(List.of("2 minecraft:stone \"Stone\"", "1 minecraft:oak_door \"Oak Door\""), this.contents(new BlockPos(x - 2, 64, 10)));
        String screen = this.world.run("use " + x + " 64 10", "press 2", "screen", "close");
        assertTrue(screen.contains("Completed: 3 x 3 x 3, 7 blocks") && screen.contains("Progress: 7 / 7 (100%), 0 skipped"), screen);
        // The outline is no longer drawn once the plan is complete.
        assertFalse(this.world.run("render").contains(box(x, 7, x + 3, 10)));
    }

    @Test
    void removalsComeFirstAndAReservedTargetIsNobodyElsesUntilReleased() {
        int x = 1200;
        // home is only a position passed to the services; no beehive is placed in this test.
        BlockPos home = new BlockPos(x + 5, 64, 12);
        this.scanNorth(x, 1);
        this.world.run("tp @s " + x + " 64 12", "setblock " + x + " 64 10 beeworkforce:bee_construction_block",
                "setblock " + (x - 2) + " 64 10 beeworkforce:bee_builder_chest", "setblock " + (x + 1) + " 64 7 minecraft:dirt",
                "use " + x + " 64 10", "quick 28", "look north", "press 0", "close");
        this.fillChest(new BlockPos(x - 2, 64, 10), "minecraft:stone 3", "minecraft:oak_stairs 2", "minecraft:oak_door 1");
        BeeConstructionBlockEntity site = this.site(x, 64, 10);
        UUID first = UUID.randomUUID();
        UUID second = UUID.randomUUID();

        // The dirt at x + 1, 64, 7 must go first. Reserving it puts the site in the chunk-load
        // debug list as owner, with home as the bee's home.
        this.assertReserved(ReservationType.REMOVE, new BlockPos(x + 1, 64, 7), this.reserve(home, first));
        String loaded = this.world.run("beeworkforce debug chunkload list");
        assertTrue(loaded.contains("owner " + x + " 64 10, home " + (x + 5) + " 64 12"), loaded);
        // The one removal is taken, and no placement is handed out while it stands.
        assertFalse(this.reserve(home, second).hasWork());
        // Releasing the first worker also drops its chunk-load entry, and the removal then goes to
        // the second worker.
        site.releaseWorkReservationsFor(first);
        assertFalse(this.world.run("beeworkforce debug chunkload list").contains("owner " + x + " 64 10"));
        this.assertReserved(ReservationType.REMOVE, new BlockPos(x + 1, 64, 7), this.reserve(home, second));

        // With the dirt cleared by hand and the second worker released, only placements remain.
        this.world.run("setblock " + (x + 1) + " 64 7 minecraft:air");
        site.releaseWorkReservationsFor(second);
        List<BlockPos> placing = new ArrayList<>();
        // Three stones, two stairs and the whole door make six distinct placements.
        for (int worker = 0; worker < 6; worker++) {
            ReservedWork work = this.reserve(home, UUID.randomUUID());
            assertEquals(ReservationType.PLACE, work.type());
            placing.add(work.targetPos());
        }
        // Seven entries, but the door's two halves are one piece of work, so a seventh worker finds none.
        assertEquals(6, placing.stream().distinct().count());
        assertTrue(placing.contains(new BlockPos(x + 2, 64, 9)), placing.toString());
        assertFalse(this.reserve(home, UUID.randomUUID()).hasWork());
        // The upper door half is part of the door placement already handed out, so reserving it
        // directly for another worker fails.
        assertFalse(site.tryReserveWork(new BlockPos(x + 2, 65, 9), ReservationType.PLACE, first,
                this.world.level().m_46467_(), List.of(new BlockPos(x + 2, 65, 9))));
    }

    @Test
    void theBuildStateFollowsMaterialsAndTheWorldAndANorthScanBuildsTurnedOnAnEastSite() {
        int x = 1400;
        // Neither the home nor the chest position has a beehive, so the build state is updated by
        // hand.
        BlockPos home = new BlockPos(x + 6, 64, 14);
        BlockPos chest = new BlockPos(x - 2, 64, 10);
        this.scanNorth(x, 1);
        this.world.run("tp @s " + x + " 64 12", "setblock " + x + " 64 10 beeworkforce:bee_construction_block",
                "setblock " + (x - 2) + " 64 10 beeworkforce:bee_builder_chest",
                "use " + x + " 64 10", "quick 28", "look east", "press 0", "close");
        BeeConstructionBlockEntity site = this.site(x, 64, 10);
        // An east-facing plan from x, 64, 10 covers x + 1 to x + 3 and z 10 to 12, and the outline
        // reaches one block past the far edges.
        String eastBox = box(x + 1, 10, x + 4, 13);

        // An empty chest with blocks still to place gives WAITING_FOR_MATERIALS and an orange
        // outline.
        ConstructionBuildStateUpdater.updateConstructionBlockBuildState(this.world.level(), home, site.m_58899_());
        assertEquals(BuildState.WAITING_FOR_MATERIALS, site.getBuildState());
        assertTrue(this.world.run("render").contains(eastBox + " colour (1.00, 0.45, 0.05, 1.00)"));
        // A single stair in the chest is enough to turn the state to ACTIVE.
        this.fillChest(chest, "minecraft:oak_stairs 1");
        ConstructionBuildStateUpdater.updateConstructionBlockBuildState(this.world.level(), home, site.m_58899_());
        assertEquals(BuildState.ACTIVE, site.getBuildState());

        // Positions and states turn together: what faced north in the scan faces east here.
        this.world.run("fill " + (x + 3) + " 64 10 " + (x + 3) + " 64 12 minecraft:stone",
                "setblock " + (x + 2) + " 64 11 minecraft:oak_stairs[facing=east]",
                "setblock " + (x + 2) + " 64 10 minecraft:oak_stairs[facing=south]",
                "setblock " + (x + 1) + " 64 12 minecraft:oak_door[half=lower,facing=east]",
                "setblock " + (x + 1) + " 65 12 minecraft:oak_door[half=upper,facing=east]");
        // The hand-built turned structure counts as complete. The stair scanned at (x + 1, 28)
        // facing north sits at (x + 2, 11) facing east, and the stone row from z 27 becomes the
        // column at x + 3.
        ConstructionBuildStateUpdater.updateConstructionBlockBuildState(this.world.level(), home, site.m_58899_());
        assertEquals(BuildState.COMPLETED, site.getBuildState());
        String screen = this.world.run("use " + x + " 64 10", "press 2", "screen", "close");
        assertTrue(screen.contains("Completed: 3 x 3 x 3, 7 blocks") && screen.contains("Facing: East")
                && screen.contains("Progress: 7 / 7 (100%)") && screen.contains("No materials needed"), screen);
        assertFalse(this.world.run("render").contains(eastBox));

        // Turning one stair back to north makes that block wrong. It counts as a removal, not a
        // placement, and progress falls to 6 / 7, shown as 85%, rounded down from 85.7.
        this.world.run("setblock " + (x + 2) + " 64 11 minecraft:oak_stairs[facing=north]");
        String wrong = this.world.run("use " + x + " 64 10", "press 2", "screen", "close");
        assertTrue(wrong.contains("Progress: 6 / 7 (85%)") && wrong.contains("To remove: 1  To place: 0  Blocked: 0"), wrong);
    }

    @Test
    void doorsAndBedsArePlacedWholeTurnedByTheSiteAndALoneDoorHalfBlocksThePlan() {
        int x = 1600;
        // Only a position for the services; no beehive stands there.
        BlockPos home = new BlockPos(x + 4, 64, 10);
        // North creator at (x, 64, 30): a door and a bed facing north, and a lower door half alone.
        this.world.run("tp @s " + x + " 64 32", "setblock " + x + " 64 30 beeworkforce:blueprint_creator_block[facing=north]",
                "setblock " + x + " 64 29 minecraft:oak_door[half=lower,facing=north]",
                "setblock " + x + " 65 29 minecraft:oak_door[half=upper,facing=north]",
                "setblock " + (x + 1) + " 64 28 minecraft:red_bed[part=foot,facing=north]",
                "setblock " + (x + 1) + " 64 27 minecraft:red_bed[part=head,facing=north]",
                "setblock " + (x + 2) + " 64 29 minecraft:oak_door[half=lower,facing=north]");
        // The scanned box holds five entries: two door halves, two bed parts and the lone half.
        this.print(x, 1);
        // A south site: local X runs south from (x, 64, 11) and local Z runs west.
        this.world.run("tp @s " + x + " 64 8", "setblock " + x + " 64 10 beeworkforce:bee_construction_block",
                "setblock " + (x + 2) + " 64 10 beeworkforce:bee_builder_chest",
                "use " + x + " 64 10", "quick 28", "look south", "press 0", "close");
        // Only one door and one bed are supplied.
        this.fillChest(new BlockPos(x + 2, 64, 10), "minecraft:oak_door 1", "minecraft:red_bed 1");
        BeeConstructionBlockEntity site = this.site(x, 64, 10);
        UUID doorWorker = UUID.randomUUID();
        UUID bedWorker = UUID.randomUUID();

        // The scanned door at (x, 29) lands at (x, 11), and the bed foot from (x + 1, 28) lands at
        // (x - 1, 12). Scan x offsets become steps west, and each row farther north in the scan
        // lands one step farther south.
        BlockPos door = new BlockPos(x, 64, 11);
        BlockPos bed = new BlockPos(x - 1, 64, 12);
        this.assertReserved(ReservationType.PLACE, door, this.reserve(home, doorWorker));
        this.assertReserved(ReservationType.PLACE, bed, this.reserve(home, bedWorker));
        // The lone lower door half is never handed out, so a third worker finds nothing.
        assertFalse(this.reserve(home, UUID.randomUUID()).hasWork());

        ItemStack carriedDoor = this.stack("minecraft:oak_door 1");
        // Placing the door sets both halves from one carried item, and the carried stack is used
        // up.
        assertEquals(WorkResult.PLACED_BLOCK, PlacementWorkService.placeCarriedBlock(this.world.level(), home, doorWorker,
                site.m_58899_(), door, carriedDoor));
        assertEquals(WorkResult.PLACED_BLOCK, PlacementWorkService.placeCarriedBlock(this.world.level(), home, bedWorker,
                site.m_58899_(), bed, this.stack("minecraft:red_bed 1")));
        assertTrue(carriedDoor.m_41619_());
        // The bed's head goes one block south of its foot. (x - 2, 64, 11), where the lone half
        // belongs, stays air.
        this.assertBlocks(Map.of(door, DOOR.formatted("lower", "south"), door.m_7494_(), DOOR.formatted("upper", "south"),
                bed, "minecraft:red_bed[facing=south,part=foot,occupied=false]",
                bed.m_121945_(Direction.SOUTH), "minecraft:red_bed[facing=south,part=head,occupied=false]",
                new BlockPos(x - 2, 64, 11), "minecraft:air"));
        // Both reservations end once their blocks are placed.
        assertEquals(0, site.getActiveReservationCount(this.world.level().m_46467_()));

        ConstructionBuildStateUpdater.updateConstructionBlockBuildState(this.world.level(), home, site.m_58899_());
        // Four of five entries are placed, and the lone half cannot be built, so the site is
        // BLOCKED and its outline red.
        assertEquals(BuildState.BLOCKED, site.getBuildState());
        String screen = this.world.run("use " + x + " 64 10", "press 2", "screen", "close", "render");
        assertTrue(screen.contains("Progress: 4 / 5 (80%)") && screen.contains("To remove: 0  To place: 0  Blocked: 1"), screen);
        assertTrue(screen.contains(box(x - 2, 11, x + 1, 14) + " colour (1.00, 0.15, 0.15, 1.00)"), screen);
    }

    @Test
    void theSetButtonRefusesEachBadCaseAndResetOrBreakingFreesTheArea() {
        int x = 1800;
        // Two copies: one for the site at z 10 and one for the site at z 6.
        this.scanNorth(x, 2);
        this.world.run("tp @s " + x + " 64 12", "setblock " + x + " 64 10 beeworkforce:bee_construction_block",
                "setblock " + x + " 64 6 beeworkforce:bee_construction_block", "give @s beeworkforce:printed_blueprint_paper");
        BeeConstructionBlockEntity north = this.site(x, 64, 10);

        // With an empty input slot, the set button says what it needs.
        assertTrue(this.world.run("use " + x + " 64 10", "press 0")
                .contains("[action bar] Put a printed blueprint or a project card in the input slot."));
        // A paper without data stays in the slot, and the button refuses it.
        assertTrue(this.world.run("quick 30", "press 0").contains("[action bar] This blueprint is invalid."));
        // The paper without data is still in the slot and carries no blueprint.
        assertFalse(north.m_8020_(0).m_41619_() || BlueprintItemData.hasBlueprint(north.m_8020_(0)));
        // quick 0 takes that paper back out, and quick 28 puts a printed blueprint in.
        this.world.run("quick 0", "quick 28", "look north");
        assertTrue(this.world.run("press 0").contains("[action bar] Plan set at " + x + ", 64, 9: 3 x 3 x 3, 7 blocks, facing North"));
        // A second press on a site that already has a plan is refused.
        assertTrue(this.world.run("press 0").contains("[action bar] This construction block already has a plan. Reset it first."));

        // Facing east from x, 64, 6, the area would cover x + 1 to x + 3 and z 6 to 8, which meets
        // the north site's z 7 to 9.
        String overlap = this.world.run("close", "use " + x + " 64 6", "quick 29", "look east", "press 0", "close");
        assertTrue(overlap.contains("[action bar] This build area overlaps the one reserved by the construction block at "
                + x + ", 64, 10."), overlap);
        // The same paper, moved over to a block near the top of the world.
        this.world.run("setblock " + x + " 318 10 beeworkforce:bee_construction_block", "tp @s " + x + " 318 12");
        // A 3-high area starting at y 318 ends at 320, past the world's top at 319, so the plan is
        // refused.
        BeeConstructionBlockEntity high = this.site(x, 318, 10);
        high.m_6836_(0, this.site(x, 64, 6).m_8016_(0));
        assertTrue(this.world.run("use " + x + " 318 10", "press 0", "close")
                .contains("[action bar] The build area spans Y 318 to 320, outside the world height of -64 to 319."));
        assertFalse(high.hasConstructionPlan());

        // The paper goes back to the z 6 site. Resetting the north site keeps its paper in the
        // slot, and that paper is used again at the end.
        this.site(x, 64, 6).m_6836_(0, high.m_8016_(0));
        this.world.run("tp @s " + x + " 64 12");
        assertTrue(this.world.run("use " + x + " 64 10", "press 1", "close").contains("[action bar] The construction plan was reset."));
        assertFalse(north.hasConstructionPlan());
        // With the north area freed, the east plan at z 6 now fits.
        assertTrue(this.world.run("use " + x + " 64 6", "look east", "press 0", "close")
                .contains("[action bar] Plan set at " + (x + 1) + ", 64, 6: 3 x 3 x 3, 7 blocks, facing East"));
        // Breaking the block drops it and its paper, and its area is free again.
        String broken = this.world.run("break " + x + " 64 6", "entities");
        assertTrue(broken.contains("item 1 beeworkforce:bee_construction_block") && broken.contains("item 1 beeworkforce:printed_blueprint_paper"), broken);
        // After the z 6 block is broken, the north site sets its plan again from the paper it
        // kept.
        assertTrue(this.world.run("use " + x + " 64 10", "look north", "press 0", "close")
                .contains("[action bar] Plan set at " + x + ", 64, 9: 3 x 3 x 3, 7 blocks, facing North"));
    }

    @Test
    void aProjectCardFromTheHugeCreatorIsBuiltTheSameWay() {
        int x = 2000;
        this.world.run("tp @s " + x + " 64 32", "setblock " + x + " 64 30 beeworkforce:huge_blueprint_creator_block[facing=north]");
        this.buildNorthStructure(x);
        // The card taken out after these presses reports a 16 x 16 x 16 size holding the same
        // seven blocks.
        this.world.run("give @s beeworkforce:blueprint_project_card", "use " + x + " 64 30", "quick 29",
                "press 0", "press 0", "press 0", "press 2", "press 4", "press 4", "press 4", "press 6", "tick 5", "quick 1", "close");
        String card = this.world.run("inventory");
        assertTrue(card.contains("| Size: 16 x 16 x 16") && card.contains("| Blocks: 7"), card);

        this.world.run("tp @s " + x + " 64 12", "setblock " + x + " 64 10 beeworkforce:bee_construction_block",
                "setblock " + (x - 2) + " 64 10 beeworkforce:bee_builder_chest", "setblock " + (x + 5) + " 64 12 minecraft:beehive");
        this.fillChest(new BlockPos(x - 2, 64, 10), "minecraft:stone 3", "minecraft:oak_stairs 2", "minecraft:oak_door 1");
        // The large plan starts at the same corner as the small ones, but its screen reports no
        // progress.
        String set = this.world.run("use " + x + " 64 10", "quick 36", "look north", "press 0", "press 2", "screen", "close");
        assertTrue(set.contains("Plan set at " + x + ", 64, 9: 16 x 16 x 16, 7 blocks, facing North")
                && set.contains("Large project: progress is not tracked"), set);
        this.world.run("give @s beeworkforce:construction_bee_item", "use " + (x + 5) + " 64 12");
        Map<BlockPos, String> built = Map.of(new BlockPos(x, 64, 7), "minecraft:stone", new BlockPos(x + 1, 64, 7), "minecraft:stone",
                new BlockPos(x + 2, 64, 7), "minecraft:stone", new BlockPos(x + 1, 64, 8), STAIRS.formatted("north"),
                new BlockPos(x, 64, 8), STAIRS.formatted("east"), new BlockPos(x + 2, 64, 9), DOOR.formatted("lower", "north"),
                new BlockPos(x + 2, 65, 9), DOOR.formatted("upper", "north"));
        // Same limit of 24 rounds, here stopping once all seven positions match.
        for (int round = 0; round < 24 && !built.equals(this.blocks(built.keySet())); round++) {
            this.world.run("tick 250");
        }

        assertEquals(built, this.blocks(built.keySet()));
        // The chest held exactly the needed materials and nothing had to be removed, so it ends
        // empty apart from byproducts.
        assertTrue(this.contents(new BlockPos(x - 2, 64, 10)).isEmpty());
    }

    @Test
    void aPlanSetBeforeAStopIsBuiltAfterTheNextStartOnTheSameFolder() {
        int x = 2200;
        this.scanNorth(x, 1);
        this.world.run("tp @s " + x + " 64 12", "setblock " + x + " 64 10 beeworkforce:bee_construction_block",
                "setblock " + (x - 2) + " 64 10 beeworkforce:bee_builder_chest", "setblock " + (x + 5) + " 64 12 minecraft:beehive");
        this.fillChest(new BlockPos(x - 2, 64, 10), "minecraft:stone 3", "minecraft:oak_stairs 2", "minecraft:oak_door 1");
        String set = this.world.run("use " + x + " 64 10", "quick 28", "look north", "press 0", "close",
                "give @s beeworkforce:construction_bee_item", "use " + (x + 5) + " 64 12");
        assertTrue(set.contains("[action bar] Plan set at " + x + ", 64, 9: 3 x 3 x 3, 7 blocks, facing North"), set);

        // The site, its chest, the hive and its bee come back from the saved world, and the bee builds the plan.
        String after = this.world.runAfterRestart("tp @s " + x + " 64 12", "tick 6000", "use " + x + " 64 10", "press 2", "screen");
        assertTrue(after.contains("Completed: 3 x 3 x 3, 7 blocks") && after.contains("Progress: 7 / 7 (100%), 0 skipped"), after);
    }

    /** Stones along z 27, stairs facing north and east on z 28 and a north door on z 29: a 3 x 3 x 3 box north of (x, 64, 30). */
    private void buildNorthStructure(int x) {
        this.world.run("fill " + x + " 64 27 " + (x + 2) + " 64 27 minecraft:stone",
                "setblock " + (x + 1) + " 64 28 minecraft:oak_stairs[facing=north]", "setblock " + x + " 64 28 minecraft:oak_stairs[facing=east]",
                "setblock " + (x + 2) + " 64 29 minecraft:oak_door[half=lower,facing=north]",
                "setblock " + (x + 2) + " 65 29 minecraft:oak_door[half=upper,facing=north]");
    }

    /**
     * Places a north-facing creator at (x, 64, 30), builds the structure in front of it and prints
     * the given number of copies.
     */
    private void scanNorth(int x, int copies) {
        this.world.run("tp @s " + x + " 64 32", "setblock " + x + " 64 30 beeworkforce:blueprint_creator_block[facing=north]");
        this.buildNorthStructure(x);
        this.print(x, copies);
    }

    /** Prints the 3 x 3 x 3 box of the creator at (x, 64, 30) onto blank papers, as a player does. */
    private void print(int x, int copies) {
        this.world.run("give @s beeworkforce:blank_blueprint_paper " + copies, "use " + x + " 64 30", "quick 28");
        // Eighteen presses, buttons 0, 2 and 4 six times over; split drops the empty string after
        // the last comma.
        this.world.run("press 0,press 2,press 4,".repeat(6).split(","));
        // Each press of button 6 must report a printed blueprint, once per copy.
        for (int copy = 0; copy < copies; copy++) {
            assertTrue(this.world.run("press 6").contains("Blueprint printed: "));
        }
        this.world.run("close");
    }

    private ReservedWork reserve(BlockPos home, UUID worker) {
        // Asks the reservation service for the next work of the site linked to home, on behalf of
        // worker.
        return WorkReservationService.tryReserveNextWork(this.world.level(), home, worker);
    }

    private void assertReserved(ReservationType type, BlockPos target, ReservedWork work) {
        assertTrue(work.hasWork());
        assertEquals(type, work.type());
        assertEquals(target, work.targetPos());
    }

    private void assertBlocks(Map<BlockPos, String> expected) {
        assertEquals(expected, this.blocks(expected.keySet()));
    }

    /**
     * Each state goes through Console.describe, so comparisons use the same text the console
     * prints.
     */
    private Map<BlockPos, String> blocks(Set<BlockPos> positions) {
        Map<BlockPos, String> blocks = new HashMap<>();
        positions.forEach(pos -> blocks.put(pos, Console.describe(this.world.level().m_8055_(pos))));
        return blocks;
    }

    private BeeConstructionBlockEntity site(int x, int y, int z) {
        return (BeeConstructionBlockEntity) this.world.level().m_7702_(new BlockPos(x, y, z));
    }

    private ItemStack stack(String idAndCount) {
        // Expects "id count" separated by one space, with the count parsed as an int.
        String[] parts = idAndCount.split(" ");
        return new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(parts[0])), Integer.parseInt(parts[1]));
    }

    private void fillChest(BlockPos pos, String... idsAndCounts) {
        Container chest = (Container) this.world.level().m_7702_(pos);
        // Entries fill slots from 0 in order, replacing whatever those slots held.
        for (int slot = 0; slot < idsAndCounts.length; slot++) {
            chest.m_6836_(slot, this.stack(idsAndCounts[slot]));
        }
    }

    /** The chest's stacks, byproducts left out. */
    private List<String> contents(BlockPos pos) {
        Container chest = (Container) this.world.level().m_7702_(pos);
        List<String> contents = new ArrayList<>();
        for (int slot = 0; slot < chest.m_6643_(); slot++) {
            ItemStack stack = chest.m_8020_(slot);
            // Byproducts are left out because idle bees may bring them to a builder chest during
            // long runs.
            if (!stack.m_41619_() && !TestWorld.COMMON_BYPRODUCTS.contains(ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString())) {
                contents.add(Console.describe(stack));
            }
        }
        return contents;
    }

    private static String box(int minX, int minZ, int maxX, int maxZ) {
        // The outline runs from y 64 to 67 around a 3-high area, with the given x and z edges.
        return "line box (%d.00, 64.00, %d.00) to (%d.00, 67.00, %d.00)".formatted(minX, minZ, maxX, maxZ);
    }
}
