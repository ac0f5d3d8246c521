/*
 * Item for a card that carries a blueprint project reference in its stack data. Its only added
 * behaviour is extra tooltip lines. The overridden method first lets the base class add its own
 * lines, then reads the reference through BlueprintProjectCardData. It then appends either one
 * no-project line or four gray lines: the name or id, the three sizes, the section count and the
 * stored block count.
 */
package com.valvoza.beeworkforce.item;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class BlueprintProjectCardItem extends Item {
	public BlueprintProjectCardItem(Item.Properties properties) {
		super(properties);
	}

	@Override
	public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
		super.m_7373_(stack, level, tooltip, flag);

		// The reference is read from the stack each time the tooltip is built. Nothing is cached
		// on the item instance, so one item object serves every card stack.
		Optional<BlueprintProjectCardData.ProjectReference> projectOptional = BlueprintProjectCardData.readProject(stack);
		if (projectOptional.isEmpty()) {
			tooltip.add(Component.m_237115_("tooltip.beeworkforce.blueprint_project_card.no_project")
					.m_130940_(ChatFormatting.GRAY));
			return;
		}

		BlueprintProjectCardData.ProjectReference project = projectOptional.get();
		tooltip.add(Component.m_237110_("tooltip.beeworkforce.blueprint_project_card.project",
				BlueprintProjectCardData.displayNameOrProjectId(project)).m_130940_(ChatFormatting.GRAY));
		tooltip.add(Component.m_237110_("tooltip.beeworkforce.blueprint_project_card.size",
				project.sizeX(), project.sizeY(), project.sizeZ()).m_130940_(ChatFormatting.GRAY));
		tooltip.add(Component.m_237110_("tooltip.beeworkforce.blueprint_project_card.sections",
				project.sectionCount()).m_130940_(ChatFormatting.GRAY));
		tooltip.add(Component.m_237110_("tooltip.beeworkforce.blueprint_project_card.block_count",
				project.storedBlockCount()).m_130940_(ChatFormatting.GRAY));
	}
}
