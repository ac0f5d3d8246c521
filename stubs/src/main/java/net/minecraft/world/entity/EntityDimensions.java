// Stand-in for Minecraft 1.20.1's EntityDimensions: only what Bee Workforce calls.
package net.minecraft.world.entity;

public record EntityDimensions(float width, float height) {
    public static EntityDimensions m_20395_(float width, float height) {
        return new EntityDimensions(width, height);
    }
}
