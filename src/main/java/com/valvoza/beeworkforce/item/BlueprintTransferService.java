/*
 * Moves blueprints between in-game items and compressed .bwbp files, in both directions. Export
 * takes either a printed blueprint paper, which is validated and written as a normal blueprint
 * file, or a project card. For a card, the project is resolved in the project store and written
 * with all its stored sections as a large-project file, and each target gets a UTC timestamp and a
 * numeric suffix if the name is taken. Import scans the user blueprint directory first, falls back
 * to built-in resources from a ResourceManager, and returns the first entry that reads
 * successfully. Large projects are copied into the project store under the USER source before a
 * project card is made. Caught IOException and IllegalArgumentException become an ExportStatus or
 * an empty Optional instead of propagating.
 */
package com.valvoza.beeworkforce.item;

import com.valvoza.beeworkforce.registry.ModItems;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.fml.loading.FMLPaths;

public final class BlueprintTransferService {
  /**
   * Fixed to UTC so export file names do not depend on the server's time zone.
   */
  private static final DateTimeFormatter EXPORT_TIMESTAMP =
      DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss").withZone(ZoneOffset.UTC);

  private BlueprintTransferService() {}

  /**
   * The folder is placed under the game directory from FMLPaths; where exactly is decided by
   * BlueprintExternalFileIo.defaultBlueprintDirectory.
   */
  public static Path defaultUserBlueprintDirectory() {
    return BlueprintExternalFileIo.defaultBlueprintDirectory(
        FMLPaths.GAMEDIR.get());
  }

  /**
   * Checks run in order: the stack, validation against current limits, reading the root tag, then
   * the write. Each failure returns its own status, and INVALID_BLUEPRINT and WRITE_FAILED carry
   * the validation result so callers can report why. A null createdAt falls back to the current
   * time.
   */
  public static ExportResult exportPrintedBlueprint(Path blueprintDirectory, ItemStack printedBlueprint,
      Instant createdAt) {
    // A null stack, or one that fails either of these two checks against PRINTED_BLUEPRINT_PAPER,
    // is reported as MISSING_PRINTED_BLUEPRINT with no validation result.
    if (printedBlueprint == null || printedBlueprint.m_41619_()
        || !printedBlueprint.m_150930_((Item) ModItems.PRINTED_BLUEPRINT_PAPER.get())) {
      return ExportResult.failed(ExportStatus.MISSING_PRINTED_BLUEPRINT, null);
    }
    BlueprintValidationResult validation = BlueprintValidator.validateForCurrentLimits(printedBlueprint);
    if (!validation.isValid()) {
      return ExportResult.failed(ExportStatus.INVALID_BLUEPRINT, validation);
    }
    CompoundTag blueprintRoot = BlueprintItemData.getBlueprintRoot(printedBlueprint);
    // A null root is also reported as INVALID_BLUEPRINT, carrying the validation result just
    // computed even though it passed.
    if (blueprintRoot == null) {
      return ExportResult.failed(ExportStatus.INVALID_BLUEPRINT, validation);
    }
    String displayName = printedBlueprint.m_41786_().getString();
    Path target = resolveExportFile(blueprintDirectory, displayName, createdAt == null ? Instant.now() : createdAt);
    CompoundTag fileTag = BlueprintExternalFileData.createNormalBlueprintFile(displayName, blueprintRoot);
    try {
      BlueprintExternalFileIo.writeCompressed(target, fileTag);
      return ExportResult.exported(target, displayName);
    } catch (IOException | IllegalArgumentException ex) {
      return ExportResult.failed(ExportStatus.WRITE_FAILED, validation);
    }
  }

  /**
   * Printed paper is handed to exportPrintedBlueprint, so its statuses come back unchanged, and
   * project cards are exported as large-project files. Anything else is MISSING_EXPORT_INPUT, and
   * failures on the card path never carry a validation result.
   */
  public static ExportResult exportBlueprintPlan(Path blueprintDirectory, ItemStack planStack, Instant createdAt) {
    if (planStack == null || planStack.m_41619_()) {
      return ExportResult.failed(ExportStatus.MISSING_EXPORT_INPUT, null);
    }
    if (planStack.m_150930_((Item) ModItems.PRINTED_BLUEPRINT_PAPER.get())) {
      return exportPrintedBlueprint(blueprintDirectory, planStack, createdAt);
    }
    if (!planStack.m_150930_((Item) ModItems.BLUEPRINT_PROJECT_CARD.get())) {
      return ExportResult.failed(ExportStatus.MISSING_EXPORT_INPUT, null);
    }
    Optional<BlueprintProjectCardData.ProjectReference> reference = BlueprintProjectCardData.readProject(planStack);
    if (reference.isEmpty()) {
      return ExportResult.failed(ExportStatus.INVALID_BLUEPRINT, null);
    }
    String displayName = BlueprintProjectCardData.displayNameOrProjectId(reference.get());
    // The file name is chosen from the card's display name or project id before the project is
    // resolved.
    Path target = resolveExportFile(blueprintDirectory, displayName, createdAt == null ? Instant.now() : createdAt);
    try {
      // Resolution uses the default project store directory, not a directory passed in, unlike the
      // import methods, which take projectStoreDirectory as a parameter.
      BlueprintProjectPlanResolver.ResolvedProject resolvedProject = BlueprintProjectPlanResolver.resolve(
          BlueprintProjectPlanResolver.defaultProjectStoreDirectory(),
          reference.get()).orElse(null);
      if (resolvedProject == null) {
        return ExportResult.failed(ExportStatus.INVALID_BLUEPRINT, null);
      }
      // The file holds the index together with every section read back from the project directory,
      // which is what lets importLargeProjectBundleIfPresent rebuild the project in another store.
      CompoundTag fileTag = BlueprintExternalFileData.createLargeProjectFile(reference.get(), resolvedProject.index(),
          readProjectSections(resolvedProject.projectDirectory(), resolvedProject.index()));
      BlueprintExternalFileIo.writeCompressed(target, fileTag);
      return ExportResult.exported(target, displayName);
    } catch (IOException | IllegalArgumentException ex) {
      return ExportResult.failed(ExportStatus.WRITE_FAILED, null);
    }
  }

  /**
   * User files take precedence, and built-in resources are searched only when no user file yields
   * a normal blueprint.
   */
  public static Optional<ImportedBlueprint> loadFirstNormalBlueprint(Path userBlueprintDirectory,
      ResourceManager resourceManager) {
    Optional<ImportedBlueprint> userBlueprint = loadFirstNormalUserBlueprint(userBlueprintDirectory);
    if (userBlueprint.isPresent()) {
      return userBlueprint;
    }
    return loadFirstNormalBuiltInBlueprint(resourceManager);
  }

  public static Optional<ImportedBlueprint> loadFirstNormalUserBlueprint(Path userBlueprintDirectory) {
    // Entries are taken in the order BlueprintCatalog returns them. Invalid entries and large
    // projects are skipped, and an entry that fails to load is passed over so the next candidate
    // gets a chance.
    for (BlueprintCatalogEntry entry : BlueprintCatalog.listUserBlueprints(userBlueprintDirectory)) {
      if (!entry.valid() || entry.kind() != BlueprintExternalFileData.BlueprintFileKind.NORMAL) {
        continue;
      }
      Optional<ImportedBlueprint> imported = loadNormalUserBlueprint(userBlueprintDirectory, entry.sourceId());
      if (imported.isPresent()) {
        return imported;
      }
    }
    return Optional.empty();
  }

  /**
   * Any resolve or read error gives empty, and so does a file whose metadata is missing or not
   * NORMAL, via readNormalBlueprint.
   */
  public static Optional<ImportedBlueprint> loadNormalUserBlueprint(Path userBlueprintDirectory, String sourceId) {
    try {
      Path source = BlueprintExternalFileIo.resolveUserFile(userBlueprintDirectory, sourceId);
      CompoundTag fileTag = BlueprintExternalFileIo.readCompressed(source);
      return readNormalBlueprint(fileTag);
    } catch (IOException | IllegalArgumentException ex) {
      return Optional.empty();
    }
  }

  /**
   * A null manager gives empty, so callers without resource access just get no built-in
   * blueprints.
   */
  public static Optional<ImportedBlueprint> loadFirstNormalBuiltInBlueprint(ResourceManager resourceManager) {
    if (resourceManager == null) {
      return Optional.empty();
    }
    for (BlueprintCatalogEntry entry : BlueprintCatalog.listBuiltInBlueprints(resourceManager)) {
      if (!entry.valid() || entry.kind() != BlueprintExternalFileData.BlueprintFileKind.NORMAL) {
        continue;
      }
      // Source ids for which m_135820_ returns null are skipped instead of ending the scan.
      ResourceLocation resourceId = ResourceLocation.m_135820_(entry.sourceId());
      if (resourceId == null) {
        continue;
      }
      Optional<Resource> resource = resourceManager.m_213713_(resourceId);
      if (resource.isEmpty()) {
        continue;
      }
      try {
        // Read errors are swallowed per entry, so one broken resource does not stop the search
        // through the rest.
        CompoundTag fileTag = BlueprintExternalFileIo.readCompressedTag(resource.get().m_215507_());
        Optional<ImportedBlueprint> imported = readNormalBlueprint(fileTag);
        if (imported.isPresent()) {
          return imported;
        }
      } catch (IOException | IllegalArgumentException ignored) {
      }
    }
    return Optional.empty();
  }

  /**
   * Uses the same user-then-built-in order as loadFirstNormalBlueprint but accepts both kinds. A
   * normal file becomes a printed blueprint item, and a large project becomes a project card.
   */
  public static Optional<ImportedConstructionPlan> loadFirstImportablePlan(Path userBlueprintDirectory,
      ResourceManager resourceManager, Path projectStoreDirectory) {
    Optional<ImportedConstructionPlan> userPlan = loadFirstImportableUserPlan(userBlueprintDirectory,
        projectStoreDirectory);
    if (userPlan.isPresent()) {
      return userPlan;
    }
    return loadFirstImportableBuiltInPlan(resourceManager, projectStoreDirectory);
  }

  public static Optional<ImportedConstructionPlan> loadFirstImportableUserPlan(Path userBlueprintDirectory,
      Path projectStoreDirectory) {
    for (BlueprintCatalogEntry entry : BlueprintCatalog.listUserBlueprints(userBlueprintDirectory)) {
      if (!entry.valid()) {
        continue;
      }
      // A normal entry that fails to load moves on to the next entry and is not retried as a large
      // project.
      if (entry.kind() == BlueprintExternalFileData.BlueprintFileKind.NORMAL) {
        Optional<ImportedBlueprint> imported = loadNormalUserBlueprint(userBlueprintDirectory, entry.sourceId());
        if (imported.isPresent()) {
          return imported.map(BlueprintTransferService::createPrintedBlueprintPlan);
        }
        continue;
      }
      // Entries of any kind other than NORMAL or LARGE_PROJECT are passed over.
      if (entry.kind() == BlueprintExternalFileData.BlueprintFileKind.LARGE_PROJECT) {
        Optional<ImportedConstructionPlan> imported = loadLargeProjectUserPlan(userBlueprintDirectory,
            entry.sourceId(), projectStoreDirectory);
        if (imported.isPresent()) {
          return imported;
        }
      }
    }
    return Optional.empty();
  }

  public static Optional<ImportedConstructionPlan> loadLargeProjectUserPlan(Path userBlueprintDirectory,
      String sourceId, Path projectStoreDirectory) {
    try {
      Path source = BlueprintExternalFileIo.resolveUserFile(userBlueprintDirectory, sourceId);
      CompoundTag fileTag = BlueprintExternalFileIo.readCompressed(source);
      return readLargeProjectPlan(fileTag, projectStoreDirectory);
    } catch (IOException | IllegalArgumentException ex) {
      return Optional.empty();
    }
  }

  /**
   * Unlike the user scan, any valid entry that is not NORMAL is handed to readLargeProjectPlan,
   * which decides whether it is usable.
   */
  public static Optional<ImportedConstructionPlan> loadFirstImportableBuiltInPlan(ResourceManager resourceManager,
      Path projectStoreDirectory) {
    if (resourceManager == null) {
      return Optional.empty();
    }
    for (BlueprintCatalogEntry entry : BlueprintCatalog.listBuiltInBlueprints(resourceManager)) {
      if (!entry.valid()) {
        continue;
      }
      ResourceLocation resourceId = ResourceLocation.m_135820_(entry.sourceId());
      if (resourceId == null) {
        continue;
      }
      Optional<Resource> resource = resourceManager.m_213713_(resourceId);
      if (resource.isEmpty()) {
        continue;
      }
      try {
        CompoundTag fileTag = BlueprintExternalFileIo.readCompressedTag(resource.get().m_215507_());
        Optional<ImportedConstructionPlan> imported = entry.kind() == BlueprintExternalFileData.BlueprintFileKind.NORMAL
            ? readNormalBlueprint(fileTag).map(BlueprintTransferService::createPrintedBlueprintPlan)
            : readLargeProjectPlan(fileTag, projectStoreDirectory);
        if (imported.isPresent()) {
          return imported;
        }
      } catch (IOException | IllegalArgumentException ignored) {
      }
    }
    return Optional.empty();
  }

  /**
   * A null import or null root gives ItemStack.f_41583_. Otherwise the root is stored on a fresh
   * paper stack under the BeeWorkforceBlueprint key.
   */
  public static ItemStack createPrintedBlueprintItem(ImportedBlueprint importedBlueprint) {
    if (importedBlueprint == null || importedBlueprint.blueprintRoot() == null) {
      return ItemStack.f_41583_;
    }
    ItemStack stack = new ItemStack((ItemLike) ModItems.PRINTED_BLUEPRINT_PAPER.get());
    stack.m_41784_().m_128365_("BeeWorkforceBlueprint", importedBlueprint.blueprintRoot().m_6426_());
    return stack;
  }

  public static ItemStack createProjectCardItem(BlueprintProjectCardData.ProjectReference reference) {
    // A null reference, or one whose normalized project id is empty, gives ItemStack.f_41583_
    // instead of a card.
    if (reference == null || reference.normalized().projectId().isEmpty()) {
      return ItemStack.f_41583_;
    }
    ItemStack stack = new ItemStack((ItemLike) ModItems.BLUEPRINT_PROJECT_CARD.get());
    BlueprintProjectCardData.writeProject(stack, reference);
    return stack;
  }

  /**
   * Metadata must be present and NORMAL before the root is read, and the display name comes from
   * the metadata, not the root.
   */
  static Optional<ImportedBlueprint> readNormalBlueprint(CompoundTag fileTag) {
    Optional<BlueprintExternalFileData.BlueprintFileMetadata> metadata = BlueprintExternalFileData.readMetadata(fileTag);
    if (metadata.isEmpty() || metadata.get().kind() != BlueprintExternalFileData.BlueprintFileKind.NORMAL) {
      return Optional.empty();
    }
    return BlueprintExternalFileData.readNormalBlueprintRoot(fileTag)
        .map(root -> new ImportedBlueprint(metadata.get().displayName(), root));
  }

  /**
   * Handles two file shapes. A file with an embedded bundle is first imported into the store,
   * while a file with only a reference must name a project already in the store. Either way the
   * project must then resolve in projectStoreDirectory, so a card is only made for a project that
   * resolves.
   */
  static Optional<ImportedConstructionPlan> readLargeProjectPlan(CompoundTag fileTag, Path projectStoreDirectory) {
    Optional<BlueprintExternalFileData.BlueprintProjectBundle> bundle =
        BlueprintExternalFileData.readLargeProjectBundle(fileTag);
    // This read of the bundle only chooses the branch; importLargeProjectBundleIfPresent reads it
    // again itself.
    Optional<BlueprintProjectCardData.ProjectReference> reference = bundle.isPresent()
        ? importLargeProjectBundleIfPresent(fileTag, projectStoreDirectory)
        : BlueprintExternalFileData.readLargeProjectReference(fileTag);
    if (reference.isEmpty()) {
      return Optional.empty();
    }
    try {
      if (BlueprintProjectPlanResolver.resolve(projectStoreDirectory, reference.get()).isEmpty()) {
        return Optional.empty();
      }
    } catch (IOException | IllegalArgumentException ex) {
      return Optional.empty();
    }
    ItemStack projectCard = createProjectCardItem(reference.get());
    if (projectCard.m_41619_()) {
      return Optional.empty();
    }
    return Optional.of(new ImportedConstructionPlan(BlueprintProjectCardData.displayNameOrProjectId(reference.get()),
        projectCard));
  }

  /**
   * Copies a bundled project into the store under the USER source, keeping every other index field
   * from the file. If the target directory already has an index, nothing is written: a matching
   * index is reused, and one that differs in any field compared by indexesMatch gives empty, so an
   * existing project is not overwritten. The display name is not compared, so an otherwise
   * identical project under another name reuses the stored one.
   */
  static Optional<BlueprintProjectCardData.ProjectReference> importLargeProjectBundleIfPresent(
      CompoundTag fileTag, Path projectStoreDirectory) {
    Optional<BlueprintExternalFileData.BlueprintProjectBundle> bundle =
        BlueprintExternalFileData.readLargeProjectBundle(fileTag);
    if (bundle.isEmpty()) {
      return Optional.empty();
    }
    BlueprintProjectIndex sourceIndex = bundle.get().index();
    BlueprintProjectIndex importedIndex = new BlueprintProjectIndex(
        BlueprintProjectSource.USER,
        sourceIndex.projectId(),
        sourceIndex.displayName(),
        sourceIndex.sizeX(),
        sourceIndex.sizeY(),
        sourceIndex.sizeZ(),
        sourceIndex.sectionSizeX(),
        sourceIndex.sectionSizeY(),
        sourceIndex.sectionSizeZ(),
        sourceIndex.sectionCount(),
        sourceIndex.storedBlockCount());
    try {
      Path projectDirectory = BlueprintProjectStore.resolveProjectDirectory(projectStoreDirectory,
          BlueprintProjectSource.USER, importedIndex.projectId());
      Optional<BlueprintProjectIndex> existing = BlueprintProjectStore.readIndex(projectDirectory);
      if (existing.isPresent()) {
        return indexesMatch(existing.get(), importedIndex) ? Optional.of(existing.get().asProjectReference())
            : Optional.empty();
      }
      // The index is written after the sections, so an import that fails partway leaves no index to reuse.
      for (BlueprintProjectSectionData section : bundle.get().sections()) {
        BlueprintProjectStore.writeSection(projectDirectory, section);
      }
      BlueprintProjectStore.writeIndex(projectDirectory, importedIndex);
      return Optional.of(importedIndex.asProjectReference());
    } catch (IOException | IllegalArgumentException ex) {
      return Optional.empty();
    }
  }

  /**
   * Walks the section grid Y, then Z, then X, asking the store for each key, and keeps only the
   * sections that exist. For example, a 40x16x20 project with 16x16x16 sections gives 3x1x2 = 6
   * keys to try.
   */
  private static List<BlueprintProjectSectionData> readProjectSections(Path projectDirectory,
      BlueprintProjectIndex index) throws IOException {
    List<BlueprintProjectSectionData> sections = new ArrayList<>();
    int sectionsX = ceilDiv(index.sizeX(), index.sectionSizeX());
    int sectionsY = ceilDiv(index.sizeY(), index.sectionSizeY());
    int sectionsZ = ceilDiv(index.sizeZ(), index.sectionSizeZ());
    for (int sectionY = 0; sectionY < sectionsY; sectionY++) {
      for (int sectionZ = 0; sectionZ < sectionsZ; sectionZ++) {
        for (int sectionX = 0; sectionX < sectionsX; sectionX++) {
          BlueprintProjectStore.readSection(projectDirectory,
              new BlueprintProjectSectionKey(sectionX, sectionY, sectionZ)).ifPresent(sections::add);
        }
      }
    }
    return sections;
  }

  /**
   * The display name is deliberately not part of the comparison; every size, count, source and id
   * field is.
   */
  private static boolean indexesMatch(BlueprintProjectIndex left, BlueprintProjectIndex right) {
    return left.source() == right.source()
        && left.projectId().equals(right.projectId())
        && left.sizeX() == right.sizeX()
        && left.sizeY() == right.sizeY()
        && left.sizeZ() == right.sizeZ()
        && left.sectionSizeX() == right.sectionSizeX()
        && left.sectionSizeY() == right.sectionSizeY()
        && left.sectionSizeZ() == right.sectionSizeZ()
        && left.sectionCount() == right.sectionCount()
        && left.storedBlockCount() == right.storedBlockCount();
  }

  /**
   * Rounds up, and a non-positive value or divisor gives 0, so a malformed index yields no
   * sections instead of dividing by zero. For example, 40 and 16 give (40 + 15) / 16 = 3.
   */
  private static int ceilDiv(int value, int divisor) {
    if (value <= 0 || divisor <= 0) {
      return 0;
    }
    return (value + divisor - 1) / divisor;
  }

  private static ImportedConstructionPlan createPrintedBlueprintPlan(ImportedBlueprint importedBlueprint) {
    return new ImportedConstructionPlan(importedBlueprint.displayName(), createPrintedBlueprintItem(importedBlueprint));
  }

  /**
   * Builds blueprint_<timestamp>_<sanitized name>.bwbp, using the relative directory "." when none
   * is given. If the name exists, it tries _2, then _3 and so on until a free name is found, so
   * earlier exports are never replaced.
   */
  static Path resolveExportFile(Path blueprintDirectory, String displayName, Instant createdAt) {
    Path directory = blueprintDirectory == null ? Path.of(".") : blueprintDirectory;
    String safeName = BlueprintExternalFileIo.sanitizeFileNamePart(displayName);
    String timestamp = EXPORT_TIMESTAMP.format(createdAt == null ? Instant.now() : createdAt);
    String baseName = "blueprint_" + timestamp + "_" + safeName;
    Path target = directory.resolve(baseName + ".bwbp").normalize();
    int suffix = 2;
    while (Files.exists(target)) {
      target = directory.resolve(baseName + "_" + suffix + ".bwbp").normalize();
      suffix++;
    }
    return target;
  }

  /**
   * Only EXPORTED means success. MISSING_PRINTED_BLUEPRINT comes from the printed-paper path, and
   * MISSING_EXPORT_INPUT means the stack was empty or neither accepted item.
   */
  public enum ExportStatus {
    EXPORTED,
    MISSING_EXPORT_INPUT,
    MISSING_PRINTED_BLUEPRINT,
    INVALID_BLUEPRINT,
    WRITE_FAILED
  }

  /**
   * On failure, target is null and displayName is empty. The validation is non-null only where
   * exportPrintedBlueprint passes one.
   */
  public record ExportResult(
      ExportStatus status,
      Path target,
      String displayName,
      BlueprintValidationResult validation) {
    public boolean exported() {
      return status == ExportStatus.EXPORTED;
    }

    static ExportResult exported(Path target, String displayName) {
      return new ExportResult(ExportStatus.EXPORTED, target, displayName, null);
    }

    static ExportResult failed(ExportStatus status, BlueprintValidationResult validation) {
      return new ExportResult(status, null, "", validation);
    }
  }

  public record ImportedBlueprint(String displayName, CompoundTag blueprintRoot) {
    /**
     * Trims the name, replaces a null root with an empty tag, and stores the result of m_6426_
     * instead of the tag passed in.
     */
    public ImportedBlueprint {
      displayName = displayName == null ? "" : displayName.trim();
      blueprintRoot = blueprintRoot == null ? new CompoundTag() : blueprintRoot.m_6426_();
    }
  }

  public record ImportedConstructionPlan(String displayName, ItemStack stack) {
    /**
     * A null name becomes empty, and a null stack becomes ItemStack.f_41583_. Otherwise the record
     * keeps the result of m_41777_, not the caller's stack.
     */
    public ImportedConstructionPlan {
      displayName = displayName == null ? "" : displayName.trim();
      stack = stack == null ? ItemStack.f_41583_ : stack.m_41777_();
    }
  }
}
