/*
 * Immutable summary of a stored blueprint project: its source, id and name, overall dimensions,
 * section dimensions, section count and stored block count. The compact constructor normalizes
 * every input. toTag writes the summary as a versioned compound, and fromTag reads it back,
 * returning empty instead of throwing when the data is unusable. asProjectReference narrows it to
 * the fields a project card carries.
 */
package com.valvoza.beeworkforce.item;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;

public record BlueprintProjectIndex(
		BlueprintProjectSource source,
		String projectId,
		String displayName,
		int sizeX,
		int sizeY,
		int sizeZ,
		int sectionSizeX,
		int sectionSizeY,
		int sectionSizeZ,
		int sectionCount,
		int storedBlockCount
) {
	/**
	 * toTag writes this value and fromTag requires exactly this value. A tag with any other
	 * Version is rejected, so a change to the key layout has to move this number too.
	 */
	public static final int CURRENT_VERSION = 1;

	private static final String KEY_VERSION = "Version";
	private static final String KEY_SOURCE = "Source";
	private static final String KEY_PROJECT_ID = "ProjectId";
	private static final String KEY_DISPLAY_NAME = "DisplayName";
	private static final String KEY_SIZE_X = "SizeX";
	private static final String KEY_SIZE_Y = "SizeY";
	private static final String KEY_SIZE_Z = "SizeZ";
	private static final String KEY_SECTION_SIZE_X = "SectionSizeX";
	private static final String KEY_SECTION_SIZE_Y = "SectionSizeY";
	private static final String KEY_SECTION_SIZE_Z = "SectionSizeZ";
	private static final String KEY_SECTION_COUNT = "SectionCount";
	private static final String KEY_STORED_BLOCK_COUNT = "StoredBlockCount";

	/**
	 * A null source becomes USER, null strings become empty, other strings are trimmed, and
	 * negative numbers clamp to zero. For example, a sizeX of -3 is stored as 0.
	 */
	public BlueprintProjectIndex {
		source = source == null ? BlueprintProjectSource.USER : source;
		projectId = safe(projectId);
		displayName = safe(displayName);
		sizeX = nonNegative(sizeX);
		sizeY = nonNegative(sizeY);
		sizeZ = nonNegative(sizeZ);
		sectionSizeX = nonNegative(sectionSizeX);
		sectionSizeY = nonNegative(sectionSizeY);
		sectionSizeZ = nonNegative(sectionSizeZ);
		sectionCount = nonNegative(sectionCount);
		storedBlockCount = nonNegative(storedBlockCount);
	}

	public CompoundTag toTag() {
		CompoundTag tag = new CompoundTag();
		tag.m_128405_(KEY_VERSION, CURRENT_VERSION);
		tag.m_128359_(KEY_SOURCE, source.serializedName());
		tag.m_128359_(KEY_PROJECT_ID, projectId);
		tag.m_128359_(KEY_DISPLAY_NAME, displayName);
		tag.m_128405_(KEY_SIZE_X, sizeX);
		tag.m_128405_(KEY_SIZE_Y, sizeY);
		tag.m_128405_(KEY_SIZE_Z, sizeZ);
		tag.m_128405_(KEY_SECTION_SIZE_X, sectionSizeX);
		tag.m_128405_(KEY_SECTION_SIZE_Y, sectionSizeY);
		tag.m_128405_(KEY_SECTION_SIZE_Z, sectionSizeZ);
		tag.m_128405_(KEY_SECTION_COUNT, sectionCount);
		tag.m_128405_(KEY_STORED_BLOCK_COUNT, storedBlockCount);
		return tag;
	}

	public static Optional<BlueprintProjectIndex> fromTag(CompoundTag tag) {
		if (tag == null || tag.m_128451_(KEY_VERSION) != CURRENT_VERSION) {
			return Optional.empty();
		}
		// ProjectId must be present with the expected tag type. A missing or wrongly typed entry
		// rejects the whole index.
		if (!tag.m_128425_(KEY_PROJECT_ID, 8)) {
			return Optional.empty();
		}

		String projectId = tag.m_128461_(KEY_PROJECT_ID).trim();
		// A whitespace-only id trims to empty and is rejected here, although the constructor
		// itself would accept an empty id.
		if (projectId.isEmpty()) {
			return Optional.empty();
		}

		// An unknown or missing source name rejects the index, instead of falling back to USER as
		// the constructor does for null.
		Optional<BlueprintProjectSource> source = BlueprintProjectSource.fromSerializedName(tag.m_128461_(KEY_SOURCE));
		if (source.isEmpty()) {
			return Optional.empty();
		}

		return Optional.of(new BlueprintProjectIndex(
				source.get(),
				projectId,
				tag.m_128461_(KEY_DISPLAY_NAME),
				tag.m_128451_(KEY_SIZE_X),
				tag.m_128451_(KEY_SIZE_Y),
				tag.m_128451_(KEY_SIZE_Z),
				tag.m_128451_(KEY_SECTION_SIZE_X),
				tag.m_128451_(KEY_SECTION_SIZE_Y),
				tag.m_128451_(KEY_SECTION_SIZE_Z),
				tag.m_128451_(KEY_SECTION_COUNT),
				tag.m_128451_(KEY_STORED_BLOCK_COUNT)
		));
	}

	/**
	 * The section dimensions are dropped. The card reference keeps only the overall size, section
	 * count and block count.
	 */
	public BlueprintProjectCardData.ProjectReference asProjectReference() {
		return new BlueprintProjectCardData.ProjectReference(
				source,
				projectId,
				displayName,
				sizeX,
				sizeY,
				sizeZ,
				sectionCount,
				storedBlockCount
		);
	}

	private static int nonNegative(int value) {
		return Math.max(0, value);
	}

	private static String safe(String value) {
		return value == null ? "" : value.trim();
	}
}
