// Stand-in for the game's QuadInstance: the colour, light and overlay one quad is drawn with.
package net.minecraft.client.renderer.block;

public record QuadInstance(int color, int light, int overlay) {
}
