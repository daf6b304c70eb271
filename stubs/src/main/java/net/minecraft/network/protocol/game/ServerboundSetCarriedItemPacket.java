// Stand-in for the game's packet that tells the server which hotbar slot is held.
package net.minecraft.network.protocol.game;

public record ServerboundSetCarriedItemPacket(int slot) {
}
