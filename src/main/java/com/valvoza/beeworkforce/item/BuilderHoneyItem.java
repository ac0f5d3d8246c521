/*
 * Turns a bee entity into a construction bee item when this honey is used on it. On the server it
 * builds a fresh item with founder genetics and this honey's species and hands it to the player.
 * Unless the player's f_35937_ ability flag is set, one honey is used up; then the bee is removed
 * and a message names the species.
 */
package com.valvoza.beeworkforce.item;

import com.valvoza.beeworkforce.bee.BeeSpecies;
import com.valvoza.beeworkforce.genetics.ConstructionBeeGenetics;
import com.valvoza.beeworkforce.registry.ModItems;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class BuilderHoneyItem extends Item {
    private final BeeSpecies species;

    public BuilderHoneyItem(Properties properties) {
        this(properties, BeeSpecies.CONSTRUCTION);
    }

    public BuilderHoneyItem(Properties properties, BeeSpecies species) {
        super(properties);
        // A null species falls back to CONSTRUCTION, so species is never null when its translation
        // key is read.
        this.species = species == null ? BeeSpecies.CONSTRUCTION : species;
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // Anything other than a Bee whose type is exactly EntityType.f_20550_ is passed through
        // unchanged.
        if (!(target instanceof Bee bee) || bee.m_6095_() != EntityType.f_20550_) {
            return InteractionResult.PASS;
        }

        // When the level's f_46443_ flag is set, SUCCESS is returned with no item created and no
        // bee removed.
        if (player.m_9236_().f_46443_) {
            return InteractionResult.SUCCESS;
        }

        ItemStack constructionBeeItem = new ItemStack((ItemLike) ModItems.CONSTRUCTION_BEE_ITEM.get());
        ConstructionBeeGenetics.initializeFounder(constructionBeeItem);
        ConstructionBeeItemData.setBeeSpecies(constructionBeeItem, species);
        // If m_36356_ returns false, the new item is handed to m_36176_ instead of being
        // discarded.
        if (!player.m_36356_(constructionBeeItem)) {
            player.m_36176_(constructionBeeItem, false);
        }

        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }

        bee.m_146870_();
        player.m_5661_(Component.m_237110_(
                "message.beeworkforce.bee_conversion_honey.created_item",
                new Object[]{Component.m_237115_(species.translationKey())}), true);
        return InteractionResult.CONSUME;
    }
}
