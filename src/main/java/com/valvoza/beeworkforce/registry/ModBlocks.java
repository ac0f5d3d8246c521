/*
 * Declares every block of the mod on a Forge deferred register under the beeworkforce namespace
 * and exposes each as a RegistryObject that other registries, such as ModBlockEntityTypes, look
 * up. Each block is created in a supplier, so the instance exists only after Forge runs the block
 * registry event. Every block's behaviour properties are derived from an existing vanilla block
 * rather than built from scratch. Several entries reuse one block class with a different
 * constructor argument, a transfer mode or a worksite type, so instances of that class differ only
 * by that value. register must hook this into the mod bus before that event.
 */
package com.valvoza.beeworkforce.registry;

import com.valvoza.beeworkforce.block.BeeBreedingHiveBlock;
import com.valvoza.beeworkforce.block.BeeBuilderChestBlock;
import com.valvoza.beeworkforce.block.BeeConstructionBlock;
import com.valvoza.beeworkforce.block.BeeEnchantmentTableBlock;
import com.valvoza.beeworkforce.block.BeeLogisticsChestBlock;
import com.valvoza.beeworkforce.block.BeeWorksiteBlock;
import com.valvoza.beeworkforce.block.BlueprintCreatorBlock;
import com.valvoza.beeworkforce.block.BlueprintTransferBlock;
import com.valvoza.beeworkforce.block.HugeBlueprintCreatorBlock;
import com.valvoza.beeworkforce.blueprint.BlueprintTransferMode;
import com.valvoza.beeworkforce.worksite.BeeWorksiteType;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModBlocks {
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "beeworkforce");

    /**
     * Properties are taken from a block in Blocks, so the block's base settings follow that
     * vanilla block unless the block class changes them.
     */
    public static final RegistryObject<Block> BLUEPRINT_CREATOR_BLOCK = BLOCKS.register("blueprint_creator_block",
            () -> new BlueprintCreatorBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50091_)));
    public static final RegistryObject<Block> HUGE_BLUEPRINT_CREATOR_BLOCK =
            BLOCKS.register("huge_blueprint_creator_block", () ->
                    new HugeBlueprintCreatorBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50621_)));
    /**
     * Export and import share BlueprintTransferBlock and differ only in the mode passed in.
     * ModBlockEntityTypes lists both under one block entity type.
     */
    public static final RegistryObject<Block> BLUEPRINT_EXPORT_BLOCK = BLOCKS.register("blueprint_export_block",
            () -> new BlueprintTransferBlock(
                    BlueprintTransferMode.EXPORT,
                    BlockBehaviour.Properties.m_60926_(Blocks.f_50621_)));
    public static final RegistryObject<Block> BLUEPRINT_IMPORT_BLOCK = BLOCKS.register("blueprint_import_block",
            () -> new BlueprintTransferBlock(
                    BlueprintTransferMode.IMPORT,
                    BlockBehaviour.Properties.m_60926_(Blocks.f_50621_)));
    public static final RegistryObject<Block> BEE_CONSTRUCTION_BLOCK = BLOCKS.register("bee_construction_block",
            () -> new BeeConstructionBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50720_)));
    public static final RegistryObject<Block> BEE_BUILDER_CHEST = BLOCKS.register("bee_builder_chest",
            () -> new BeeBuilderChestBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50618_)));
    /**
     * Shipping and receiving chests are two registrations of the same class with identical
     * arguments. At construction, the registry name is the only thing that separates them.
     */
    public static final RegistryObject<Block> BEE_SHIPPING_CHEST = BLOCKS.register("bee_shipping_chest",
            () -> new BeeLogisticsChestBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50618_)));
    public static final RegistryObject<Block> BEE_RECEIVING_CHEST = BLOCKS.register("bee_receiving_chest",
            () -> new BeeLogisticsChestBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50618_)));
    public static final RegistryObject<Block> BEE_BREEDING_HIVE = BLOCKS.register("bee_breeding_hive",
            () -> new BeeBreedingHiveBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50718_)));
    public static final RegistryObject<Block> BEE_ENCHANTMENT_TABLE = BLOCKS.register("bee_enchantment_table",
            () -> new BeeEnchantmentTableBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50201_)));
    /**
     * Mining and landfill differ only by BeeWorksiteType. A new worksite kind needs its own entry
     * here and its block added to the worksite block entity type.
     */
    public static final RegistryObject<Block> BEE_MINING_BLOCK = BLOCKS.register("bee_mining_block",
            () -> new BeeWorksiteBlock(
                    BeeWorksiteType.MINING,
                    BlockBehaviour.Properties.m_60926_(Blocks.f_50720_)));
    public static final RegistryObject<Block> BEE_LANDFILL_BLOCK = BLOCKS.register("bee_landfill_block",
            () -> new BeeWorksiteBlock(
                    BeeWorksiteType.LANDFILL,
                    BlockBehaviour.Properties.m_60926_(Blocks.f_50720_)));

    private ModBlocks() {
    }

    /**
     * Must run during mod construction, before block entity types, whose suppliers call get on
     * these blocks.
     */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
    }
}
