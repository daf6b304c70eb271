// Stand-in for the game's Biome: the one biome of the stand-in world, with its grass colour.
package net.minecraft.world.level.biome;

public record Biome(int grassColor) {
    public static final Biome PLAINS = new Biome(0x91BD59);
}
