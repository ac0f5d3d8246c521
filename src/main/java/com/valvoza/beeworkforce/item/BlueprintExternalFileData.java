/*
 * Builds and reads the versioned NBT documents that external blueprint files hold. There are two
 * kinds: a normal file embeds an item blueprint root, and a large-project file holds a project
 * reference plus an optional index and section list. Both writers start from one base tag carrying
 * the version, kind, creation time and trimmed display name. They also copy size and count figures
 * to the top level, so readMetadata can summarise a file without touching its payload. Every
 * reader calls readMetadata first, so a wrong FileVersion or an unknown Kind makes it return
 * empty.
 */
package com.valvoza.beeworkforce.item;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public final class BlueprintExternalFileData {
    /**
     * Readers accept only a FileVersion exactly equal to this value; any other number, higher or
     * lower, is rejected.
     */
    public static final int CURRENT_FILE_VERSION = 1;

    static final String KEY_FILE_VERSION = "FileVersion";
    static final String KEY_KIND = "Kind";
    static final String KEY_CREATED_AT = "CreatedAt";
    static final String KEY_DISPLAY_NAME = "DisplayName";
    static final String KEY_SIZE_X = "SizeX";
    static final String KEY_SIZE_Y = "SizeY";
    static final String KEY_SIZE_Z = "SizeZ";
    static final String KEY_STORED_BLOCK_COUNT = "StoredBlockCount";
    static final String KEY_SECTION_COUNT = "SectionCount";
    static final String KEY_BLUEPRINT = "Blueprint";
    static final String KEY_PROJECT = "Project";
    static final String KEY_PROJECT_INDEX = "ProjectIndex";
    static final String KEY_PROJECT_SECTIONS = "ProjectSections";

    private BlueprintExternalFileData() {
    }

    public static CompoundTag createNormalBlueprintFile(String displayName, CompoundTag blueprintRoot) {
        CompoundTag fileTag = createBaseFileTag(BlueprintFileKind.NORMAL, displayName);
        // A null root becomes an empty tag, so the three sizes and the block count are then all
        // written as 0.
        CompoundTag safeBlueprint = blueprintRoot == null ? new CompoundTag() : blueprintRoot.m_6426_();
        fileTag.m_128365_(KEY_BLUEPRINT, safeBlueprint);
        // Negative sizes from the source are clamped, so a SizeX of -3 is stored as 0.
        fileTag.m_128405_(KEY_SIZE_X, nonNegative(safeBlueprint.m_128451_(BlueprintItemData.KEY_SIZE_X)));
        fileTag.m_128405_(KEY_SIZE_Y, nonNegative(safeBlueprint.m_128451_(BlueprintItemData.KEY_SIZE_Y)));
        fileTag.m_128405_(KEY_SIZE_Z, nonNegative(safeBlueprint.m_128451_(BlueprintItemData.KEY_SIZE_Z)));
        // Counts the raw Blocks list entries before any block state is decoded, so entries that
        // BlueprintItemData.getBlocks would later skip are still counted.
        fileTag.m_128405_(KEY_STORED_BLOCK_COUNT, safeBlueprint.m_128437_(BlueprintItemData.KEY_BLOCKS, 10).size());
        // Normal files carry no sections, but the key is still written so both kinds expose the
        // same summary keys.
        fileTag.m_128405_(KEY_SECTION_COUNT, 0);
        return fileTag;
    }

    /**
     * Writes only the reference. readLargeProjectBundle returns empty for such a file, while
     * readLargeProjectReference still succeeds.
     */
    public static CompoundTag createLargeProjectFile(BlueprintProjectCardData.ProjectReference reference) {
        return createLargeProjectFile(reference, null, List.of());
    }

    public static CompoundTag createLargeProjectFile(
            BlueprintProjectCardData.ProjectReference reference,
            BlueprintProjectIndex index,
            List<BlueprintProjectSectionData> sections) {
        // A null reference becomes an all-blank reference. Its empty project id makes toProjectTag
        // write an empty Project tag, which readProjectTag later rejects.
        BlueprintProjectCardData.ProjectReference normalized = reference == null
                ? new BlueprintProjectCardData.ProjectReference("", "", 0, 0, 0, 0, 0)
                : reference.normalized();
        // The display name falls back to the project id when the reference's display name is
        // blank.
        CompoundTag fileTag = createBaseFileTag(BlueprintFileKind.LARGE_PROJECT,
                BlueprintProjectCardData.displayNameOrProjectId(normalized));
        fileTag.m_128365_(KEY_PROJECT, BlueprintProjectCardData.toProjectTag(normalized));
        fileTag.m_128405_(KEY_SIZE_X, normalized.sizeX());
        fileTag.m_128405_(KEY_SIZE_Y, normalized.sizeY());
        fileTag.m_128405_(KEY_SIZE_Z, normalized.sizeZ());
        fileTag.m_128405_(KEY_STORED_BLOCK_COUNT, normalized.storedBlockCount());
        fileTag.m_128405_(KEY_SECTION_COUNT, normalized.sectionCount());

        // The index is optional, but without it readLargeProjectBundle returns empty for this
        // file.
        if (index != null) {
            fileTag.m_128365_(KEY_PROJECT_INDEX, index.toTag());
        }

        ListTag sectionTags = new ListTag();
        // A null list is treated as empty, and null elements are skipped.
        for (BlueprintProjectSectionData section : sections == null ? List.<BlueprintProjectSectionData>of() : sections) {
            if (section != null) {
                sectionTags.add(section.toTag());
            }
        }
        // The key is omitted when no sections remain; the reader then finds an empty list and
        // returns a bundle with no sections.
        if (!sectionTags.isEmpty()) {
            fileTag.m_128365_(KEY_PROJECT_SECTIONS, sectionTags);
        }
        return fileTag;
    }

    /**
     * Acts as the gate for every reader: a null tag, a version mismatch or an unrecognised kind
     * gives empty. Values are trimmed and clamped on read as well as on write.
     */
    public static Optional<BlueprintFileMetadata> readMetadata(CompoundTag fileTag) {
        if (fileTag == null || fileTag.m_128451_(KEY_FILE_VERSION) != CURRENT_FILE_VERSION) {
            return Optional.empty();
        }
        // Kind matching trims and lower-cases the stored text, so " LARGE_PROJECT " is accepted.
        Optional<BlueprintFileKind> kind = BlueprintFileKind.fromSerializedName(fileTag.m_128461_(KEY_KIND));
        if (kind.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(new BlueprintFileMetadata(
                kind.get(),
                safe(fileTag.m_128461_(KEY_DISPLAY_NAME)),
                nonNegative(fileTag.m_128451_(KEY_SIZE_X)),
                nonNegative(fileTag.m_128451_(KEY_SIZE_Y)),
                nonNegative(fileTag.m_128451_(KEY_SIZE_Z)),
                nonNegative(fileTag.m_128451_(KEY_STORED_BLOCK_COUNT)),
                nonNegative(fileTag.m_128451_(KEY_SECTION_COUNT))));
    }

    /**
     * Succeeds only for a normal file whose Blueprint entry has the compound tag type (NBT type id
     * 10).
     */
    public static Optional<CompoundTag> readNormalBlueprintRoot(CompoundTag fileTag) {
        Optional<BlueprintFileMetadata> metadata = readMetadata(fileTag);
        if (metadata.isEmpty() || metadata.get().kind() != BlueprintFileKind.NORMAL) {
            return Optional.empty();
        }
        if (!fileTag.m_128425_(KEY_BLUEPRINT, 10)) {
            return Optional.empty();
        }
        return Optional.of(fileTag.m_128469_(KEY_BLUEPRINT).m_6426_());
    }

    public static Optional<BlueprintProjectCardData.ProjectReference> readLargeProjectReference(CompoundTag fileTag) {
        Optional<BlueprintFileMetadata> metadata = readMetadata(fileTag);
        if (metadata.isEmpty() || metadata.get().kind() != BlueprintFileKind.LARGE_PROJECT) {
            return Optional.empty();
        }
        if (!fileTag.m_128425_(KEY_PROJECT, 10)) {
            return Optional.empty();
        }
        // Can still return empty when the stored Project tag has a blank ProjectId.
        return BlueprintProjectCardData.readProjectTag(fileTag.m_128469_(KEY_PROJECT));
    }

    /**
     * Needs a valid ProjectIndex compound; sections are optional.
     */
    public static Optional<BlueprintProjectBundle> readLargeProjectBundle(CompoundTag fileTag) {
        Optional<BlueprintFileMetadata> metadata = readMetadata(fileTag);
        if (metadata.isEmpty() || metadata.get().kind() != BlueprintFileKind.LARGE_PROJECT) {
            return Optional.empty();
        }
        if (!fileTag.m_128425_(KEY_PROJECT_INDEX, 10)) {
            return Optional.empty();
        }

        Optional<BlueprintProjectIndex> index = BlueprintProjectIndex.fromTag(
                fileTag.m_128469_(KEY_PROJECT_INDEX));
        if (index.isEmpty()) {
            return Optional.empty();
        }

        List<BlueprintProjectSectionData> sections = new ArrayList<>();
        ListTag sectionTags = fileTag.m_128437_(KEY_PROJECT_SECTIONS, 10);
        // Non-compound entries and sections that fail to parse are dropped silently, so the bundle
        // may hold fewer sections than SectionCount says.
        for (Tag rawTag : sectionTags) {
            if (rawTag instanceof CompoundTag sectionTag) {
                BlueprintProjectSectionData.fromTag(sectionTag).ifPresent(sections::add);
            }
        }
        return Optional.of(new BlueprintProjectBundle(index.get(), sections));
    }

    private static CompoundTag createBaseFileTag(BlueprintFileKind kind, String displayName) {
        CompoundTag fileTag = new CompoundTag();
        fileTag.m_128405_(KEY_FILE_VERSION, CURRENT_FILE_VERSION);
        fileTag.m_128359_(KEY_KIND, kind.serializedName());
        // Stored as ISO-8601 UTC text via Instant.toString; no reader in this class reads it back.
        fileTag.m_128359_(KEY_CREATED_AT, Instant.now().toString());
        fileTag.m_128359_(KEY_DISPLAY_NAME, safe(displayName));
        return fileTag;
    }

    private static int nonNegative(int value) {
        return Math.max(0, value);
    }

    private static String safe(String value) {
        return value == null ? "" : value.trim();
    }

    public enum BlueprintFileKind {
        NORMAL("normal"),
        LARGE_PROJECT("large_project");

        private final String serializedName;

        BlueprintFileKind(String serializedName) {
            this.serializedName = serializedName;
        }

        public String serializedName() {
            return serializedName;
        }

        /**
         * A null name becomes an empty string, which matches no kind and yields empty.
         */
        public static Optional<BlueprintFileKind> fromSerializedName(String name) {
            String normalized = safe(name).toLowerCase(Locale.ROOT);
            for (BlueprintFileKind kind : values()) {
                if (kind.serializedName.equals(normalized)) {
                    return Optional.of(kind);
                }
            }
            return Optional.empty();
        }
    }

    /**
     * Summary read from a file's top level; readMetadata fills it with clamped non-negative
     * numbers and a non-null, trimmed name.
     */
    public record BlueprintFileMetadata(
            BlueprintFileKind kind,
            String displayName,
            int sizeX,
            int sizeY,
            int sizeZ,
            int storedBlockCount,
            int sectionCount) {
    }

    public record BlueprintProjectBundle(
            BlueprintProjectIndex index,
            List<BlueprintProjectSectionData> sections) {
        public BlueprintProjectBundle {
            // A null list becomes empty. List.copyOf stores an unmodifiable copy and throws on
            // null elements; readLargeProjectBundle never adds one.
            sections = List.copyOf(sections == null ? List.<BlueprintProjectSectionData>of() : sections);
        }
    }
}
