// Stand-in for Minecraft 1.20.1's ServerLevel: the server's view of the world; it ticks, keeps saved data, adds entities, and saves its blocks, block entities and entities on stop.
package net.minecraft.server.level;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldState;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final List<Entity> pendingLoads = new ArrayList<>();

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

    /** Refused for a removed entity, when a join listener cancels it, or for a UUID already in the world: Forge asks the listeners before that check. */
    @Override
    public boolean m_7967_(Entity entity) {
        if (entity.m_213877_()) {
            return false;
        }
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)) || this.m_8791_(entity.m_20148_()) != null) {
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
        // Entities read from disk join after the tick, the way the game adds a loaded chunk's entities.
        List<Entity> loaded = new ArrayList<>(this.pendingLoads);
        this.pendingLoads.clear();
        loaded.forEach(this::m_7967_);
    }

    /**
     * On stop: the level's saved data, its clock (level.dat), every block that isn't air and every block entity's data
     * (blocks.dat, as a chunk keeps them) and every entity but the players (entities.dat) in the world folder, those still
     * waiting to join included.
     */
    public void save() {
        this.dataStorage.save();
        CompoundTag clock = new CompoundTag();
        clock.m_128356_("Time", this.m_46467_());
        clock.m_128356_("DayTime", this.m_46468_());
        this.write("level.dat", clock);
        ListTag blocks = new ListTag();
        this.world.blocks().forEach((pos, state) -> {
            CompoundTag block = at(pos, new CompoundTag());
            block.m_128365_("State", NbtUtils.writeBlockState(state));
            blocks.add(block);
        });
        ListTag blockEntities = new ListTag();
        for (BlockEntity blockEntity : this.world.blockEntities()) {
            CompoundTag tag = at(blockEntity.m_58899_(), blockEntity.saveWithoutMetadata());
            tag.m_128359_("id", ForgeRegistries.BLOCK_ENTITY_TYPES.getKey(blockEntity.getType()).toString());
            blockEntities.add(tag);
        }
        CompoundTag chunks = new CompoundTag();
        chunks.m_128365_("Blocks", blocks);
        chunks.m_128365_("BlockEntities", blockEntities);
        this.write("blocks.dat", chunks);
        ListTag entities = new ListTag();
        List<Entity> all = new ArrayList<>(this.world.entities());
        all.addAll(this.pendingLoads);
        for (Entity entity : all) {
            if (!entity.m_213877_() && !(entity instanceof Player)) {
                CompoundTag tag = new CompoundTag();
                tag.m_128359_("id", ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()).toString());
                entities.add(entity.saveWithoutId(tag));
            }
        }
        CompoundTag root = new CompoundTag();
        root.m_128365_("Entities", entities);
        this.write("entities.dat", root);
    }

    /**
     * On start: reads back what save wrote; the clock, the blocks and then the block entities at once (each made by its
     * type, read through its own load, then joining the level), the entities as pending loads that join at the end of the
     * next tick. True when the world had saved blocks.
     */
    public boolean loadSaved() {
        CompoundTag clock = this.read("level.dat");
        this.world.setGameTime(clock.m_128454_("Time"));
        this.world.setDayTime(clock.m_128454_("DayTime"));
        CompoundTag chunks = this.read("blocks.dat");
        for (Tag element : chunks.m_128437_("Blocks", Tag.TAG_COMPOUND)) {
            CompoundTag block = (CompoundTag) element;
            this.world.blocks().put(posOf(block), NbtUtils.readBlockState(block.m_128469_("State")));
        }
        for (Tag element : chunks.m_128437_("BlockEntities", Tag.TAG_COMPOUND)) {
            CompoundTag tag = (CompoundTag) element;
            BlockEntityType<?> type = ForgeRegistries.BLOCK_ENTITY_TYPES.getValue(new ResourceLocation(tag.m_128461_("id")));
            BlockPos pos = posOf(tag);
            BlockEntity blockEntity = type == null ? null : type.create(pos, this.m_8055_(pos));
            if (blockEntity != null) {
                blockEntity.m_142466_(tag);
                this.setBlockEntity(blockEntity);
            }
        }
        for (Tag element : this.read("entities.dat").m_128437_("Entities", Tag.TAG_COMPOUND)) {
            CompoundTag tag = (CompoundTag) element;
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(tag.m_128461_("id")));
            Entity entity = type == null ? null : type.m_20615_(this);
            if (entity != null) {
                entity.load(tag);
                this.pendingLoads.add(entity);
            }
        }
        return chunks.m_128441_("Blocks");
    }

    private static CompoundTag at(BlockPos pos, CompoundTag tag) {
        tag.m_128405_("x", pos.m_123341_());
        tag.m_128405_("y", pos.m_123342_());
        tag.m_128405_("z", pos.m_123343_());
        return tag;
    }

    private static BlockPos posOf(CompoundTag tag) {
        return new BlockPos(tag.m_128451_("x"), tag.m_128451_("y"), tag.m_128451_("z"));
    }

    private Path worldFile(String name) {
        return this.server.m_129843_(LevelResource.f_78182_).resolve(name);
    }

    private void write(String name, CompoundTag tag) {
        try {
            Files.createDirectories(this.worldFile(name).getParent());
            NbtIo.writeCompressed(tag, Files.newOutputStream(this.worldFile(name)));
        } catch (IOException exception) {
            throw new UncheckedIOException("Could not save " + name, exception);
        }
    }

    /** The file's compound, or an empty one when there is no file yet. */
    private CompoundTag read(String name) {
        if (!Files.isRegularFile(this.worldFile(name))) {
            return new CompoundTag();
        }
        try {
            return NbtIo.readCompressed(Files.newInputStream(this.worldFile(name)));
        } catch (IOException exception) {
            throw new UncheckedIOException("Could not read " + name, exception);
        }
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
