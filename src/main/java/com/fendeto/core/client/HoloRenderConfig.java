/*
 * Immutable render settings: hologram opacity, a distance limit and switches for which block
 * states and outlines are drawn. `normalized` clamps opacity to 0.05..1.0 and the distance to
 * 16..512, leaving the flags as given. Every `with*` copy passes through `normalized`, so values
 * built that way always stay in range, whereas the canonical constructor alone does not clamp. For
 * example, `withOpacity(0)` yields 0.05 and `withMaxRenderDistance(1000)` yields 512.
 */
package com.fendeto.core.client;

public record HoloRenderConfig(
        float opacity,
        boolean showCorrectBlocks,
        int maxRenderDistance,
        boolean renderOutlines,
        boolean showMissingBlocks,
        boolean showIncorrectBlocks
) {
    /**
     * Defaults already lie within the clamped ranges: 35% opacity, distance 96, correct blocks
     * hidden, all other switches on.
     */
    public static final HoloRenderConfig DEFAULT = new HoloRenderConfig(0.35F, false, 96, true, true, true);

    public HoloRenderConfig normalized() {
        return new HoloRenderConfig(
                clamp(opacity, 0.05F, 1.0F),
                showCorrectBlocks,
                clamp(maxRenderDistance, 16, 512),
                renderOutlines,
                showMissingBlocks,
                showIncorrectBlocks
        );
    }

    public HoloRenderConfig withOpacity(float value) {
        return new HoloRenderConfig(value, showCorrectBlocks, maxRenderDistance, renderOutlines, showMissingBlocks, showIncorrectBlocks).normalized();
    }

    public HoloRenderConfig withShowCorrectBlocks(boolean value) {
        return new HoloRenderConfig(opacity, value, maxRenderDistance, renderOutlines, showMissingBlocks, showIncorrectBlocks).normalized();
    }

    public HoloRenderConfig withMaxRenderDistance(int value) {
        return new HoloRenderConfig(opacity, showCorrectBlocks, value, renderOutlines, showMissingBlocks, showIncorrectBlocks).normalized();
    }

    public HoloRenderConfig withRenderOutlines(boolean value) {
        return new HoloRenderConfig(opacity, showCorrectBlocks, maxRenderDistance, value, showMissingBlocks, showIncorrectBlocks).normalized();
    }

    public HoloRenderConfig withShowMissingBlocks(boolean value) {
        return new HoloRenderConfig(opacity, showCorrectBlocks, maxRenderDistance, renderOutlines, value, showIncorrectBlocks).normalized();
    }

    public HoloRenderConfig withShowIncorrectBlocks(boolean value) {
        return new HoloRenderConfig(opacity, showCorrectBlocks, maxRenderDistance, renderOutlines, showMissingBlocks, value).normalized();
    }

    /**
     * The float and int overloads share one rule: the lower bound wins over the upper, then the
     * value is bounded.
     */
    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
