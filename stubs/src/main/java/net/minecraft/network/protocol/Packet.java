// Stand-in for Minecraft 1.20.1's Packet: only what Bee Workforce calls.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
