// Stand-in for Fabric API's Event: the listeners registered for one callback, called in order.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;

public final class Event<T> {
    private static final List<Event<?>> ALL = new ArrayList<>();
    private final List<T> listeners = new ArrayList<>();

    public Event() {
        ALL.add(this);
    }

    public void register(T listener) {
        listeners.add(listener);
    }

    public List<T> listeners() {
        return listeners;
    }

    /** Forgets every listener, for each start of the stand-in host. */
    public static void clearAll() {
        ALL.forEach(event -> event.listeners.clear());
    }
}
