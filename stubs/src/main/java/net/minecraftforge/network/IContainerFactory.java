// Stand-in for Forge 47's IContainerFactory: builds a client menu from the server's extra data.
package net.minecraftforge.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

@FunctionalInterface
public interface IContainerFactory<T extends AbstractContainerMenu> extends MenuType.MenuSupplier<T> {
    T create(int windowId, Inventory playerInventory, FriendlyByteBuf data);

    @Override
    default T create(int windowId, Inventory playerInventory) {
        return this.create(windowId, playerInventory, null);
    }
}
