// Stand-in for Brigadier's ImmutableStringReader: only what Bee Workforce and the host use.
package com.mojang.brigadier;

/** A read-only view of a reader, enough to point an error at its place in the input. */
public interface ImmutableStringReader {
    String getString();

    int getCursor();
}
