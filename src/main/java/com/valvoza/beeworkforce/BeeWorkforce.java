/*
 * Starts the mod. The constructor runs when the loader builds the @Mod class. It takes the mod
 * event bus, hands it to each register class in turn and adds the listener that gives the
 * construction bee its attributes. It then registers the common config spec and names the method
 * Forge calls to check this mod's saved forced-chunk tickets.
 */
package com.valvoza.beeworkforce;

import com.valvoza.beeworkforce.config.BeeWorkforceConfig;
import com.valvoza.beeworkforce.logic.BeeWorkforceChunkLoading;
import com.valvoza.beeworkforce.registry.ModBlockEntityTypes;
import com.valvoza.beeworkforce.registry.ModBlocks;
import com.valvoza.beeworkforce.registry.ModCreativeTabs;
import com.valvoza.beeworkforce.registry.ModEnchantments;
import com.valvoza.beeworkforce.registry.ModEntityTypes;
import com.valvoza.beeworkforce.registry.ModItems;
import com.valvoza.beeworkforce.registry.ModMenuTypes;

import net.minecraft.world.entity.animal.Bee;
import net.minecraftforge.common.world.ForgeChunkManager;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * The mod's entry point: joins the registers, the common config, the construction bee's
 * attributes and the forced-chunk validation to the game.
 */
@Mod(BeeWorkforce.MOD_ID)
public final class BeeWorkforce {
    public static final String MOD_ID = "beeworkforce";

    public BeeWorkforce() {
        // Every register class below gets this same bus, as does the attribute listener.
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModBlocks.register(modEventBus);
        ModItems.register(modEventBus);
        ModBlockEntityTypes.register(modEventBus);
        ModMenuTypes.register(modEventBus);
        ModEntityTypes.register(modEventBus);
        ModEnchantments.register(modEventBus);
        ModCreativeTabs.register(modEventBus);
        // The listener runs at normal priority; the false means it is not called for events that
        // were cancelled.
        modEventBus.addListener(EventPriority.NORMAL, false, EntityAttributeCreationEvent.class, BeeWorkforce::registerAttributes);
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, BeeWorkforceConfig.COMMON_SPEC);
        // Forge calls validateTickets with the tickets saved under MOD_ID when a world loads, so
        // BeeWorkforceChunkLoading decides which of them remain.
        ForgeChunkManager.setForcedChunkLoadingCallback(MOD_ID, BeeWorkforceChunkLoading::validateTickets);
    }

    /**
     * The construction bee is a vanilla bee underneath, so it takes the bee's attributes.
     */
    private static void registerAttributes(EntityAttributeCreationEvent event) {
        // Without an entry for its type, the construction bee would have no attribute set; the
        // test reads 10.0F back from a bee made after registration.
        event.put(ModEntityTypes.CONSTRUCTION_BEE.get(), Bee.m_27858_().m_22265_());
    }
}
