// Stand-in for the game's RenderPipelines: the GUI pipeline the HUD blits with.
package net.minecraft.client.renderer;

public final class RenderPipelines {
    public static final Pipeline GUI_TEXTURED = new Pipeline("gui_textured");

    private RenderPipelines() {
    }

    public record Pipeline(String name) {
    }
}
