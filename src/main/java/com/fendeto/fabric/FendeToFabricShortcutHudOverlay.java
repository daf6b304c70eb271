/*
 * Draws a keybinding hint overlay on the in-game HUD: a vertical list of shortcut keys with labels
 * on the left, and a cluster of movement and layer keys at the bottom right. render is the only
 * entry point. It returns early unless all arguments are non-null, the core reports the HUD
 * visible, a level and player exist, the GUI is not hidden and no screen is open. It then scales
 * the pose and passes virtual width and height to the two layout methods, which place everything
 * in those virtual units. Key caps are drawn by drawKey and sized by keyWidth; labels and arrows
 * are plain shadowed text.
 */
package com.fendeto.fabric;

import com.fendeto.FendeToConstants;
import com.fendeto.core.client.FendeToClientCore;
import com.fendeto.neoforge.FendeToNeoForgePlacementController;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

final class FendeToFabricShortcutHudOverlay {
    private static final float TARGET_GUI_SCALE = 3.0F;
    private static final Identifier BUTTON_TEXTURE = Identifier.fromNamespaceAndPath(FendeToConstants.MOD_ID, "textures/gui/empty_small_button.png");
    /**
     * Full texture size, passed to blit both as the sampled region and as the texture dimensions.
     */
    private static final int BUTTON_TEXTURE_WIDTH = 42;
    private static final int BUTTON_TEXTURE_HEIGHT = 41;
    private static final int KEY_WIDTH = 14;
    private static final int KEY_HEIGHT = 14;
    private static final int KEY_GAP = 3;
    private static final int SCREEN_MARGIN = 3;
    /**
     * Rows sit two pixels apart, so the left list's total height subtracts that trailing gap once.
     */
    private static final int ROW_HEIGHT = KEY_HEIGHT + 2;
    private static final int LABEL_GAP = 3;
    private static final String ARROW_UP = "\u25B2";
    private static final String ARROW_LEFT = "\u25C0";
    private static final String ARROW_DOWN = "\u25BC";
    private static final String ARROW_RIGHT = "\u25B6";

    private FendeToFabricShortcutHudOverlay() {
    }

    static void render(
        FendeToClientCore core,
        FendeToNeoForgePlacementController placementController,
        GuiGraphicsExtractor graphics,
        HudKeys keys
    ) {
        Minecraft client = Minecraft.getInstance();
        if ((core == null) || (placementController == null) || (keys == null) || !core.shortcutHudVisible() || (client.level == null) || (client.player == null)
                || client.options.hideGui || (client.screen != null)) {
            return;
        }

        Font font = client.font;
        // Draw the HUD as if the GUI scale were TARGET_GUI_SCALE, whatever the user's setting.
        float hudScale = TARGET_GUI_SCALE / Math.max(1.0F, client.getWindow().getGuiScale());
        // Layout works in pre-scale units, so a 480-wide GUI at hudScale 1.5 gives 320 virtual
        // pixels. The max keeps the result at least 1.
        int virtualWidth = Math.max(1, Math.round(graphics.guiWidth() / hudScale));
        int virtualHeight = Math.max(1, Math.round(graphics.guiHeight() / hudScale));
        // The push and pop sit in try/finally so a throw during layout cannot leave the scale
        // applied to later HUD drawing.
        graphics.pose().pushMatrix();
        try {
            graphics.pose().scale(hudScale);
            renderLeftShortcuts(graphics, font, placementController, keys, virtualHeight);
            renderBottomRightControls(graphics, font, core, keys, virtualWidth, virtualHeight);
        } finally {
            graphics.pose().popMatrix();
        }
    }

    private static void renderLeftShortcuts(
        GuiGraphicsExtractor graphics,
        Font font,
        FendeToNeoForgePlacementController placementController,
        HudKeys keys,
        int screenHeight
    ) {
        Minecraft client = Minecraft.getInstance();
        // Selects between the six-row list and the three-row list, which drops the build-only
        // toggles.
        boolean creative = placementController.canUseBuildTools(client);
        Shortcut[] shortcuts = creative ? new Shortcut[] {
            new Shortcut(keys.openSelector(), "Schematics"),
            new Shortcut(keys.directBuild(), "Direct build"),
            new Shortcut(keys.toggleAutoPlace(), "Auto placer " + onOff(placementController.autoPlaceEnabled())),
            new Shortcut(keys.toggleFullAuto(), "Full auto " + onOff(placementController.fullAutoEnabled())),
            new Shortcut(pair(keys.rotateCounterClockwise(), keys.rotateClockwise()), "Rotation"),
            new Shortcut(keys.toggleRender(), "Render")
        } : new Shortcut[] {
            new Shortcut(keys.openSelector(), "Schematics"),
            new Shortcut(pair(keys.rotateCounterClockwise(), keys.rotateClockwise()), "Rotation"),
            new Shortcut(keys.toggleRender(), "Render")
        };
        // With six rows this is 6*16-2 = 94. At a virtual height of 200 the list starts at y =
        // (200-94)/2 = 53. The max keeps the top at the margin when the list is taller than the
        // screen.
        int totalHeight = (shortcuts.length * ROW_HEIGHT) - 2;
        int x = SCREEN_MARGIN;
        int y = Math.max(SCREEN_MARGIN, (screenHeight - totalHeight) / 2);
        for (Shortcut shortcut : shortcuts) {
            int width = keyWidth(font, shortcut.key());
            drawKey(graphics, font, x, y, width, KEY_HEIGHT, shortcut.key(), false);
            // The offset y+3 centres 8-pixel text in the 14-pixel key.
            graphics.text(font, Component.literal(shortcut.label()), x + width + LABEL_GAP, y + 3, 0xFFE6E6E6, true);
            y += ROW_HEIGHT;
        }
    }

    private static void renderBottomRightControls(
        GuiGraphicsExtractor graphics,
        Font font,
        FendeToClientCore core,
        HudKeys keys,
        int screenWidth,
        int screenHeight
    ) {
        int right = screenWidth - SCREEN_MARGIN;

        int moveRightWidth = keyWidth(font, keys.moveRight());
        int moveBackwardWidth = keyWidth(font, keys.moveBackward());
        int moveForwardWidth = keyWidth(font, keys.moveForward());
        int moveCenterWidth = Math.max(moveForwardWidth, moveBackwardWidth);
        int moveLeftWidth = keyWidth(font, keys.moveLeft());
        int moveRightX = right - moveRightWidth;
        // Leaves room below the bottom row for the arrow glyphs drawn at
        // moveRowY+KEY_HEIGHT+KEY_GAP. At virtual height 200, the row sits at y=167 and the arrows
        // at y=184.
        int moveRowY = screenHeight - SCREEN_MARGIN - KEY_HEIGHT - ROW_HEIGHT;
        int moveCenterRightX = moveRightX - KEY_GAP;
        int moveCenterX = moveCenterRightX - moveCenterWidth;
        int moveLeftX = moveCenterX - KEY_GAP - moveLeftWidth;
        int moveForwardY = moveRowY - KEY_HEIGHT - KEY_GAP;
        int moveForwardX = moveCenterX + ((moveCenterWidth - moveForwardWidth) / 2);
        int moveBackwardX = moveCenterX + ((moveCenterWidth - moveBackwardWidth) / 2);
        drawArrow(graphics, font, ARROW_UP, moveForwardX + (moveForwardWidth / 2), moveForwardY - 7);
        drawKey(graphics, font, moveForwardX, moveForwardY, moveForwardWidth, KEY_HEIGHT, keys.moveForward(), false);
        drawKey(graphics, font, moveLeftX, moveRowY, moveLeftWidth, KEY_HEIGHT, keys.moveLeft(), false);
        drawKey(graphics, font, moveBackwardX, moveRowY, moveBackwardWidth, KEY_HEIGHT, keys.moveBackward(), false);
        drawKey(graphics, font, moveRightX, moveRowY, moveRightWidth, KEY_HEIGHT, keys.moveRight(), false);
        drawArrow(graphics, font, ARROW_LEFT, moveLeftX + (moveLeftWidth / 2), moveRowY + KEY_HEIGHT + KEY_GAP);
        drawArrow(graphics, font, ARROW_DOWN, moveBackwardX + (moveBackwardWidth / 2), moveRowY + KEY_HEIGHT + KEY_GAP);
        drawArrow(graphics, font, ARROW_RIGHT, moveRightX + (moveRightWidth / 2), moveRowY + KEY_HEIGHT + KEY_GAP);

        // The right column stacks upward from the forward key. With moveForwardY=150, the rows
        // land at Down 119, UP 102, Layer- 63, Reset 44 and Layer+ 25. The 25-pixel gap separates
        // the movement keys from the layer keys.
        int moveDownY = moveForwardY - KEY_HEIGHT - 17;
        int moveUpY = moveDownY - KEY_HEIGHT - KEY_GAP;
        int layerDownY = moveUpY - KEY_HEIGHT - 25;
        int resetY = layerDownY - KEY_HEIGHT - 5;
        int layerUpY = resetY - KEY_HEIGHT - 5;

        int moveUpWidth = keyWidth(font, keys.movePositiveY());
        int moveUpX = right - moveUpWidth;
        // Labels end LABEL_GAP pixels left of their key, and each key is right-aligned to the
        // margin.
        drawLabelRight(graphics, font, "UP", moveUpX - LABEL_GAP, moveUpY + 3);
        drawKey(graphics, font, moveUpX, moveUpY, moveUpWidth, KEY_HEIGHT, keys.movePositiveY(), false);

        int moveDownWidth = keyWidth(font, keys.moveNegativeY());
        int moveDownX = right - moveDownWidth;
        drawLabelRight(graphics, font, "Down", moveDownX - LABEL_GAP, moveDownY + 3);
        drawKey(graphics, font, moveDownX, moveDownY, moveDownWidth, KEY_HEIGHT, keys.moveNegativeY(), false);

        int layerUpWidth = keyWidth(font, keys.layerUp());
        int layerUpX = right - layerUpWidth;
        drawLabelRight(graphics, font, "Layer +", layerUpX - LABEL_GAP, layerUpY + 3);
        // Layer up and down are outlined while layer view is on, and Reset Layers is outlined
        // while it is off, so exactly one group is highlighted.
        drawKey(graphics, font, layerUpX, layerUpY, layerUpWidth, KEY_HEIGHT, keys.layerUp(), core.layerViewEnabled());

        int layerAllWidth = keyWidth(font, keys.layerAll());
        int layerAllX = right - layerAllWidth;
        // The two-line label starts one pixel above the key and continues nine pixels lower,
        // straddling the key's middle.
        drawLabelRight(graphics, font, "Reset", layerAllX - LABEL_GAP, resetY - 1);
        drawLabelRight(graphics, font, "Layers", layerAllX - LABEL_GAP, resetY + 8);
        drawKey(graphics, font, layerAllX, resetY, layerAllWidth, KEY_HEIGHT, keys.layerAll(), !core.layerViewEnabled());

        int layerDownWidth = keyWidth(font, keys.layerDown());
        int layerDownX = right - layerDownWidth;
        drawLabelRight(graphics, font, "Layer -", layerDownX - LABEL_GAP, layerDownY + 3);
        drawKey(graphics, font, layerDownX, layerDownY, layerDownWidth, KEY_HEIGHT, keys.layerDown(), core.layerViewEnabled());
    }

    private static void drawKey(
        GuiGraphicsExtractor graphics,
        Font font,
        int x,
        int y,
        int width,
        int height,
        String text,
        boolean active
    ) {
        // The whole button texture is drawn into the key's box at the requested width and height.
        graphics.blit(RenderPipelines.GUI_TEXTURED, BUTTON_TEXTURE, x, y, 0.0F, 0.0F, width, height, BUTTON_TEXTURE_WIDTH, BUTTON_TEXTURE_HEIGHT, BUTTON_TEXTURE_WIDTH, BUTTON_TEXTURE_HEIGHT);
        if (active) {
            // The outline sits one pixel outside the key on every side.
            graphics.outline(x - 1, y - 1, width + 2, height + 2, 0xFFE2D34A);
        }

        // keyWidth leaves at least 2 pixels on each side of the text, so keys sized by it never
        // have a negative offset here.
        int textX = x + ((width - font.width(text)) / 2);
        // Assumes 8-pixel-high glyphs, giving an offset of 3 for a 14-pixel key.
        int textY = y + ((height - 8) / 2);
        graphics.text(font, Component.literal(text), textX, textY, 0xFFFFFFFF, true);
    }

    private static void drawLabelRight(GuiGraphicsExtractor graphics, Font font, String text, int rightX, int y) {
        // Right-aligns by subtracting the rendered width from rightX.
        graphics.text(font, Component.literal(text), rightX - font.width(text), y, 0xFFFFFFFF, true);
    }

    private static void drawArrow(GuiGraphicsExtractor graphics, Font font, String text, int centerX, int y) {
        // Integer division can leave odd-width glyphs one pixel left of true centre.
        graphics.text(font, Component.literal(text), centerX - (font.width(text) / 2), y, 0xFFFFFFFF, true);
    }

    private static int keyWidth(Font font, String text) {
        // Four pixels of padding with a 14-pixel minimum, so text 20 pixels wide gives a 24-pixel
        // key.
        return Math.max(KEY_WIDTH, font.width(text) + 4);
    }

    private static String onOff(boolean value) {
        return value ? "on" : "off";
    }

    private static String pair(String left, String right) {
        // Joins two key names with a slash for the single rotation row.
        return left + "/" + right;
    }

    /**
     * Display captions for each bound key, supplied by the caller. Each string is drawn verbatim
     * on a key cap, and its width sets that key's size.
     */
    record HudKeys(
        String openSelector,
        String directBuild,
        String toggleAutoPlace,
        String toggleFullAuto,
        String toggleRender,
        String moveForward,
        String moveBackward,
        String moveLeft,
        String moveRight,
        String movePositiveY,
        String moveNegativeY,
        String rotateClockwise,
        String rotateCounterClockwise,
        String layerDown,
        String layerUp,
        String layerAll
    ) {
    }

    /**
     * One row of the left list: the key caption and its label text.
     */
    private record Shortcut(String key, String label) {
    }
}
