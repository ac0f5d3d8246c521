package com.valvoza.beeworkforce;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.server.Console;
import net.minecraft.server.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConsoleStartTest {
    @Test
    void theStartedProgramRunsConsoleLinesThroughTheDispatcher(@TempDir Path gameDir) {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        Console console = Main.start(gameDir, new PrintStream(printed, true, StandardCharsets.UTF_8));

        console.execute("setblock 1 64 1 minecraft:beehive");
        console.execute("beeworkforce debug hive_owner set_dummy 1 64 1");
        console.execute("beeworkforce debug hive_owner get 1 64 1");
        console.execute("block 1 64 1");
        console.stop();

        String output = printed.toString(StandardCharsets.UTF_8);
        assertTrue(output.contains("[chat] Changed the block at 1, 64, 1"), output);
        assertTrue(output.contains("1 64 1: minecraft:beehive[facing=north,honey_level=0]"), output);
        assertTrue(output.lines().filter(line -> line.startsWith("[chat]") && line.contains("DebugOwner")).count() >= 2, output);
        assertTrue(gameDir.resolve("config/beeworkforce-common.toml").toFile().isFile());
        assertTrue(gameDir.resolve("world/data").toFile().isDirectory());
    }
}
