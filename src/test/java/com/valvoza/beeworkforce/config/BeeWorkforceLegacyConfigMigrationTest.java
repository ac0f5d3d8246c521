/*
 * Checks the one-time marking of the legacy per-world server config that the common config
 * replaced. A marked file holds exactly MARKER, and marking it again must leave the file
 * untouched. One test starts real servers in their own JVM and reads their log. The others call
 * the marking method directly to cover a missing file, a directory in place of the file, a file
 * already marked, and content that is not valid UTF-8.
 */
package com.valvoza.beeworkforce.config;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valvoza.beeworkforce.TestWorld;
import com.valvoza.beeworkforce.event.BeeWorkforceConfigMigrationEvents;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.event.server.ServerStartedEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BeeWorkforceLegacyConfigMigrationTest {
    private static final String MARKER = "# This config is currently unused. Bee Workforce now uses config/beeworkforce-common.toml.\n";
    private static final String MARKED_LOG = "Marked legacy Bee Workforce server config as unused.";
    /**
     * A fixed past time: if the file is rewritten, its modification time moves away from this
     * value, which shows the write happened.
     */
    private static final FileTime LONG_AGO = FileTime.fromMillis(1_000_000_000_000L);

    @TempDir
    Path dir;

    @Test
    void theFirstServerStartMarksTheLegacyFileAndTheSecondLeavesItAlone() throws Exception {
        Path legacy = legacyFile(this.dir.resolve("world"), "maxBlueprintSize = 32\n");

        // The server runs with dir as its game directory, so it finds the legacy file under
        // world/serverconfig; the returned string is its output.
        String first = TestWorld.runInItsOwnJvm(this.dir);
        assertEquals(MARKER, Files.readString(legacy), first);
        assertTrue(first.contains(MARKED_LOG), first);

        // The time is reset before the second start so the check after it can prove the file was
        // not written again.
        Files.setLastModifiedTime(legacy, LONG_AGO);
        String second = TestWorld.runInItsOwnJvm(this.dir);
        assertFalse(second.contains(MARKED_LOG), second);
        assertEquals(LONG_AGO, Files.getLastModifiedTime(legacy));
    }

    @Test
    void aMissingOrNonRegularOrAlreadyMarkedFileIsLeftAlone() throws IOException {
        // With no serverconfig folder the method returns false and must not create the folder.
        assertFalse(BeeWorkforceLegacyConfigMigration.markLegacyServerConfigIfPresent(this.dir));
        assertFalse(Files.exists(this.dir.resolve("serverconfig")));

        // A directory carries the legacy file's name, so the path exists but is not a regular
        // file.
        Path folder = Files.createDirectories(this.dir.resolve("folder/serverconfig/beeworkforce-server.toml"));
        assertFalse(BeeWorkforceLegacyConfigMigration.markLegacyServerConfigIfPresent(this.dir.resolve("folder")));
        assertTrue(Files.isDirectory(folder));

        Path marked = legacyFile(this.dir, MARKER);
        Files.setLastModifiedTime(marked, LONG_AGO);
        assertFalse(BeeWorkforceLegacyConfigMigration.markLegacyServerConfigIfPresent(this.dir));
        assertEquals(LONG_AGO, Files.getLastModifiedTime(marked));
    }

    @Test
    void unreadableContentFailsTheMigrationButNotTheServerStart() throws IOException {
        Path legacy = legacyFile(this.dir, "");
        // The byte 0xFF never occurs in UTF-8, so reading this content as text must fail.
        byte[] notUtf8 = {(byte) 0xFF, (byte) 0xFE, 'a'};
        Files.write(legacy, notUtf8);

        assertThrows(IOException.class, () -> BeeWorkforceLegacyConfigMigration.markLegacyServerConfigIfPresent(this.dir));
        // The same failure inside the server-started handler must not propagate, and the file's
        // bytes stay as written.
        BeeWorkforceConfigMigrationEvents.onServerStarted(new ServerStartedEvent(new MinecraftServer(this.dir)));
        assertArrayEquals(notUtf8, Files.readAllBytes(legacy));
    }

    private static Path legacyFile(Path worldRoot, String content) throws IOException {
        // Creates serverconfig under the given root and writes the content as UTF-8, returning the
        // file's path.
        Path file = Files.createDirectories(worldRoot.resolve("serverconfig")).resolve("beeworkforce-server.toml");
        return Files.writeString(file, content, StandardCharsets.UTF_8);
    }
}
