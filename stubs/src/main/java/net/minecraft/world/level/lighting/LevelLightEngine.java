// Stand-in for the game's light engine: the stand-in world is fully lit.
package net.minecraft.world.level.lighting;

public final class LevelLightEngine {
    public static final LevelLightEngine EMPTY = new LevelLightEngine();
    public static final int FULL_BRIGHT = 0xF000F0;
}
