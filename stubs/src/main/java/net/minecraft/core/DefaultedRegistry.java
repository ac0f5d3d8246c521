// Stand-in for Minecraft 1.20.1's DefaultedRegistry: only what Bee Workforce calls.
package net.minecraft.core;

public interface DefaultedRegistry<T> extends Registry<T> {
}
