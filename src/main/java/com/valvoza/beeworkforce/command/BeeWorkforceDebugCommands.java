/*
 * Registers an operator-only /beeworkforce debug command tree on the Forge event bus and
 * implements each leaf as a static handler. Hive-owner leaves read or change ownership stored in
 * the level's BeeWorkforceHiveData. Chunkload leaves report and clear the tickets tracked by
 * BeeWorkforceChunkLoading. Recovery leaves summarise the construction-bee recovery ledger,
 * inspect or restore candidates in a single chunk, or force-remove a nearby bee. Each handler
 * replies through the command source and returns a count as the command result, so 0 means nothing
 * was found or changed.
 */
package com.valvoza.beeworkforce.command;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.valvoza.beeworkforce.data.BeeWorkforceHiveData;
import com.valvoza.beeworkforce.data.ConstructionBeeRecoveryData;
import com.valvoza.beeworkforce.entity.ConstructionBeeEntity;
import com.valvoza.beeworkforce.logic.BeeWorkforceChunkLoading;
import com.valvoza.beeworkforce.logic.ConstructionBeeRecoveryCandidates;
import com.valvoza.beeworkforce.logic.ConstructionBeeRecoveryRestorer;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.UuidArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Operator debug commands for hive ownership, chunk loading and construction bee recovery.
 *
 * <p>These commands directly modify hive ownership data and are intended for debugging / operator recovery only.</p>
 */
@Mod.EventBusSubscriber(modid = "beeworkforce", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BeeWorkforceDebugCommands {
	/**
	 * Fixed placeholder owner identity used by set_dummy, independent of whoever runs the command.
	 */
	private static final UUID DUMMY_OWNER_UUID = UUID.fromString("00000000-0000-0000-0000-000000000001");
	private static final String DUMMY_OWNER_NAME = "DebugOwner";

	private BeeWorkforceDebugCommands() {
	}

	/**
	 * The permission level 2 check sits on the debug node, so it covers every subcommand beneath
	 * it. set without a name stores the UUID's own string as the owner name, and set_dummy uses
	 * the fixed identity above.
	 */
	@SubscribeEvent
	public static void onRegisterCommands(RegisterCommandsEvent event) {
		event.getDispatcher().register(Commands.m_82127_("beeworkforce")
				.then(Commands.m_82127_("debug")
						.requires(source -> source.m_6761_(2))
						.then(Commands.m_82127_("hive_owner")
								.then(Commands.m_82127_("get")
										.then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
												.executes(context -> getHiveOwner(context.getSource(), BlockPosArgument.m_118242_(context, "pos")))))
								.then(Commands.m_82127_("set")
										.then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
												.then(Commands.m_82129_("uuid", UuidArgument.m_113850_())
														.executes(context -> setHiveOwner(
																context.getSource(),
																BlockPosArgument.m_118242_(context, "pos"),
																UuidArgument.m_113853_(context, "uuid"),
																UuidArgument.m_113853_(context, "uuid").toString()
														))
														.then(Commands.m_82129_("name", StringArgumentType.greedyString())
																.executes(context -> setHiveOwner(
																		context.getSource(),
																		BlockPosArgument.m_118242_(context, "pos"),
																		UuidArgument.m_113853_(context, "uuid"),
																		StringArgumentType.getString(context, "name")
																))))))
								.then(Commands.m_82127_("set_self")
										.then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
												.executes(context -> setSelfAsHiveOwner(context, BlockPosArgument.m_118242_(context, "pos")))))
								.then(Commands.m_82127_("set_dummy")
										.then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
												.executes(context -> setHiveOwner(
														context.getSource(),
														BlockPosArgument.m_118242_(context, "pos"),
														DUMMY_OWNER_UUID,
														DUMMY_OWNER_NAME
												))))
								.then(Commands.m_82127_("clear")
										.then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
												.executes(context -> clearHiveOwner(context.getSource(), BlockPosArgument.m_118242_(context, "pos"))))))
						.then(Commands.m_82127_("chunkload")
								.then(Commands.m_82127_("list")
										.executes(context -> listChunkLoads(context.getSource())))
								.then(Commands.m_82127_("check")
										.then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
												.executes(context -> checkChunkLoad(context.getSource(), BlockPosArgument.m_264582_(context, "pos")))))
								.then(Commands.m_82127_("clear_all")
										.executes(context -> clearAllChunkLoads(context.getSource()))))
						.then(Commands.m_82127_("recovery")
								.then(Commands.m_82127_("summary")
										.executes(context -> showRecoverySummary(context.getSource())))
								.then(Commands.m_82127_("check")
										.then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
												.executes(context -> checkRecoveryCandidates(context.getSource(), BlockPosArgument.m_264582_(context, "pos")))))
								.then(Commands.m_82127_("restore")
										.then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
												.executes(context -> restoreRecoveryCandidates(context.getSource(), BlockPosArgument.m_264582_(context, "pos")))))
								.then(Commands.m_82127_("simulate_disappear")
										.then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
												.executes(context -> simulateRecoveryDisappearance(context.getSource(), BlockPosArgument.m_118242_(context, "pos"))))))));
	}

	/**
	 * Returns 0 and reports none when the position has no owner. An owner stored without a UUID is
	 * shown with an empty UUID field instead of failing.
	 */
	private static int getHiveOwner(CommandSourceStack source, BlockPos pos) {
		BeeWorkforceHiveData hiveData = BeeWorkforceHiveData.get(source.m_81372_());
		if (!hiveData.hasOwner(pos)) {
			source.m_288197_(() -> Component.m_237110_("command.beeworkforce.debug.hive_owner.get.none", formatPos(pos)), false);
			return 0;
		}

		UUID ownerUuid = hiveData.getOwnerUuid(pos);
		String ownerName = hiveData.getOwnerName(pos);
		source.m_288197_(() -> Component.m_237110_("command.beeworkforce.debug.hive_owner.get", formatPos(pos), ownerName, ownerUuid == null ? "" : ownerUuid.toString()), false);
		return 1;
	}

	/**
	 * Fails with a command syntax error when the source is not a player, because fetching the
	 * player throws instead of returning null.
	 */
	private static int setSelfAsHiveOwner(CommandContext<CommandSourceStack> context, BlockPos pos) throws CommandSyntaxException {
		ServerPlayer player = context.getSource().m_81375_();
		return setHiveOwner(context.getSource(), pos, player.m_20148_(), player.m_7755_().getString());
	}

	/**
	 * Shared by set, set_self and set_dummy. The confirmation passes true for the broadcast flag,
	 * as the other change messages here do, while read-only replies pass false.
	 */
	private static int setHiveOwner(CommandSourceStack source, BlockPos pos, UUID ownerUuid, String ownerName) {
		ServerLevel level = source.m_81372_();
		BeeWorkforceHiveData hiveData = BeeWorkforceHiveData.get(level);
		hiveData.setOwner(pos, ownerUuid, ownerName);
		source.m_288197_(() -> Component.m_237110_("command.beeworkforce.debug.hive_owner.set", formatPos(pos), ownerName, ownerUuid.toString()), true);
		return 1;
	}

	/**
	 * The result is 1 or 0 depending on whether clearOwner reported removing an entry, so clearing
	 * an unowned hive just reports none.
	 */
	private static int clearHiveOwner(CommandSourceStack source, BlockPos pos) {
		BeeWorkforceHiveData hiveData = BeeWorkforceHiveData.get(source.m_81372_());
		boolean removed = hiveData.clearOwner(pos);
		if (removed) {
			source.m_288197_(() -> Component.m_237110_("command.beeworkforce.debug.hive_owner.clear", formatPos(pos)), true);
			return 1;
		}
		source.m_288197_(() -> Component.m_237110_("command.beeworkforce.debug.hive_owner.clear.none", formatPos(pos)), false);
		return 0;
	}

	/**
	 * Sends one header, then one line per tracked ticket owner, with chunk lists shortened by
	 * formatChunks. The result is the number of entries.
	 */
	private static int listChunkLoads(CommandSourceStack source) {
		List<BeeWorkforceChunkLoading.DebugEntry> entries = BeeWorkforceChunkLoading.getActiveDebugEntries();
		if (entries.isEmpty()) {
			source.m_288197_(() -> Component.m_237115_("command.beeworkforce.debug.chunkload.list.none"), false);
			return 0;
		}

		source.m_288197_(() -> Component.m_237110_("command.beeworkforce.debug.chunkload.list.header", entries.size()), false);
		for (BeeWorkforceChunkLoading.DebugEntry entry : entries) {
			source.m_288197_(() -> Component.m_237110_(
					"command.beeworkforce.debug.chunkload.list.entry",
					entry.dimension(),
					formatPos(entry.ticketOwner()),
					formatPos(entry.homePos()),
					entry.chunks().size(),
					formatChunks(entry.chunks())
			), false);
		}
		return entries.size();
	}

	private static int checkChunkLoad(CommandSourceStack source, BlockPos pos) {
		ServerLevel level = source.m_81372_();
		// Chunk coordinates come from block x and z; for example, x=37 gives chunk 2 and x=-1
		// gives chunk -1. They appear only in the messages, because the lookup takes the block
		// position itself.
		int chunkX = SectionPos.m_123171_(pos.m_123341_());
		int chunkZ = SectionPos.m_123171_(pos.m_123343_());
		List<BeeWorkforceChunkLoading.DebugEntry> entries = BeeWorkforceChunkLoading.findDebugEntriesForChunk(level, pos);

		if (entries.isEmpty()) {
			source.m_288197_(() -> Component.m_237110_("command.beeworkforce.debug.chunkload.check.none", formatPos(pos), chunkX, chunkZ), false);
			return 0;
		}

		source.m_288197_(() -> Component.m_237110_("command.beeworkforce.debug.chunkload.check.header", formatPos(pos), chunkX, chunkZ, entries.size()), false);
		for (BeeWorkforceChunkLoading.DebugEntry entry : entries) {
			source.m_288197_(() -> Component.m_237110_(
					"command.beeworkforce.debug.chunkload.check.entry",
					formatPos(entry.ticketOwner()),
					formatPos(entry.homePos()),
					entry.chunks().size()
			), false);
		}
		return entries.size();
	}

	/**
	 * Takes the server instead of the caller's level. The result is the number of owners whose
	 * tickets were cleared, and the message is sent even when that number is 0.
	 */
	private static int clearAllChunkLoads(CommandSourceStack source) {
		int clearedOwners = BeeWorkforceChunkLoading.clearAllTrackedTickets(source.m_81377_());
		source.m_288197_(() -> Component.m_237110_("command.beeworkforce.debug.chunkload.clear_all", clearedOwners), true);
		return clearedOwners;
	}

	/**
	 * States missing from the count map are shown as 0. The result is the total record count, not
	 * the sum of the three states shown.
	 */
	private static int showRecoverySummary(CommandSourceStack source) {
		ConstructionBeeRecoveryData recoveryData = ConstructionBeeRecoveryData.get(source.m_81372_());
		Map<ConstructionBeeRecoveryData.RecoveryLedgerState, Integer> stateCounts = recoveryData.stateCounts();
		source.m_288197_(() -> Component.m_237110_(
				"command.beeworkforce.debug.recovery.summary",
				recoveryData.recordCount(),
				stateCounts.getOrDefault(ConstructionBeeRecoveryData.RecoveryLedgerState.ACTIVE, 0),
				stateCounts.getOrDefault(ConstructionBeeRecoveryData.RecoveryLedgerState.HOME_MISSING_WAITING, 0),
				stateCounts.getOrDefault(ConstructionBeeRecoveryData.RecoveryLedgerState.RETIRED, 0)
		), false);
		return recoveryData.recordCount();
	}

	private static int checkRecoveryCandidates(CommandSourceStack source, BlockPos pos) {
		// The block position only selects the chunk to inspect. An unloaded chunk ends early with
		// result 0.
		ChunkPos chunkPos = new ChunkPos(pos);
		ConstructionBeeRecoveryCandidates.RecoveryCandidateReport report = ConstructionBeeRecoveryCandidates.inspectChunk(source.m_81372_(), chunkPos);
		if (!report.chunkLoaded()) {
			source.m_288197_(() -> Component.m_237110_("command.beeworkforce.debug.recovery.check.unloaded", formatPos(pos), chunkPos.f_45578_, chunkPos.f_45579_), false);
			return 0;
		}

		// The header gives the inspected, candidate and skipped counts. It is followed by one line
		// per candidate and one line per skip reason with its count, and the result is the
		// candidate count.
		source.m_288197_(() -> Component.m_237110_(
				"command.beeworkforce.debug.recovery.check.header",
				formatPos(pos),
				chunkPos.f_45578_,
				chunkPos.f_45579_,
				report.inspectedRecords(),
				report.candidates().size(),
				report.skippedCount()
		), false);

		for (ConstructionBeeRecoveryData.RecoveryRecord candidate : report.candidates()) {
			source.m_288197_(() -> Component.m_237110_(
					"command.beeworkforce.debug.recovery.check.candidate",
					candidate.beeUuid().toString(),
					candidate.state().id(),
					formatPos(candidate.homePos()),
					formatPos(candidate.lastKnownPos())
			), false);
		}

		for (Map.Entry<ConstructionBeeRecoveryCandidates.RecoverySkipReason, Integer> entry : report.skippedReasons().entrySet()) {
			source.m_288197_(() -> Component.m_237110_(
					"command.beeworkforce.debug.recovery.check.skipped",
					entry.getKey().id(),
					entry.getValue()
			), false);
		}

		return report.candidates().size();
	}

	private static int restoreRecoveryCandidates(CommandSourceStack source, BlockPos pos) {
		// Follows the same flow as the check command, but restoreChunk acts on the candidates. For
		// an unloaded chunk it reuses the check command's message key.
		ChunkPos chunkPos = new ChunkPos(pos);
		ConstructionBeeRecoveryRestorer.RecoveryRestoreReport report = ConstructionBeeRecoveryRestorer.restoreChunk(source.m_81372_(), chunkPos);
		if (!report.candidateReport().chunkLoaded()) {
			source.m_288197_(() -> Component.m_237110_("command.beeworkforce.debug.recovery.check.unloaded", formatPos(pos), chunkPos.f_45578_, chunkPos.f_45579_), false);
			return 0;
		}

		// Skips from the candidate stage and from the restore stage are reported as two separate
		// counts. This message and the per-bee restored lines carry the broadcast flag because
		// bees were actually restored.
		source.m_288197_(() -> Component.m_237110_(
				"command.beeworkforce.debug.recovery.restore.header",
				formatPos(pos),
				chunkPos.f_45578_,
				chunkPos.f_45579_,
				report.candidateReport().inspectedRecords(),
				report.candidateReport().candidates().size(),
				report.restoredCount(),
				report.candidateReport().skippedCount(),
				report.restoreSkippedCount()
		), true);

		for (ConstructionBeeRecoveryData.RecoveryRecord restoredRecord : report.restoredRecords()) {
			source.m_288197_(() -> Component.m_237110_(
					"command.beeworkforce.debug.recovery.restore.restored",
					restoredRecord.beeUuid().toString(),
					restoredRecord.state().id(),
					formatPos(restoredRecord.homePos()),
					formatPos(restoredRecord.lastKnownPos())
			), true);
		}

		for (Map.Entry<ConstructionBeeRecoveryRestorer.RecoveryRestoreSkipReason, Integer> entry : report.skippedReasons().entrySet()) {
			// Skip reasons from the restore stage are reported without the broadcast flag, one
			// line per reason with its count.
			source.m_288197_(() -> Component.m_237110_(
					"command.beeworkforce.debug.recovery.restore.skipped",
					entry.getKey().id(),
					entry.getValue()
			), false);
		}

		// The result counts only the bees actually restored, not the candidates found.
		return report.restoredCount();
	}

	private static int simulateRecoveryDisappearance(CommandSourceStack source, BlockPos pos) {
		ServerLevel level = source.m_81372_();
		Vec3 center = Vec3.m_82512_(pos);
		// Searches the block's one-block box grown by 8 in every direction (a 17x17x17 region) and
		// excludes bees already marked removed.
		List<ConstructionBeeEntity> bees = level.m_6443_(
				ConstructionBeeEntity.class,
				new AABB(pos).m_82400_(8.0D),
				bee -> !bee.m_213877_()
		);
		// Picks the bee closest to the block's centre, comparing squared distances; an empty
		// search yields null and the command reports none.
		ConstructionBeeEntity bee = bees.stream()
				.min(Comparator.comparingDouble(candidate -> candidate.m_20238_(center)))
				.orElse(null);
		if (bee == null) {
			source.m_288197_(() -> Component.m_237110_("command.beeworkforce.debug.recovery.simulate_disappear.none", formatPos(pos)), false);
			return 0;
		}

		// UUID and block position are read before removal so that the message names the bee and
		// where it was.
		UUID beeUuid = bee.m_20148_();
		BlockPos beePos = bee.m_20183_();
		// Uses the unloaded-to-chunk removal reason instead of killing the bee, so it disappears
		// the way it would on a chunk unload.
		bee.m_142687_(Entity.RemovalReason.UNLOADED_TO_CHUNK);
		source.m_288197_(() -> Component.m_237110_(
				"command.beeworkforce.debug.recovery.simulate_disappear.done",
				beeUuid.toString(),
				formatPos(beePos)
		), true);
		return 1;
	}

	/**
	 * Space-separated x y z, for example 10 64 -3.
	 */
	private static String formatPos(BlockPos pos) {
		return pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_();
	}

	/**
	 * Keeps counting every chunk but writes only the first 8 as "x z" pairs separated by commas.
	 * For example, 11 chunks give eight pairs followed by " ... +3", and an empty input gives an
	 * empty string.
	 */
	private static String formatChunks(Iterable<ChunkPos> chunks) {
		StringBuilder builder = new StringBuilder();
		int shown = 0;
		int total = 0;
		for (ChunkPos chunk : chunks) {
			total++;
			if (shown < 8) {
				if (builder.length() > 0) {
					builder.append(", ");
				}
				builder.append(chunk.f_45578_).append(' ').append(chunk.f_45579_);
				shown++;
			}
		}

		int hidden = total - shown;
		if (hidden > 0) {
			builder.append(" ... +").append(hidden);
		}
		return builder.toString();
	}
}
