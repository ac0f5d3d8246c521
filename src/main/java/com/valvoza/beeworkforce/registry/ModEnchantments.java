/*
 * Registers the bee enchantments on a Forge deferred register under the beeworkforce namespace.
 * Each registry name is derived from the matching id held in BeeEnchantmentEffects. Code that
 * refers to these enchantments through those ids and this registration therefore share one source
 * for the names. Three entries build BeeWeatherResistanceEnchantment and four build
 * BeeUtilityEnchantment, each with a rarity and an integer whose meaning lies in those classes.
 * Each enchantment object is created lazily when the registry event fires.
 */
package com.valvoza.beeworkforce.registry;

import com.valvoza.beeworkforce.enchantment.BeeEnchantmentEffects;
import com.valvoza.beeworkforce.enchantment.BeeUtilityEnchantment;
import com.valvoza.beeworkforce.enchantment.BeeWeatherResistanceEnchantment;

import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEnchantments {
    public static final DeferredRegister<Enchantment> ENCHANTMENTS =
            DeferredRegister.create(ForgeRegistries.ENCHANTMENTS, "beeworkforce");

    /**
     * Renaming an enchantment means changing its id in BeeEnchantmentEffects, not this call, since
     * the name here is derived from that id.
     */
    public static final RegistryObject<Enchantment> RAIN_TOLERANCE =
            ENCHANTMENTS.register(BeeEnchantmentEffects.RAIN_TOLERANCE_ID.m_135815_(),
                    () -> new BeeWeatherResistanceEnchantment(Enchantment.Rarity.UNCOMMON, 8));

    public static final RegistryObject<Enchantment> STORM_TOLERANCE =
            ENCHANTMENTS.register(BeeEnchantmentEffects.STORM_TOLERANCE_ID.m_135815_(),
                    () -> new BeeWeatherResistanceEnchantment(Enchantment.Rarity.RARE, 15));

    public static final RegistryObject<Enchantment> SNOW_TOLERANCE =
            ENCHANTMENTS.register(BeeEnchantmentEffects.SNOW_TOLERANCE_ID.m_135815_(),
                    () -> new BeeWeatherResistanceEnchantment(Enchantment.Rarity.UNCOMMON, 10));

    public static final RegistryObject<Enchantment> WATER_TOLERANCE =
            ENCHANTMENTS.register(BeeEnchantmentEffects.WATER_TOLERANCE_ID.m_135815_(),
                    () -> new BeeUtilityEnchantment(Enchantment.Rarity.UNCOMMON, 10));

    /**
     * The three rare utility enchantments that follow pass the same rarity and integer, so they
     * are configured identically apart from their ids.
     */
    public static final RegistryObject<Enchantment> LIFETIME_CONSERVATION =
            ENCHANTMENTS.register(BeeEnchantmentEffects.LIFETIME_CONSERVATION_ID.m_135815_(),
                    () -> new BeeUtilityEnchantment(Enchantment.Rarity.RARE, 18));

    public static final RegistryObject<Enchantment> BEE_SILK_TOUCH =
            ENCHANTMENTS.register(BeeEnchantmentEffects.BEE_SILK_TOUCH_ID.m_135815_(),
                    () -> new BeeUtilityEnchantment(Enchantment.Rarity.RARE, 18));

    public static final RegistryObject<Enchantment> THREAT_MASKING =
            ENCHANTMENTS.register(BeeEnchantmentEffects.THREAT_MASKING_ID.m_135815_(),
                    () -> new BeeUtilityEnchantment(Enchantment.Rarity.RARE, 18));

    private ModEnchantments() {
    }

    /**
     * Attach during mod construction. Until the registry event fires, get on these entries throws.
     */
    public static void register(IEventBus modEventBus) {
        ENCHANTMENTS.register(modEventBus);
    }
}
