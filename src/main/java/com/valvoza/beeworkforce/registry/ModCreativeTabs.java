/*
 * Builds the mod's single creative-mode tab on a deferred register of the vanilla creative tab
 * registry. The builder receives a component keyed itemGroup.beeworkforce, a supplier that returns
 * a new builder honey stack, and a callback that feeds items to its output one by one. The order
 * of those calls is the order the entries appear in. Bee entries are not plain items: beeItem
 * prepares one stack per BeeSpecies value with its species written in. Every item lookup sits
 * inside a lambda, so it resolves only when the tab is built or shown, after ModItems has
 * registered.
 */
package com.valvoza.beeworkforce.registry;

import com.valvoza.beeworkforce.bee.BeeSpecies;
import com.valvoza.beeworkforce.item.ConstructionBeeItemData;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class ModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.f_279569_, "beeworkforce");

    public static final RegistryObject<CreativeModeTab> BEE_WORKFORCE_TAB =
            CREATIVE_MODE_TABS.register("bee_workforce", () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.beeworkforce"))
                    .m_257737_(() -> new ItemStack(ModItems.BUILDER_HONEY.get()))
                    .m_257501_((parameters, output) -> {
                        output.m_246326_(ModItems.FORAGER_HONEY.get());
                        output.m_246326_(ModItems.BUILDER_HONEY.get());
                        output.m_246326_(ModItems.COMBAT_HONEY.get());
                        output.m_246326_(ModItems.BEE_CATCHING_NET.get());
                        // Adds one stack per species, in enum declaration order, so a new
                        // BeeSpecies constant appears here with no change to this file. These go
                        // through the stack-taking call because each entry carries its own data,
                        // unlike the plain items around it.
                        for (BeeSpecies species : BeeSpecies.values()) {
                            output.m_246342_(beeItem(species));
                        }
                        output.m_246326_(ModItems.BLANK_BLUEPRINT_PAPER.get());
                        output.m_246326_(ModItems.BLUEPRINT_PROJECT_CARD.get());
                        output.m_246326_(ModItems.BLUEPRINT_CREATOR_BLOCK_ITEM.get());
                        output.m_246326_(ModItems.HUGE_BLUEPRINT_CREATOR_BLOCK_ITEM.get());
                        output.m_246326_(ModItems.BLUEPRINT_EXPORT_BLOCK_ITEM.get());
                        output.m_246326_(ModItems.BLUEPRINT_IMPORT_BLOCK_ITEM.get());
                        output.m_246326_(ModItems.BEE_CONSTRUCTION_BLOCK_ITEM.get());
                        output.m_246326_(ModItems.BEE_BUILDER_CHEST_ITEM.get());
                        output.m_246326_(ModItems.BEE_SHIPPING_CHEST_ITEM.get());
                        output.m_246326_(ModItems.BEE_RECEIVING_CHEST_ITEM.get());
                        output.m_246326_(ModItems.BEE_BREEDING_HIVE_ITEM.get());
                        output.m_246326_(ModItems.BEE_ENCHANTMENT_TABLE_ITEM.get());
                        output.m_246326_(ModItems.BEE_MINING_BLOCK_ITEM.get());
                        output.m_246326_(ModItems.BEE_LANDFILL_BLOCK_ITEM.get());
                    })
                    .m_257652_());

    private ModCreativeTabs() {
    }

    /**
     * Builds a construction bee stack that carries the given species. The species is written after
     * ensureInitialized, so it is the last value stored on the stack and is not replaced by
     * initialization.
     */
    private static ItemStack beeItem(BeeSpecies species) {
        ItemStack stack = new ItemStack(ModItems.CONSTRUCTION_BEE_ITEM.get());
        ConstructionBeeItemData.ensureInitialized(stack);
        ConstructionBeeItemData.setBeeSpecies(stack, species);
        return stack;
    }

    /**
     * Attach during mod construction so the tab is registered along with the other registries.
     */
    public static void register(IEventBus modEventBus) {
        CREATIVE_MODE_TABS.register(modEventBus);
    }
}
