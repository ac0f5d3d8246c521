package com.valvoza.beeworkforce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.server.Console;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * The program as a user starts it, once per test JVM (each test class gets its own JVM), in a
 * fresh game folder. Tests type console lines and read what they print.
 */
public final class TestWorld {
    /** The items of the byproducts' fallback loot table (bee_byproducts/common), which idle bees bring to a builder chest. */
    public static final Set<String> COMMON_BYPRODUCTS = Set.of("minecraft:honeycomb", "minecraft:dandelion", "minecraft:poppy");
    private static TestWorld instance;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final Console console;
    private final Path gameDir;

    private TestWorld(Path gameDir) {
        this.gameDir = gameDir;
        this.console = Main.start(gameDir, new PrintStream(this.printed, true, StandardCharsets.UTF_8));
    }

    public static synchronized TestWorld get() {
        if (instance == null) {
            try {
                instance = new TestWorld(Files.createTempDirectory("beeworkforce-test"));
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
        return instance;
    }

    /** Runs the lines and gives back what they printed. */
    public String run(String... lines) {
        this.printed.reset();
        for (String line : lines) {
            this.console.execute(line);
        }
        return this.printed.toString(StandardCharsets.UTF_8);
    }

    /**
     * Stops the program, which saves the world, and starts it again on the same game folder in a JVM of its own (the mod
     * loads once per JVM); gives back what the lines printed there. This JVM's program goes on as it was.
     */
    public String runAfterRestart(String... lines) {
        this.console.stop();
        return runInItsOwnJvm(this.gameDir, lines);
    }

    /** Starts the program on the game folder in a JVM of its own as a user does, types the lines and "stop", and gives back everything it printed. */
    public static String runInItsOwnJvm(Path gameDir, String... lines) {
        try {
            Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                    "-cp", System.getProperty("java.class.path"), Main.class.getName(), gameDir.toString())
                    .redirectErrorStream(true).start();
            try (OutputStream in = process.getOutputStream()) {
                in.write((String.join("\n", lines) + "\nstop\n").getBytes(StandardCharsets.UTF_8));
            }
            String printed = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(process.waitFor(60, TimeUnit.SECONDS), printed);
            assertEquals(0, process.exitValue(), printed);
            return printed;
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(exception);
        }
    }

    public Path gameDir() {
        return this.gameDir;
    }

    public ServerPlayer player() {
        return Minecraft.m_91087_().serverPlayer();
    }

    public ServerLevel level() {
        return this.player().serverLevel();
    }
}
