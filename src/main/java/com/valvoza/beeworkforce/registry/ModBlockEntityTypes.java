/*
 * Declares the mod's block entity types on a Forge deferred register under the beeworkforce
 * namespace and hands that register to the mod event bus. Each type is built lazily inside a
 * supplier that fetches its host blocks from ModBlocks. Those lookups therefore run only when
 * Forge fires the registry event, after blocks exist. Three of the types are shared by two blocks
 * each, so both blocks of a pair create the same block entity class. Until register is called with
 * the mod bus, every RegistryObject here stays empty, and calling get on one throws.
 */
package com.valvoza.beeworkforce.registry;

import com.valvoza.beeworkforce.blockentity.BeeBreedingHiveBlockEntity;
import com.valvoza.beeworkforce.blockentity.BeeBuilderChestBlockEntity;
import com.valvoza.beeworkforce.blockentity.BeeConstructionBlockEntity;
import com.valvoza.beeworkforce.blockentity.BeeEnchantmentTableBlockEntity;
import com.valvoza.beeworkforce.blockentity.BeeLogisticsChestBlockEntity;
import com.valvoza.beeworkforce.blockentity.BeeWorksiteBlockEntity;
import com.valvoza.beeworkforce.blockentity.BlueprintCreatorBlockEntity;
import com.valvoza.beeworkforce.blockentity.BlueprintTransferBlockEntity;
import com.valvoza.beeworkforce.blockentity.HugeBlueprintCreatorBlockEntity;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModBlockEntityTypes {
    /**
     * Holds entries only. Nothing reaches the game registry until register attaches this to the
     * mod bus.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "beeworkforce");

    /**
     * Each builder call takes the constructor reference and the blocks that may host the entity.
     * The get call on the block must stay inside the supplier, because blocks are not registered
     * yet when this class loads.
     */
    public static final RegistryObject<BlockEntityType<BlueprintCreatorBlockEntity>> BLUEPRINT_CREATOR_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("blueprint_creator_block", () ->
                    BlockEntityType.Builder.m_155273_(BlueprintCreatorBlockEntity::new, ModBlocks.BLUEPRINT_CREATOR_BLOCK.get())
                            .m_58966_(null));

    public static final RegistryObject<BlockEntityType<HugeBlueprintCreatorBlockEntity>> HUGE_BLUEPRINT_CREATOR_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("huge_blueprint_creator_block", () ->
                    BlockEntityType.Builder.m_155273_(HugeBlueprintCreatorBlockEntity::new, ModBlocks.HUGE_BLUEPRINT_CREATOR_BLOCK.get())
                            .m_58966_(null));

    /**
     * Both transfer blocks share this one type, so the type alone does not tell which mode a given
     * block entity belongs to.
     */
    public static final RegistryObject<BlockEntityType<BlueprintTransferBlockEntity>> BLUEPRINT_TRANSFER_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("blueprint_transfer_block", () ->
                    BlockEntityType.Builder.m_155273_(BlueprintTransferBlockEntity::new,
                            ModBlocks.BLUEPRINT_EXPORT_BLOCK.get(),
                            ModBlocks.BLUEPRINT_IMPORT_BLOCK.get()).m_58966_(null));

    public static final RegistryObject<BlockEntityType<BeeConstructionBlockEntity>> BEE_CONSTRUCTION_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("bee_construction_block", () ->
                    BlockEntityType.Builder.m_155273_(BeeConstructionBlockEntity::new, ModBlocks.BEE_CONSTRUCTION_BLOCK.get())
                            .m_58966_(null));

    public static final RegistryObject<BlockEntityType<BeeBuilderChestBlockEntity>> BEE_BUILDER_CHEST_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("bee_builder_chest", () ->
                    BlockEntityType.Builder.m_155273_(BeeBuilderChestBlockEntity::new, ModBlocks.BEE_BUILDER_CHEST.get())
                            .m_58966_(null));

    /**
     * Shipping and receiving chests share this type. A further chest variant needs its block
     * listed here too, or it gets no block entity of this type.
     */
    public static final RegistryObject<BlockEntityType<BeeLogisticsChestBlockEntity>> BEE_LOGISTICS_CHEST_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("bee_logistics_chest", () ->
                    BlockEntityType.Builder.m_155273_(BeeLogisticsChestBlockEntity::new,
                            ModBlocks.BEE_SHIPPING_CHEST.get(),
                            ModBlocks.BEE_RECEIVING_CHEST.get()).m_58966_(null));

    public static final RegistryObject<BlockEntityType<BeeBreedingHiveBlockEntity>> BEE_BREEDING_HIVE_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("bee_breeding_hive", () ->
                    BlockEntityType.Builder.m_155273_(BeeBreedingHiveBlockEntity::new, ModBlocks.BEE_BREEDING_HIVE.get())
                            .m_58966_(null));

    public static final RegistryObject<BlockEntityType<BeeEnchantmentTableBlockEntity>> BEE_ENCHANTMENT_TABLE_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("bee_enchantment_table", () ->
                    BlockEntityType.Builder.m_155273_(BeeEnchantmentTableBlockEntity::new, ModBlocks.BEE_ENCHANTMENT_TABLE.get())
                            .m_58966_(null));

    /**
     * Mining and landfill worksite blocks are both valid hosts of this single type.
     */
    public static final RegistryObject<BlockEntityType<BeeWorksiteBlockEntity>> BEE_WORKSITE_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("bee_worksite", () ->
                    BlockEntityType.Builder.m_155273_(BeeWorksiteBlockEntity::new,
                            ModBlocks.BEE_MINING_BLOCK.get(),
                            ModBlocks.BEE_LANDFILL_BLOCK.get()).m_58966_(null));

    private ModBlockEntityTypes() {
    }

    /**
     * Call once during mod construction, before the registry events fire; calling later leaves
     * these types unregistered.
     */
    public static void register(IEventBus modEventBus) {
        BLOCK_ENTITY_TYPES.register(modEventBus);
    }
}
