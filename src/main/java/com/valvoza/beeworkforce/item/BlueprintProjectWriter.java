/*
 * Turns a flat list of blueprint block entries into a sectioned project on disk. Entries are
 * grouped into 16-block cubic sections, with coordinates made local to each section. An index
 * describing the whole project is written first, then one section record for each section that
 * received entries. writeProject validates dimensions against the configured large-blueprint
 * limits and refuses to write into an existing project directory, while the grouping is generic
 * over the entry type through two package-visible strategy interfaces.
 */
package com.valvoza.beeworkforce.item;

import com.valvoza.beeworkforce.config.BeeWorkforceConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BlueprintProjectWriter {
    public static final int DEFAULT_SECTION_SIZE_X = 16;
    public static final int DEFAULT_SECTION_SIZE_Y = 16;
    public static final int DEFAULT_SECTION_SIZE_Z = 16;

    private BlueprintProjectWriter() {
    }

    /**
     * Order matters: validation and the existence check run before anything is written, and the
     * index is written before any section.
     */
    public static WriteResult writeProject(
            Path storeDirectory,
            BlueprintProjectSource source,
            String projectId,
            String displayName,
            int sizeX,
            int sizeY,
            int sizeZ,
            List<BlueprintItemData.BlockEntry> entries
    ) throws IOException {
        validateProjectSize(sizeX, sizeY, sizeZ);

        // A null source falls back to USER, which also determines the directory the project
        // resolves to.
        BlueprintProjectSource safeSource = source == null ? BlueprintProjectSource.USER : source;
        Path projectDirectory = BlueprintProjectStore.resolveProjectDirectory(storeDirectory, safeSource, projectId);
        if (Files.exists(projectDirectory)) {
            throw new IllegalArgumentException("Project already exists: " + projectId);
        }

        Map<BlueprintProjectSectionKey, List<BlueprintItemData.BlockEntry>> sectionEntries =
                collectSectionEntries(sizeX, sizeY, sizeZ, entries);
        // Counts every section in the grid, including those with no entries, which get no section
        // record; e.g. 40 x 20 x 16 gives 3 * 2 * 1 = 6.
        int sectionCount = sectionCount(sizeX, sizeY, sizeZ);
        // Counts only entries that survived filtering, so dropped blocks are not included.
        int storedBlockCount = sectionEntries.values().stream().mapToInt(List::size).sum();

        BlueprintProjectIndex index = new BlueprintProjectIndex(
                safeSource,
                projectId,
                displayName,
                sizeX,
                sizeY,
                sizeZ,
                DEFAULT_SECTION_SIZE_X,
                DEFAULT_SECTION_SIZE_Y,
                DEFAULT_SECTION_SIZE_Z,
                sectionCount,
                storedBlockCount
        );

        BlueprintProjectStore.writeIndex(projectDirectory, index);
        // Only sections that collected at least one entry are written, in the order their first
        // entry appeared in the input.
        for (Map.Entry<BlueprintProjectSectionKey, List<BlueprintItemData.BlockEntry>> entry : sectionEntries.entrySet()) {
            BlueprintProjectSectionKey key = entry.getKey();
            // Edge sections are trimmed to the project bounds through sectionSize.
            BlueprintProjectSectionData section = new BlueprintProjectSectionData(
                    key,
                    originX(key),
                    originY(key),
                    originZ(key),
                    sectionSize(originX(key), sizeX, DEFAULT_SECTION_SIZE_X),
                    sectionSize(originY(key), sizeY, DEFAULT_SECTION_SIZE_Y),
                    sectionSize(originZ(key), sizeZ, DEFAULT_SECTION_SIZE_Z),
                    entry.getValue()
            );
            BlueprintProjectStore.writeSection(projectDirectory, section);
        }

        return new WriteResult(projectDirectory, index, index.asProjectReference());
    }

    /**
     * An entry with a null state is dropped because it yields no coordinate; each kept entry is
     * rebuilt with local coordinates and the same state.
     */
    private static Map<BlueprintProjectSectionKey, List<BlueprintItemData.BlockEntry>> collectSectionEntries(
            int sizeX,
            int sizeY,
            int sizeZ,
            List<BlueprintItemData.BlockEntry> entries
    ) {
        return collectSectionEntries(
                sizeX,
                sizeY,
                sizeZ,
                entries,
                entry -> entry.state() == null ? null : new EntryCoordinate(entry.x(), entry.y(), entry.z()),
                (entry, localX, localY, localZ) -> new BlueprintItemData.BlockEntry(localX, localY, localZ, entry.state())
        );
    }

    /**
     * Rejects non-positive sizes and any axis above its configured large-blueprint maximum.
     */
    private static void validateProjectSize(int sizeX, int sizeY, int sizeZ) {
        if (sizeX <= 0 || sizeY <= 0 || sizeZ <= 0) {
            throw new IllegalArgumentException("Project dimensions must be positive");
        }
        if (sizeX > BeeWorkforceConfig.maxLargeBlueprintSizeX()
                || sizeY > BeeWorkforceConfig.maxLargeBlueprintSizeY()
                || sizeZ > BeeWorkforceConfig.maxLargeBlueprintSizeZ()) {
            throw new IllegalArgumentException("Project dimensions exceed the large blueprint limits");
        }
    }

    /**
     * Groups entries by section key in a LinkedHashMap, so sections keep first-seen order. Null
     * entries, null coordinates and coordinates outside the project are skipped, and two entries
     * at one coordinate are both kept. Example: (37, 5, 16) goes to key (2, 0, 1) with origin (32,
     * 0, 16) and local offset (5, 5, 0).
     */
    static <T, R> Map<BlueprintProjectSectionKey, List<R>> collectSectionEntries(
            int sizeX,
            int sizeY,
            int sizeZ,
            List<T> entries,
            EntryCoordinates<T> coordinates,
            LocalEntryMapper<T, R> mapper
    ) {
        Map<BlueprintProjectSectionKey, List<R>> sectionEntries = new LinkedHashMap<>();

        for (T entry : entries == null ? List.<T>of() : entries) {
            if (entry == null) {
                continue;
            }

            EntryCoordinate coordinate = coordinates.coordinates(entry);
            if (coordinate == null || !isInside(coordinate, sizeX, sizeY, sizeZ)) {
                continue;
            }

            // Plain integer division acts as a floor here only because isInside has already
            // rejected negative coordinates.
            BlueprintProjectSectionKey key = new BlueprintProjectSectionKey(
                    coordinate.x() / DEFAULT_SECTION_SIZE_X,
                    coordinate.y() / DEFAULT_SECTION_SIZE_Y,
                    coordinate.z() / DEFAULT_SECTION_SIZE_Z
            );
            sectionEntries.computeIfAbsent(key, ignored -> new ArrayList<>())
                    .add(mapper.map(
                            entry,
                            coordinate.x() - originX(key),
                            coordinate.y() - originY(key),
                            coordinate.z() - originZ(key)
                    ));
        }

        return sectionEntries;
    }

    private static boolean isInside(EntryCoordinate coordinate, int sizeX, int sizeY, int sizeZ) {
        return coordinate.x() >= 0
                && coordinate.y() >= 0
                && coordinate.z() >= 0
                && coordinate.x() < sizeX
                && coordinate.y() < sizeY
                && coordinate.z() < sizeZ;
    }

    private static int sectionCount(int sizeX, int sizeY, int sizeZ) {
        return ceilDiv(sizeX, DEFAULT_SECTION_SIZE_X)
                * ceilDiv(sizeY, DEFAULT_SECTION_SIZE_Y)
                * ceilDiv(sizeZ, DEFAULT_SECTION_SIZE_Z);
    }

    /**
     * Clips the last section on an axis, e.g. origin 32, total 40 and size 16 give min(16, 8) = 8;
     * the max with 0 covers an origin past the total.
     */
    private static int sectionSize(int origin, int totalSize, int sectionSize) {
        return Math.max(0, Math.min(sectionSize, totalSize - origin));
    }

    /**
     * A section's origin in project coordinates is its key times the section size; the Y and Z
     * variants do the same.
     */
    private static int originX(BlueprintProjectSectionKey key) {
        return key.sectionX() * DEFAULT_SECTION_SIZE_X;
    }

    private static int originY(BlueprintProjectSectionKey key) {
        return key.sectionY() * DEFAULT_SECTION_SIZE_Y;
    }

    private static int originZ(BlueprintProjectSectionKey key) {
        return key.sectionZ() * DEFAULT_SECTION_SIZE_Z;
    }

    private static int ceilDiv(int value, int divisor) {
        return (value + divisor - 1) / divisor;
    }

    /**
     * Lets the generic grouping read a coordinate from any entry type; returning null skips the
     * entry.
     */
    interface EntryCoordinates<T> {
        EntryCoordinate coordinates(T entry);
    }

    /**
     * Builds the stored form of an entry from its section-local offset.
     */
    interface LocalEntryMapper<T, R> {
        R map(T entry, int localX, int localY, int localZ);
    }

    record EntryCoordinate(int x, int y, int z) {
    }

    /**
     * The directory the project was written to, its index, and the reference taken from
     * index.asProjectReference().
     */
    public record WriteResult(
            Path projectDirectory,
            BlueprintProjectIndex index,
            BlueprintProjectCardData.ProjectReference reference
    ) {
    }
}
