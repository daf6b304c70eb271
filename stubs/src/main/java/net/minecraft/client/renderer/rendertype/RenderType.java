// Stand-in for the game's RenderType: names how a batch of vertices is drawn.
package net.minecraft.client.renderer.rendertype;

public record RenderType(String name) {
}
