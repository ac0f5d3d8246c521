// Stand-in for Minecraft 1.20.1's Enchantment (with Forge's table and book hooks): only what Bee Workforce calls or overrides.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public abstract class Enchantment {
    private final Rarity rarity;
    private final EnchantmentCategory category;

    /** The slots are where the enchantment works; nothing here reads them yet. */
    protected Enchantment(Rarity rarity, EnchantmentCategory category, EquipmentSlot[] slots) {
        this.rarity = rarity;
        this.category = category;
    }

    public Rarity getRarity() {
        return this.rarity;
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
        COMMON(10),
        UNCOMMON(5),
        RARE(2),
        VERY_RARE(1);

        private final int weight;

        Rarity(int weight) {
            this.weight = weight;
        }

        public int getWeight() {
            return this.weight;
        }
    }
}
