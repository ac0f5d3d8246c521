// Stand-in's own holder of one world's state: what both Level views (server and client) read and write.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds one world's blocks, block entities, entities, per-column biomes, break progress, random
 * source, clock and weather, which both level views share; thunder also sets rain, and column keys
 * pack x high and z low.
 */
public final class WorldState {
    final Map<BlockPos, BlockState> blocks = new HashMap<>();
    final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    final Map<UUID, Entity> entities = new LinkedHashMap<>();
    final Map<Long, ResourceKey<Biome>> biomes = new HashMap<>();
    final Map<BlockPos, Integer> breakProgress = new HashMap<>();
    final RandomSource random;
    long gameTime;
    long dayTime;
    boolean raining;
    boolean thundering;

    public WorldState(long seed) {
        this.random = RandomSource.m_216335_(seed);
    }

    public Map<UUID, Entity> entityMap() {
        return this.entities;
    }

    public Map<BlockPos, BlockState> blocks() {
        return this.blocks;
    }

    public void advanceTime() {
        this.gameTime++;
        this.dayTime++;
    }

    public List<Entity> entities() {
        return new ArrayList<>(this.entities.values());
    }

    public List<BlockEntity> blockEntities() {
        return new ArrayList<>(this.blockEntities.values());
    }

    public Map<BlockPos, Integer> breakProgress() {
        return this.breakProgress;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    public void setWeather(boolean raining, boolean thundering) {
        this.raining = raining || thundering;
        this.thundering = thundering;
    }

    public void setBiome(int x, int z, ResourceKey<Biome> biome) {
        this.biomes.put(columnKey(x, z), biome);
    }

    ResourceKey<Biome> biomeAt(int x, int z) {
        return this.biomes.getOrDefault(columnKey(x, z), Biomes.f_48202_);
    }

    private static long columnKey(int x, int z) {
        return (long) x << 32 | z & 0xFFFFFFFFL;
    }
}
