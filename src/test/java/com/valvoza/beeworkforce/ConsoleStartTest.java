package com.valvoza.beeworkforce;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ConsoleStartTest {
    @Test
    void theStartedProgramRunsConsoleLinesThroughTheDispatcher() {
        TestWorld world = TestWorld.get();

        String output = world.run(
                "setblock 1 64 1 minecraft:beehive",
                "beeworkforce debug hive_owner set_dummy 1 64 1",
                "beeworkforce debug hive_owner get 1 64 1",
                "block 1 64 1",
                "nonsense words");

        assertTrue(output.contains("[chat] Changed the block at 1, 64, 1"), output);
        assertTrue(output.contains("1 64 1: minecraft:beehive[facing=north,honey_level=0]"), output);
        assertTrue(output.lines().filter(line -> line.startsWith("[chat]") && line.contains("DebugOwner")).count() >= 2, output);
        assertTrue(output.contains("[chat] Unknown command"), output);
        assertTrue(world.gameDir().resolve("config/beeworkforce-common.toml").toFile().isFile());
    }
}
