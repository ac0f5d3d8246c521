// Stand-in for Minecraft 1.20.1's ServerLevel: the server's view of the world; it ticks, keeps saved data and adds entities.
package net.minecraft.server.level;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldState;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, WorldState world, ResourceKey<Level> dimension, DimensionDataStorage dataStorage) {
        super(world, false, dimension);
        this.server = server;
        this.dataStorage = dataStorage;
    }

    @Override
    public MinecraftServer m_7654_() {
        return this.server;
    }

    public DimensionDataStorage m_8895_() {
        return this.dataStorage;
    }

    @Nullable
    public Entity m_8791_(UUID uuid) {
        Entity entity = this.world.entityMap().get(uuid);
        return entity == null || entity.m_213877_() ? null : entity;
    }

    public List<ServerPlayer> players() {
        return this.world.entities().stream().filter(ServerPlayer.class::isInstance).map(ServerPlayer.class::cast).toList();
    }

    /** Refused for a removed entity, a UUID already in the world, or when a join listener cancels it. */
    @Override
    public boolean m_7967_(Entity entity) {
        if (entity.m_213877_() || this.m_8791_(entity.m_20148_()) != null) {
            return false;
        }
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) {
            return false;
        }
        entity.setLevel(this);
        this.world.entityMap().put(entity.m_20148_(), entity);
        return true;
    }

    /** One game tick: time moves on, block entity tickers run, then every entity ticks; removed ones leave. */
    public void tick() {
        this.world.advanceTime();
        for (BlockEntity blockEntity : this.world.blockEntities()) {
            if (!blockEntity.m_58901_()) {
                this.tickBlockEntity(blockEntity);
            }
        }
        for (Entity entity : this.world.entities()) {
            if (!entity.m_213877_()) {
                entity.m_8119_();
            }
        }
        this.world.entityMap().values().removeIf(Entity::m_213877_);
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(T blockEntity) {
        BlockState state = this.m_8055_(blockEntity.m_58899_());
        if (state.m_60734_() instanceof EntityBlock block) {
            BlockEntityTicker<T> ticker = block.m_142354_(this, state, (net.minecraft.world.level.block.entity.BlockEntityType<T>) blockEntity.getType());
            if (ticker != null) {
                ticker.tick(this, blockEntity.m_58899_(), state, blockEntity);
            }
        }
    }
}
