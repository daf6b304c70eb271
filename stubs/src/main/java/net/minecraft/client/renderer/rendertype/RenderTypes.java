// Stand-in for the game's RenderTypes: the two render types the mod draws with.
package net.minecraft.client.renderer.rendertype;

public final class RenderTypes {
    private static final RenderType TRANSLUCENT_MOVING_BLOCK = new RenderType("translucent_moving_block");
    private static final RenderType LINES = new RenderType("lines");

    private RenderTypes() {
    }

    public static RenderType translucentMovingBlock() {
        return TRANSLUCENT_MOVING_BLOCK;
    }

    public static RenderType lines() {
        return LINES;
    }
}
