/*
 * One section of a blueprint project as stored on disk: its grid key, origin, dimensions and the
 * block entries it holds. toTag writes a versioned compound with a Blocks list, where each entry
 * holds X, Y, Z and an encoded State. fromTag reads it back through BlueprintItemData and skips
 * unreadable entries instead of failing the whole section. BlueprintProjectStore stores each
 * section tag as its own file.
 */
package com.valvoza.beeworkforce.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public record BlueprintProjectSectionData(
		BlueprintProjectSectionKey key,
		int originX,
		int originY,
		int originZ,
		int sizeX,
		int sizeY,
		int sizeZ,
		List<BlueprintItemData.BlockEntry> entries
) {
	public static final int CURRENT_VERSION = 1;

	private static final String KEY_VERSION = "Version";
	private static final String KEY_SECTION_X = "SectionX";
	private static final String KEY_SECTION_Y = "SectionY";
	private static final String KEY_SECTION_Z = "SectionZ";
	private static final String KEY_ORIGIN_X = "OriginX";
	private static final String KEY_ORIGIN_Y = "OriginY";
	private static final String KEY_ORIGIN_Z = "OriginZ";
	private static final String KEY_SIZE_X = "SizeX";
	private static final String KEY_SIZE_Y = "SizeY";
	private static final String KEY_SIZE_Z = "SizeZ";

	public BlueprintProjectSectionData {
		// A null key becomes section (0,0,0). Sizes clamp to zero, while origins are kept as given
		// and may be negative. Entries are copied into an immutable list, and a null list is
		// treated as empty.
		key = key == null ? new BlueprintProjectSectionKey(0, 0, 0) : key;
		sizeX = nonNegative(sizeX);
		sizeY = nonNegative(sizeY);
		sizeZ = nonNegative(sizeZ);
		entries = List.copyOf(entries == null ? List.of() : entries);
	}

	public CompoundTag toTag() {
		CompoundTag tag = new CompoundTag();
		tag.m_128405_(KEY_VERSION, CURRENT_VERSION);
		tag.m_128405_(KEY_SECTION_X, key.sectionX());
		tag.m_128405_(KEY_SECTION_Y, key.sectionY());
		tag.m_128405_(KEY_SECTION_Z, key.sectionZ());
		tag.m_128405_(KEY_ORIGIN_X, originX);
		tag.m_128405_(KEY_ORIGIN_Y, originY);
		tag.m_128405_(KEY_ORIGIN_Z, originZ);
		tag.m_128405_(KEY_SIZE_X, sizeX);
		tag.m_128405_(KEY_SIZE_Y, sizeY);
		tag.m_128405_(KEY_SIZE_Z, sizeZ);

		ListTag blocks = new ListTag();
		for (BlueprintItemData.BlockEntry entry : entries) {
			if (entry == null) {
				continue;
			}

			// Entries whose state cannot be encoded are dropped silently. A write followed by a
			// read can therefore return fewer entries than the section held.
			CompoundTag stateTag = BlueprintBlockStateCodec.writeBlockState(entry.state());
			if (stateTag == null) {
				continue;
			}

			CompoundTag blockTag = new CompoundTag();
			blockTag.m_128405_("X", entry.x());
			blockTag.m_128405_("Y", entry.y());
			blockTag.m_128405_("Z", entry.z());
			blockTag.m_128365_("State", stateTag);
			blocks.add(blockTag);
		}
		tag.m_128365_("Blocks", blocks);
		return tag;
	}

	public static Optional<BlueprintProjectSectionData> fromTag(CompoundTag tag) {
		// Any Version other than CURRENT_VERSION rejects the section before any block is read.
		if (tag == null || tag.m_128451_(KEY_VERSION) != CURRENT_VERSION) {
			return Optional.empty();
		}

		try {
			BlueprintProjectSectionKey key = new BlueprintProjectSectionKey(
					tag.m_128451_(KEY_SECTION_X),
					tag.m_128451_(KEY_SECTION_Y),
					tag.m_128451_(KEY_SECTION_Z)
			);
			List<BlueprintItemData.BlockEntry> entries = new ArrayList<>();
			ListTag blocks = tag.m_128437_("Blocks", 10);
			for (Tag rawTag : blocks) {
				// Each element must be a CompoundTag with a State entry of the expected type.
				// Other elements are skipped one by one.
				if (!(rawTag instanceof CompoundTag blockTag) || !blockTag.m_128425_("State", 10)) {
					continue;
				}

				BlueprintBlockStateCodec.DecodeResult result = BlueprintItemData.readBlockState(blockTag.m_128469_("State"));
				// A rejected state skips just this block, and the section still loads with its
				// remaining entries.
				if (result.isRejected()) {
					continue;
				}

				entries.add(new BlueprintItemData.BlockEntry(
						blockTag.m_128451_("X"),
						blockTag.m_128451_("Y"),
						blockTag.m_128451_("Z"),
						result.state()
				));
			}

			return Optional.of(new BlueprintProjectSectionData(
					key,
					tag.m_128451_(KEY_ORIGIN_X),
					tag.m_128451_(KEY_ORIGIN_Y),
					tag.m_128451_(KEY_ORIGIN_Z),
					tag.m_128451_(KEY_SIZE_X),
					tag.m_128451_(KEY_SIZE_Y),
					tag.m_128451_(KEY_SIZE_Z),
					entries
			));
		} catch (IllegalArgumentException ignored) {
			// Negative section coordinates make BlueprintProjectSectionKey throw
			// IllegalArgumentException, and the whole section is then reported as empty.
			return Optional.empty();
		}
	}

	private static int nonNegative(int value) {
		return Math.max(0, value);
	}
}
