/*
 * Origin of a blueprint project. Each constant has a lowercase name used both in index tags and as
 * the store subdirectory.
 */
package com.valvoza.beeworkforce.item;

import java.util.Locale;
import java.util.Optional;

public enum BlueprintProjectSource {
	USER("user"),
	BUILT_IN("built_in");

	private final String serializedName;

	BlueprintProjectSource(String serializedName) {
		this.serializedName = serializedName;
	}

	public String serializedName() {
		return serializedName;
	}

	public static Optional<BlueprintProjectSource> fromSerializedName(String name) {
		// The name is trimmed and lowercased first, so " BUILT_IN " matches BUILT_IN. A null or
		// unknown name gives empty.
		String normalized = name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
		for (BlueprintProjectSource source : values()) {
			if (source.serializedName.equals(normalized)) {
				return Optional.of(source);
			}
		}
		return Optional.empty();
	}
}
