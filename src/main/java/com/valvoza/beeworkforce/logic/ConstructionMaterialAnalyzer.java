/*
 * Compares the materials a blueprint still requires with what the builder chests around the
 * evaluation home hold. It returns a diagnosis holding the home, the chest count, the number of
 * out-of-range targets and, for each requirement, the item with its required and available counts.
 */
package com.valvoza.beeworkforce.logic;

import com.valvoza.beeworkforce.blockentity.BeeConstructionBlockEntity;
import com.valvoza.beeworkforce.construction.BuildMaterialDiagnosis;
import com.valvoza.beeworkforce.construction.BuildProgressSummary;
import com.valvoza.beeworkforce.construction.ConstructionWorkAreaSummary;
import com.valvoza.beeworkforce.construction.MaterialAvailability;
import com.valvoza.beeworkforce.construction.MaterialRequirement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;

public final class ConstructionMaterialAnalyzer {

	private ConstructionMaterialAnalyzer() {
	}

	public static BuildMaterialDiagnosis diagnoseBuildMaterials(
			ServerLevel level,
			BeeConstructionBlockEntity reservation,
			BlockPos evaluationHomePos,
			BuildProgressSummary progress,
			ConstructionWorkAreaSummary workAreaSummary
	) {
		// If any input is missing, or the reservation has no blueprint, the result is the
		// no-evaluation-home diagnosis instead of a partial one.
		if (level == null || reservation == null || !reservation.hasBlueprint() || evaluationHomePos == null || progress == null
				|| workAreaSummary == null) {
			return BuildMaterialDiagnosis.noEvaluationHome();
		}

		BlockPos homePos = evaluationHomePos.m_7949_();
		BeeBuilderChestAccess.InventorySnapshot inventory = BeeBuilderChestAccess.snapshotInventory(level, homePos);
		Map<Item, Integer> availableCounts = inventory.availableItemCounts();
		List<MaterialAvailability> materials = new ArrayList<>();

		for (MaterialRequirement requirement : progress.requiredMaterials()) {
			// An item absent from the chests counts as zero; for example, a requirement of 12 of
			// an item with none stored becomes (item, 12, 0). Entries follow the order of the
			// requirements, one per requirement.
			int availableCount = availableCounts.getOrDefault(requirement.item(), 0);
			materials.add(new MaterialAvailability(requirement.item(), requirement.count(), availableCount));
		}

		// List.copyOf gives the diagnosis an unmodifiable list, so it cannot change through the
		// builder list.
		return new BuildMaterialDiagnosis(
				true,
				homePos,
				inventory.chestCount(),
				workAreaSummary.outOfRangeTargetCount(),
				List.copyOf(materials)
		);
	}
}
