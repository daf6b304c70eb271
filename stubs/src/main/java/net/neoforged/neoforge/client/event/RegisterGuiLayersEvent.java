// Stand-in for NeoForge's mod-bus event in which GUI layers are registered.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public final class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private final List<GuiLayer> layers = new ArrayList<>();

    /** The stand-in game draws no layers of its own, so every layer lands above the chat. */
    public void registerAbove(Identifier other, Identifier id, GuiLayer layer) {
        layers.add(layer);
    }

    public List<GuiLayer> layers() {
        return layers;
    }

    @FunctionalInterface
    public interface GuiLayer {
        void render(GuiGraphicsExtractor graphics, float deltaTracker);
    }
}
