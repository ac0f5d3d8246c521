// Stand-in for Minecraft 1.20.1's MultiPackResourceManager: data folders read in order, later ones on top.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.resources.ResourceLocation;

public class MultiPackResourceManager implements ResourceManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(MultiPackResourceManager.class);
    private final Map<ResourceLocation, List<Resource>> stacks = new TreeMap<>();

    /** Each folder is a pack's "data" folder holding <ns>/<path> files; a later folder overrides an earlier one. */
    public MultiPackResourceManager(List<Path> dataFolders) {
        // Unlike Minecraft, which honours the filter sections of pack.mcmeta, this stub lets no
        // pack hide a lower pack's files; it indexes every file once here, and a path that is not
        // a folder is skipped silently.
        for (Path dataFolder : dataFolders) {
            if (Files.isDirectory(dataFolder)) {
                this.scan(dataFolder);
            }
        }
    }

    private void scan(Path dataFolder) {
        try (Stream<Path> files = Files.walk(dataFolder)) {
            files.filter(Files::isRegularFile).forEach(file -> {
                Path relative = dataFolder.relativize(file);
                if (relative.getNameCount() < 2) {
                    return;
                }
                String namespace = relative.getName(0).toString();
                String path = relative.subpath(1, relative.getNameCount()).toString().replace(relative.getFileSystem().getSeparator(), "/");
                ResourceLocation id = ResourceLocation.m_135820_(namespace + ":" + path);
                if (id == null) {
                    LOGGER.warn("Invalid path in data pack: {}, ignoring", file);
                    return;
                }
                this.stacks.computeIfAbsent(id, key -> new ArrayList<>()).add(new Resource(file));
            });
        } catch (IOException exception) {
            throw new UncheckedIOException("Couldn't read data folder " + dataFolder, exception);
        }
    }

    @Override
    public Optional<Resource> m_213713_(ResourceLocation id) {
        List<Resource> stack = this.stacks.get(id);
        return stack == null ? Optional.empty() : Optional.of(stack.get(stack.size() - 1));
    }

    @Override
    public Map<ResourceLocation, Resource> m_214159_(String folder, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> found = new TreeMap<>();
        this.listResourceStacks(folder, filter).forEach((id, stack) -> found.put(id, stack.get(stack.size() - 1)));
        return found;
    }

    @Override
    public Map<ResourceLocation, List<Resource>> listResourceStacks(String folder, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, List<Resource>> found = new TreeMap<>();
        String prefix = folder + "/";
        this.stacks.forEach((id, stack) -> {
            if (id.m_135815_().startsWith(prefix) && filter.test(id)) {
                found.put(id, List.copyOf(stack));
            }
        });
        return found;
    }
}
