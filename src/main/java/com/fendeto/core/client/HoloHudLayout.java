/*
 * Computes a HUD transform that draws at a fixed 3 physical pixels per unit whatever the game's
 * GUI scale. For example, a 960x540 GUI at scale 2 is 1920x1080 physical, giving matrix scale 1.5
 * and a 640x360 virtual area.
 */
package com.fendeto.core.client;

public record HoloHudLayout(float matrixScale, int virtualWidth, int virtualHeight) {
    public static final float FIXED_PIXEL_SCALE = 3.0F;

    public static HoloHudLayout forViewport(int guiWidth, int guiHeight, double minecraftGuiScale) {
        // Scales below 1 are treated as 1, and every size is kept at least 1, so division and
        // drawing never see zero.
        double sourceScale = Math.max(1.0D, minecraftGuiScale);
        float matrixScale = (float) (FIXED_PIXEL_SCALE / sourceScale);
        int physicalWidth = Math.max(1, (int) Math.round(Math.max(1, guiWidth) * sourceScale));
        int physicalHeight = Math.max(1, (int) Math.round(Math.max(1, guiHeight) * sourceScale));
        int virtualWidth = Math.max(1, (int) Math.floor(physicalWidth / FIXED_PIXEL_SCALE));
        int virtualHeight = Math.max(1, (int) Math.floor(physicalHeight / FIXED_PIXEL_SCALE));
        return new HoloHudLayout(matrixScale, virtualWidth, virtualHeight);
    }
}
