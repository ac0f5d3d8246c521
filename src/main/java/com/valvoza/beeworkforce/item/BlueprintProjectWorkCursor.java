/*
 * Position of work within a blueprint project: a section key plus an index into that section's
 * entries. It is saved as a small compound with no version field.
 */
package com.valvoza.beeworkforce.item;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;

public record BlueprintProjectWorkCursor(
		BlueprintProjectSectionKey sectionKey,
		int entryIndex
) {
	private static final String KEY_SECTION_X = "SectionX";
	private static final String KEY_SECTION_Y = "SectionY";
	private static final String KEY_SECTION_Z = "SectionZ";
	private static final String KEY_ENTRY_INDEX = "EntryIndex";

	/**
	 * A null key falls back to section (0,0,0) and a negative index clamps to zero. A cursor built
	 * with null and -1 therefore equals start().
	 */
	public BlueprintProjectWorkCursor {
		sectionKey = sectionKey == null ? new BlueprintProjectSectionKey(0, 0, 0) : sectionKey;
		entryIndex = Math.max(0, entryIndex);
	}

	public static BlueprintProjectWorkCursor start() {
		return new BlueprintProjectWorkCursor(new BlueprintProjectSectionKey(0, 0, 0), 0);
	}

	public CompoundTag toTag() {
		CompoundTag tag = new CompoundTag();
		tag.m_128405_(KEY_SECTION_X, sectionKey.sectionX());
		tag.m_128405_(KEY_SECTION_Y, sectionKey.sectionY());
		tag.m_128405_(KEY_SECTION_Z, sectionKey.sectionZ());
		tag.m_128405_(KEY_ENTRY_INDEX, entryIndex);
		return tag;
	}

	public static Optional<BlueprintProjectWorkCursor> fromTag(CompoundTag tag) {
		if (tag == null) {
			return Optional.empty();
		}
		// Negative stored section coordinates make the key constructor throw. The cursor is then
		// reported as empty rather than clamped, unlike a negative entry index.
		try {
			return Optional.of(new BlueprintProjectWorkCursor(
					new BlueprintProjectSectionKey(
							tag.m_128451_(KEY_SECTION_X),
							tag.m_128451_(KEY_SECTION_Y),
							tag.m_128451_(KEY_SECTION_Z)
					),
					tag.m_128451_(KEY_ENTRY_INDEX)
			));
		} catch (IllegalArgumentException ignored) {
			return Optional.empty();
		}
	}
}
