// Stand-in for Minecraft 1.20.1's RenderShape: only what Bee Workforce calls.
package net.minecraft.world.level.block;

public enum RenderShape {
    MODEL
}
