/*
 * Handles the file-system side of blueprint files: finding the default folder, checking
 * user-supplied names, listing files, and reading or writing gzip-compressed NBT. The public read
 * and write methods require the .bwbp extension, then hand off to package-private helpers that
 * skip that check. The tags written and read here are the ones BlueprintExternalFileData builds
 * and interprets.
 */
package com.valvoza.beeworkforce.item;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;

public final class BlueprintExternalFileIo {
    public static final String FILE_EXTENSION = ".bwbp";
    private static final String BLUEPRINT_DIRECTORY = "blueprints";

    private BlueprintExternalFileIo() {
    }

    public static Path defaultBlueprintDirectory(Path gameDirectory) {
        // With no game directory the path is relative to the working directory; for example,
        // "game" resolves to game/config/beeworkforce/blueprints.
        Path root = gameDirectory == null ? Path.of(".") : gameDirectory;
        return root.resolve("config")
                .resolve("beeworkforce")
                .resolve(BLUEPRINT_DIRECTORY)
                .normalize();
    }

    public static Path resolveUserFile(Path blueprintDirectory, String fileName) {
        // The directory is made absolute first, so the parent comparison below also works when a
        // relative directory is passed in.
        Path normalizedDirectory = blueprintDirectory.toAbsolutePath().normalize();
        Path resolved = normalizedDirectory.resolve(fileName).normalize();
        // Accepts only a file directly inside the directory. "../x.bwbp" normalises to a path
        // whose parent is the outer folder, and "sub/x.bwbp" has the parent sub, so both throw;
        // "x.txt" fails the extension check.
        if (!normalizedDirectory.equals(resolved.getParent()) || !isBlueprintFile(resolved)) {
            throw new IllegalArgumentException("Invalid blueprint file name: " + fileName);
        }
        return resolved;
    }

    public static boolean isBlueprintFile(Path path) {
        if (path == null || path.getFileName() == null) {
            return false;
        }
        // The extension check ignores case, so "House.BWBP" counts as a blueprint file.
        return path.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(FILE_EXTENSION);
    }

    public static List<Path> listBlueprintFiles(Path blueprintDirectory) throws IOException {
        // A missing folder gives an empty list instead of an IOException from Files.list.
        if (!Files.isDirectory(blueprintDirectory)) {
            return List.of();
        }

        // The stream is closed by try-with-resources, which releases the directory handle. Results
        // are sorted by lower-cased file name.
        try (Stream<Path> files = Files.list(blueprintDirectory)) {
            return files.filter(Files::isRegularFile)
                    .filter(BlueprintExternalFileIo::isBlueprintFile)
                    .sorted(Comparator.comparing(path -> path.getFileName().toString().toLowerCase(Locale.ROOT)))
                    .toList();
        }
    }

    public static void writeCompressed(Path target, CompoundTag tag) throws IOException {
        if (!isBlueprintFile(target)) {
            throw new IllegalArgumentException("Blueprint files must use " + FILE_EXTENSION);
        }
        writeCompressedTag(target, tag);
    }

    static void writeCompressedTag(Path target, CompoundTag tag) throws IOException {
        // Missing parent folders are created first; Files.newOutputStream then overwrites any
        // existing file.
        if (target.getParent() != null) {
            Files.createDirectories(target.getParent());
        }

        try (DataOutputStream output = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(target)))) {
            NbtIo.m_128941_(tag, output);
        }
    }

    public static CompoundTag readCompressed(Path source) throws IOException {
        if (!isBlueprintFile(source)) {
            throw new IllegalArgumentException("Blueprint files must use " + FILE_EXTENSION);
        }
        return readCompressedTag(source);
    }

    static CompoundTag readCompressedTag(Path source) throws IOException {
        return readCompressedTag(Files.newInputStream(source));
    }

    static CompoundTag readCompressedTag(InputStream source) throws IOException {
        // The source is closed with the chained streams, and also when it is not gzip data; this
        // includes the one opened by the Path overload and a resource's stream.
        try (source; DataInputStream input = new DataInputStream(new GZIPInputStream(source))) {
            return NbtIo.m_128934_(input, NbtAccounter.f_128917_);
        }
    }

    /**
     * Turns free text into a file-name stem without an extension. For example, "  My House! v2 "
     * becomes "my house! v2", then "my_house_v2". Input with no allowed characters, such as "???",
     * falls back to "blueprint".
     */
    public static String sanitizeFileNamePart(String value) {
        String safe = value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
        safe = safe.replaceAll("[^a-z0-9._-]+", "_");
        safe = safe.replaceAll("_+", "_");
        safe = safe.replaceAll("^_+|_+$", "");
        return safe.isEmpty() ? "blueprint" : safe;
    }
}
