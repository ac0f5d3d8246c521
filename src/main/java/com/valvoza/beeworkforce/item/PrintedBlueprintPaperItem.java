/*
 * Writes the tooltip of a printed blueprint sheet: a gray "no data" line when the stack holds no
 * blueprint, otherwise gray lines for its X, Y and Z size and its block count, read through
 * BlueprintItemData.
 */
package com.valvoza.beeworkforce.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class PrintedBlueprintPaperItem extends Item {
    public PrintedBlueprintPaperItem(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        // The early return means the size and count readers run only when blueprint data exists.
        if (!BlueprintItemData.hasBlueprint(stack)) {
            tooltip.add(Component.m_237115_("tooltip.beeworkforce.printed_blueprint_paper.no_data")
                    .m_130940_(ChatFormatting.GRAY));
            return;
        }
        // The three sizes are passed in X, Y, Z order, so the placeholders of this translation key
        // must follow that order.
        tooltip.add(Component.m_237110_(
                "tooltip.beeworkforce.printed_blueprint_paper.size",
                BlueprintItemData.getSizeX(stack),
                BlueprintItemData.getSizeY(stack),
                BlueprintItemData.getSizeZ(stack)
        ).m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237110_(
                "tooltip.beeworkforce.printed_blueprint_paper.block_count",
                BlueprintItemData.getBlockCount(stack)
        ).m_130940_(ChatFormatting.GRAY));
    }
}
