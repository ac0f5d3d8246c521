// Stand-in for Minecraft 1.20.1's Connection: the network link handed to packet handlers (one process: no wire).
package net.minecraft.network;

public class Connection {
}
