// Stand-in for Forge 47's ForgeRegistries: only what Bee Workforce calls.
package net.minecraftforge.registries;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Only these seven registries exist in this stub, against Forge's many, and byKey throws
 * IllegalArgumentException for any other key.
 */
public final class ForgeRegistries {
    public static final ForgeRegistry<Block> BLOCKS = create("block", "air");
    public static final ForgeRegistry<Item> ITEMS = create("item", "air");
    public static final ForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = create("block_entity_type", null);
    public static final ForgeRegistry<Enchantment> ENCHANTMENTS = create("enchantment", null);
    public static final ForgeRegistry<EntityType<?>> ENTITY_TYPES = create("entity_type", "pig");
    public static final ForgeRegistry<MenuType<?>> MENU_TYPES = create("menu", null);
    public static final ForgeRegistry<CreativeModeTab> CREATIVE_MODE_TABS = create("creative_mode_tab", null);
    /** Forge's registration order: blocks, then items, then the rest. */
    public static final List<ForgeRegistry<?>> IN_ORDER =
            List.of(BLOCKS, ITEMS, BLOCK_ENTITY_TYPES, CREATIVE_MODE_TABS, ENCHANTMENTS, ENTITY_TYPES, MENU_TYPES);

    private ForgeRegistries() {
    }

    private static <T> ForgeRegistry<T> create(String name, String defaultPath) {
        ResourceKey<Registry<T>> key = ResourceKey.createRegistryKey(new ResourceLocation(name));
        return new ForgeRegistry<>(key, defaultPath == null ? null : new ResourceLocation(defaultPath));
    }

    @SuppressWarnings("unchecked")
    static <T> ForgeRegistry<T> byKey(ResourceKey<? extends Registry<T>> key) {
        for (ForgeRegistry<?> registry : IN_ORDER) {
            if ((Object) registry.getRegistryKey() == key) {
                return (ForgeRegistry<T>) registry;
            }
        }
        throw new IllegalArgumentException("No registry " + key);
    }
}
