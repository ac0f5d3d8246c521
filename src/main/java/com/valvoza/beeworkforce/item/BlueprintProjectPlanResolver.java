/*
 * Turns a project reference into the project's directory in the store plus its parsed index. The
 * reference comes either from a card stack or is given directly. The stack overload reads the card
 * and delegates to the reference overload. That overload locates the directory through
 * BlueprintProjectStore, reads project.dat, and accepts the result only if the index's source and
 * id agree with the reference.
 */
package com.valvoza.beeworkforce.item;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Optional;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.FMLPaths;

public final class BlueprintProjectPlanResolver {
	private BlueprintProjectPlanResolver() {
	}

	/**
	 * The store root is derived from the Forge game directory; BlueprintProjectStore appends the
	 * fixed sub-path.
	 */
	public static Path defaultProjectStoreDirectory() {
		return BlueprintProjectStore.defaultProjectStoreDirectory(FMLPaths.GAMEDIR.get());
	}

	public static Optional<ResolvedProject> resolve(Path storeDirectory, ItemStack projectCard) throws IOException {
		Optional<BlueprintProjectCardData.ProjectReference> projectOptional = BlueprintProjectCardData.readProject(projectCard);
		if (projectOptional.isEmpty()) {
			return Optional.empty();
		}
		return resolve(storeDirectory, projectOptional.get());
	}

	public static Optional<ResolvedProject> resolve(
			Path storeDirectory,
			BlueprintProjectCardData.ProjectReference reference
	) throws IOException {
		// A null reference, or one whose normalized id is empty, gives empty before any path is
		// built or file is touched.
		if (reference == null || reference.normalized().projectId().isEmpty()) {
			return Optional.empty();
		}

		BlueprintProjectCardData.ProjectReference normalized = reference.normalized();
		Path projectDirectory = BlueprintProjectStore.resolveProjectDirectory(
				storeDirectory,
				normalized.source(),
				normalized.projectId()
		);
		Optional<BlueprintProjectIndex> index = BlueprintProjectStore.readIndex(projectDirectory);
		// A missing or unparsable index and a mismatched index are treated alike: both give empty
		// rather than an error.
		if (index.isEmpty() || !matches(normalized, index.get())) {
			return Optional.empty();
		}
		return Optional.of(new ResolvedProject(projectDirectory, index.get()));
	}

	/**
	 * Only the source and the id are compared. The display name, size and counts on the card may
	 * differ from the index without failing the match.
	 */
	private static boolean matches(
			BlueprintProjectCardData.ProjectReference reference,
			BlueprintProjectIndex index
	) {
		return index.source() == reference.source()
				&& index.projectId().equals(reference.projectId());
	}

	public record ResolvedProject(
			Path projectDirectory,
			BlueprintProjectIndex index
	) {
	}
}
