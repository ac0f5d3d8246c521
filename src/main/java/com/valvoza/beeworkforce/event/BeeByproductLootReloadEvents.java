/*
 * Registers the byproduct loot rule manager singleton as a reload listener whenever Forge fires
 * AddReloadListenerEvent on its main event bus, so the manager takes part in data reloads.
 */
package com.valvoza.beeworkforce.event;

import com.valvoza.beeworkforce.loot.BeeByproductLootRuleManager;

import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "beeworkforce", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BeeByproductLootReloadEvents {
    private BeeByproductLootReloadEvents() {
    }

    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        event.addListener(BeeByproductLootRuleManager.INSTANCE);
    }
}
