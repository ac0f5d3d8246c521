/*
 * Checks that out-of-range or wrongly typed values in the common config are corrected when it
 * loads. The test writes a bad file into a fresh game directory and starts the game there with
 * console output captured. It then opens the blueprint creator screen through console commands and
 * reads both the printed screen and the rewritten file.
 */
package com.valvoza.beeworkforce.config;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.Console;
import net.minecraft.server.Main;
import org.junit.jupiter.api.Test;

class BeeWorkforceConfigTest {
    @Test
    void aNumberOutOfRangeGoesToTheNearestBoundAndAWrongTypeToTheDefault() throws IOException {
        Path gameDir = Files.createTempDirectory("beeworkforce-config");
        Path file = gameDir.resolve("config").resolve("beeworkforce-common.toml");
        Files.createDirectories(file.getParent());
        // A size of 4 is below its range, "abc" is a string where a number belongs, and 1000 is
        // above its range.
        Files.writeString(file, "[blueprint]\nmaxBlueprintSize = 4\nmaxBlueprintStoredBlocks = \"abc\"\nmaxLargeBlueprintSizeX = 1000\n");

        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        Console console = Main.start(gameDir, new PrintStream(printed, true, StandardCharsets.UTF_8));
        for (String line : new String[] {"give @s beeworkforce:blueprint_creator_block", "place 2 64 0", "use 2 64 0", "screen"}) {
            console.execute(line);
        }
        // The screen shows the limit as 8, so the 4 from the file was raised to its lower bound
        // before the screen was built.
        assertTrue(printed.toString(StandardCharsets.UTF_8).contains("text \"X: 8 / 8\""), printed.toString(StandardCharsets.UTF_8));
        String saved = Files.readString(file);
        // The corrected values (8, the default 4096 and 512) are saved back into the same file.
        assertTrue(saved.contains("maxBlueprintSize = 8") && saved.contains("maxBlueprintStoredBlocks = 4096")
                && saved.contains("maxLargeBlueprintSizeX = 512"), saved);
    }
}
