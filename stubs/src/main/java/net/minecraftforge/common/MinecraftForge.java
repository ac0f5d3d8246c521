// Stand-in for Forge 47's MinecraftForge: only what Bee Workforce calls.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public final class MinecraftForge {
    /** The game's bus: world, entity, server and command events. */
    public static final IEventBus EVENT_BUS = new EventBus();

    private MinecraftForge() {
    }
}
