/*
 * Tests the blueprint export and import blocks, which move plans between items and .bwbp files on
 * disk. A printed paper is exported into the user blueprint folder and imported back onto blank
 * paper, both from that folder and from a world datapack after a reload. A project card is
 * exported as a bundle of its project-store folder and restored byte for byte. Each refusal prints
 * its own action-bar message and keeps the items, and user files are picked ahead of built-in
 * ones. Before each test the hook deletes the user folder, the project store and the world's
 * datapacks, and reloads when packs had been present.
 */
package com.valvoza.beeworkforce.blockentity;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valvoza.beeworkforce.TestWorld;
import com.valvoza.beeworkforce.item.BlueprintExternalFileData;
import com.valvoza.beeworkforce.item.BlueprintExternalFileIo;
import com.valvoza.beeworkforce.item.BlueprintProjectPlanResolver;
import com.valvoza.beeworkforce.item.BlueprintTransferService;
import com.valvoza.beeworkforce.registry.ModItems;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

class BlueprintTransferTest {
    /**
     * One world is shared by every test in the class, so state on disk and in the inventory is
     * reset in the before-each hook instead.
     */
    private static final TestWorld WORLD = TestWorld.get();
    private final Path userDir = BlueprintTransferService.defaultUserBlueprintDirectory();
    private final Path storeDir = BlueprintProjectPlanResolver.defaultProjectStoreDirectory();
    private final Path datapacks = WORLD.gameDir().resolve("world/datapacks");

    @BeforeEach
    void emptyFoldersAndInventory() {
        WORLD.run("close");
        // The check happens before deleting, because a reload is only needed to forget pack data
        // that was actually loaded.
        boolean hadPacks = Files.exists(datapacks);
        delete(userDir);
        delete(storeDir);
        delete(datapacks);
        if (hadPacks) {
            WORLD.run("reload");
        }
        WORLD.player().getInventory().m_6211_();
    }

    @Test
    void exportsAPrintedPaperAndImportsItOntoBlankPaperFromTheUserFolderAndFromADatapack() throws IOException {
        // A copy of the printed paper's tag is kept as the reference that export and both imports
        // must reproduce exactly.
        CompoundTag original = printPaper(0, 10).m_41783_().m_6426_();

        String exported = WORLD.run("setblock -2 64 10 beeworkforce:blueprint_export_block", "use -2 64 10", "screen",
                "quick 29", "press Export", "close");
        assertTrue(exported.contains("Saves the plan as a blueprint file") && exported.contains("button 0: [Export]"), exported);
        assertTrue(exported.contains("[action bar] Blueprint exported to blueprint_"), exported);
        List<Path> files = files(userDir);
        assertEquals(1, files.size());
        // Exported names follow blueprint_, eight digits, an underscore, six digits, the item's
        // name and the .bwbp extension.
        assertTrue(files.get(0).getFileName().toString().matches("blueprint_\\d{8}_\\d{6}_printed_blueprint_paper\\.bwbp"), files.toString());
        // Export only reads the plan, so the printed paper stays in the exporter's input slot
        // unchanged.
        assertEquals(original, transfer(-2, 10).m_8020_(BlueprintTransferBlockEntity.SLOT_INPUT).m_41783_(), "the input stays");

        String imported = WORLD.run("setblock -2 64 12 beeworkforce:blueprint_import_block", "give @s beeworkforce:blank_blueprint_paper 2",
                "use -2 64 12", "screen", "quick 29", "press Import", "close");
        assertTrue(imported.contains("Loads the first blueprint file") && imported.contains("button 0: [Import]"), imported);
        assertTrue(imported.contains("[action bar] Imported Printed Blueprint Paper."), imported);
        BlueprintTransferBlockEntity importer = transfer(-2, 12);
        // One of the two blank sheets is used and the other remains in the input slot.
        assertEquals(1, importer.m_8020_(BlueprintTransferBlockEntity.SLOT_INPUT).m_41613_());
        assertEquals(original, importer.m_8020_(BlueprintTransferBlockEntity.SLOT_OUTPUT).m_41783_());

        // With the user folder empty, the file comes from a datapack of the world once the server has read its data.
        Path packFile = datapacks.resolve("test_pack/data/test_pack/blueprints/small_house.bwbp");
        Files.createDirectories(packFile.getParent());
        // Moving the only user file leaves the user folder empty. The file now sits under the
        // pack's data/<namespace>/blueprints path, and the reload makes the server read it.
        Files.move(files.get(0), packFile);
        WORLD.run("reload");
        // Quick-moving slot 1 clears the output first, because an import refuses while the output
        // slot still holds an item.
        String fromPack = WORLD.run("use -2 64 12", "quick 1", "press Import", "close");
        assertTrue(fromPack.contains("[action bar] Imported Printed Blueprint Paper."), fromPack);
        assertTrue(importer.m_8020_(BlueprintTransferBlockEntity.SLOT_INPUT).m_41619_(), "the last sheet is used");
        assertEquals(original, importer.m_8020_(BlueprintTransferBlockEntity.SLOT_OUTPUT).m_41783_());
    }

    @Test
    void exportsAProjectCardAndImportsTheProjectBackIntoTheStore() throws IOException {
        ItemStack card = fillCard(0, 30);
        CompoundTag cardTag = card.m_41783_().m_6426_();
        // The filled card's project is the one folder under the store's user directory, and its
        // files are recorded to compare after the round trip.
        Path projectDir = only(storeDir.resolve("user"));
        Map<String, byte[]> written = contents(projectDir);
        assertTrue(written.containsKey("project.dat") && written.keySet().stream().anyMatch(name -> name.startsWith("sections/")), written.keySet().toString());

        String exported = WORLD.run("setblock -2 64 30 beeworkforce:blueprint_export_block", "use -2 64 30",
                "quick " + menuSlot(card), "press Export");
        assertTrue(exported.contains("[action bar] Blueprint exported to blueprint_"), exported);
        CompoundTag file = BlueprintExternalFileIo.readCompressed(only(userDir));
        assertEquals(BlueprintExternalFileData.BlueprintFileKind.LARGE_PROJECT, BlueprintExternalFileData.readMetadata(file).orElseThrow().kind());
        // The card's export holds exactly one section of the project.
        assertEquals(1, BlueprintExternalFileData.readLargeProjectBundle(file).orElseThrow().sections().size());

        // With the project folder removed, the card still points at it, so a second export is
        // refused and no new file appears.
        delete(projectDir);
        String gone = WORLD.run("press Export", "close");
        assertTrue(gone.contains("[action bar] The blueprint is invalid."), "a card whose project is gone: " + gone);
        assertEquals(1, files(userDir).size());

        WORLD.run("setblock -2 64 32 beeworkforce:blueprint_import_block", "give @s beeworkforce:blank_blueprint_paper");
        // A section that cannot be written (a folder stands in its place) fails the import and leaves no index behind.
        Path section = projectDir.resolve(written.keySet().stream().filter(name -> name.startsWith("sections/")).findFirst().orElseThrow());
        // A folder at a section's path makes writing that section fail. The import then reports
        // that nothing was found, because the file could not be loaded.
        Files.createDirectories(section);
        String failed = WORLD.run("use -2 64 32", "quick " + menuSlot(ModItems.BLANK_BLUEPRINT_PAPER.get()), "press Import");
        assertTrue(failed.contains("[action bar] No blueprint files to import were found."), failed);
        // Once the folder is removed, the same file imports. The card's tag and every project
        // file, checked by relative name and bytes, match what was there before.
        Files.delete(section);
        String imported = WORLD.run("press Import", "close");
        String projectName = BlueprintExternalFileData.readMetadata(file).orElseThrow().displayName();
        assertTrue(imported.contains("[action bar] Imported " + projectName + "."), imported);
        ItemStack importedCard = transfer(-2, 32).m_8020_(BlueprintTransferBlockEntity.SLOT_OUTPUT);
        assertTrue(importedCard.m_150930_(ModItems.BLUEPRINT_PROJECT_CARD.get()), importedCard.toString());
        assertEquals(cardTag, importedCard.m_41783_());
        Map<String, byte[]> restored = contents(projectDir);
        assertEquals(written.keySet(), restored.keySet());
        written.forEach((name, bytes) -> assertArrayEquals(bytes, restored.get(name), name));
    }

    @Test
    void refusalsSayWhyAndKeepTheItems() throws IOException {
        printPaper(0, 50);
        // A printed paper from the give command carries no scan data and serves as the invalid
        // input below.
        WORLD.run("give @s beeworkforce:printed_blueprint_paper", "setblock -2 64 50 beeworkforce:blueprint_export_block", "use -2 64 50");
        assertTrue(WORLD.run("press Export").contains("[action bar] Put a printed blueprint or a project card in the input slot."));
        String noData = WORLD.run("quick 30", "press Export", "quick 0");
        assertTrue(noData.contains("[action bar] The blueprint is invalid."), noData);
        // A plain file where the user folder should be makes the export's write fail. Deleting it
        // lets the next export create the folder.
        Files.createDirectories(userDir.getParent());
        Files.writeString(userDir, "a file where the folder belongs");
        String writeFailed = WORLD.run("quick 29", "press Export");
        assertTrue(writeFailed.contains("[action bar] The blueprint file could not be written."), writeFailed);
        Files.delete(userDir);
        assertTrue(WORLD.run("press Export", "close").contains("[action bar] Blueprint exported to"));
        Path exported = only(userDir);
        CompoundTag file = BlueprintExternalFileIo.readCompressed(exported);

        WORLD.run("setblock -2 64 52 beeworkforce:blueprint_import_block", "use -2 64 52");
        assertTrue(WORLD.run("press Import").contains("[action bar] Put blank blueprint paper in the input slot."));
        WORLD.run("give @s beeworkforce:blank_blueprint_paper 3");
        WORLD.run("quick " + menuSlot(ModItems.BLANK_BLUEPRINT_PAPER.get()));
        // Input paper is in place but the only file is gone, so the import finds nothing.
        Files.delete(exported);
        assertTrue(WORLD.run("press Import").contains("[action bar] No blueprint files to import were found."));

        CompoundTag newer = file.m_6426_();
        // The same file with the Blueprint Version set to 2 is refused as invalid.
        newer.m_128469_("Blueprint").m_128405_("Version", 2);
        BlueprintExternalFileIo.writeCompressed(exported, newer);
        assertTrue(WORLD.run("press Import").contains("[action bar] The blueprint is invalid."));

        CompoundTag huge = file.m_6426_();
        ListTag blocks = huge.m_128469_("Blueprint").m_128437_("Blocks", 10);
        CompoundTag entry = blocks.m_128728_(0);
        // Appending 5000 copies of the first block entry pushes the file past the limits the
        // import enforces.
        for (int i = 0; i < 5000; i++) {
            blocks.add(entry.m_6426_());
        }
        BlueprintExternalFileIo.writeCompressed(exported, huge);
        assertTrue(WORLD.run("press Import").contains("[action bar] The blueprint data is too large for the current limits."));

        BlueprintExternalFileIo.writeCompressed(exported, file);
        assertTrue(WORLD.run("press Import").contains("[action bar] Imported Printed Blueprint Paper."));
        // The earlier import filled the output slot, so this press is refused and uses no paper.
        // That leaves two of the three sheets.
        assertTrue(WORLD.run("press Import", "close").contains("[action bar] Empty the output slot first."));
        assertEquals(2, transfer(-2, 52).m_8020_(BlueprintTransferBlockEntity.SLOT_INPUT).m_41613_(), "only the one import took paper");
    }

    @Test
    void userFilesComeFirstByNameAndUnreadableOnesAreSkippedBeforeBuiltInOnes() throws IOException {
        CompoundTag root = new CompoundTag();
        root.m_128405_("Version", 1);
        // The built-in source is a resource manager over a temporary pack with a single file, so
        // this test does not depend on the world's datapacks.
        Path pack = Files.createTempDirectory("bwbp-pack");
        BlueprintExternalFileIo.writeCompressed(pack.resolve("test_pack/blueprints/0_first.bwbp"),
                BlueprintExternalFileData.createNormalBlueprintFile("Built in", root));
        MultiPackResourceManager builtIn = new MultiPackResourceManager(List.of(pack));
        assertEquals("Built in", firstImportName(builtIn));

        Files.createDirectories(userDir);
        Files.writeString(userDir.resolve("a_broken.bwbp"), "not a blueprint");
        BlueprintExternalFileIo.writeCompressed(userDir.resolve("C_second.bwbp"), BlueprintExternalFileData.createNormalBlueprintFile("Second", root));
        BlueprintExternalFileIo.writeCompressed(userDir.resolve("b_first.bwbp"), BlueprintExternalFileData.createNormalBlueprintFile("First", root));
        // User files win over the built-in one. a_broken.bwbp is skipped as unreadable, and
        // b_first wins over C_second. By raw char code 'C' sorts before 'b', so the result shows
        // the names are not compared by raw char code.
        assertEquals("First", firstImportName(builtIn));
        // The skipped file is closed again: no open file of this process, as Linux lists them, is it.
        try (DirectoryStream<Path> openFiles = Files.newDirectoryStream(Path.of("/proc/self/fd"))) {
            for (Path openFile : openFiles) {
                assertFalse(Files.isSameFile(openFile, userDir.resolve("a_broken.bwbp")), "a_broken.bwbp is still open");
            }
        }
    }

    private String firstImportName(MultiPackResourceManager resources) {
        // The first plan that can be loaded from the user folder, then the resources, is named;
        // the test fails if none loads.
        return BlueprintTransferService.loadFirstImportablePlan(userDir, resources, storeDir).orElseThrow().displayName();
    }

    /** Scans a stone, a stair and a stone above with a Blueprint Creator facing east, as a player does; the printed paper. */
    private static ItemStack printPaper(int x, int z) {
        // The player stands two blocks south of the creator. Create runs with the default box,
        // which holds the two stones and the stairs, so three blocks are expected.
        String printed = WORLD.run("tp @s " + x + " 64 " + (z - 2),
                "setblock " + x + " 64 " + z + " beeworkforce:blueprint_creator_block[facing=east]",
                "setblock " + (x + 1) + " 64 " + z + " minecraft:stone",
                "setblock " + (x + 2) + " 64 " + z + " minecraft:oak_stairs[facing=north]",
                "setblock " + (x + 1) + " 65 " + z + " minecraft:stone",
                "give @s beeworkforce:blank_blueprint_paper",
                "use " + x + " 64 " + z, "quick 28", "press Create", "close");
        assertTrue(printed.contains("[action bar] Blueprint printed: 3 blocks"), printed);
        return held(ModItems.PRINTED_BLUEPRINT_PAPER.get());
    }

    /** Runs a Huge Blueprint Creator facing east over a 16-block box, as a player does; the filled card. */
    private static ItemStack fillCard(int x, int z) {
        String filled = WORLD.run("tp @s " + x + " 64 " + (z - 2),
                "setblock " + x + " 64 " + z + " beeworkforce:huge_blueprint_creator_block[facing=east]",
                "fill " + (x + 1) + " 64 " + z + " " + (x + 4) + " 65 " + (z + 3) + " minecraft:stone",
                "give @s beeworkforce:blueprint_project_card",
                "use " + x + " 64 " + z, "quick 29",
                "press 0", "press 0", "press 0", "press 2", "press 4", "press 4", "press 4",
                "press Start", "tick 40", "quick 1", "close");
        assertTrue(filled.contains("[action bar] Large blueprint scan started."), filled);
        ItemStack card = held(ModItems.BLUEPRINT_PROJECT_CARD.get());
        assertTrue(card.m_41782_(), filled);
        return card;
    }

    private static ItemStack held(Item item) {
        Inventory inventory = WORLD.player().getInventory();
        // The first slot holding the item is returned as the live stack, not a copy, so later
        // identity lookups in menuSlot can find it.
        for (int slot = 0; slot < Inventory.SIZE; slot++) {
            if (inventory.m_8020_(slot).m_150930_(item)) {
                return inventory.m_8020_(slot);
            }
        }
        throw new AssertionError("no " + item + " in the inventory");
    }

    /** The transfer menu's slot for the inventory slot holding the stack: 2-28 the main rows, 29-37 the hotbar. */
    private static int menuSlot(ItemStack stack) {
        Inventory inventory = WORLD.player().getInventory();
        for (int slot = 0; slot < Inventory.SIZE; slot++) {
            // Comparing with == finds the very stack object, not just any equal-looking stack.
            if (inventory.m_8020_(slot) == stack) {
                // Hotbar slots 0-8 map to 29-37 and the rest to slot minus 7. For example,
                // inventory slot 3 is menu slot 32 and slot 12 is menu slot 5.
                return slot < 9 ? 29 + slot : slot - 7;
            }
        }
        throw new AssertionError("not in the inventory: " + stack);
    }

    private static int menuSlot(Item item) {
        return menuSlot(held(item));
    }

    private static BlueprintTransferBlockEntity transfer(int x, int z) {
        return (BlueprintTransferBlockEntity) WORLD.level().m_7702_(new BlockPos(x, 64, z));
    }

    private static List<Path> files(Path dir) throws IOException {
        try (Stream<Path> list = Files.list(dir)) {
            // The listing is sorted so the order is the same on every run, and the stream is
            // closed by the try block.
            return list.sorted().toList();
        }
    }

    private static Path only(Path dir) throws IOException {
        List<Path> files = files(dir);
        assertEquals(1, files.size(), files.toString());
        return files.get(0);
    }

    private static Map<String, byte[]> contents(Path dir) throws IOException {
        Map<String, byte[]> contents = new TreeMap<>();
        try (Stream<Path> walk = Files.walk(dir)) {
            for (Path file : walk.filter(Files::isRegularFile).toList()) {
                // Paths are made relative to the folder and use forward slashes, so the keys look
                // like "sections/..." on every platform.
                contents.put(dir.relativize(file).toString().replace('\\', '/'), Files.readAllBytes(file));
            }
        }
        return contents;
    }

    private static void delete(Path path) {
        if (!Files.exists(path)) {
            return;
        }
        try (Stream<Path> walk = Files.walk(path)) {
            // Walking in reverse order deletes every file before the folder that holds it, since a
            // folder must be empty to be deleted.
            for (Path each : walk.sorted(Comparator.reverseOrder()).toList()) {
                Files.delete(each);
            }
        } catch (IOException exception) {
            // The IOException is wrapped as unchecked so the before-each hook can call this
            // without declaring it.
            throw new UncheckedIOException(exception);
        }
    }
}
