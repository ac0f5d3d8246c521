// Stand-in for Forge 47's Event: only what Bee Workforce calls.
package net.minecraftforge.eventbus.api;

/**
 * Has no result or phase, unlike Forge's Event.
 */
public class Event {
    private boolean canceled;

    public boolean isCancelable() {
        return this.getClass().isAnnotationPresent(Cancelable.class);
    }

    public boolean isCanceled() {
        return this.canceled;
    }

    public void setCanceled(boolean canceled) {
        if (!this.isCancelable()) {
            throw new UnsupportedOperationException("Attempted to call Event#setCanceled() on a non-cancelable event of type: " + this.getClass().getCanonicalName());
        }
        this.canceled = canceled;
    }
}
