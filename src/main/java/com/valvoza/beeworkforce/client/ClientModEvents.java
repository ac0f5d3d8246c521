/*
 * Binds the mod's client-side visuals on the mod event bus, and only on the client dist. The
 * renderer event maps the construction bee entity type and three block entity types to their
 * renderer constructors. The client setup event registers item model properties and binds six menu
 * types to the screen classes built for them. The two handlers share no state and run whenever the
 * lifecycle fires their events.
 */
package com.valvoza.beeworkforce.client;

import com.valvoza.beeworkforce.menu.BeeBreedingHiveMenu;
import com.valvoza.beeworkforce.menu.BeeConstructionMenu;
import com.valvoza.beeworkforce.menu.BeeEnchantmentTableMenu;
import com.valvoza.beeworkforce.menu.BlueprintCreatorMenu;
import com.valvoza.beeworkforce.menu.BlueprintTransferMenu;
import com.valvoza.beeworkforce.menu.HugeBlueprintCreatorMenu;
import com.valvoza.beeworkforce.registry.ModBlockEntityTypes;
import com.valvoza.beeworkforce.registry.ModEntityTypes;
import com.valvoza.beeworkforce.registry.ModMenuTypes;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "beeworkforce", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientModEvents {
    private ClientModEvents() {
    }

    /**
     * Each call pairs a registry object's current value with a constructor reference, so it relies
     * on those entity and block entity types being registered before this event fires; the
     * renderer instances themselves are created later by the game through these references.
     */
    @SubscribeEvent
    public static void registerEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntityTypes.CONSTRUCTION_BEE.get(), ConstructionBeeRenderer::new);
        event.registerBlockEntityRenderer(
                ModBlockEntityTypes.BEE_CONSTRUCTION_BLOCK_ENTITY.get(),
                BeeConstructionBlockRenderer::new
        );
        event.registerBlockEntityRenderer(
                ModBlockEntityTypes.BEE_WORKSITE_BLOCK_ENTITY.get(),
                BeeWorksiteBlockRenderer::new
        );
        event.registerBlockEntityRenderer(
                ModBlockEntityTypes.BLUEPRINT_CREATOR_BLOCK_ENTITY.get(),
                BlueprintCreatorBlockRenderer::new
        );
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers the body to the main thread, because client setup handlers can be
        // dispatched in parallel and these registries are shared game-wide state.
        event.enqueueWork(() -> {
            BeeItemModelProperties.register();
            // Each factory receives the opened menu, the player's inventory and the title and
            // builds the matching screen; the explicit parameter types tie each lambda to the
            // exact menu class of its menu type.
            MenuScreens.m_96206_(
                    ModMenuTypes.BLUEPRINT_CREATOR_MENU.get(),
                    (BlueprintCreatorMenu menu, Inventory inventory, Component title) ->
                            new BlueprintCreatorScreen(menu, inventory, title)
            );
            MenuScreens.m_96206_(
                    ModMenuTypes.HUGE_BLUEPRINT_CREATOR_MENU.get(),
                    (HugeBlueprintCreatorMenu menu, Inventory inventory, Component title) ->
                            new HugeBlueprintCreatorScreen(menu, inventory, title)
            );
            MenuScreens.m_96206_(
                    ModMenuTypes.BLUEPRINT_TRANSFER_MENU.get(),
                    (BlueprintTransferMenu menu, Inventory inventory, Component title) ->
                            new BlueprintTransferScreen(menu, inventory, title)
            );
            MenuScreens.m_96206_(
                    ModMenuTypes.BEE_CONSTRUCTION_MENU.get(),
                    (BeeConstructionMenu menu, Inventory inventory, Component title) ->
                            new BeeConstructionScreen(menu, inventory, title)
            );
            MenuScreens.m_96206_(
                    ModMenuTypes.BEE_BREEDING_HIVE_MENU.get(),
                    (BeeBreedingHiveMenu menu, Inventory inventory, Component title) ->
                            new BeeBreedingHiveScreen(menu, inventory, title)
            );
            MenuScreens.m_96206_(
                    ModMenuTypes.BEE_ENCHANTMENT_TABLE_MENU.get(),
                    (BeeEnchantmentTableMenu menu, Inventory inventory, Component title) ->
                            new BeeEnchantmentTableScreen(menu, inventory, title)
            );
        });
    }
}
