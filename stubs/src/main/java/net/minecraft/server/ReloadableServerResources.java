// Stand-in for Minecraft 1.20.1's ReloadableServerResources: loads the server's data (mods' data/ and the world's datapacks).
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.loot.LootDataManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;

public final class ReloadableServerResources {
    private static final Logger LOGGER = LoggerFactory.getLogger(ReloadableServerResources.class);

    private ReloadableServerResources() {
    }

    /**
     * Reads the data packs (every "data" folder on the class path, then <world>/datapacks/<pack>/data
     * by pack name, later ones on top), loads loot tables and biome tags, hands them to the server,
     * then runs the listeners the mods add through Forge's AddReloadListenerEvent, in order. A listener
     * that throws is logged and the rest still run.
     */
    public static void load(MinecraftServer server) {
        AddReloadListenerEvent event = new AddReloadListenerEvent();
        MinecraftForge.EVENT_BUS.post(event);
        List<Path> dataFolders = new ArrayList<>(classPathDataFolders());
        Path datapacks = server.m_129843_(LevelResource.DATAPACK_DIR);
        if (Files.isDirectory(datapacks)) {
            try (Stream<Path> packs = Files.list(datapacks)) {
                // Only folders count as packs here, taken in name order; the game also reads zip
                // packs and orders the world's packs by its saved data pack settings.
                packs.filter(Files::isDirectory).sorted().forEach(pack -> dataFolders.add(pack.resolve("data")));
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
        ResourceManager manager = new MultiPackResourceManager(dataFolders);
        LootDataManager lootData = new LootDataManager();
        lootData.reload(manager, ProfilerFiller.INACTIVE);
        // Only loot tables and biome tags are loaded here; the game's reload also loads recipes,
        // advancements, functions and every registry's tags.
        bindBiomeTags(TagLoader.load(manager, "tags/worldgen/biome"));
        server.setResources(manager, lootData);
        for (PreparableReloadListener listener : event.getListeners()) {
            try {
                listener.reload(manager, ProfilerFiller.INACTIVE);
            } catch (RuntimeException exception) {
                // A failing listener is only logged here, while in the game such an exception
                // fails the whole reload.
                LOGGER.error("Reload listener {} failed", listener.getClass().getName(), exception);
            }
        }
    }

    private static List<Path> classPathDataFolders() {
        try {
            List<Path> folders = new ArrayList<>();
            for (URL url : Collections.list(ReloadableServerResources.class.getClassLoader().getResources("data"))) {
                URI uri = url.toURI();
                if ("jar".equals(uri.getScheme())) {
                    try {
                        FileSystems.newFileSystem(uri, Map.of());
                    } catch (FileSystemAlreadyExistsException alreadyOpen) {
                        // Opened by an earlier load.
                    }
                }
                folders.add(Path.of(uri));
            }
            return folders;
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        } catch (URISyntaxException exception) {
            throw new IllegalStateException(exception);
        }
    }

    private static void bindBiomeTags(Map<ResourceLocation, Set<ResourceLocation>> tags) {
        for (Map.Entry<ResourceLocation, Holder.Reference<Biome>> biome : Biomes.holders().entrySet()) {
            Set<TagKey<Biome>> bound = new HashSet<>();
            tags.forEach((tag, members) -> {
                if (members.contains(biome.getKey())) {
                    bound.add(TagKey.create(Registries.BIOME, tag));
                }
            });
            biome.getValue().bindTags(bound);
        }
    }
}
