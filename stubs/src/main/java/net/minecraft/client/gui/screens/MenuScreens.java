// Stand-in for Minecraft 1.20.1's MenuScreens: which screen shows each menu type, and opening it when the server opens a menu.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class MenuScreens {
    private static final Logger LOGGER = LoggerFactory.getLogger(MenuScreens.class);
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    static {
        m_96206_(MenuType.GENERIC_9x3, ContainerScreen::new);
    }

    public static <M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> void m_96206_(MenuType<? extends M> type,
            ScreenConstructor<M, U> constructor) {
        if (SCREENS.putIfAbsent(type, constructor) != null) {
            throw new IllegalStateException("Duplicate attempt to register a screen for menu type " + type);
        }
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public static <T extends AbstractContainerMenu> ScreenConstructor<T, ?> getConstructor(MenuType<T> type) {
        return (ScreenConstructor<T, ?>) SCREENS.get(type);
    }

    /**
     * What the client does when the server opens a menu: builds its own copy of the menu from the type and the extra
     * data, makes it the player's open menu and opens the registered screen. A type with no screen opens nothing.
     */
    public static <T extends AbstractContainerMenu> void create(MenuType<T> type, Minecraft minecraft, int containerId,
            Component title, FriendlyByteBuf extraData) {
        ScreenConstructor<T, ?> constructor = getConstructor(type);
        LocalPlayer player = minecraft.f_91074_;
        if (constructor == null || player == null) {
            LOGGER.warn("Failed to create screen for menu type {}", type);
            return;
        }
        player.syncFromServer();
        T menu = type.create(containerId, player.getInventory(), extraData);
        Screen screen = constructor.create(menu, player.getInventory(), title);
        player.containerMenu = menu;
        minecraft.m_91152_(screen);
    }

    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen & MenuAccess<T>> {
        U create(T menu, Inventory playerInventory, Component title);
    }
}
