// Stand-in for Minecraft 1.20.1's EquipmentSlot: only what Bee Workforce calls.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND
}
