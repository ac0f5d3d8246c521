// Stand-in for Forge 47's AddReloadListenerEvent: mods add data reload listeners when the server loads its data.
package net.minecraftforge.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraftforge.eventbus.api.Event;

public class AddReloadListenerEvent extends Event {
    private final List<PreparableReloadListener> listeners = new ArrayList<>();

    public void addListener(PreparableReloadListener listener) {
        this.listeners.add(listener);
    }

    /** The listeners added, in order; the host runs them after its own data. */
    public List<PreparableReloadListener> getListeners() {
        return List.copyOf(this.listeners);
    }
}
