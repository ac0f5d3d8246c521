/*
 * Defines an enchantment category whose predicate accepts only the construction bee item. The item
 * is looked up in the registry each time the predicate runs, not when the category is created.
 */
package com.valvoza.beeworkforce.enchantment;

import com.valvoza.beeworkforce.registry.ModItems;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public final class ModBeeEnchantmentCategory {
    public static final EnchantmentCategory BEE =
            EnchantmentCategory.create("BEE_WORKFORCE_BEE", item -> item == constructionBeeItem());

    private ModBeeEnchantmentCategory() {
    }

    public static Item constructionBeeItem() {
        return ModItems.CONSTRUCTION_BEE_ITEM.get();
    }
}
