// Stand-in for the game's CommandSourceStack, as NeoForge's client commands get it: feedback goes to chat.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class CommandSourceStack {
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        Minecraft.getInstance().gui.chat(message.get(), false);
    }

    public void sendFailure(Component message) {
        Minecraft.getInstance().gui.chat(message, true);
    }
}
