// Stand-in for Minecraft 1.20.1's CommonComponents: only what Bee Workforce calls.
package net.minecraft.network.chat;

public final class CommonComponents {
    public static final Component f_130655_ = Component.m_237115_("gui.done");

    private CommonComponents() {
    }
}
