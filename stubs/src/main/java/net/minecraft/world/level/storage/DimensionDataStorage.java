// Stand-in for Minecraft 1.20.1's DimensionDataStorage: named SavedData of a level, kept in <world>/data/<name>.dat.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Path dataFolder;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dataFolder) {
        this.dataFolder = dataFolder;
    }

    /** The cached data, else the data read from its file, else a new one. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData cached = this.cache.get(name);
        if (cached == null) {
            Path file = this.dataFolder.resolve(name + ".dat");
            if (Files.isRegularFile(file)) {
                try {
                    cached = load.apply(NbtIo.readCompressed(Files.newInputStream(file)).m_128469_("data"));
                } catch (IOException exception) {
                    // A read failure throws here, whereas the game logs it and goes on with new
                    // data.
                    throw new UncheckedIOException("Could not read saved data " + file, exception);
                }
            } else {
                cached = create.get();
            }
            this.cache.put(name, cached);
        }
        return (T) cached;
    }

    /** Writes every changed data file. */
    public void save() {
        for (Map.Entry<String, SavedData> entry : this.cache.entrySet()) {
            if (!entry.getValue().isDirty()) {
                continue;
            }
            CompoundTag root = new CompoundTag();
            root.m_128365_("data", entry.getValue().m_7176_(new CompoundTag()));
            try {
                Files.createDirectories(this.dataFolder);
                NbtIo.writeCompressed(root, Files.newOutputStream(this.dataFolder.resolve(entry.getKey() + ".dat")));
            } catch (IOException exception) {
                // A write failure throws here, whereas the game only logs it.
                throw new UncheckedIOException("Could not save data " + entry.getKey(), exception);
            }
            entry.getValue().setDirty(false);
        }
    }
}
