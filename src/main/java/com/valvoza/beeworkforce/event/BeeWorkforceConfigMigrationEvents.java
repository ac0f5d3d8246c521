/*
 * When the server has started, resolves a world path and asks the legacy config migration to mark
 * an old server config there as unused. An info line is logged only when the migration reports
 * that it marked something. An IOException is logged as a warning and swallowed, so a failed
 * migration does not interrupt the started server.
 */
package com.valvoza.beeworkforce.event;

import com.mojang.logging.LogUtils;
import com.valvoza.beeworkforce.config.BeeWorkforceLegacyConfigMigration;

import java.io.IOException;
import java.nio.file.Path;

import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

@Mod.EventBusSubscriber(modid = "beeworkforce", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BeeWorkforceConfigMigrationEvents {
    private static final Logger LOGGER = LogUtils.getLogger();

    private BeeWorkforceConfigMigrationEvents() {
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        // Uses the path the server returns for LevelResource.f_78182_ as the base the migration
        // searches.
        Path worldRoot = event.getServer().m_129843_(LevelResource.f_78182_);

        try {
            if (BeeWorkforceLegacyConfigMigration.markLegacyServerConfigIfPresent(worldRoot)) {
                LOGGER.info("Marked legacy Bee Workforce server config as unused.");
            }
        } catch (IOException exception) {
            LOGGER.warn("Could not mark legacy Bee Workforce server config as unused.", exception);
        }
    }
}
