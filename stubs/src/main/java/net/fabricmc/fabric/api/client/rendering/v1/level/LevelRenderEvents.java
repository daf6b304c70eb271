// Stand-in for Fabric API's world render events.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;

public final class LevelRenderEvents {
    /**
     * No invoker() here, unlike Fabric API's Event.
     */
    public static final Event<Render> AFTER_TRANSLUCENT_TERRAIN = new Event<>();

    private LevelRenderEvents() {
    }

    @FunctionalInterface
    public interface Render {
        void render(LevelRenderContext context);
    }
}
