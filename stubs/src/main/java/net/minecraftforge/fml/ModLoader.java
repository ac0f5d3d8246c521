// Stand-in for Forge 47's mod loading: mods.toml and @Mod, each mod's bus, its subscribers, and the lifecycle events in Forge's order.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import net.minecraft.server.Bootstrap;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

public final class ModLoader {
    private final Map<String, IEventBus> modBuses = new LinkedHashMap<>();

    private ModLoader() {
    }

    /** Finds each mod named by a META-INF/mods.toml, constructs its @Mod class on a bus of its own and hooks up its subscribers. */
    public static ModLoader load() {
        Bootstrap.bootStrap();
        ModLoader loader = new ModLoader();
        List<Class<?>> modClasses = ModList.get().findAnnotatedClasses(Mod.class);
        for (String modId : readModIds()) {
            Class<?> modClass = modClasses.stream().filter(type -> type.getAnnotation(Mod.class).value().equals(modId)).findFirst()
                    .orElseThrow(() -> new IllegalStateException("No @Mod class for mod " + modId));
            EventBus modBus = new EventBus();
            ModLoadingContext.get().setActiveMod(modId, modBus);
            try {
                modClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Could not construct mod " + modId, exception);
            }
            loader.modBuses.put(modId, modBus);
        }
        for (Class<?> subscriber : ModList.get().findAnnotatedClasses(Mod.EventBusSubscriber.class)) {
            Mod.EventBusSubscriber annotation = subscriber.getAnnotation(Mod.EventBusSubscriber.class);
            IEventBus modBus = loader.modBuses.get(annotation.modid());
            // Only subscribers marked for the client are registered, as if the game always ran as
            // a client; Forge goes by the side it actually runs on.
            if (modBus != null && Arrays.asList(annotation.value()).contains(Dist.CLIENT)) {
                (annotation.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(subscriber);
            }
        }
        return loader;
    }

    private static List<String> readModIds() {
        List<String> modIds = new ArrayList<>();
        try {
            for (URL modsToml : Collections.list(ModLoader.class.getClassLoader().getResources("META-INF/mods.toml"))) {
                try (InputStream in = modsToml.openStream()) {
                    List<Config> mods = new TomlParser().parse(in).get("mods");
                    mods.forEach(mod -> modIds.add(mod.get("modId")));
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return modIds;
    }

    /** Registration in Forge's order (blocks, items, the rest), then the entity attributes. */
    public void registerAll() {
        for (ForgeRegistry<?> registry : ForgeRegistries.IN_ORDER) {
            this.postToMods(new RegisterEvent(registry));
        }
        this.postToMods(new EntityAttributeCreationEvent());
    }

    public void loadConfigs(Path configDir) {
        // Only common configs load here; a Forge client also loads its client configs at startup,
        // and server configs load with each world.
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON, configDir);
    }

    /** Common and client setup, then the renderer registration, whose event is handed back for the level renderer. */
    public EntityRenderersEvent.RegisterRenderers setup() {
        // Forge runs common and client setup across mods in parallel; here each bus gets them in
        // turn on this thread.
        this.postToMods(new FMLCommonSetupEvent());
        this.postToMods(new FMLClientSetupEvent());
        EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
        this.postToMods(renderers);
        return renderers;
    }

    private void postToMods(Event event) {
        this.modBuses.values().forEach(bus -> bus.post(event));
    }
}
