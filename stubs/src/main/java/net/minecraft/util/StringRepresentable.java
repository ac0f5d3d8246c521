// Stand-in for Minecraft 1.20.1's StringRepresentable: only what Bee Workforce calls.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
