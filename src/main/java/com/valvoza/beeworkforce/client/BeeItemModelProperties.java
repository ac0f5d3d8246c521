/*
 * Registers a model property on the construction bee item that turns the stack's bee species into
 * a float from 0.0 to 0.6 in steps of 0.1, so the item's model can tell each species apart.
 */
package com.valvoza.beeworkforce.client;

import com.valvoza.beeworkforce.item.ConstructionBeeItemData;
import com.valvoza.beeworkforce.registry.ModItems;

import java.util.Objects;

import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

final class BeeItemModelProperties {
    private static final ResourceLocation BEE_SPECIES_PROPERTY =
            Objects.requireNonNull(ResourceLocation.m_135820_("beeworkforce:bee_species"));

    private BeeItemModelProperties() {
    }

    static void register() {
        ItemProperties.register(ModItems.CONSTRUCTION_BEE_ITEM.get(), BEE_SPECIES_PROPERTY, (stack, level, entity, seed) ->
                speciesModelValue(stack));
    }

    private static float speciesModelValue(ItemStack stack) {
        // An empty stack reads as 0.0, the same value as CONSTRUCTION.
        if (stack.m_41619_()) {
            return 0.0F;
        }

        // The switch has no default, so a new species added without a case here stops the code
        // from compiling instead of falling through.
        return switch (ConstructionBeeItemData.getBeeSpecies(stack)) {
            case CONSTRUCTION -> 0.0F;
            case HONEY_FORAGER -> 0.1F;
            case MINING -> 0.2F;
            case LANDFILL -> 0.3F;
            case COMBAT -> 0.4F;
            case ITEM_FINDER -> 0.5F;
            case ITEM_CARRIER -> 0.6F;
        };
    }
}
