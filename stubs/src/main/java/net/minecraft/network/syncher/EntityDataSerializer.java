// Stand-in for Minecraft 1.20.1's EntityDataSerializer: the kind of a synched value (nothing is sent in one process).
package net.minecraft.network.syncher;

public final class EntityDataSerializer<T> {
}
