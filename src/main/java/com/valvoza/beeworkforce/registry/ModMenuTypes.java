/*
 * Registers the mod's six menu types with Forge under the beeworkforce namespace. Each is built
 * with IForgeMenuType.create, whose factory receives the window id, the player inventory and the
 * extra-data buffer sent when the menu is opened. The factory reads one value from that buffer
 * with m_130135_ and passes it as the menu's third argument. Code that opens any of these menus
 * therefore has to write that value first in its extra data, or the client-side menu is built from
 * the wrong bytes.
 */
package com.valvoza.beeworkforce.registry;

import com.valvoza.beeworkforce.menu.BeeBreedingHiveMenu;
import com.valvoza.beeworkforce.menu.BeeConstructionMenu;
import com.valvoza.beeworkforce.menu.BeeEnchantmentTableMenu;
import com.valvoza.beeworkforce.menu.BlueprintCreatorMenu;
import com.valvoza.beeworkforce.menu.BlueprintTransferMenu;
import com.valvoza.beeworkforce.menu.HugeBlueprintCreatorMenu;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModMenuTypes {
    public static final DeferredRegister<MenuType<?>> MENU_TYPES = DeferredRegister.create(ForgeRegistries.MENU_TYPES, "beeworkforce");

    /**
     * The blueprint creator and the huge creator read the buffer the same way, but each has its
     * own menu type and therefore its own registration.
     */
    public static final RegistryObject<MenuType<BlueprintCreatorMenu>> BLUEPRINT_CREATOR_MENU = MENU_TYPES.register("blueprint_creator",
        () -> IForgeMenuType.create((windowId, inventory, data) -> new BlueprintCreatorMenu(windowId, inventory, data.m_130135_())));
    public static final RegistryObject<MenuType<HugeBlueprintCreatorMenu>> HUGE_BLUEPRINT_CREATOR_MENU = MENU_TYPES.register("huge_blueprint_creator",
        () -> IForgeMenuType.create((windowId, inventory, data) -> new HugeBlueprintCreatorMenu(windowId, inventory, data.m_130135_())));
    public static final RegistryObject<MenuType<BlueprintTransferMenu>> BLUEPRINT_TRANSFER_MENU = MENU_TYPES.register("blueprint_transfer",
        () -> IForgeMenuType.create((windowId, inventory, data) -> new BlueprintTransferMenu(windowId, inventory, data.m_130135_())));
    public static final RegistryObject<MenuType<BeeConstructionMenu>> BEE_CONSTRUCTION_MENU = MENU_TYPES.register("bee_construction",
        () -> IForgeMenuType.create((windowId, inventory, data) -> new BeeConstructionMenu(windowId, inventory, data.m_130135_())));
    public static final RegistryObject<MenuType<BeeBreedingHiveMenu>> BEE_BREEDING_HIVE_MENU = MENU_TYPES.register("bee_breeding_hive",
        () -> IForgeMenuType.create((windowId, inventory, data) -> new BeeBreedingHiveMenu(windowId, inventory, data.m_130135_())));
    public static final RegistryObject<MenuType<BeeEnchantmentTableMenu>> BEE_ENCHANTMENT_TABLE_MENU = MENU_TYPES.register("bee_enchantment_table",
        () -> IForgeMenuType.create((windowId, inventory, data) -> new BeeEnchantmentTableMenu(windowId, inventory, data.m_130135_())));

    private ModMenuTypes() {
    }

    /**
     * Must be called with the mod event bus before registration runs. Until then, the
     * RegistryObject fields hold no menu type.
     */
    public static void register(IEventBus modBus) {
        MENU_TYPES.register(modBus);
    }
}
