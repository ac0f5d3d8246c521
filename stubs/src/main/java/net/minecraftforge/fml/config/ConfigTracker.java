// Stand-in for Forge 1.20.1's ConfigTracker: keeps registered configs and loads their TOML files.
package net.minecraftforge.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.core.io.ParsingMode;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();
    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigTracker.class);

    private final Map<String, ModConfig> configs = new LinkedHashMap<>();

    private ConfigTracker() {
    }

    public void trackConfig(ModConfig config) {
        if (configs.putIfAbsent(config.getFileName(), config) != null) {
            throw new IllegalStateException("Duplicate config file name: " + config.getFileName());
        }
    }

    /** Loads every tracked config of the type from configDir, writing or correcting its file as needed. */
    public void loadConfigs(ModConfig.Type type, Path configDir) {
        for (ModConfig config : configs.values()) {
            if (config.getType() == type) {
                load(config, configDir.resolve(config.getFileName()));
            }
        }
    }

    /**
     * Unlike Forge, which wraps the file in a watched config and posts a loading event to the mod,
     * this stub reads the TOML once, corrects it, writes it back only if something changed and
     * hands it to the spec, so later edits to the file are never picked up.
     */
    private static void load(ModConfig modConfig, Path file) {
        boolean exists = Files.exists(file);
        CommentedConfig config = TomlFormat.newConfig(LinkedHashMap::new);
        try {
            if (exists) {
                TomlFormat.instance().createParser().parse(file, config, ParsingMode.REPLACE, FileNotFoundAction.THROW_ERROR);
            }
        } catch (ParsingException e) {
            throw new IllegalStateException("Failed loading config file " + file, e);
        }
        int corrected = modConfig.getSpec().correct(config, (key, old) -> {
            if (exists) {
                LOGGER.warn("Config {}: {} was {}, corrected to {}",
                        modConfig.getFileName(), key, old == null ? "missing" : old, config.get(key));
            }
        });
        if (corrected > 0) {
            try {
                Files.createDirectories(file.getParent());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            TomlFormat.instance().createWriter().write(config, file, WritingMode.REPLACE);
            LOGGER.info(exists ? "Corrected config file {}" : "Created config file {}", file);
        }
        modConfig.getSpec().acceptConfig(config);
    }
}
