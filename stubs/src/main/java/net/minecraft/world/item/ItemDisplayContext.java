// Stand-in for Minecraft 1.20.1's ItemDisplayContext: only what Bee Workforce calls.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    GUI
}
