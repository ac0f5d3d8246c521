/*
 * Defines a bee-only enchantment for the main hand with a fixed cost window. It opts out of the
 * enchanting table and books and refuses to combine with any other bee enchantment.
 */
package com.valvoza.beeworkforce.enchantment;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

public class BeeUtilityEnchantment extends Enchantment {
    private final int minCost;

    public BeeUtilityEnchantment(Rarity rarity, int minCost) {
        super(rarity, ModBeeEnchantmentCategory.BEE, new EquipmentSlot[] {EquipmentSlot.MAINHAND});
        this.minCost = minCost;
    }

    @Override
    public int m_6586_() {
        return 1;
    }

    @Override
    public int m_6183_(int level) {
        // The same cost comes back for every level, and the upper bound below sits 25 above it.
        return minCost;
    }

    @Override
    public int m_6175_(int level) {
        return minCost + 25;
    }

    @Override
    public boolean canApplyAtEnchantingTable(ItemStack stack) {
        return false;
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        return false;
    }

    @Override
    protected boolean m_5975_(Enchantment other) {
        // Any bee enchantment, including another one of this class, is rejected before the
        // superclass rule is consulted.
        return !BeeEnchantmentEffects.isBeeEnchantment(other) && super.m_5975_(other);
    }

    @Override
    public boolean isAllowedOnBooks() {
        return false;
    }
}
