// Stand-in for Minecraft 1.20.1's Fluids: no fluid, and still water.
package net.minecraft.world.level.material;

public final class Fluids {
    public static final Fluid EMPTY = new Fluid();
    public static final Fluid WATER = new Fluid();

    private Fluids() {
    }
}
