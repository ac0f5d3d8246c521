/*
 * Scans a box of the world, placed relative to this block by its horizontal facing, and writes
 * what it finds to a project directory on disk, then turns an empty project card into one that
 * refers to that project. While idle, players set the box size with adjustSize or setSize, and
 * startProjectJob checks both slots and the target directory before arming the job. serverTick
 * then drives tickScanJob, which visits up to 2048 positions per tick, buffers entries for the
 * current 16-block section and flushes each finished section through BlueprintProjectStore. All
 * job state, including the buffered entries, is saved to NBT so a scan resumes after a reload.
 * finishProject writes the index and fills the output slot, while any write error, empty result or
 * stored-block overflow goes to failJob.
 */
package com.valvoza.beeworkforce.blockentity;

import com.valvoza.beeworkforce.config.BeeWorkforceConfig;
import com.valvoza.beeworkforce.construction.ConstructionSiteGeometry;
import com.valvoza.beeworkforce.item.BlueprintBlockStateCodec;
import com.valvoza.beeworkforce.item.BlueprintItemData;
import com.valvoza.beeworkforce.item.BlueprintProjectCardData;
import com.valvoza.beeworkforce.item.BlueprintProjectIndex;
import com.valvoza.beeworkforce.item.BlueprintProjectPlanResolver;
import com.valvoza.beeworkforce.item.BlueprintProjectSectionData;
import com.valvoza.beeworkforce.item.BlueprintProjectSectionKey;
import com.valvoza.beeworkforce.item.BlueprintProjectSource;
import com.valvoza.beeworkforce.item.BlueprintProjectStore;
import com.valvoza.beeworkforce.menu.HugeBlueprintCreatorMenu;
import com.valvoza.beeworkforce.registry.ModBlockEntityTypes;
import com.valvoza.beeworkforce.registry.ModItems;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class HugeBlueprintCreatorBlockEntity extends BlockEntity implements MenuProvider, Container {
	/**
	 * Slot layout: the empty card goes in INPUT_SLOT and the finished card appears in OUTPUT_SLOT.
	 */
	public static final int INPUT_SLOT = 0;
	public static final int OUTPUT_SLOT = 1;
	public static final int CONTAINER_SIZE = 2;
	/**
	 * Lower bound for every axis, enforced by clampSize even when the configured maximum is
	 * smaller.
	 */
	public static final int MIN_SIZE = 16;
	public static final int DEFAULT_SIZE_X = 64;
	public static final int DEFAULT_SIZE_Y = 32;
	public static final int DEFAULT_SIZE_Z = 64;
	public static final int SIZE_STEP = 16;

	/**
	 * Cap on positions visited per server tick; the default 64x32x64 box (131072 positions) takes
	 * 64 ticks.
	 */
	private static final int BLOCKS_PER_TICK = 2048;
	/**
	 * The box is cut into a grid of sections of this size; each section is buffered and written on
	 * its own, and these sizes are also recorded in the index.
	 */
	private static final int SECTION_SIZE_X = 16;
	private static final int SECTION_SIZE_Y = 16;
	private static final int SECTION_SIZE_Z = 16;
	/**
	 * UTC keeps the timestamp part of the project id independent of the server's time zone.
	 */
	private static final DateTimeFormatter PROJECT_ID_TIMESTAMP = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss")
			.withZone(ZoneOffset.UTC);

	private static final String TAG_ITEMS = "Items";
	private static final String TAG_SIZE_X = "SizeX";
	private static final String TAG_SIZE_Y = "SizeY";
	private static final String TAG_SIZE_Z = "SizeZ";
	private static final String TAG_ACTIVE = "Active";
	private static final String TAG_FAILED = "Failed";
	private static final String TAG_COMPLETED = "Completed";
	private static final String TAG_PROJECT_ID = "ProjectId";
	private static final String TAG_DISPLAY_NAME = "DisplayName";
	private static final String TAG_SECTION_X = "SectionX";
	private static final String TAG_SECTION_Y = "SectionY";
	private static final String TAG_SECTION_Z = "SectionZ";
	private static final String TAG_LOCAL_INDEX = "LocalIndex";
	private static final String TAG_STORED_BLOCK_COUNT = "StoredBlockCount";
	private static final String TAG_SCANNED_BLOCK_COUNT = "ScannedBlockCount";
	private static final String TAG_CURRENT_SECTION = "CurrentSection";

	private NonNullList<ItemStack> items = NonNullList.m_122780_(CONTAINER_SIZE, ItemStack.f_41583_);
	/**
	 * Initial sizes are the defaults clamped to the configured maximums as read when the block
	 * entity is built.
	 */
	private int sizeX = clampSize(DEFAULT_SIZE_X, BeeWorkforceConfig.maxLargeBlueprintSizeX());
	private int sizeY = clampSize(DEFAULT_SIZE_Y, BeeWorkforceConfig.maxLargeBlueprintSizeY());
	private int sizeZ = clampSize(DEFAULT_SIZE_Z, BeeWorkforceConfig.maxLargeBlueprintSizeZ());
	/**
	 * Run flags: startProjectJob sets active and clears the other two; finishProject and failJob
	 * clear active and set completed or failed; all false means idle.
	 */
	private boolean active;
	private boolean failed;
	private boolean completed;
	/**
	 * Relative id that also selects the project's directory in the store; displayName is its last
	 * path segment.
	 */
	private String projectId = "";
	private String displayName = "";
	/**
	 * Grid coordinates of the section being scanned, counted in sections rather than blocks.
	 */
	private int sectionX;
	private int sectionY;
	private int sectionZ;
	/**
	 * Position within the current section, decoded by scanOneBlock.
	 */
	private int localIndex;
	/**
	 * Counts entries kept over the whole job, including ones already flushed, and is checked
	 * against the configured limit; scannedBlockCount counts every position visited.
	 */
	private int storedBlockCount;
	private long scannedBlockCount;
	/**
	 * Ticks since the last full client sync; see the end of tickScanJob.
	 */
	private int syncTicker;
	/**
	 * Entries of the section being scanned; cleared after a successful flush and saved under
	 * CurrentSection so a half-done section survives a reload.
	 */
	private final List<BlueprintItemData.BlockEntry> currentSectionEntries = new ArrayList<>();

	public HugeBlueprintCreatorBlockEntity(final BlockPos pos, final BlockState state) {
		super(ModBlockEntityTypes.HUGE_BLUEPRINT_CREATOR_BLOCK_ENTITY.get(), pos, state);
	}

	/**
	 * Ticker entry point; client-side levels are ignored, so scanning happens only on the server.
	 */
	public static void serverTick(final Level level, final BlockPos pos, final BlockState state,
			final HugeBlueprintCreatorBlockEntity blockEntity) {
		if (level instanceof final ServerLevel serverLevel) {
			blockEntity.tickScanJob(serverLevel);
		}
	}

	/**
	 * Items are reset to empty first so slots missing from the tag come back empty. Sizes are
	 * clamped again to the current config, so a missing size tag (read as 0) becomes MIN_SIZE.
	 * Counters are floored at zero, and the buffered section is restored so scanning continues at
	 * localIndex.
	 */
	@Override
	public void m_142466_(final CompoundTag tag) {
		super.m_142466_(tag);
		this.items = NonNullList.m_122780_(CONTAINER_SIZE, ItemStack.f_41583_);
		ContainerHelper.m_18980_(tag, this.items);
		this.sizeX = clampSize(tag.m_128451_(TAG_SIZE_X), BeeWorkforceConfig.maxLargeBlueprintSizeX());
		this.sizeY = clampSize(tag.m_128451_(TAG_SIZE_Y), BeeWorkforceConfig.maxLargeBlueprintSizeY());
		this.sizeZ = clampSize(tag.m_128451_(TAG_SIZE_Z), BeeWorkforceConfig.maxLargeBlueprintSizeZ());
		this.active = tag.m_128471_(TAG_ACTIVE);
		this.failed = tag.m_128471_(TAG_FAILED);
		this.completed = tag.m_128471_(TAG_COMPLETED);
		this.projectId = tag.m_128461_(TAG_PROJECT_ID);
		this.displayName = tag.m_128461_(TAG_DISPLAY_NAME);
		this.sectionX = Math.max(0, tag.m_128451_(TAG_SECTION_X));
		this.sectionY = Math.max(0, tag.m_128451_(TAG_SECTION_Y));
		this.sectionZ = Math.max(0, tag.m_128451_(TAG_SECTION_Z));
		this.localIndex = Math.max(0, tag.m_128451_(TAG_LOCAL_INDEX));
		this.storedBlockCount = Math.max(0, tag.m_128451_(TAG_STORED_BLOCK_COUNT));
		this.scannedBlockCount = Math.max(0L, tag.m_128454_(TAG_SCANNED_BLOCK_COUNT));
		this.currentSectionEntries.clear();
		BlueprintProjectSectionData.fromTag(tag.m_128469_(TAG_CURRENT_SECTION))
				.ifPresent(section -> this.currentSectionEntries.addAll(section.entries()));
	}

	/**
	 * Writes every field, including the buffered section, which m_5995_ also reuses.
	 */
	@Override
	protected void m_183515_(final CompoundTag tag) {
		super.m_183515_(tag);
		ContainerHelper.m_18973_(tag, this.items);
		tag.m_128405_(TAG_SIZE_X, this.sizeX);
		tag.m_128405_(TAG_SIZE_Y, this.sizeY);
		tag.m_128405_(TAG_SIZE_Z, this.sizeZ);
		tag.m_128379_(TAG_ACTIVE, this.active);
		tag.m_128379_(TAG_FAILED, this.failed);
		tag.m_128379_(TAG_COMPLETED, this.completed);
		tag.m_128359_(TAG_PROJECT_ID, this.projectId);
		tag.m_128359_(TAG_DISPLAY_NAME, this.displayName);
		tag.m_128405_(TAG_SECTION_X, this.sectionX);
		tag.m_128405_(TAG_SECTION_Y, this.sectionY);
		tag.m_128405_(TAG_SECTION_Z, this.sectionZ);
		tag.m_128405_(TAG_LOCAL_INDEX, this.localIndex);
		tag.m_128405_(TAG_STORED_BLOCK_COUNT, this.storedBlockCount);
		tag.m_128356_(TAG_SCANNED_BLOCK_COUNT, this.scannedBlockCount);
		tag.m_128365_(TAG_CURRENT_SECTION, this.currentSectionData().toTag());
	}

	/**
	 * The client update tag is the full save data, so the screen sees the same progress counters
	 * and flags.
	 */
	@Override
	public CompoundTag m_5995_() {
		final CompoundTag tag = new CompoundTag();
		this.m_183515_(tag);
		return tag;
	}

	/**
	 * Builds the update packet from the update tag above.
	 */
	public ClientboundBlockEntityDataPacket getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.m_195640_(this);
	}

	@Override
	public Component m_5446_() {
		return Component.m_237115_("screen.beeworkforce.huge_blueprint_creator.title");
	}

	@Override
	public AbstractContainerMenu m_7208_(final int containerId, final Inventory playerInventory,
			final Player player) {
		// The menu gets only the block position, not this container.
		return new HugeBlueprintCreatorMenu(containerId, playerInventory, this.f_58858_);
	}

	public int getSizeX() {
		return this.sizeX;
	}

	public int getSizeY() {
		return this.sizeY;
	}

	public int getSizeZ() {
		return this.sizeZ;
	}

	public boolean isActive() {
		return this.active;
	}

	public boolean hasFailed() {
		return this.failed;
	}

	public boolean hasCompleted() {
		return this.completed;
	}

	public int getStoredBlockCount() {
		return this.storedBlockCount;
	}

	public long getScannedBlockCount() {
		return this.scannedBlockCount;
	}

	/**
	 * Multiplies in long so large configured boxes cannot overflow int; the default gives 131072.
	 */
	public long getTotalBlockCount() {
		return (long) this.sizeX * this.sizeY * this.sizeZ;
	}

	/**
	 * Ignored while a job runs. The delta is added to one axis and setSize clamps the result, so
	 * sizeX 64 with delta -64 gives 0, which becomes 16.
	 */
	public void adjustSize(final Axis axis, final int delta) {
		if (axis == null || delta == 0 || this.active) {
			return;
		}
		int nextX = this.sizeX;
		int nextY = this.sizeY;
		int nextZ = this.sizeZ;
		switch (axis) {
			case X -> nextX += delta;
			case Y -> nextY += delta;
			case Z -> nextZ += delta;
		}
		this.setSize(nextX, nextY, nextZ);
	}

	/**
	 * Does nothing while active; clients are notified only when a clamped value actually differs
	 * from the current one.
	 */
	public void setSize(final int sizeX, final int sizeY, final int sizeZ) {
		if (this.active) {
			return;
		}
		final int nextX = clampSize(sizeX, BeeWorkforceConfig.maxLargeBlueprintSizeX());
		final int nextY = clampSize(sizeY, BeeWorkforceConfig.maxLargeBlueprintSizeY());
		final int nextZ = clampSize(sizeZ, BeeWorkforceConfig.maxLargeBlueprintSizeZ());
		if (this.sizeX == nextX && this.sizeY == nextY && this.sizeZ == nextZ) {
			return;
		}
		this.sizeX = nextX;
		this.sizeY = nextY;
		this.sizeZ = nextZ;
		this.setChangedAndNotify();
	}

	/**
	 * Runs only on the server and only while idle. It returns true once the job is armed, and it
	 * reports each refusal to the player except the level checks.
	 */
	public boolean startProjectJob(final Player player) {
		if (this.f_58857_ == null || this.f_58857_.f_46443_ || this.active) {
			return false;
		}
		if (!isEmptyProjectCard(this.items.get(INPUT_SLOT))) {
			display(player, "message.beeworkforce.huge_blueprint_creator.missing_empty_project_card");
			return false;
		}
		if (!this.items.get(OUTPUT_SLOT).m_41619_()) {
			display(player, "message.beeworkforce.huge_blueprint_creator.output_not_empty");
			return false;
		}
		if (!(this.f_58857_ instanceof final ServerLevel serverLevel)) {
			return false;
		}
		// Re-clamps the current size in case the configured maximums changed since it was set.
		this.setSize(this.sizeX, this.sizeY, this.sizeZ);
		this.projectId = this.createProjectId(serverLevel);
		this.displayName = createProjectDisplayName(this.projectId);
		final Path directory = BlueprintProjectStore.resolveProjectDirectory(
				BlueprintProjectPlanResolver.defaultProjectStoreDirectory(), BlueprintProjectSource.USER,
				this.projectId);
		// An existing directory with this id is never reused, so two jobs cannot write into one
		// project.
		if (Files.exists(directory)) {
			display(player, "message.beeworkforce.huge_blueprint_creator.write_failed");
			return false;
		}
		// Clears all progress from any earlier run before the first tick.
		this.active = true;
		this.failed = false;
		this.completed = false;
		this.sectionX = 0;
		this.sectionY = 0;
		this.sectionZ = 0;
		this.localIndex = 0;
		this.storedBlockCount = 0;
		this.scannedBlockCount = 0L;
		this.currentSectionEntries.clear();
		this.setChangedAndNotify();
		display(player, "message.beeworkforce.huge_blueprint_creator.started");
		return true;
	}

	/**
	 * Precedence is running, then failed, then completed, then idle.
	 */
	public Component statusMessage() {
		if (this.active) {
			return Component.m_237110_("screen.beeworkforce.huge_blueprint_creator.status.running",
					this.scannedBlockCount, this.getTotalBlockCount(), this.storedBlockCount);
		}
		if (this.failed) {
			return Component.m_237115_("screen.beeworkforce.huge_blueprint_creator.status.failed");
		}
		if (this.completed) {
			return Component.m_237110_("screen.beeworkforce.huge_blueprint_creator.status.completed",
					this.storedBlockCount);
		}
		return Component.m_237115_("screen.beeworkforce.huge_blueprint_creator.status.idle");
	}

	private void tickScanJob(final ServerLevel serverLevel) {
		if (!this.active) {
			return;
		}

		// One budget is shared across sections, so a tick can finish a section and start the next.
		int budget = BLOCKS_PER_TICK;
		while (budget > 0 && this.active) {
			if (this.isAllSectionsComplete()) {
				this.finishProject();
				break;
			}
			final int sectionSizeX = this.currentSectionSizeX();
			final int sectionSizeY = this.currentSectionSizeY();
			final int sectionSizeZ = this.currentSectionSizeZ();
			final int sectionVolume = sectionSizeX * sectionSizeY * sectionSizeZ;
			// A section with no volume is skipped without flushing.
			if (sectionVolume <= 0) {
				this.advanceSection();
				continue;
			}

			// If the budget runs out before the section ends, localIndex keeps the position and
			// the section continues next tick.
			while (budget > 0 && this.localIndex < sectionVolume) {
				this.scanOneBlock(serverLevel, sectionSizeX, sectionSizeZ);
				this.localIndex++;
				this.scannedBlockCount++;
				budget--;
				// Strictly greater, so exactly the limit is allowed; the job fails at the first
				// stored block over it, before any index is written.
				if (this.storedBlockCount > BeeWorkforceConfig.maxLargeBlueprintStoredBlocks()) {
					this.failJob();
					return;
				}
			}
			// Only a fully scanned section is flushed; a failed write ends the job at once.
			if (this.localIndex >= sectionVolume) {
				if (!this.flushCurrentSection()) {
					this.failJob();
					return;
				}
				this.advanceSection();
			}
		}

		// Every 20 ticks clients get a full block update; on other ticks the entity is only marked
		// changed for saving.
		this.syncTicker++;
		if (this.syncTicker >= 20) {
			this.syncTicker = 0;
			this.setChangedAndNotify();
			return;
		}
		this.m_6596_();
	}

	/**
	 * Converts localIndex to coordinates inside the section, offsets them by the section origin
	 * into project coordinates, then maps them into the world by facing. The world state is
	 * rotated into blueprint orientation and normalized, and the codec is told whether a block
	 * entity sits there. A null result stores nothing, while kept entries use section-local
	 * coordinates.
	 */
	private void scanOneBlock(final ServerLevel serverLevel, final int sectionSizeX, final int sectionSizeZ) {
		// The local index runs along X first, then Z, then Y.
		final int localX = this.localIndex % sectionSizeX;
		// Example for a full 16x16 layer: localIndex 300 gives localX 12, localZ (300/16)%16 = 2,
		// localY 300/256 = 1.
		final int localZ = (this.localIndex / sectionSizeX) % sectionSizeZ;
		final int localY = this.localIndex / (sectionSizeX * sectionSizeZ);
		final int projectX = this.sectionOriginX() + localX;
		final int projectY = this.sectionOriginY() + localY;
		final int projectZ = this.sectionOriginZ() + localZ;
		final BlockPos worldPos = this.getScanOrigin().m_121955_(
				ConstructionSiteGeometry.transformLocalOffset(projectX, projectY, projectZ, this.getScanFacing()));
		final BlockState scannedState = serverLevel.m_8055_(worldPos)
				.m_60717_(ConstructionSiteGeometry.rotationToBlueprint(this.getScanFacing()));
		final BlockState blueprintState = BlueprintBlockStateCodec.normalizeScannedState(scannedState,
				serverLevel.m_7702_(worldPos) != null);
		if (blueprintState == null) {
			return;
		}
		this.currentSectionEntries.add(new BlueprintItemData.BlockEntry(localX, localY, localZ, blueprintState));
		this.storedBlockCount++;
	}

	/**
	 * A section with no entries writes no file and still counts as success. The buffer is cleared
	 * only after a successful write, and errors come back as false rather than propagating.
	 */
	private boolean flushCurrentSection() {
		if (this.currentSectionEntries.isEmpty()) {
			return true;
		}
		try {
			BlueprintProjectStore.writeSection(this.projectDirectory(), this.currentSectionData());
			this.currentSectionEntries.clear();
			return true;
		} catch (final IOException | IllegalArgumentException ignored) {
			return false;
		}
	}

	/**
	 * A scan that stored nothing counts as failure. Otherwise it writes the index with the section
	 * grid and totals and stamps a new card with the project reference. It then takes one card
	 * from the input, swapping a depleted stack for EMPTY, and puts the new card in the output
	 * slot. Index errors go to failJob.
	 */
	private void finishProject() {
		if (this.storedBlockCount <= 0) {
			this.failJob();
			return;
		}
		try {
			final BlueprintProjectIndex index = new BlueprintProjectIndex(BlueprintProjectSource.USER, this.projectId,
					this.displayName, this.sizeX, this.sizeY, this.sizeZ, SECTION_SIZE_X, SECTION_SIZE_Y,
					SECTION_SIZE_Z, this.sectionCount(), this.storedBlockCount);
			BlueprintProjectStore.writeIndex(this.projectDirectory(), index);
			final ItemStack projectCard = new ItemStack(ModItems.BLUEPRINT_PROJECT_CARD.get());
			BlueprintProjectCardData.writeProject(projectCard, index.asProjectReference());
			this.items.get(INPUT_SLOT).m_41774_(1);
			if (this.items.get(INPUT_SLOT).m_41619_()) {
				this.items.set(INPUT_SLOT, ItemStack.f_41583_);
			}
			this.items.set(OUTPUT_SLOT, projectCard);
			this.active = false;
			this.failed = false;
			this.completed = true;
			this.currentSectionEntries.clear();
			this.setChangedAndNotify();
		} catch (final IOException | IllegalArgumentException ignored) {
			this.failJob();
		}
	}

	/**
	 * Only the in-memory buffer is dropped; section files already written and projectId are left
	 * in place.
	 */
	private void failJob() {
		this.active = false;
		this.failed = true;
		this.completed = false;
		this.currentSectionEntries.clear();
		this.setChangedAndNotify();
	}

	/**
	 * Bundles the section key, its origin in project coordinates, its clipped size and the
	 * buffered entries; used both for saving and for flushing.
	 */
	private BlueprintProjectSectionData currentSectionData() {
		return new BlueprintProjectSectionData(new BlueprintProjectSectionKey(this.sectionX, this.sectionY, this.sectionZ),
				this.sectionOriginX(), this.sectionOriginY(), this.sectionOriginZ(),
				this.currentSectionSizeX(), this.currentSectionSizeY(), this.currentSectionSizeZ(),
				this.currentSectionEntries);
	}

	/**
	 * Advances X first, then Z, then Y, so for a 4x2x4 grid section (3,0,3) is followed by
	 * (0,1,0). A Y past the last row marks the job as done.
	 */
	private void advanceSection() {
		this.localIndex = 0;
		this.sectionX++;
		if (this.sectionX >= this.sectionCountX()) {
			this.sectionX = 0;
			this.sectionZ++;
		}
		if (this.sectionZ >= this.sectionCountZ()) {
			this.sectionZ = 0;
			this.sectionY++;
		}
	}

	private boolean isAllSectionsComplete() {
		return this.sectionY >= this.sectionCountY();
	}

	private Path projectDirectory() {
		return BlueprintProjectStore.resolveProjectDirectory(
				BlueprintProjectPlanResolver.defaultProjectStoreDirectory(), BlueprintProjectSource.USER,
				this.projectId);
	}

	private BlockPos getScanOrigin() {
		return ConstructionSiteGeometry.getHorizontalOrigin(this.f_58858_, this.getScanFacing());
	}

	/**
	 * Falls back to EAST when the block state has no horizontal facing property.
	 */
	private Direction getScanFacing() {
		final BlockState state = this.m_58900_();
		return state.m_61138_(BlockStateProperties.f_61374_)
				? state.m_61143_(BlockStateProperties.f_61374_) : Direction.EAST;
	}

	private int sectionOriginX() {
		return this.sectionX * SECTION_SIZE_X;
	}

	private int sectionOriginY() {
		return this.sectionY * SECTION_SIZE_Y;
	}

	private int sectionOriginZ() {
		return this.sectionZ * SECTION_SIZE_Z;
	}

	/**
	 * Edge sections are clipped: with sizeX 40 the third section starts at 32 and is min(16, 8) =
	 * 8 wide.
	 */
	private int currentSectionSizeX() {
		return sectionSize(this.sectionOriginX(), this.sizeX, SECTION_SIZE_X);
	}

	private int currentSectionSizeY() {
		return sectionSize(this.sectionOriginY(), this.sizeY, SECTION_SIZE_Y);
	}

	private int currentSectionSizeZ() {
		return sectionSize(this.sectionOriginZ(), this.sizeZ, SECTION_SIZE_Z);
	}

	private int sectionCount() {
		return this.sectionCountX() * this.sectionCountY() * this.sectionCountZ();
	}

	private int sectionCountX() {
		return ceilDiv(this.sizeX, SECTION_SIZE_X);
	}

	private int sectionCountY() {
		return ceilDiv(this.sizeY, SECTION_SIZE_Y);
	}

	private int sectionCountZ() {
		return ceilDiv(this.sizeZ, SECTION_SIZE_Z);
	}

	/**
	 * Floors at zero when the origin lies beyond the box.
	 */
	private static int sectionSize(final int origin, final int totalSize, final int sectionSize) {
		return Math.max(0, Math.min(sectionSize, totalSize - origin));
	}

	/**
	 * Integer ceiling for non-negative values, e.g. (40 + 15) / 16 = 3.
	 */
	private static int ceilDiv(final int value, final int divisor) {
		return (value + divisor - 1) / divisor;
	}

	/**
	 * Joins "huge/", the UTC timestamp, the dimension id with ':' replaced by '_', this block's
	 * coordinates and the level's game time, so ids from different blocks or ticks differ.
	 */
	private String createProjectId(final ServerLevel serverLevel) {
		final String timestamp = PROJECT_ID_TIMESTAMP.format(Instant.now());
		final String dimension = serverLevel.m_46472_().m_135782_().toString().replace(':', '_');
		return "huge/" + timestamp + "_" + dimension + "_" + this.f_58858_.m_123341_() + "_"
				+ this.f_58858_.m_123342_() + "_" + this.f_58858_.m_123343_() + "_"
				+ serverLevel.m_46467_();
	}

	/**
	 * Takes the text after the last '/', so "huge/abc" gives "abc"; an id without '/' or null
	 * comes back unchanged.
	 */
	private static String createProjectDisplayName(final String projectId) {
		final int index = projectId == null ? -1 : projectId.lastIndexOf('/');
		return index >= 0 ? projectId.substring(index + 1) : projectId;
	}

	/**
	 * The lower bound wins over a smaller configured maximum: max 8 still yields 16. With max 64,
	 * 100 becomes 64 and 5 becomes 16.
	 */
	private static int clampSize(final int value, final int maximumSize) {
		return Math.max(MIN_SIZE, Math.min(Math.max(MIN_SIZE, maximumSize), value));
	}

	/**
	 * True only for a non-empty stack of the project card item that has no project stored yet.
	 */
	public static boolean isEmptyProjectCard(final ItemStack stack) {
		return stack != null && !stack.m_41619_() && stack.m_150930_(ModItems.BLUEPRINT_PROJECT_CARD.get())
				&& !BlueprintProjectCardData.hasProject(stack);
	}

	/**
	 * Sends the translated message to the player when there is one, so calls without a player are
	 * silent.
	 */
	private static void display(final Player player, final String translationKey) {
		if (player != null) {
			player.m_5661_(Component.m_237115_(translationKey), true);
		}
	}

	/**
	 * Marks the entity for saving and, on the server, sends a block update so clients receive the
	 * new update packet.
	 */
	private void setChangedAndNotify() {
		this.m_6596_();
		if (this.f_58857_ != null && !this.f_58857_.f_46443_) {
			this.f_58857_.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), 2);
		}
	}

	@Override
	public int m_6643_() {
		return CONTAINER_SIZE;
	}

	@Override
	public boolean m_7983_() {
		return this.items.stream().allMatch(ItemStack::m_41619_);
	}

	@Override
	public ItemStack m_8020_(final int slot) {
		return this.items.get(slot);
	}

	/**
	 * The input card cannot be pulled out while a job runs; a notify is sent only when something
	 * was removed.
	 */
	@Override
	public ItemStack m_7407_(final int slot, final int amount) {
		if (this.active && slot == INPUT_SLOT) {
			return ItemStack.f_41583_;
		}
		final ItemStack result = ContainerHelper.m_18969_(this.items, slot, amount);
		if (!result.m_41619_()) {
			this.setChangedAndNotify();
		}
		return result;
	}

	/**
	 * Same input lock as m_7407_, without a notify.
	 */
	@Override
	public ItemStack m_8016_(final int slot) {
		if (this.active && slot == INPUT_SLOT) {
			return ItemStack.f_41583_;
		}
		return ContainerHelper.m_18966_(this.items, slot);
	}

	@Override
	public void m_6836_(final int slot, final ItemStack stack) {
		this.items.set(slot, stack);
		if (stack.m_41613_() > this.m_6893_()) {
			stack.m_41764_(this.m_6893_());
		}
		this.setChangedAndNotify();
	}

	@Override
	public boolean m_6542_(final Player player) {
		return Container.m_272074_(this, player);
	}

	@Override
	public void m_6211_() {
		this.items.clear();
		this.setChangedAndNotify();
	}

	/**
	 * Only the input slot accepts items, and only empty project cards while idle; the output slot
	 * never accepts insertion.
	 */
	@Override
	public boolean m_7013_(final int slot, final ItemStack stack) {
		return slot == INPUT_SLOT && !this.active && isEmptyProjectCard(stack);
	}

	@Override
	public boolean m_271862_(final Container target, final int slot, final ItemStack stack) {
		return slot != INPUT_SLOT || !this.active;
	}

	@Override
	public Packet m_58483_() {
		return this.getUpdatePacket();
	}

	/**
	 * Selects which dimension adjustSize changes.
	 */
	public enum Axis {
		X,
		Y,
		Z
	}
}
