// Stand-in for Minecraft 1.20.1's MinecraftServer: the integrated server's world folder, levels, data and commands.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.loot.LootDataManager;

public class MinecraftServer {
    private final Path worldPath;
    private final List<ServerLevel> levels = new ArrayList<>();
    private final Commands commands = new Commands();
    private final Map<UUID, Integer> operators = new HashMap<>();
    private ResourceManager resourceManager;
    private LootDataManager lootData;

    public MinecraftServer(Path worldPath) {
        this.worldPath = worldPath;
    }

    public void addLevel(ServerLevel level) {
        this.levels.add(level);
    }

    /** The reloaded data: the resource manager over the mods' data and the world's datapacks, and the loot tables read from it. */
    public void setResources(ResourceManager resourceManager, LootDataManager lootData) {
        this.resourceManager = resourceManager;
        this.lootData = lootData;
    }

    public Iterable<ServerLevel> m_129785_() {
        return this.levels;
    }

    public ServerLevel overworld() {
        return this.levels.get(0);
    }

    public Path m_129843_(LevelResource resource) {
        return this.worldPath.resolve(resource.getId()).normalize();
    }

    public ResourceManager m_177941_() {
        return this.resourceManager;
    }

    public LootDataManager m_278653_() {
        return this.lootData;
    }

    public Commands getCommands() {
        return this.commands;
    }

    /** Makes the player an operator with the permission level (1 to 4); 0 takes operator status away. */
    public void setOperator(UUID player, int permissionLevel) {
        if (permissionLevel > 0) {
            this.operators.put(player, permissionLevel);
        } else {
            this.operators.remove(player);
        }
    }

    /** The player's permission level: its operator level, 0 for one who is no operator. */
    public int getProfilePermissions(UUID player) {
        return this.operators.getOrDefault(player, 0);
    }
}
