// Stand-in for Minecraft 1.20.1's ClientGamePacketListener: only what Bee Workforce calls.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
