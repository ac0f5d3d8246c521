/*
 * Drives the Blueprint Creator block through console commands on the shared TestWorld, as a player
 * would: opening its screen, quick-moving items, resizing the scan box with buttons and pressing
 * Create. Each test places its creator at its own x coordinate so the scan boxes of different
 * tests stay apart, and the before-each hook closes any open screen first. The assertions read the
 * console and action-bar output, then check the creator's input slot and the printed papers in the
 * player's inventory. The helper entries flattens a printed paper's block list into order-free "x
 * y z state" strings.
 */
package com.valvoza.beeworkforce.blockentity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valvoza.beeworkforce.TestWorld;
import com.valvoza.beeworkforce.item.BlueprintItemData;
import com.valvoza.beeworkforce.registry.ModItems;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.server.Console;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Blueprint Creator as a player drives it from the console. Each test works in its own x range. */
class BlueprintCreatorTest {
    /**
     * Buttons 0, 2 and 4 lower X, Y and Z, as the size test shows. Seven rounds take each axis
     * from the default 9 down to 2, so the scan box becomes 2 x 2 x 2.
     */
    private static final String SHRINK_TO_TWO = "press 0,press 2,press 4,".repeat(7);
    private final TestWorld world = TestWorld.get();

    @BeforeEach
    void emptyHands() {
        this.world.run("close", "select 0");
        this.world.player().getInventory().m_6211_();
    }

    @Test
    void usingTheCreatorOpensItsScreenAndQuickMoveTakesOnlyBlankPaper() {
        BlockPos pos = new BlockPos(100, 64, 0);
        String opened = this.world.run("tp @s 100 64 2", "setblock 100 64 0 beeworkforce:blueprint_creator_block",
                "give @s beeworkforce:blank_blueprint_paper 2", "give @s minecraft:stone", "use 100 64 0", "screen");
        assertTrue(opened.contains("opened screen: Blueprint Creator"), opened);
        // A new creator starts every axis at 9 of a maximum of 16. The screen has six size buttons
        // with Create at button 6, and the player's items appear from menu slot 28 on.
        for (String line : List.of("X: 9 / 16", "Y: 9 / 16", "Z: 9 / 16", "button 0: [-]", "button 5: [+]", "button 6: [Create]",
                "slot 28: 2 beeworkforce:blank_blueprint_paper", "slot 29: 1 minecraft:stone")) {
            assertTrue(opened.contains(line), line + " in\n" + opened);
        }

        // Quick-moving the stone first shows that it is refused and stays in the player's
        // inventory. The paper that follows fills the creator's input slot 0.
        this.world.run("quick 29", "quick 28");
        BlueprintCreatorBlockEntity creator = (BlueprintCreatorBlockEntity) this.world.level().m_7702_(pos);
        assertEquals("2 beeworkforce:blank_blueprint_paper \"Blank Blueprint Paper\"", Console.describe(creator.m_8020_(0)));
        assertEquals("1 minecraft:stone \"Stone\"", Console.describe(this.world.player().getInventory().m_8020_(9)));

        // Quick-moving out of slot 0 hands both sheets back to the player, leaving the input slot
        // empty.
        this.world.run("quick 0");
        assertTrue(creator.m_8020_(0).m_41619_());
        assertEquals(2, this.world.player().getInventory().m_8020_(8).m_41613_());
    }

    @Test
    void createScansTheBoxInFrontRelativeToTheOriginAndTurnedByTheFacing() {
        // Facing here comes from how the player looks while placing: the first creator faces east,
        // the second faces north, and the next check confirms the north one.
        this.world.run("tp @s 200 64 3", "give @s beeworkforce:blueprint_creator_block 2",
                "look east", "place 200 64 0", "look north", "place 201 64 2",
                "setblock 201 64 0 minecraft:stone", "setblock 202 64 0 minecraft:oak_stairs[facing=north]",
                "setblock 201 64 1 minecraft:oak_door[half=lower]", "setblock 201 65 1 minecraft:oak_door[half=upper]",
                "give @s beeworkforce:blank_blueprint_paper 2");
        assertTrue(this.world.run("block 201 64 2").contains("facing=north"));

        // The commands are written as one comma-joined string and split back apart. The east
        // creator gets the paper, shrinks its box to 2 x 2 x 2 and prints.
        String east = this.world.run(("use 200 64 0,quick 28," + SHRINK_TO_TWO + "screen,press 6,close").split(","));
        assertTrue(east.contains("X: 2 / 16") && east.contains("Z: 2 / 16"), east);
        assertTrue(east.contains("[action bar] Blueprint printed: 4 blocks in 2 x 2 x 2."), east);
        // The remaining sheet is taken back out of the east creator and moved into the north
        // creator, which then gets the same shrink and Create.
        String north = this.world.run(("use 200 64 0,quick 0,close,use 201 64 2,quick 36," + SHRINK_TO_TWO + "press 6,close").split(","));
        assertTrue(north.contains("[action bar] Blueprint printed: 4 blocks in 2 x 2 x 2."), north);

        String stairs = "minecraft:oak_stairs[facing=north,half=bottom,shape=straight,waterlogged=false]";
        String lowerDoor = "minecraft:oak_door[half=lower,facing=north,open=false,hinge=left,powered=false]";
        String upperDoor = lowerDoor.replace("lower", "upper");
        List<ItemStack> printed = this.printedPapers();
        assertEquals(2, printed.size());
        // The east box covers x 201..202, y 64..65 and z 0..1 measured from the block in front.
        // World x maps to blueprint x and world z to blueprint z, so the stone at 201 64 0 becomes
        // 0 0 0. For the north scan, distance ahead becomes blueprint x and world x becomes
        // blueprint z. The door at 201 64 1 is one block ahead, so it becomes 0 0 0, and the stone
        // at z 0 becomes 1 0 0.
        assertEquals(Set.of("0 0 0 minecraft:stone", "1 0 0 " + stairs, "0 0 1 " + lowerDoor, "0 1 1 " + upperDoor), entries(printed.get(0)));
        // The north scan stores its states turned into the blueprint's east orientation.
        assertEquals(Set.of("1 0 0 minecraft:stone", "1 0 1 " + stairs.replace("north", "east"), "0 0 0 " + lowerDoor.replace("north", "east"),
                "0 1 0 " + upperDoor.replace("north", "east")), entries(printed.get(1)));
        // Each scan took one of the two blank papers.
        assertEquals(0, this.count(ModItems.BLANK_BLUEPRINT_PAPER.get()));
        // The printed paper's inventory description shows the stored size and block count.
        String inventory = this.world.run("inventory");
        assertTrue(inventory.contains("| Size: 2 x 2 x 2") && inventory.contains("| Blocks: 4"), inventory);
    }

    @Test
    void theScanLeavesOutFluidsAndBlockEntitiesAndClearsWaterlogging() {
        this.world.run("tp @s 300 64 2", "setblock 300 64 0 beeworkforce:blueprint_creator_block[facing=east]",
                "setblock 301 64 0 minecraft:oak_stairs[facing=east,waterlogged=true]", "setblock 302 64 0 minecraft:water",
                "setblock 301 64 1 minecraft:beehive", "give @s beeworkforce:blank_blueprint_paper");
        String output = this.world.run(("use 300 64 0,quick 28," + SHRINK_TO_TWO + "press 6,close").split(","));

        // Of the three placed blocks only the stairs count. The water and the beehive are left
        // out, and the stairs are stored with waterlogged=false even though they were placed
        // waterlogged.
        assertTrue(output.contains("Blueprint printed: 1 blocks in 2 x 2 x 2."), output);
        assertEquals(Set.of("0 0 0 minecraft:oak_stairs[facing=east,half=bottom,shape=straight,waterlogged=false]"),
                entries(this.printedPapers().get(0)));
    }

    @Test
    void sizeButtonsStepByOneWithinOneAndTheConfiguredMaximum() {
        this.world.run("tp @s 400 64 2", "setblock 400 64 0 beeworkforce:blueprint_creator_block", "use 400 64 0");
        // After shrinking to 2, X is pressed down twice but stops at 1. Y is raised three times to
        // 5. Z is raised twenty times, which would reach 22 but stops at the maximum of 16.
        String output = this.world.run((SHRINK_TO_TWO + "press 0,press 0,press 3,press 3,press 3,"
                + "press 5,".repeat(20) + "screen").split(","));

        assertTrue(output.contains("X: 1 / 16") && output.contains("Y: 5 / 16") && output.contains("Z: 16 / 16"), output);
        String render = this.world.run("close", "render");
        // The box outline starts one block in front of the creator at 400 64 0. It spans x
        // 401..402 (size 1), y 64..69 (size 5) and z 0..16 (size 16).
        assertTrue(render.contains("line box (401.00, 64.00, 0.00) to (402.00, 69.00, 16.00) colour (0.25, 0.85, 1.00, 1.00)"), render);
    }

    @Test
    void refusalsPrintTheirMessageAndKeepThePaper() throws IOException {
        this.world.run("tp @s 500 64 2", "setblock 500 64 0 beeworkforce:blueprint_creator_block[facing=east]",
                "setblock 501 64 0 minecraft:stone", "setblock 502 64 0 minecraft:glass", "setblock 501 65 0 minecraft:dirt",
                "setblock 500 64 -1 beeworkforce:blueprint_creator_block[facing=west]");
        // Pressing Create with the input slot empty only prints the hint.
        String noPaper = this.world.run("use 500 64 0", "press 6", "close");
        assertTrue(noPaper.contains("[action bar] Put blank blueprint paper in the input slot."), noPaper);

        // The west-facing creator keeps its default 9 x 9 x 9 box, and nothing is placed on that
        // side, so its scan finds no blocks.
        this.world.run("give @s beeworkforce:blank_blueprint_paper", "use 500 64 -1", "quick 28");
        String empty = this.world.run("press 6", "close");
        assertTrue(empty.contains("[action bar] There are no blocks to scan in the 9 x 9 x 9 area."), empty);
        this.assertPaperKept(new BlockPos(500, 64, -1));

        // The sheet moves from the west creator to the east one. Its box holds the stone, glass
        // and dirt, which is three blocks.
        this.world.run("use 500 64 -1", "quick 0", "close", "use 500 64 0", "quick 36", "close");
        // With the stored-block limit lowered to 2, the three blocks are one too many. The refusal
        // names both numbers, and the paper stays in the input slot.
        assertEquals("Too many blocks to scan: 3 (at most 2).", this.pressCreateWithLimit("maxBlueprintStoredBlocks = 4096", "= 2"));
        this.assertPaperKept(new BlockPos(500, 64, 0));
        assertTrue(this.pressCreateWithLimit("maxBlueprintSerializedBytes = 262144", "= 100")
                .matches("The scanned blueprint is too large: \\d+ bytes \\(at most 100\\)\\."));
        this.assertPaperKept(new BlockPos(500, 64, 0));
    }

    /** Restarts the config with one limit changed (as editing the file does), presses create and gives the action bar. */
    private String pressCreateWithLimit(String setting, String changed) throws IOException {
        // The limits are read from the common config file in the game directory, so the test edits
        // that file and has the config tracker load it again.
        Path configDir = this.world.gameDir().resolve("config");
        Path file = configDir.resolve("beeworkforce-common.toml");
        String original = Files.readString(file);
        // This check fails fast if the file no longer holds the expected default line, because the
        // replace would then change nothing.
        assertTrue(original.contains(setting), original);
        try {
            // Everything up to the '=' is kept, including the space before it, and the rest is
            // swapped. For example "maxBlueprintStoredBlocks = 4096" with "= 2" becomes
            // "maxBlueprintStoredBlocks = 2".
            Files.writeString(file, original.replace(setting, setting.substring(0, setting.indexOf('=')) + changed));
            ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON, configDir);
            // This always uses the creator at 500 64 0, so the helper only fits the refusal test's
            // layout.
            String output = this.world.run("use 500 64 0", "press 6", "close");
            // The first action-bar message is returned without its prefix. If there is none, the
            // whole output is returned, so the failing assertion shows what happened.
            return output.lines().filter(line -> line.startsWith("[action bar] "))
                    .map(line -> line.substring("[action bar] ".length())).findFirst().orElse(output);
        } finally {
            // The finally block writes back the original text and reloads, so later tests see the
            // default limits even when the press throws.
            Files.writeString(file, original);
            ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON, configDir);
        }
    }

    private void assertPaperKept(BlockPos creator) {
        // A refused scan must leave exactly one blank sheet in the input slot and put no printed
        // paper in the inventory.
        ItemStack input = ((BlueprintCreatorBlockEntity) this.world.level().m_7702_(creator)).m_8020_(0);
        assertEquals("1 beeworkforce:blank_blueprint_paper \"Blank Blueprint Paper\"", Console.describe(input));
        assertTrue(this.printedPapers().isEmpty());
    }

    private List<ItemStack> printedPapers() {
        // Stacks are collected in inventory order, and the creator test reads index 0 as the first
        // print it made.
        List<ItemStack> printed = new ArrayList<>();
        for (ItemStack stack : this.world.player().getInventory().items) {
            if (stack.m_150930_(ModItems.PRINTED_BLUEPRINT_PAPER.get())) {
                printed.add(stack);
            }
        }
        return printed;
    }

    private int count(net.minecraft.world.item.Item item) {
        // This adds up the counts of every matching stack in the main inventory list.
        return this.world.player().getInventory().items.stream().filter(stack -> stack.m_150930_(item)).mapToInt(ItemStack::m_41613_).sum();
    }

    private static Set<String> entries(ItemStack printed) {
        // The result is a Set, so the comparison ignores the order of the stored entries.
        return BlueprintItemData.getBlocks(printed).stream()
                .map(entry -> entry.x() + " " + entry.y() + " " + entry.z() + " " + Console.describe(entry.state()))
                .collect(Collectors.toSet());
    }
}
