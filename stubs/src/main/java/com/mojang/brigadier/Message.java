// Stand-in for Brigadier's Message: only what Bee Workforce and the host use.
package com.mojang.brigadier;

/** A text shown to the user, such as an error's message. */
public interface Message {
    String getString();
}
