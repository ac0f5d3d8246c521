// Stand-in for Minecraft 1.20.1's Abilities: only what Bee Workforce calls.
package net.minecraft.world.entity.player;

public class Abilities {
    /** instabuild (creative) */
    public boolean f_35937_;
}
