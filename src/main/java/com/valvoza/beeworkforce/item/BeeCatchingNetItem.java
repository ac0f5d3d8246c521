/*
 * An item that, when used on a living entity, hands construction bees to their own
 * tryCollectAsItem with the player and returns PASS for any other target.
 */
package com.valvoza.beeworkforce.item;

import com.valvoza.beeworkforce.entity.ConstructionBeeEntity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class BeeCatchingNetItem extends Item {
    public BeeCatchingNetItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        if (target instanceof ConstructionBeeEntity constructionBee) {
            // The bee's own result is returned unchanged, so whether the catch succeeds is decided
            // by the entity.
            return constructionBee.tryCollectAsItem(player);
        }

        return InteractionResult.PASS;
    }
}
