/*
 * Registers the construction bee entity type, the only entry here, on a Forge deferred register
 * under beeworkforce. The type is built lazily in a supplier from the ConstructionBeeEntity
 * constructor and the CREATURE category. It is then finished with the full
 * beeworkforce:construction_bee id string, which matches the registry name it is registered under.
 */
package com.valvoza.beeworkforce.registry;

import com.valvoza.beeworkforce.entity.ConstructionBeeEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEntityTypes {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "beeworkforce");

    public static final RegistryObject<EntityType<ConstructionBeeEntity>> CONSTRUCTION_BEE =
            ENTITY_TYPES.register("construction_bee", () -> EntityType.Builder
                    .<ConstructionBeeEntity>m_20704_(ConstructionBeeEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.7f, 0.6f)
                    .m_20702_(8)
                    .m_20717_(3)
                    .m_20712_(new ResourceLocation("beeworkforce", "construction_bee").toString()));

    private ModEntityTypes() {
    }

    /**
     * Attach once during mod construction, before the entity type registry event.
     */
    public static void register(IEventBus modEventBus) {
        ENTITY_TYPES.register(modEventBus);
    }
}
