// Stand-in for Minecraft 1.20.1's server main: loads the mods as Forge does, starts a world under the game folder, lets one operator
// player join on a stone floor at y 63 (made with a new world), and reads console lines (see Console) until "stop" or the end of input.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;

import mezz.jei.runtime.JeiRuntime;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.commands.VanillaCommands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldState;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.world.ForgeChunkManager;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.loading.FMLPaths;

public final class Main {
    private static final int FLOOR_Y = 63;
    private static final int FLOOR_RADIUS = 32;
    private static final long SEED = 20230612L;

    private Main() {
    }

    /** Arguments: the game folder (default "run"); the world lives in its "world" folder. */
    public static void main(String[] args) throws IOException {
        Console console = start(Path.of(args.length > 0 ? args[0] : "run"), System.out);
        console.run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    /** Everything up to the player standing in the world, ready for console lines. */
    public static Console start(Path gameDir, PrintStream out) {
        FMLPaths.loadAbsolutePaths(gameDir);
        ModLoader loader = ModLoader.load();
        loader.registerAll();
        loader.loadConfigs(FMLPaths.CONFIGDIR.get());
        EntityRenderersEvent.RegisterRenderers renderers = loader.setup();
        JeiRuntime jei = JeiRuntime.start();

        Path worldDir = FMLPaths.GAMEDIR.get().resolve("world");
        MinecraftServer server = new MinecraftServer(worldDir);
        ServerLevel level = new ServerLevel(server, new WorldState(SEED), Level.OVERWORLD, new DimensionDataStorage(worldDir.resolve("data")));
        server.addLevel(level);
        boolean saved = level.loadSaved();
        ReloadableServerResources.load(server);
        VanillaCommands.register(server.getCommands().getDispatcher());
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        ForgeChunkManager.reinstatePersistentChunks(level);
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));

        // The floor is made once, with a new world, as the game generates its terrain; a saved world brings back its own.
        if (!saved) {
            for (BlockPos pos : BlockPos.m_121940_(new BlockPos(-FLOOR_RADIUS, FLOOR_Y, -FLOOR_RADIUS), new BlockPos(FLOOR_RADIUS, FLOOR_Y, FLOOR_RADIUS))) {
                level.m_7731_(pos, Blocks.f_50069_.m_49966_(), 2);
            }
        }
        ServerPlayer player = new ServerPlayer(level, "Dev");
        // Offline mode: the UUID comes from the name, so the player is the same one after a restart.
        player.m_20084_(UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes(StandardCharsets.UTF_8)));
        player.m_7678_(0.5D, FLOOR_Y + 1, 0.5D, 0.0F, 0.0F);
        server.setOperator(player.m_20148_(), 4);
        Console console = new Console(server, player, new LevelRenderer(renderers), jei, out);
        player.connection = console;
        level.m_7967_(player);
        Minecraft.m_91087_().setServerPlayer(player);
        out.println("Dev joined the game at 0.5, " + (FLOOR_Y + 1) + ", 0.5 (operator); world folder " + worldDir);
        return console;
    }
}
