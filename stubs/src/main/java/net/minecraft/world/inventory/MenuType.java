// Stand-in for Minecraft 1.20.1's MenuType (with Forge's create from extra data): builds a menu on the client.
package net.minecraft.world.inventory;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.network.IContainerFactory;
import net.minecraftforge.registries.ForgeRegistries;

public class MenuType<T extends AbstractContainerMenu> implements IForgeMenuType<T> {
    public static final MenuType<ChestMenu> GENERIC_9x3 =
            register("generic_9x3", (containerId, inventory) -> ChestMenu.m_39237_(containerId, inventory, new SimpleContainer(27)));

    private final MenuSupplier<T> constructor;

    public MenuType(MenuSupplier<T> constructor) {
        this.constructor = constructor;
    }

    private static <T extends AbstractContainerMenu> MenuType<T> register(String path, MenuSupplier<T> constructor) {
        MenuType<T> type = new MenuType<>(constructor);
        ForgeRegistries.MENU_TYPES.register(new ResourceLocation(path), type);
        return type;
    }

    /** The client's copy of a menu the server opened; a Forge factory reads the extra data the server wrote. */
    @Override
    public T create(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        return this.constructor instanceof IContainerFactory<T> factory
                ? factory.create(containerId, playerInventory, extraData)
                : this.constructor.create(containerId, playerInventory);
    }

    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory playerInventory);
    }
}
