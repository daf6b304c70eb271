// Stand-in for the game's CardinalLighting: how much each face direction is shaded.
package net.minecraft.world.level;

public record CardinalLighting(float down, float up, float northSouth, float eastWest) {
    public static final CardinalLighting DEFAULT = new CardinalLighting(0.5F, 1.0F, 0.8F, 0.6F);
}
