/*
 * Registers every item of the mod with Forge's item registry under the beeworkforce namespace,
 * using one DeferredRegister whose entries are suppliers that run only when registration happens.
 * Honey, net, bee, blueprint paper and project card items get their own item classes, while each
 * block entry is a plain BlockItem wrapping a ModBlocks block. Callers read the items later
 * through the RegistryObject fields, and register must attach the register to the mod event bus
 * before any of them resolve.
 */
package com.valvoza.beeworkforce.registry;

import com.valvoza.beeworkforce.bee.BeeSpecies;
import com.valvoza.beeworkforce.item.BeeCatchingNetItem;
import com.valvoza.beeworkforce.item.BlueprintProjectCardItem;
import com.valvoza.beeworkforce.item.BuilderHoneyItem;
import com.valvoza.beeworkforce.item.ConstructionBeeItem;
import com.valvoza.beeworkforce.item.PrintedBlueprintPaperItem;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems {
    /**
     * All fields below share this register. Each ITEMS.register call only records a name and a
     * supplier, and nothing is built until the register is attached to the bus and the item
     * registry event fires.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "beeworkforce");

    /**
     * Builder honey uses the one-argument constructor, while forager and combat honey also pass
     * the BeeSpecies they are tied to.
     */
    public static final RegistryObject<Item> BUILDER_HONEY = ITEMS.register("builder_honey",
        () -> new BuilderHoneyItem(new Item.Properties()));
    public static final RegistryObject<Item> FORAGER_HONEY = ITEMS.register("forager_honey",
        () -> new BuilderHoneyItem(new Item.Properties(), BeeSpecies.HONEY_FORAGER));
    public static final RegistryObject<Item> COMBAT_HONEY = ITEMS.register("combat_honey",
        () -> new BuilderHoneyItem(new Item.Properties(), BeeSpecies.COMBAT));
    /**
     * The net, bee, printed paper and project card items apply m_41487_(1) to their properties,
     * which the honeys, blank paper and block items do not.
     */
    public static final RegistryObject<Item> BEE_CATCHING_NET = ITEMS.register("bee_catching_net",
        () -> new BeeCatchingNetItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> CONSTRUCTION_BEE_ITEM = ITEMS.register("construction_bee_item",
        () -> new ConstructionBeeItem(new Item.Properties().m_41487_(1)));
    /**
     * Blank paper has no class of its own, so it has only the behaviour of a plain Item.
     */
    public static final RegistryObject<Item> BLANK_BLUEPRINT_PAPER = ITEMS.register("blank_blueprint_paper",
        () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> PRINTED_BLUEPRINT_PAPER = ITEMS.register("printed_blueprint_paper",
        () -> new PrintedBlueprintPaperItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> BLUEPRINT_PROJECT_CARD = ITEMS.register("blueprint_project_card",
        () -> new BlueprintProjectCardItem(new Item.Properties().m_41487_(1)));

    /**
     * Each block item resolves its block with get() inside the supplier rather than at class load,
     * so the lookup happens during item registration. Forge registers blocks before items, so the
     * ModBlocks entries must be registered by then, or get() fails.
     */
    public static final RegistryObject<Item> BLUEPRINT_CREATOR_BLOCK_ITEM = ITEMS.register("blueprint_creator_block",
        () -> new BlockItem(ModBlocks.BLUEPRINT_CREATOR_BLOCK.get(), new Item.Properties()));
    public static final RegistryObject<Item> HUGE_BLUEPRINT_CREATOR_BLOCK_ITEM = ITEMS.register("huge_blueprint_creator_block",
        () -> new BlockItem(ModBlocks.HUGE_BLUEPRINT_CREATOR_BLOCK.get(), new Item.Properties()));
    public static final RegistryObject<Item> BLUEPRINT_EXPORT_BLOCK_ITEM = ITEMS.register("blueprint_export_block",
        () -> new BlockItem(ModBlocks.BLUEPRINT_EXPORT_BLOCK.get(), new Item.Properties()));
    public static final RegistryObject<Item> BLUEPRINT_IMPORT_BLOCK_ITEM = ITEMS.register("blueprint_import_block",
        () -> new BlockItem(ModBlocks.BLUEPRINT_IMPORT_BLOCK.get(), new Item.Properties()));
    public static final RegistryObject<Item> BEE_CONSTRUCTION_BLOCK_ITEM = ITEMS.register("bee_construction_block",
        () -> new BlockItem(ModBlocks.BEE_CONSTRUCTION_BLOCK.get(), new Item.Properties()));
    public static final RegistryObject<Item> BEE_BUILDER_CHEST_ITEM = ITEMS.register("bee_builder_chest",
        () -> new BlockItem(ModBlocks.BEE_BUILDER_CHEST.get(), new Item.Properties()));
    public static final RegistryObject<Item> BEE_SHIPPING_CHEST_ITEM = ITEMS.register("bee_shipping_chest",
        () -> new BlockItem(ModBlocks.BEE_SHIPPING_CHEST.get(), new Item.Properties()));
    public static final RegistryObject<Item> BEE_RECEIVING_CHEST_ITEM = ITEMS.register("bee_receiving_chest",
        () -> new BlockItem(ModBlocks.BEE_RECEIVING_CHEST.get(), new Item.Properties()));
    public static final RegistryObject<Item> BEE_BREEDING_HIVE_ITEM = ITEMS.register("bee_breeding_hive",
        () -> new BlockItem(ModBlocks.BEE_BREEDING_HIVE.get(), new Item.Properties()));
    public static final RegistryObject<Item> BEE_ENCHANTMENT_TABLE_ITEM = ITEMS.register("bee_enchantment_table",
        () -> new BlockItem(ModBlocks.BEE_ENCHANTMENT_TABLE.get(), new Item.Properties()));
    public static final RegistryObject<Item> BEE_MINING_BLOCK_ITEM = ITEMS.register("bee_mining_block",
        () -> new BlockItem(ModBlocks.BEE_MINING_BLOCK.get(), new Item.Properties()));
    public static final RegistryObject<Item> BEE_LANDFILL_BLOCK_ITEM = ITEMS.register("bee_landfill_block",
        () -> new BlockItem(ModBlocks.BEE_LANDFILL_BLOCK.get(), new Item.Properties()));

    /**
     * Only static registrations live here, so the class is never instantiated.
     */
    private ModItems() {
    }

    /**
     * Called once with the mod event bus during mod construction. If it is skipped, no item here
     * is registered and every get() on these fields fails.
     */
    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
    }
}
