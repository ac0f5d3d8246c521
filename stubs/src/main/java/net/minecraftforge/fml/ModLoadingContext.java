// Stand-in for Forge 47's ModLoadingContext: which mod the loader is constructing, and its config registration.
package net.minecraftforge.fml;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private String activeModId;
    private IEventBus activeModBus;

    private ModLoadingContext() {
    }

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    /** Host hook: the loader sets the mod (and its own event bus) before constructing its @Mod class. */
    public void setActiveMod(String modId, IEventBus modBus) {
        this.activeModId = modId;
        this.activeModBus = modBus;
    }

    /** The active mod's bus; FMLJavaModLoadingContext hands it out. */
    public IEventBus getActiveModBus() {
        this.requireActive();
        return this.activeModBus;
    }

    /** The config goes to the tracker as <modid>-<type>.toml; the loader reads it later. */
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        ConfigTracker.INSTANCE.trackConfig(new ModConfig(type, spec, this.requireActive()));
    }

    private String requireActive() {
        if (this.activeModId == null) {
            throw new IllegalStateException("No mod is being loaded");
        }
        return this.activeModId;
    }
}
