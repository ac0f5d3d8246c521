/*
 * Replaces an old per-world server config with a single comment line pointing to the common
 * config, and reports whether it wrote anything.
 */
package com.valvoza.beeworkforce.config;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

public final class BeeWorkforceLegacyConfigMigration {
    private static final String LEGACY_SERVER_CONFIG = "beeworkforce-server.toml";
    private static final String LEGACY_SERVER_CONFIG_MARKER =
            "# This config is currently unused. Bee Workforce now uses config/beeworkforce-common.toml.\n";

    private BeeWorkforceLegacyConfigMigration() {
    }

    public static boolean markLegacyServerConfigIfPresent(Path worldRoot) throws IOException {
        Path legacyConfig = worldRoot.resolve("serverconfig").resolve(LEGACY_SERVER_CONFIG);
        // Returns false when the file is missing or is not a regular file, leaving such worlds
        // untouched.
        if (!Files.isRegularFile(legacyConfig)) {
            return false;
        }

        String current = Files.readString(legacyConfig, StandardCharsets.UTF_8);
        // The match is exact, trailing newline included, so a file already marked is not rewritten
        // and later calls return false. Read and write failures, including invalid UTF-8,
        // propagate as IOException.
        if (LEGACY_SERVER_CONFIG_MARKER.equals(current)) {
            return false;
        }

        Files.writeString(
                legacyConfig,
                LEGACY_SERVER_CONFIG_MARKER,
                StandardCharsets.UTF_8,
                StandardOpenOption.TRUNCATE_EXISTING,
                StandardOpenOption.CREATE
        );
        return true;
    }
}
