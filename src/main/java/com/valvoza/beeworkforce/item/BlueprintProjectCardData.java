/*
 * Keeps a reference to a large blueprint project, both on an item stack under TAG_PROJECT and as a
 * standalone compound that BlueprintExternalFileData embeds in project files. ProjectReference is
 * the in-memory form. readProjectTag and toProjectTag convert it to and from a compound, and
 * readProject and writeProject attach that compound to a stack. A reference counts only when it
 * has a non-blank project id. Readers trim strings, clamp counts to zero or more, and default an
 * unknown source to USER.
 */
package com.valvoza.beeworkforce.item;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public final class BlueprintProjectCardData {
    private static final String TAG_PROJECT = "BeeWorkforceBlueprintProject";
    private static final String TAG_SOURCE = "Source";
    private static final String TAG_PROJECT_ID = "ProjectId";
    private static final String TAG_DISPLAY_NAME = "DisplayName";
    private static final String TAG_SIZE_X = "SizeX";
    private static final String TAG_SIZE_Y = "SizeY";
    private static final String TAG_SIZE_Z = "SizeZ";
    private static final String TAG_SECTION_COUNT = "SectionCount";
    private static final String TAG_STORED_BLOCK_COUNT = "StoredBlockCount";

    private BlueprintProjectCardData() {
    }

    public static boolean hasProject(ItemStack stack) {
        return readProject(stack).isPresent();
    }

    public static Optional<ProjectReference> readProject(ItemStack stack) {
        // Null, empty and tagless stacks all read as having no project.
        if (stack == null || stack.m_41619_() || !stack.m_41782_()) {
            return Optional.empty();
        }

        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128441_(TAG_PROJECT)) {
            return Optional.empty();
        }
        return readProjectTag(tag.m_128469_(TAG_PROJECT));
    }

    public static Optional<ProjectReference> readProjectTag(CompoundTag project) {
        if (project == null) {
            return Optional.empty();
        }

        // The id is trimmed; an empty or whitespace-only id means there is no project.
        String projectId = project.m_128461_(TAG_PROJECT_ID).trim();
        if (projectId.isEmpty()) {
            return Optional.empty();
        }

        // A missing or unrecognised Source falls back to USER instead of rejecting the tag.
        BlueprintProjectSource source = BlueprintProjectSource.fromSerializedName(project.m_128461_(TAG_SOURCE))
                .orElse(BlueprintProjectSource.USER);
        return Optional.of(new ProjectReference(
                source,
                projectId,
                project.m_128461_(TAG_DISPLAY_NAME).trim(),
                nonNegative(project.m_128451_(TAG_SIZE_X)),
                nonNegative(project.m_128451_(TAG_SIZE_Y)),
                nonNegative(project.m_128451_(TAG_SIZE_Z)),
                nonNegative(project.m_128451_(TAG_SECTION_COUNT)),
                nonNegative(project.m_128451_(TAG_STORED_BLOCK_COUNT))));
    }

    public static void writeProject(ItemStack stack, ProjectReference reference) {
        // Does nothing for an empty stack, a null reference or a blank id, so any project already
        // on the stack stays in place.
        if (stack == null || stack.m_41619_() || reference == null || safe(reference.projectId()).isEmpty()) {
            return;
        }

        stack.m_41784_().m_128365_(TAG_PROJECT, toProjectTag(reference));
    }

    public static CompoundTag toProjectTag(ProjectReference reference) {
        CompoundTag project = new CompoundTag();
        // Returns an empty compound for a reference without an id; readProjectTag rejects that
        // compound, so such a reference never survives a round trip.
        if (reference == null || safe(reference.projectId()).isEmpty()) {
            return project;
        }

        // Normalising trims the strings and clamps the counts, so a sizeX of -5 is written as 0.
        ProjectReference normalized = reference.normalized();
        project.m_128359_(TAG_SOURCE, normalized.source().serializedName());
        project.m_128359_(TAG_PROJECT_ID, normalized.projectId());
        project.m_128359_(TAG_DISPLAY_NAME, normalized.displayName());
        project.m_128405_(TAG_SIZE_X, normalized.sizeX());
        project.m_128405_(TAG_SIZE_Y, normalized.sizeY());
        project.m_128405_(TAG_SIZE_Z, normalized.sizeZ());
        project.m_128405_(TAG_SECTION_COUNT, normalized.sectionCount());
        project.m_128405_(TAG_STORED_BLOCK_COUNT, normalized.storedBlockCount());
        return project;
    }

    public static String displayNameOrProjectId(ProjectReference reference) {
        // Falls back to the trimmed id when the display name is blank; for example, "  " with the
        // id "abc" gives "abc".
        if (safe(reference.displayName()).isEmpty()) {
            return safe(reference.projectId());
        }
        return safe(reference.displayName());
    }

    private static int nonNegative(int value) {
        return Math.max(0, value);
    }

    private static String safe(String value) {
        return value == null ? "" : value.trim();
    }

    public record ProjectReference(
            BlueprintProjectSource source,
            String projectId,
            String displayName,
            int sizeX,
            int sizeY,
            int sizeZ,
            int sectionCount,
            int storedBlockCount) {
        /**
         * Convenience form that fixes the source to USER.
         */
        public ProjectReference(
                String projectId,
                String displayName,
                int sizeX,
                int sizeY,
                int sizeZ,
                int sectionCount,
                int storedBlockCount) {
            this(BlueprintProjectSource.USER, projectId, displayName, sizeX, sizeY, sizeZ, sectionCount, storedBlockCount);
        }

        /**
         * Replaces a null source with USER, so source() is never null. Other fields are stored as
         * given until normalized() is called.
         */
        public ProjectReference {
            source = source == null ? BlueprintProjectSource.USER : source;
        }

        /**
         * Returns a new record that keeps the same source, with trimmed strings and counts clamped
         * to at least 0.
         */
        public ProjectReference normalized() {
            return new ProjectReference(
                    source,
                    safe(projectId),
                    safe(displayName),
                    nonNegative(sizeX),
                    nonNegative(sizeY),
                    nonNegative(sizeZ),
                    nonNegative(sectionCount),
                    nonNegative(storedBlockCount));
        }
    }
}
