/*
 * Generates bee byproduct loot near a bee's home and stores it in the nearest builder chests. A
 * builder chest must exist first. The loot table is then chosen from the biome at a sample
 * position and rolled there. Each stack is inserted, and any leftover is dropped as an item entity
 * just above the chest that was found.
 */
package com.valvoza.beeworkforce.loot;

import com.valvoza.beeworkforce.logic.BeeBuilderChestAccess;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

public final class BeeByproductLootService {
    private BeeByproductLootService() {
    }

    /**
     * Returns the total number of items generated, counting both stored and dropped items; it
     * returns 0 when the level or home is null or no builder chest is found.
     */
    public static int generateAndStore(ServerLevel serverLevel, BlockPos homePos, BlockPos samplePos) {
        if (serverLevel == null || homePos == null) {
            return 0;
        }
        BlockPos depositOrigin = BeeBuilderChestAccess.findNearestBuilderChest(serverLevel, homePos);
        // Checked before any loot is rolled, so no items are created when there is nowhere to put
        // them.
        if (depositOrigin == null) {
            return 0;
        }
        List<ItemStack> generatedLoot = generateLoot(serverLevel, safeSamplePos(serverLevel, homePos, samplePos));
        int generatedCount = 0;
        for (ItemStack generatedStack : generatedLoot) {
            if (generatedStack.m_41619_()) {
                continue;
            }
            // Counted before insertion, so the total includes items that end up dropped on the
            // ground.
            generatedCount += generatedStack.m_41613_();
            ItemStack remainder = BeeBuilderChestAccess.insertIntoNearestBuilderChests(serverLevel, homePos, generatedStack);
            if (!remainder.m_41619_()) {
                // The leftover is spawned at the centre of the block above the chest found first,
                // offset by 0.5, 1.0 and 0.5 from its corner.
                Containers.m_18992_(
                        serverLevel,
                        depositOrigin.m_123341_() + 0.5D,
                        depositOrigin.m_123342_() + 1.0D,
                        depositOrigin.m_123343_() + 0.5D,
                        remainder
                );
            }
        }
        return generatedCount;
    }

    /**
     * The table id comes from the shared rule manager, and the table itself is fetched from the
     * server's loot data. The loot is rolled with the sample block's centre as the origin
     * parameter.
     */
    private static List<ItemStack> generateLoot(ServerLevel serverLevel, BlockPos samplePos) {
        ResourceLocation lootTableId = BeeByproductLootRuleManager.INSTANCE.resolveLootTable(serverLevel, samplePos);
        LootTable lootTable = serverLevel.m_7654_().m_278653_().m_278676_(lootTableId);
        LootParams lootParams = new LootParams.Builder(serverLevel)
                .m_287286_(LootContextParams.f_81460_, Vec3.m_82512_(samplePos))
                .m_287235_(LootContextParamSets.f_81410_);
        return lootTable.m_287195_(lootParams);
    }

    /**
     * The sample position is used only when it is non-null and passes the level's position check;
     * otherwise the home position stands in.
     */
    private static BlockPos safeSamplePos(ServerLevel serverLevel, BlockPos homePos, BlockPos samplePos) {
        if (samplePos != null && serverLevel.m_46805_(samplePos)) {
            return samplePos;
        }
        return homePos;
    }
}
