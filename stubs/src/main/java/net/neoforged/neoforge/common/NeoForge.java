// Stand-in for NeoForge's game event bus, a real bus from net.neoforged:bus.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    public static IEventBus EVENT_BUS = BusBuilder.builder().build();

    private NeoForge() {
    }

    /** A fresh bus, for each start of the stand-in host. */
    public static void reset() {
        EVENT_BUS = BusBuilder.builder().build();
    }
}
