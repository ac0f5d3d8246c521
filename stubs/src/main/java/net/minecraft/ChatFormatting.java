// Stand-in for Minecraft 1.20.1's ChatFormatting: only what Bee Workforce calls.
package net.minecraft;

public enum ChatFormatting {
    GRAY
}
