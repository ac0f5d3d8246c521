// Stand-in for Minecraft 1.20.1's Biomes: the biome keys Bee Workforce names, each with its temperature and precipitation.
package net.minecraft.world.level.biome;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class Biomes {
    private static final Map<ResourceLocation, Holder.Reference<Biome>> HOLDERS = new LinkedHashMap<>();
    /** PLAINS */
    public static final ResourceKey<Biome> f_48202_ = register("plains", 0.8F, true);
    /** DESERT */
    public static final ResourceKey<Biome> f_48203_ = register("desert", 2.0F, false);
    /** SAVANNA */
    public static final ResourceKey<Biome> f_48157_ = register("savanna", 2.0F, false);
    /** SAVANNA_PLATEAU */
    public static final ResourceKey<Biome> f_48158_ = register("savanna_plateau", 2.0F, false);
    /** BADLANDS */
    public static final ResourceKey<Biome> f_48159_ = register("badlands", 2.0F, false);
    /** ERODED_BADLANDS */
    public static final ResourceKey<Biome> f_48194_ = register("eroded_badlands", 2.0F, false);
    /** TAIGA */
    public static final ResourceKey<Biome> f_48206_ = register("taiga", 0.25F, true);
    /** SNOWY_TAIGA */
    public static final ResourceKey<Biome> f_48152_ = register("snowy_taiga", -0.5F, true);
    /** ICE_SPIKES */
    public static final ResourceKey<Biome> f_48182_ = register("ice_spikes", 0.0F, true);
    /** SNOWY_SLOPES */
    public static final ResourceKey<Biome> f_186756_ = register("snowy_slopes", -0.3F, true);
    /** GROVE */
    public static final ResourceKey<Biome> f_186755_ = register("grove", -0.2F, true);
    /** JAGGED_PEAKS */
    public static final ResourceKey<Biome> f_186758_ = register("jagged_peaks", -0.7F, true);
    /** STONY_PEAKS */
    public static final ResourceKey<Biome> f_186759_ = register("stony_peaks", 1.0F, true);
    /** MEADOW */
    public static final ResourceKey<Biome> f_186754_ = register("meadow", 0.5F, true);
    /** CHERRY_GROVE */
    public static final ResourceKey<Biome> f_271432_ = register("cherry_grove", 0.5F, true);
    /** RIVER */
    public static final ResourceKey<Biome> f_48208_ = register("river", 0.5F, true);
    /** JUNGLE */
    public static final ResourceKey<Biome> f_48222_ = register("jungle", 0.95F, true);
    /** BAMBOO_JUNGLE */
    public static final ResourceKey<Biome> f_48197_ = register("bamboo_jungle", 0.95F, true);
    /** SPARSE_JUNGLE */
    public static final ResourceKey<Biome> f_186769_ = register("sparse_jungle", 0.95F, true);
    /** BIRCH_FOREST */
    public static final ResourceKey<Biome> f_48149_ = register("birch_forest", 0.6F, true);
    /** OLD_GROWTH_BIRCH_FOREST */
    public static final ResourceKey<Biome> f_186762_ = register("old_growth_birch_forest", 0.6F, true);
    /** DARK_FOREST */
    public static final ResourceKey<Biome> f_48151_ = register("dark_forest", 0.7F, true);
    /** FLOWER_FOREST */
    public static final ResourceKey<Biome> f_48179_ = register("flower_forest", 0.7F, true);
    /** SUNFLOWER_PLAINS */
    public static final ResourceKey<Biome> f_48176_ = register("sunflower_plains", 0.8F, true);
    /** WINDSWEPT_HILLS */
    public static final ResourceKey<Biome> f_186765_ = register("windswept_hills", 0.2F, true);
    /** WINDSWEPT_FOREST */
    public static final ResourceKey<Biome> f_186767_ = register("windswept_forest", 0.2F, true);
    /** OLD_GROWTH_PINE_TAIGA */
    public static final ResourceKey<Biome> f_186763_ = register("old_growth_pine_taiga", 0.3F, true);
    /** OLD_GROWTH_SPRUCE_TAIGA */
    public static final ResourceKey<Biome> f_186764_ = register("old_growth_spruce_taiga", 0.25F, true);
    /** STONY_SHORE */
    public static final ResourceKey<Biome> f_186760_ = register("stony_shore", 0.2F, true);
    /** MUSHROOM_FIELDS */
    public static final ResourceKey<Biome> f_48215_ = register("mushroom_fields", 0.9F, true);
    /** MANGROVE_SWAMP */
    public static final ResourceKey<Biome> f_220595_ = register("mangrove_swamp", 0.8F, true);
    /** LUSH_CAVES */
    public static final ResourceKey<Biome> f_151785_ = register("lush_caves", 0.5F, true);
    /** DRIPSTONE_CAVES */
    public static final ResourceKey<Biome> f_151784_ = register("dripstone_caves", 0.8F, true);
    /** DEEP_DARK */
    public static final ResourceKey<Biome> f_220594_ = register("deep_dark", 0.8F, true);
    /** NETHER_WASTES */
    public static final ResourceKey<Biome> f_48209_ = register("nether_wastes", 2.0F, false);
    /** SOUL_SAND_VALLEY */
    public static final ResourceKey<Biome> f_48199_ = register("soul_sand_valley", 2.0F, false);
    /** BASALT_DELTAS */
    public static final ResourceKey<Biome> f_48175_ = register("basalt_deltas", 2.0F, false);

    private Biomes() {
    }

    private static ResourceKey<Biome> register(String path, float temperature, boolean hasPrecipitation) {
        ResourceKey<Biome> key = ResourceKey.create(Registries.BIOME, new ResourceLocation(path));
        // Vanilla's Biomes holds only keys, and the Biome values come from the data-driven
        // registry; this stub pairs each key with a fixed Biome as the class loads.
        HOLDERS.put(key.m_135782_(), new Holder.Reference<>(key, new Biome(temperature, hasPrecipitation)));
        return key;
    }

    /** Every biome by its id, as the biome registry holds them. */
    public static Map<ResourceLocation, Holder.Reference<Biome>> holders() {
        return HOLDERS;
    }
}
