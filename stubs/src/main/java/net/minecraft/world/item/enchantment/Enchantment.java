// Stand-in for Minecraft 1.20.1's Enchantment (with Forge's table and book hooks): only what Bee Workforce calls or overrides.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public abstract class Enchantment {
    private final EnchantmentCategory category;

    /** The rarity weighs random enchanting and the slots say where it works; nothing here reads either. */
    protected Enchantment(Rarity rarity, EnchantmentCategory category, EquipmentSlot[] slots) {
        this.category = category;
    }

    /** getMaxLevel. */
    public int m_6586_() {
        return 1;
    }

    /** getMinCost: the lowest enchanting power that can give this level. */
    public int m_6183_(int level) {
        return 1 + level * 10;
    }

    /** getMaxCost: the highest enchanting power that can give this level. */
    public int m_6175_(int level) {
        return this.m_6183_(level) + 5;
    }

    /** checkCompatibility: by default only the same enchantment clashes. */
    protected boolean m_5975_(Enchantment other) {
        return this != other;
    }

    /** canEnchant: whether the enchantment may be put on the stack at all (anvils, commands). */
    public boolean m_6081_(ItemStack stack) {
        return this.category.canEnchant(stack.m_41720_());
    }

    /** Forge: whether the enchanting table may offer it for the stack. */
    public boolean canApplyAtEnchantingTable(ItemStack stack) {
        return this.category.canEnchant(stack.m_41720_());
    }

    /** Forge: whether enchanted books may carry it. */
    public boolean isAllowedOnBooks() {
        return true;
    }

    public String getDescriptionId() {
        return "enchantment." + ForgeRegistries.ENCHANTMENTS.getKey(this).toString().replace(':', '.');
    }

    public enum Rarity {
        COMMON,
        UNCOMMON,
        RARE,
        VERY_RARE
    }
}
