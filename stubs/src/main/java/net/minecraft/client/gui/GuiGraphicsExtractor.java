// Stand-in for the game's GuiGraphicsExtractor: records the texts, fills, outlines, items, blits and tooltips drawn.
package net.minecraft.client.gui;

import java.util.List;

import host.FrameRecorder;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public final class GuiGraphicsExtractor {
    private final int width;
    private final int height;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    /**
     * The game draws with font and shadow; both are ignored here.
     */
    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        Vector2f at = pose.transformPosition(x, y, new Vector2f());
        FrameRecorder.current().text(at.x, at.y, color, text.getString());
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        text(font, text, x - font.width(text.getString()) / 2, y, color);
    }

    /**
     * Unlike the game, bounds and colour are ignored.
     */
    public void fill(int x1, int y1, int x2, int y2, int color) {
        FrameRecorder.current().fill();
    }

    public void outline(int x, int y, int width, int height, int color) {
        FrameRecorder.current().outline();
    }

    public void item(ItemStack stack, int x, int y) {
        FrameRecorder.current().item();
    }

    /** The texture is looked up at assets/namespace/path on the class path. */
    public void blit(RenderPipelines.Pipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        // Only the name and whether the texture exists are recorded; nothing is drawn.
        String path = "assets/" + texture.namespace() + "/" + texture.path();
        FrameRecorder.current().blit(texture.toString(), GuiGraphicsExtractor.class.getClassLoader().getResource(path) != null);
    }

    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
        FrameRecorder.current().tooltip(x, y, lines.stream().map(Component::getString).toList());
    }
}
