/*
 * Builds sorted catalog listings of blueprint files, either from a user directory on disk or from
 * built-in resources under "blueprints". Each file is read as a compressed tag and its metadata
 * parsed into an available entry. A failure in reading or parsing becomes an invalid entry with an
 * error key rather than an exception, so one bad file does not hide the others. Both lists sort by
 * the source's serialized name, then by lower-cased source id.
 */
package com.valvoza.beeworkforce.item;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public final class BlueprintCatalog {
    public static final String BUILT_IN_RESOURCE_DIRECTORY = "blueprints";

    private BlueprintCatalog() {
    }

    /**
     * A failure to list the directory returns a single invalid "list_failed" entry named after the
     * directory. A failure on one file only marks that file's entry.
     */
    public static List<BlueprintCatalogEntry> listUserBlueprints(Path blueprintDirectory) {
        try {
            return BlueprintExternalFileIo.listBlueprintFiles(blueprintDirectory).stream()
                    .map(BlueprintCatalog::readUserEntry)
                    .sorted(BlueprintCatalog::compareEntries)
                    .toList();
        } catch (IOException ex) {
            return List.of(BlueprintCatalogEntry.invalid(
                    BlueprintProjectSource.USER,
                    safePathName(blueprintDirectory),
                    "list_failed"
            ));
        }
    }

    /**
     * A null manager gives an empty list. Only resources under "blueprints/" whose path ends in
     * ".bwbp", ignoring case, are read.
     */
    public static List<BlueprintCatalogEntry> listBuiltInBlueprints(ResourceManager resourceManager) {
        if (resourceManager == null) {
            return List.of();
        }

        Map<ResourceLocation, Resource> resources = resourceManager.m_214159_(
                BUILT_IN_RESOURCE_DIRECTORY,
                BlueprintCatalog::isBuiltInBlueprintResource
        );
        return resources.entrySet().stream()
                .map(entry -> readBuiltInEntry(entry.getKey(), entry.getValue()))
                .sorted(BlueprintCatalog::compareEntries)
                .toList();
    }

    /**
     * The entry is keyed by file name only, so the same name in two directories would give equal
     * source ids.
     */
    static BlueprintCatalogEntry readUserEntry(Path file) {
        String sourceId = safePathName(file);
        try {
            CompoundTag tag = BlueprintExternalFileIo.readCompressed(file);
            return entryFromTag(BlueprintProjectSource.USER, sourceId, tag);
        } catch (IOException | IllegalArgumentException ex) {
            return BlueprintCatalogEntry.invalid(BlueprintProjectSource.USER, sourceId, "read_failed");
        }
    }

    /**
     * A null resource becomes "missing". The try-with-resources closes the stream this method
     * opens, even when reading fails.
     */
    static BlueprintCatalogEntry readBuiltInEntry(ResourceLocation resourceId, Resource resource) {
        if (resource == null) {
            return BlueprintCatalogEntry.invalid(
                    BlueprintProjectSource.BUILT_IN,
                    safeResourceId(resourceId),
                    "missing"
            );
        }

        try (InputStream input = resource.m_215507_()) {
            return readBuiltInEntry(resourceId, input);
        } catch (IOException | IllegalArgumentException ex) {
            return BlueprintCatalogEntry.invalid(
                    BlueprintProjectSource.BUILT_IN,
                    safeResourceId(resourceId),
                    "read_failed"
            );
        }
    }

    /**
     * Both checked and argument errors while decoding become "read_failed" for this resource id.
     */
    static BlueprintCatalogEntry readBuiltInEntry(ResourceLocation resourceId, InputStream input) {
        try {
            CompoundTag tag = BlueprintExternalFileIo.readCompressedTag(input);
            return entryFromTag(BlueprintProjectSource.BUILT_IN, safeResourceId(resourceId), tag);
        } catch (IOException | IllegalArgumentException ex) {
            return BlueprintCatalogEntry.invalid(BlueprintProjectSource.BUILT_IN, safeResourceId(resourceId), "read_failed");
        }
    }

    /**
     * An empty metadata result becomes "metadata_invalid", whatever else the tag contains.
     */
    static BlueprintCatalogEntry entryFromTag(BlueprintProjectSource source, String sourceId, CompoundTag tag) {
        Optional<BlueprintExternalFileData.BlueprintFileMetadata> metadata = BlueprintExternalFileData.readMetadata(tag);
        return metadata
                .map(fileMetadata -> BlueprintCatalogEntry.available(source, sourceId, fileMetadata))
                .orElseGet(() -> BlueprintCatalogEntry.invalid(source, sourceId, "metadata_invalid"));
    }

    private static boolean isBuiltInBlueprintResource(ResourceLocation resourceId) {
        return resourceId != null
                && resourceId.m_135815_().startsWith(BUILT_IN_RESOURCE_DIRECTORY + "/")
                && resourceId.m_135815_().toLowerCase().endsWith(".bwbp");
    }

    /**
     * Source ids are compared lower-cased, so "House.bwbp" and "house.bwbp" sort together within
     * the same source.
     */
    private static int compareEntries(BlueprintCatalogEntry first, BlueprintCatalogEntry second) {
        return Comparator.comparing((BlueprintCatalogEntry entry) -> entry.source().serializedName())
                .thenComparing(entry -> entry.sourceId().toLowerCase())
                .compare(first, second);
    }

    /**
     * A null path, or one with no file-name part, gives "" instead of throwing.
     */
    private static String safePathName(Path path) {
        if (path == null || path.getFileName() == null) {
            return "";
        }
        return path.getFileName().toString();
    }

    private static String safeResourceId(ResourceLocation resourceId) {
        return resourceId == null ? "" : resourceId.toString();
    }
}
