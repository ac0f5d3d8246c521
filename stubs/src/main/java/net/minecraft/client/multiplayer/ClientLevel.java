// Stand-in for Minecraft 1.20.1's ClientLevel: the client's view of the same world state; it has no server and spawns nothing.
package net.minecraft.client.multiplayer;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldState;

public class ClientLevel extends Level {
    public ClientLevel(WorldState world, ResourceKey<Level> dimension) {
        super(world, true, dimension);
    }

    @Override
    @Nullable
    public MinecraftServer m_7654_() {
        return null;
    }

    /** Entities come from the server; the client adds none of its own. */
    @Override
    public boolean m_7967_(Entity entity) {
        return false;
    }
}
