/*
 * Keeps the stored hive registry in step with the two blocks accepted by isVanillaHive when such a
 * block is broken, placed or caught in an explosion. A break or explosion clears the hive record,
 * notifies registered bees that are still loaded that their home is gone, and releases temporary
 * chunk loading for that home. A placement only resets the physical hive record and releases chunk
 * loading. The break and place handlers run at lowest priority and skip canceled events. Every
 * path acts only on server levels.
 */
package com.valvoza.beeworkforce.event;

import com.valvoza.beeworkforce.data.BeeWorkforceHiveData;
import com.valvoza.beeworkforce.entity.ConstructionBeeEntity;
import com.valvoza.beeworkforce.logic.ConstructionChunkLeaseCoordinator;

import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "beeworkforce", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BeeWorkforceHiveBlockEvents {
    private BeeWorkforceHiveBlockEvents() {
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onHiveBroken(BlockEvent.BreakEvent event) {
        if (event.isCanceled() || !isVanillaHive(event.getState())) {
            return;
        }

        // getLevel is passed through untyped; clearHiveAt acts only when it is a ServerLevel.
        clearHiveAt(event.getLevel(), event.getPos());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onHivePlaced(BlockEvent.EntityPlaceEvent event) {
        if (event.isCanceled() || !isVanillaHive(event.getPlacedBlock())) {
            return;
        }

        resetPhysicalHiveAt(event.getLevel(), event.getPos());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
        if (!(event.getLevel() instanceof ServerLevel serverLevel)) {
            return;
        }

        // Each affected position is checked while its block is still in the level, since Detonate
        // fires before the blocks are removed.
        for (BlockPos pos : event.getAffectedBlocks()) {
            if (isVanillaHive(serverLevel.m_8055_(pos))) {
                clearHive(serverLevel, pos);
            }
        }
    }

    private static void clearHiveAt(Object levelObject, BlockPos pos) {
        if (levelObject instanceof ServerLevel serverLevel) {
            clearHive(serverLevel, pos);
        }
    }

    private static void resetPhysicalHiveAt(Object levelObject, BlockPos pos) {
        if (levelObject instanceof ServerLevel serverLevel) {
            BeeWorkforceHiveData.get(serverLevel).resetPhysicalHive(pos);
            ConstructionChunkLeaseCoordinator.releaseTemporaryChunkLoadingForHome(serverLevel, pos);
        }
    }

    private static void clearHive(ServerLevel serverLevel, BlockPos pos) {
        BeeWorkforceHiveData hiveData = BeeWorkforceHiveData.get(serverLevel);
        // The registered bee UUIDs are read before the record is cleared, so the bees tied to this
        // home can still be notified afterwards.
        Set<UUID> registeredBeeUuids = hiveData.getRegisteredBeeUuids(pos);
        hiveData.clearHive(pos);
        notifyLoadedRegisteredBeesOfHomeLoss(serverLevel, pos, registeredBeeUuids);
        ConstructionChunkLeaseCoordinator.releaseTemporaryChunkLoadingForHome(serverLevel, pos);
    }

    private static void notifyLoadedRegisteredBeesOfHomeLoss(ServerLevel serverLevel,
                                                             BlockPos homePos,
                                                             Set<UUID> registeredBeeUuids) {
        for (UUID beeUuid : registeredBeeUuids) {
            // Only entities the level can resolve by UUID are reached. Bees that are not loaded,
            // and entities of other types, are skipped.
            Entity entity = serverLevel.m_8791_(beeUuid);
            if (entity instanceof ConstructionBeeEntity bee) {
                bee.notifyHomeLost(serverLevel, homePos);
            }
        }
    }

    private static boolean isVanillaHive(BlockState state) {
        return state.m_60713_(Blocks.f_50717_) || state.m_60713_(Blocks.f_50718_);
    }
}
