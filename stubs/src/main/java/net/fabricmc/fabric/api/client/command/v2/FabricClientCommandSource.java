// Stand-in for Fabric API's client command source: the client, its player, and chat for feedback.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

public final class FabricClientCommandSource {
    private final Minecraft client;

    public FabricClientCommandSource(Minecraft client) {
        this.client = client;
    }

    public Minecraft getClient() {
        return client;
    }

    public LocalPlayer getPlayer() {
        return client.player;
    }

    public void sendFeedback(Component message) {
        client.gui.chat(message, false);
    }

    public void sendError(Component message) {
        client.gui.chat(message, true);
    }
}
