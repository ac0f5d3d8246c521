/*
 * Maps blueprint projects onto a directory tree and reads and writes their index and section
 * files. Paths nest as store root, then the source's serialized name, then one directory per
 * project. Each project directory holds project.dat and a sections folder with one file per
 * section key. Files go through BlueprintExternalFileIo as compressed tags, and the readers return
 * empty when a file is absent or its tag does not parse.
 */
package com.valvoza.beeworkforce.item;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;

public final class BlueprintProjectStore {
	public static final String PROJECT_STORE_DIRECTORY = "blueprint_projects";
	public static final String INDEX_FILE_NAME = "project.dat";
	public static final String SECTION_DIRECTORY = "sections";

	private BlueprintProjectStore() {
	}

	/**
	 * With no game directory, the path is relative to the working directory and still ends in
	 * config/beeworkforce/blueprint_projects.
	 */
	public static Path defaultProjectStoreDirectory(Path gameDirectory) {
		Path root = gameDirectory == null ? Path.of(".") : gameDirectory;
		return root.resolve("config")
				.resolve("beeworkforce")
				.resolve(PROJECT_STORE_DIRECTORY)
				.normalize();
	}

	public static Path sourceDirectory(Path storeDirectory, BlueprintProjectSource source) {
		Path root = storeDirectory == null ? Path.of(".") : storeDirectory;
		// A null source maps to USER, matching the default in BlueprintProjectIndex.
		BlueprintProjectSource safeSource = source == null ? BlueprintProjectSource.USER : source;
		return root.resolve(safeSource.serializedName()).normalize();
	}

	public static Path resolveProjectDirectory(Path storeDirectory, BlueprintProjectSource source, String projectId) {
		String safeId = safe(projectId);
		if (safeId.isEmpty()) {
			throw new IllegalArgumentException("Project ID is required");
		}

		// Both paths are made absolute and normalized before comparing. An id whose directory name
		// would resolve outside the source directory is therefore rejected instead of being used.
		Path sourceDirectory = sourceDirectory(storeDirectory, source).toAbsolutePath().normalize();
		Path resolved = sourceDirectory.resolve(projectDirectoryName(safeId)).normalize();
		if (!resolved.startsWith(sourceDirectory)) {
			throw new IllegalArgumentException("Invalid project ID: " + projectId);
		}
		return resolved;
	}

	/**
	 * The readable part is sanitized, but the hash covers the trimmed raw id. Two ids that
	 * sanitize to the same text still get different directory names unless their hashes clash.
	 */
	public static String projectDirectoryName(String projectId) {
		String safe = BlueprintExternalFileIo.sanitizeFileNamePart(projectId);
		return safe + "-" + shortSha1(safe(projectId));
	}

	public static Path indexFile(Path projectDirectory) {
		return projectDirectory.resolve(INDEX_FILE_NAME).normalize();
	}

	public static Path sectionsDirectory(Path projectDirectory) {
		return projectDirectory.resolve(SECTION_DIRECTORY).normalize();
	}

	/**
	 * The file name comes only from the key, so writeSection and readSection reach the same file
	 * whenever they are given equal keys.
	 */
	public static Path sectionFile(Path projectDirectory, BlueprintProjectSectionKey key) {
		if (key == null) {
			throw new IllegalArgumentException("Section key is required");
		}
		return sectionsDirectory(projectDirectory).resolve(key.fileName()).normalize();
	}

	public static void writeIndex(Path projectDirectory, BlueprintProjectIndex index) throws IOException {
		if (index == null) {
			throw new IllegalArgumentException("Project index is required");
		}
		BlueprintExternalFileIo.writeCompressedTag(indexFile(projectDirectory), index.toTag());
	}

	public static Optional<BlueprintProjectIndex> readIndex(Path projectDirectory) throws IOException {
		Path index = indexFile(projectDirectory);
		// A missing index gives empty, while a failure reading an existing file propagates as
		// IOException.
		if (!Files.isRegularFile(index)) {
			return Optional.empty();
		}
		CompoundTag tag = BlueprintExternalFileIo.readCompressedTag(index);
		return BlueprintProjectIndex.fromTag(tag);
	}

	public static void writeSection(Path projectDirectory, BlueprintProjectSectionData section) throws IOException {
		if (section == null) {
			throw new IllegalArgumentException("Project section is required");
		}
		BlueprintExternalFileIo.writeCompressedTag(sectionFile(projectDirectory, section.key()), section.toTag());
	}

	public static Optional<BlueprintProjectSectionData> readSection(
			Path projectDirectory,
			BlueprintProjectSectionKey key
	) throws IOException {
		Path section = sectionFile(projectDirectory, key);
		if (!Files.isRegularFile(section)) {
			return Optional.empty();
		}
		CompoundTag tag = BlueprintExternalFileIo.readCompressedTag(section);
		return BlueprintProjectSectionData.fromTag(tag);
	}

	/**
	 * Takes the first 6 bytes of the SHA-1 digest as two-digit lowercase hex each, so the result
	 * is 12 hex characters.
	 */
	private static String shortSha1(String value) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			byte[] hash = digest.digest(safe(value).getBytes(StandardCharsets.UTF_8));
			StringBuilder builder = new StringBuilder();
			for (int index = 0; index < 6; index++) {
				builder.append(String.format("%02x", hash[index]));
			}
			return builder.toString();
		} catch (NoSuchAlgorithmException ex) {
			throw new IllegalStateException("SHA-1 digest is unavailable", ex);
		}
	}

	private static String safe(String value) {
		return value == null ? "" : value.trim();
	}
}
