/*
 * Drives a huge blueprint creator through TestWorld commands. Each test places blocks and the
 * creator, opens its screen, shift-clicks an empty project card into it, sizes the box with
 * buttons and starts a scan with button 6, then ticks the world and reads the screen text and
 * action bar. The first test also reads the project files through BlueprintProjectStore, section
 * by section, and checks where the blocks landed. The other tests cover the size limits, the
 * refusals before a start and the ways a running job fails. Each test works at its own x
 * coordinate, so the structures, the boxes and the position part of each project id stay apart.
 */
package com.valvoza.beeworkforce.blockentity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valvoza.beeworkforce.TestWorld;
import com.valvoza.beeworkforce.item.BlueprintItemData;
import com.valvoza.beeworkforce.item.BlueprintProjectCardData;
import com.valvoza.beeworkforce.item.BlueprintProjectIndex;
import com.valvoza.beeworkforce.item.BlueprintProjectPlanResolver;
import com.valvoza.beeworkforce.item.BlueprintProjectSectionData;
import com.valvoza.beeworkforce.item.BlueprintProjectSectionKey;
import com.valvoza.beeworkforce.item.BlueprintProjectSource;
import com.valvoza.beeworkforce.item.BlueprintProjectStore;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

class HugeBlueprintCreatorTest {
    /** Buttons 0, 2 and 4 take 16 off X, Y and Z: from 64x32x64 these give a 32x16x32 box. */
    private static final String[] SHRINK_TO_32_16_32 = {"press 0", "press 0", "press 2", "press 4", "press 4"};
    /**
     * Three presses each of buttons 0 and 4 and one of button 2 bring the 64x32x64 start size down
     * to 16x16x16, a single section, for the small jobs below.
     */
    private static final String[] SHRINK_TO_16 = {"press 0", "press 0", "press 0", "press 2", "press 4", "press 4", "press 4"};

    private final TestWorld world = TestWorld.get();

    /**
     * The counts follow from the commands. The 20x5x20 plank fill is 2000 blocks, and the 18x3x18
     * air fill removes 972 of them, leaving a 1028-block shell. The stone set inside the hollow
     * makes 1029, while the floor stone only replaces a plank. The 32x16x32 box holds 16384
     * positions and splits into 2x2 sections of 16.
     */
    @Test
    void theStartButtonScansTheBoxTurnedByTheFacingIntoProjectFilesAndFillsTheCard() throws IOException {
        // A west-facing creator at 300 64 0: local X runs west from 299, local Z runs north from 0.
        world.run("fill 280 64 -19 299 68 0 minecraft:oak_planks", "fill 281 65 -18 298 67 -1 minecraft:air",
                "setblock 298 64 -1 minecraft:stone", "setblock 282 66 -18 minecraft:stone",
                "setblock 300 64 0 beeworkforce:huge_blueprint_creator_block[facing=west]",
                "give @s beeworkforce:blueprint_project_card", "tp @s 301 64 0", "use 300 64 0");
        world.run(moveEmptyCardIn());
        world.run(SHRINK_TO_32_16_32);
        // Right after the press, before any tick, the status shows the full position count and
        // nothing scanned yet.
        String started = world.run("press 6", "screen");
        assertTrue(started.contains("[action bar] Large blueprint scan started."), started);
        assertTrue(started.contains("\"Scanning 0 / 16384 (0 stored)\""), started);

        // Ten ticks are enough for this box to finish; close then leaves no screen open for the
        // next test.
        String done = world.run("tick 10", "screen", "close");
        assertTrue(done.contains("\"Done: 1029 blocks stored\""), done);
        HugeBlueprintCreatorBlockEntity creator = creatorAt(300, 64, 0);
        // The input slot is empty after the job because the card has moved to the output slot and
        // now carries the project.
        assertTrue(creator.m_8020_(HugeBlueprintCreatorBlockEntity.INPUT_SLOT).m_41619_());
        ItemStack card = creator.m_8020_(HugeBlueprintCreatorBlockEntity.OUTPUT_SLOT);
        List<String> tooltip = card.getTooltipLines(world.level()).stream().map(line -> line.getString()).toList();
        assertEquals(List.of("Size: 32 x 16 x 32", "Sections: 4", "Blocks: 1029"), tooltip.subList(2, 5), tooltip.toString());

        // The card stores only the project id; the store resolves it to a folder in the user
        // source, which must lie under the test game's config directory.
        String projectId = BlueprintProjectCardData.readProject(card).orElseThrow().projectId();
        Path directory = BlueprintProjectStore.resolveProjectDirectory(BlueprintProjectPlanResolver.defaultProjectStoreDirectory(),
                BlueprintProjectSource.USER, projectId);
        assertTrue(directory.startsWith(world.gameDir().toAbsolutePath().resolve("config/beeworkforce/blueprint_projects/user")));
        BlueprintProjectIndex index = BlueprintProjectStore.readIndex(directory).orElseThrow();
        assertEquals(List.of(32, 16, 32, 4, 1029), List.of(index.sizeX(), index.sizeY(), index.sizeZ(), index.sectionCount(), index.storedBlockCount()));
        // Every stored block is in one of the four sections with y 0, because the 16-high box
        // needs only one layer of sections.
        assertEquals(1029, section(directory, 0, 0).entries().size() + section(directory, 1, 0).entries().size()
                + section(directory, 0, 1).entries().size() + section(directory, 1, 1).entries().size());
        // The structure's corner beside the creator, the floor marker one step west and north, and
        // the raised marker 17 west and 18 north, which falls in section (1, 0, 1) at 16, 0, 16.
        BlueprintProjectSectionData first = section(directory, 0, 0);
        // Local 0, 0, 0 is world 299 64 0, the shell's corner next to the creator.
        assertEquals("minecraft:oak_planks", blockAt(first, 0, 0, 0));
        // World 298 64 -1 is one step west and one north, so it becomes local 1, 0, 1.
        assertEquals("minecraft:stone", blockAt(first, 1, 0, 1));
        BlueprintProjectSectionData far = section(directory, 1, 1);
        assertEquals(List.of(16, 0, 16), List.of(far.originX(), far.originY(), far.originZ()));
        // World 282 66 -18 is local 17, 2, 18; less the section origin 16, 0, 16, that gives 1, 2,
        // 2.
        assertEquals("minecraft:stone", blockAt(far, 1, 2, 2));
    }

    /**
     * The box starts at 64x32x64. Seven presses of 3 would take Y from 32 to 144, but it stops at
     * the 128 limit. Four presses of 0 would take X to 0, but it stops at 16. One press of 5 takes
     * Z from 64 to 80.
     */
    @Test
    void sizeButtonsStepBy16WithinTheLargeLimits() {
        world.run("setblock 800 64 0 beeworkforce:huge_blueprint_creator_block", "tp @s 799 64 0", "use 800 64 0");
        String screen = world.run("press 3", "press 3", "press 3", "press 3", "press 3", "press 3", "press 3",
                "press 0", "press 0", "press 0", "press 0", "press 5", "screen", "close");
        assertTrue(screen.contains("\"X: 16 / 256\"") && screen.contains("\"Y: 128 / 128\"") && screen.contains("\"Z: 80 / 256\""), screen);
        // Changing the size alone starts no job.
        assertTrue(screen.contains("\"Idle\""), screen);
    }

    @Test
    void startIsRefusedWithoutAnEmptyCardWithAFullOutputAndWhenTheProjectFolderExists() throws IOException {
        world.run("fill 401 64 0 403 64 2 minecraft:oak_planks", "setblock 400 64 0 beeworkforce:huge_blueprint_creator_block",
                "give @s beeworkforce:blueprint_project_card", "give @s beeworkforce:blueprint_project_card", "tp @s 399 64 0", "use 400 64 0");
        // With no card in the input, the start is refused with only this message.
        String noCard = world.run("press 6");
        assertTrue(noCard.contains("[action bar] Put an empty project card in the input slot."), noCard);

        world.run(moveEmptyCardIn());
        world.run(SHRINK_TO_16);
        // The first job stores the 9 planks within four ticks and leaves its card in the output.
        // The second empty card is then refused because the output is full, and the status still
        // shows the finished job.
        String done = world.run("press 6", "tick 4", moveEmptyCardIn(), "press 6", "screen");
        assertTrue(done.contains("[action bar] Empty the output slot first."), done);
        assertTrue(done.contains("\"Done: 9 blocks stored\""), done);

        // The project id holds the time to the second and the game time: make the folders the next
        // start here would use.
        long gameTime = world.level().m_46467_();
        Instant now = Instant.now();
        // Thirty seconds of ids cover the wall-clock time that passes before press 6 runs,
        // whichever second it lands in.
        for (int second = 0; second < 30; second++) {
            String id = "huge/" + DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss").withZone(ZoneOffset.UTC).format(now.plusSeconds(second))
                    + "_minecraft_overworld_400_64_0_" + gameTime;
            Files.createDirectories(BlueprintProjectStore.resolveProjectDirectory(
                    BlueprintProjectPlanResolver.defaultProjectStoreDirectory(), BlueprintProjectSource.USER, id));
        }
        // quick 1 shift-clicks menu slot 1, the output, so the only reason left for a refusal is
        // the folder that already exists.
        String exists = world.run("quick 1", "press 6", "tick 4", "screen", "close");
        assertTrue(exists.contains("[action bar] The project files could not be created."), exists);
        assertFalse(exists.contains("scan started"), exists);
        // After the refusal the card in slot 0 is still an empty project card, so nothing was
        // written to it.
        assertTrue(HugeBlueprintCreatorBlockEntity.isEmptyProjectCard(creatorAt(400, 64, 0).m_8020_(0)));
    }

    /**
     * All three failures still show a start message; the failure only appears in the screen status
     * after the ticks.
     */
    @Test
    void theJobFailsWhenNothingIsStoredOnTooManyBlocksAndOnAWriteError() throws IOException {
        world.run("setblock 600 64 0 beeworkforce:huge_blueprint_creator_block", "give @s beeworkforce:blueprint_project_card",
                "tp @s 599 64 0", "use 600 64 0");
        world.run(moveEmptyCardIn());
        world.run(SHRINK_TO_16);
        // A box with no blocks in it stores nothing, and the job fails instead of finishing.
        String empty = world.run("press 6", "tick 4", "screen");
        assertTrue(empty.contains("[action bar] Large blueprint scan started.") && empty.contains("\"Scan failed\""), empty);

        // The 10x2x10 plank fill is 200 blocks: above the lowered limit of 100 but within the
        // default.
        world.run("fill 601 64 0 610 65 9 minecraft:oak_planks");
        Path config = world.gameDir().resolve("config");
        Path common = config.resolve("beeworkforce-common.toml");
        String settings = Files.readString(common);
        // The new limit only takes effect once the common configs are loaded again from the config
        // directory.
        Files.writeString(common, settings.replace("maxLargeBlueprintStoredBlocks = 262144", "maxLargeBlueprintStoredBlocks = 100"));
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON, config);
        String tooMany;
        try {
            tooMany = world.run("press 6", "tick 4", "screen");
        } finally {
            Files.writeString(common, settings);
            ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON, config);
        }
        assertTrue(tooMany.contains("scan started") && tooMany.contains("\"Scan failed\""), tooMany);

        // A plain file where the user project folder belongs makes every write fail.
        Path user = BlueprintProjectStore.sourceDirectory(BlueprintProjectPlanResolver.defaultProjectStoreDirectory(), BlueprintProjectSource.USER);
        Path moved = user.resolveSibling("user.moved");
        // The folder is created first, so the move always has something to move, even on a fresh
        // store.
        Files.createDirectories(user);
        Files.move(user, moved);
        Files.createFile(user);
        String writeError;
        try {
            writeError = world.run("press 6", "tick 4", "screen");
        } finally {
            // The plain file is removed and the real folder moved back, whatever the run did.
            Files.delete(user);
            Files.move(moved, user);
        }
        assertTrue(writeError.contains("scan started") && writeError.contains("\"Scan failed\""), writeError);
        // The failed jobs leave the card empty and in place, ready for the next start.
        assertTrue(HugeBlueprintCreatorBlockEntity.isEmptyProjectCard(creatorAt(600, 64, 0).m_8020_(0)));

        // With the config and folder back, the same card and box store all 200 planks.
        String again = world.run("press 6", "tick 4", "screen", "close");
        assertTrue(again.contains("\"Done: 200 blocks stored\""), again);
    }

    /** The shift-click that moves the player's first empty project card into the input slot. */
    private String moveEmptyCardIn() {
        Inventory inventory = world.player().getInventory();
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            if (HugeBlueprintCreatorBlockEntity.isEmptyProjectCard(inventory.m_8020_(slot))) {
                // Menu slots: 2-28 the main inventory, 29-37 the hotbar.
                return "quick " + (slot < 9 ? 29 + slot : slot - 7);
            }
        }
        throw new AssertionError("The player holds no empty project card");
    }

    private HugeBlueprintCreatorBlockEntity creatorAt(int x, int y, int z) {
        return (HugeBlueprintCreatorBlockEntity) world.level().m_7702_(new BlockPos(x, y, z));
    }

    /**
     * The section key always has y 0 here, since every box in these tests is at most 16 high;
     * orElseThrow fails the test if the section file is absent.
     */
    private static BlueprintProjectSectionData section(Path directory, int sectionX, int sectionZ) throws IOException {
        return BlueprintProjectStore.readSection(directory, new BlueprintProjectSectionKey(sectionX, 0, sectionZ)).orElseThrow();
    }

    /**
     * Searches the section's entries for the local position and returns the block's registry id.
     * It returns "nothing" when there is no entry, so a failed assertion shows a readable value.
     */
    private static String blockAt(BlueprintProjectSectionData section, int x, int y, int z) {
        for (BlueprintItemData.BlockEntry entry : section.entries()) {
            if (entry.x() == x && entry.y() == y && entry.z() == z) {
                return ForgeRegistries.BLOCKS.getKey(entry.state().m_60734_()).toString();
            }
        }
        return "nothing";
    }
}
