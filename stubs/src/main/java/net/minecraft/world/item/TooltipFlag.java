// Stand-in for Minecraft 1.20.1's TooltipFlag: only what Bee Workforce calls.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;

    boolean isAdvanced();
}
