/*
 * Stops a second construction bee instance from joining a server level when another instance with
 * the same UUID is already found there and its m_213877_() is false. The handler runs at highest
 * priority and cancels the joining copy, and the bee already present resyncs its recovery snapshot
 * instead. Client levels, other entities, and a bee that resolves to itself pass through
 * untouched.
 */
package com.valvoza.beeworkforce.event;

import com.valvoza.beeworkforce.entity.ConstructionBeeEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "beeworkforce", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ConstructionBeeRecoveryEvents {
    private ConstructionBeeRecoveryEvents() {
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel serverLevel)
                || !(event.getEntity() instanceof ConstructionBeeEntity joiningBee)) {
            return;
        }

        Entity existing = serverLevel.m_8791_(joiningBee.m_20148_());
        if (existing instanceof ConstructionBeeEntity existingBee
                && existingBee != joiningBee
                && !existingBee.m_213877_()) {
            event.setCanceled(true);
            existingBee.syncRecoverySnapshotForCurrentState(serverLevel);
        }
    }
}
