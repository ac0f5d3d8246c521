/*
 * Loads the mod through ModLoader. It then checks that the construction bee item sits in the item
 * registry under the mod's namespace. It also checks that a construction bee made in a fresh
 * server level reports 10.0F from m_21233_.
 */
package com.valvoza.beeworkforce;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valvoza.beeworkforce.entity.ConstructionBeeEntity;
import com.valvoza.beeworkforce.registry.ModEntityTypes;
import com.valvoza.beeworkforce.registry.ModItems;

import java.nio.file.Path;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BeeWorkforceTest {
    @Test
    void theLoaderJoinsTheModsRegistersAndTheBeesAttributes(@TempDir Path world) {
        // registerAll has to run first, because the .get() calls below read the registered
        // objects.
        ModLoader.load().registerAll();

        assertEquals(new ResourceLocation("beeworkforce", "construction_bee_item"), ForgeRegistries.ITEMS.getKey(ModItems.CONSTRUCTION_BEE_ITEM.get()));
        // The level lives on the JUnit temporary folder, with its data storage under data/.
        ServerLevel level = new ServerLevel(new MinecraftServer(world), new WorldState(0L), Level.OVERWORLD, new DimensionDataStorage(world.resolve("data")));
        ConstructionBeeEntity bee = ModEntityTypes.CONSTRUCTION_BEE.get().m_20615_(level);
        assertEquals(10.0F, bee.m_21233_());
    }
}
