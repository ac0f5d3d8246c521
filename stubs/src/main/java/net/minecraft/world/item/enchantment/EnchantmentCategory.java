// Stand-in for Minecraft 1.20.1's EnchantmentCategory (with Forge's create): a named test of which items an enchantment fits.
package net.minecraft.world.item.enchantment;

import java.util.function.Predicate;

import net.minecraft.world.item.Item;

public final class EnchantmentCategory {
    private final String name;
    private final Predicate<Item> delegate;

    private EnchantmentCategory(String name, Predicate<Item> delegate) {
        this.name = name;
        this.delegate = delegate;
    }

    /** Forge's way to add a category: the predicate is asked on every test. */
    public static EnchantmentCategory create(String name, Predicate<Item> delegate) {
        return new EnchantmentCategory(name, delegate);
    }

    public boolean canEnchant(Item item) {
        return this.delegate.test(item);
    }

    @Override
    public String toString() {
        return this.name;
    }
}
