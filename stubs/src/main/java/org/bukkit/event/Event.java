// Stand-in for org.bukkit.event.Event (with Cancellable folded in): something listeners are told about.
package org.bukkit.event;

public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
