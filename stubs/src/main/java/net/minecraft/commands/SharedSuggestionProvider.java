// Stand-in for Minecraft 1.20.1's SharedSuggestionProvider: only what Bee Workforce calls.
package net.minecraft.commands;

/** A command source as command requirements see it. */
public interface SharedSuggestionProvider {
    /** Whether the source's permission level is at least the given one. */
    boolean m_6761_(int level);
}
