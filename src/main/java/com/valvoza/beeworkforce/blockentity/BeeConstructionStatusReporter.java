/*
 * Builds the messages a player sees when inspecting a construction block. With no plan, only an
 * action-bar notice is sent. Otherwise the origin, size, block count, facing, area bounds and
 * build state are sent to chat. On a server level, a project plan then gets a lightweight notice
 * and reservation counts. Any other plan gets a full progress analysis, its unresolved and skipped
 * counts, reservation counts and up to five required materials. The other static helpers send
 * single notices or a material diagnosis.
 */
package com.valvoza.beeworkforce.blockentity;

import com.valvoza.beeworkforce.construction.BuildMaterialDiagnosis;
import com.valvoza.beeworkforce.construction.BuildProgressSummary;
import com.valvoza.beeworkforce.construction.MaterialAvailability;
import com.valvoza.beeworkforce.construction.MaterialRequirement;
import com.valvoza.beeworkforce.construction.ReservationType;
import com.valvoza.beeworkforce.logic.ConstructionProgressAnalyzer;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

final class BeeConstructionStatusReporter {
    private BeeConstructionStatusReporter() {
    }

    static void sendStatusTo(BeeConstructionBlockEntity blockEntity, Player player) {
        if (!blockEntity.hasConstructionPlan()) {
            // The second argument true shows the message on the action bar instead of in chat.
            player.m_5661_(Component.m_237115_("message.beeworkforce.bee_construction_block.no_blueprint"), true);
            return;
        }

        BlockPos buildOrigin = blockEntity.getBuildOrigin();
        BlockPos buildMin = blockEntity.getBuildAreaMin();
        BlockPos buildMax = blockEntity.getBuildAreaMax();
        player.m_5661_(Component.m_237110_(
                "message.beeworkforce.bee_construction_block.reservation_status",
                buildOrigin.m_123341_(),
                buildOrigin.m_123342_(),
                buildOrigin.m_123343_(),
                blockEntity.getSizeX(),
                blockEntity.getSizeY(),
                blockEntity.getSizeZ(),
                blockEntity.getBlockCount(),
                Component.m_237115_(BeeConstructionBlockEntity.directionTranslationKey(blockEntity.getBuildFacing()))
        ), false);
        player.m_5661_(Component.m_237110_(
                "message.beeworkforce.bee_construction_block.reservation_area",
                buildMin.m_123341_(),
                buildMin.m_123342_(),
                buildMin.m_123343_(),
                buildMax.m_123341_(),
                buildMax.m_123342_(),
                buildMax.m_123343_()
        ), false);
        player.m_5661_(Component.m_237110_(
                "message.beeworkforce.bee_construction_block.build_state",
                Component.m_237115_(blockEntity.getBuildState().translationKey())
        ), false);

        // The checks below need a ServerLevel, so elsewhere only the header lines above are shown.
        if (!(blockEntity.m_58904_() instanceof ServerLevel serverLevel)) {
            return;
        }

        // Project plans skip the block-by-block analysis and report only the lightweight notice
        // and the lock counts.
        if (blockEntity.hasProjectPlan()) {
            sendProjectProgressLightweight(player);
            sendReservationLocks(blockEntity, player, serverLevel);
            return;
        }

        BuildProgressSummary summary = ConstructionProgressAnalyzer.summarizeBuildProgress(serverLevel, blockEntity);
        int totalBlocks = summary.totalBlocks();
        // Skipped blocks count as resolved. Example: 200 total, 150 correct and 10 skipped give
        // 160 resolved and 160 * 100 / 200 = 80 percent. Integer division rounds down, and a total
        // of 0 reports 0 percent instead of dividing by zero.
        int resolvedBlocks = summary.correctBlocks() + summary.skipped();
        int progressPercent = totalBlocks <= 0 ? 0 : resolvedBlocks * 100 / totalBlocks;
        player.m_5661_(Component.m_237110_(
                "message.beeworkforce.bee_construction_block.progress",
                resolvedBlocks,
                totalBlocks,
                progressPercent
        ), false);
        player.m_5661_(Component.m_237110_(
                "message.beeworkforce.bee_construction_block.unresolved_counts",
                summary.needsRemoval(),
                summary.needsPlacement(),
                summary.blocked()
        ), false);
        player.m_5661_(Component.m_237110_(
                "message.beeworkforce.bee_construction_block.skipped_count",
                summary.skipped()
        ), false);
        sendReservationLocks(blockEntity, player, serverLevel);

        List<MaterialRequirement> requiredMaterials = summary.requiredMaterials();
        if (requiredMaterials.isEmpty()) {
            player.m_5661_(Component.m_237115_(
                    "message.beeworkforce.bee_construction_block.required_material_none"
            ), false);
        } else {
            // At most five materials are listed, in list order. Example: 8 requirements give 5
            // lines plus a "3 more" line.
            int shown = Math.min(5, requiredMaterials.size());
            for (int i = 0; i < shown; i++) {
                MaterialRequirement requirement = requiredMaterials.get(i);
                player.m_5661_(Component.m_237110_(
                        "message.beeworkforce.bee_construction_block.required_material",
                        new ItemStack(requirement.item()).m_41786_(),
                        requirement.count()
                ), false);
            }
            int hidden = requiredMaterials.size() - shown;
            if (hidden > 0) {
                player.m_5661_(Component.m_237110_(
                        "message.beeworkforce.bee_construction_block.required_material_more",
                        hidden
                ), false);
            }
        }
    }

    /**
     * Shown on the action bar, like the no-plan message in sendStatusTo.
     */
    static void sendNoBlueprint(Player player) {
        player.m_5661_(Component.m_237115_(
                "message.beeworkforce.bee_construction_block.no_blueprint"
        ), true);
    }

    static void sendProgressRefreshed(Player player) {
        player.m_5661_(Component.m_237115_(
                "message.beeworkforce.bee_construction_block.progress_refreshed"
        ), true);
    }

    static void sendProjectProgressLightweight(Player player) {
        player.m_5661_(Component.m_237115_(
                "message.beeworkforce.bee_construction_block.project_progress_lightweight"
        ), false);
    }

    static void sendMaterialDiagnosis(Player player, BuildMaterialDiagnosis diagnosis) {
        // Without an evaluation home, only one message is sent, with no chest counts or material
        // lines.
        if (!diagnosis.hasEvaluationHome()) {
            player.m_5661_(Component.m_237115_(
                    "message.beeworkforce.bee_construction_block.material_diagnostic_no_home"
            ), false);
            return;
        }

        BlockPos homePos = diagnosis.evaluationHomePos();
        player.m_5661_(Component.m_237110_(
                "message.beeworkforce.bee_construction_block.material_diagnostic_summary",
                homePos.m_123341_(),
                homePos.m_123342_(),
                homePos.m_123343_(),
                diagnosis.recognizedChestCount(),
                diagnosis.outOfRangeTargetCount()
        ), false);

        // Up to ten materials are listed, in list order, and no line reports the ones left out.
        int materialLines = Math.min(10, diagnosis.materials().size());
        for (int i = 0; i < materialLines; i++) {
            MaterialAvailability material = diagnosis.materials().get(i);
            ItemStack displayStack = new ItemStack(material.item());
            player.m_5661_(Component.m_237110_(
                    "message.beeworkforce.bee_construction_block.material_diagnostic_entry",
                    displayStack.m_41786_(),
                    material.requiredCount(),
                    material.availableCount(),
                    material.missingCount()
            ), false);
        }
    }

    private static void sendReservationLocks(
            BeeConstructionBlockEntity blockEntity,
            Player player,
            ServerLevel serverLevel
    ) {
        // Both counts use the same current game time, so they describe the reservations that are
        // active at this tick; the message adds them together for the total.
        int removeReservations = blockEntity.getActiveReservationCount(ReservationType.REMOVE, serverLevel.m_46467_());
        int placeReservations = blockEntity.getActiveReservationCount(ReservationType.PLACE, serverLevel.m_46467_());
        player.m_5661_(Component.m_237110_(
                "message.beeworkforce.bee_construction_block.reservation_locks",
                removeReservations,
                placeReservations,
                removeReservations + placeReservations
        ), false);
    }
}
