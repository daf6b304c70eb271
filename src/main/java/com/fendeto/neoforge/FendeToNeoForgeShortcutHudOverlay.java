/*
 * Draws a keybinding hint overlay on the in-game HUD, with a vertical list of shortcuts and their
 * current states on the left and a cluster of movement, vertical movement and layer keys in the
 * bottom-right corner. render checks the visibility gates and builds a HoloHudLayout from the
 * viewport size and GUI scale. It then scales the pose matrix and lays out both groups in the
 * virtual width and height that the layout reports. Key captions arrive as display strings in
 * HudKeys, while the states shown (auto placer, full auto, mirror, selection, layer view) are read
 * from the core and placement controller on every call. Each key is the button texture stretched
 * to a width that fits its caption, with the caption centred on it.
 */
package com.fendeto.neoforge;

import com.fendeto.FendeToConstants;
import com.fendeto.core.client.FendeToClientCore;
import com.fendeto.core.client.HoloHudLayout;
import com.fendeto.core.placement.StructurePlacement;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

final class FendeToNeoForgeShortcutHudOverlay {
    /**
     * The width and height constants below are passed to blit as both the region size and the
     * texture size, so the whole image is sampled and stretched into each key rectangle.
     */
    private static final Identifier BUTTON_TEXTURE = Identifier.fromNamespaceAndPath(FendeToConstants.MOD_ID, "textures/gui/empty_small_button.png");
    private static final int BUTTON_TEXTURE_WIDTH = 42;
    private static final int BUTTON_TEXTURE_HEIGHT = 41;
    private static final int KEY_WIDTH = 14;
    private static final int KEY_HEIGHT = 14;
    private static final int KEY_GAP = 3;
    private static final int SCREEN_MARGIN = 3;
    /**
     * Two pixels taller than KEY_HEIGHT, which leaves a 2 px gap between stacked keys in the left
     * list.
     */
    private static final int ROW_HEIGHT = 16;
    private static final int LABEL_GAP = 3;
    private static final String ARROW_UP = "▲";
    private static final String ARROW_LEFT = "◀";
    private static final String ARROW_DOWN = "▼";
    private static final String ARROW_RIGHT = "▶";

    private FendeToNeoForgeShortcutHudOverlay() {
    }

    /**
     * Returns without drawing when an argument is null, the overlay is switched off, no level or
     * player is loaded, the HUD is hidden, or any screen is open.
     */
    static void render(
            FendeToClientCore core,
            FendeToNeoForgePlacementController placementController,
            GuiGraphicsExtractor graphics,
            HudKeys keys
    ) {
        Minecraft client = Minecraft.getInstance();
        if (core == null
                || placementController == null
                || keys == null
                || !core.shortcutHudVisible()
                || client.level == null
                || client.player == null
                || client.gui.hud.isHidden()
                || client.gui.screen() != null) {
            return;
        }

        Font font = client.font;
        HoloHudLayout layout = HoloHudLayout.forViewport(graphics.guiWidth(), graphics.guiHeight(), client.getWindow().getGuiScale());
        // The push is paired with a pop in finally, so the scale applied here cannot leak into
        // later HUD drawing even if a draw call throws.
        graphics.pose().pushMatrix();
        try {
            graphics.pose().scale(layout.matrixScale());
            renderLeftShortcuts(graphics, font, core, placementController, keys, layout.virtualHeight());
            renderBottomRightControls(graphics, font, core, keys, layout.virtualWidth(), layout.virtualHeight());
        } finally {
            graphics.pose().popMatrix();
        }
    }

    private static void renderLeftShortcuts(
            GuiGraphicsExtractor graphics,
            Font font,
            FendeToClientCore core,
            FendeToNeoForgePlacementController placementController,
            HudKeys keys,
            int screenHeight
    ) {
        Minecraft client = Minecraft.getInstance();
        // The build tools check picks between two lists: ten rows with the direct build and auto
        // placement entries, or the seven shared rows without them.
        boolean creative = placementController.canUseBuildTools(client);
        Shortcut[] shortcuts = creative
                ? new Shortcut[] {
                new Shortcut(keys.openSelector(), "Schematics"),
                new Shortcut(keys.directBuild(), "Direct build"),
                new Shortcut(keys.toggleAutoPlace(), "Auto placer " + onOff(placementController.autoPlaceEnabled())),
                new Shortcut(keys.toggleFullAuto(), "Full auto " + onOff(placementController.fullAutoEnabled())),
                new Shortcut(pair(keys.rotateCounterClockwise(), keys.rotateClockwise()), "Rotation"),
                new Shortcut(keys.rotateVertically(), "Vertical rotation"),
                new Shortcut(keys.toggleMirror(), "Mirror " + onOff(core.placement().map(StructurePlacement::mirrored).orElse(false))),
                new Shortcut(keys.toggleSelectionVisibility(), "Selection " + (core.selectionVisible() ? "shown" : "hidden")),
                new Shortcut(keys.clearSelection(), "Clear selection"),
                new Shortcut(keys.toggleRender(), "Render")
        }
                : new Shortcut[] {
                new Shortcut(keys.openSelector(), "Schematics"),
                new Shortcut(pair(keys.rotateCounterClockwise(), keys.rotateClockwise()), "Rotation"),
                new Shortcut(keys.rotateVertically(), "Vertical rotation"),
                new Shortcut(keys.toggleMirror(), "Mirror " + onOff(core.placement().map(StructurePlacement::mirrored).orElse(false))),
                new Shortcut(keys.toggleSelectionVisibility(), "Selection " + (core.selectionVisible() ? "shown" : "hidden")),
                new Shortcut(keys.clearSelection(), "Clear selection"),
                new Shortcut(keys.toggleRender(), "Render")
        };

        // The final row has no trailing 2 px gap, so it is subtracted; ten rows give 158, and on a
        // 240-high virtual screen y starts at (240 - 158) / 2 = 41.
        int totalHeight = shortcuts.length * ROW_HEIGHT - 2;
        int x = SCREEN_MARGIN;
        // When the list is taller than the screen, the max pins it to the top margin instead of a
        // negative y.
        int y = Math.max(SCREEN_MARGIN, (screenHeight - totalHeight) / 2);

        for (Shortcut shortcut : shortcuts) {
            int width = keyWidth(font, shortcut.key());
            drawKey(graphics, font, x, y, width, KEY_HEIGHT, shortcut.key(), false);
            // The 3 px offset centres the label's 8 px line inside the 14 px key, matching the (14
            // - 8) / 2 used in drawKey.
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
        // The centre column takes the wider of forward and backward, and each of those keys is
        // then centred in it so they line up vertically.
        int moveCenterWidth = Math.max(moveForwardWidth, moveBackwardWidth);
        int moveLeftWidth = keyWidth(font, keys.moveLeft());
        int moveRightX = right - moveRightWidth;
        // Leaves one row below the bottom keys for the direction arrows drawn at KEY_HEIGHT +
        // KEY_GAP beneath them.
        int moveRowY = screenHeight - SCREEN_MARGIN - KEY_HEIGHT - ROW_HEIGHT;
        // Columns are placed from the right edge leftwards, with KEY_GAP between them. With every
        // key 14 wide on a 400 by 240 screen, the right key sits at x 383, the centre at 366 and
        // the left at 349, with moveRowY at 207 and topMoveY at 190.
        int centerX = moveRightX - moveCenterWidth - KEY_GAP;
        int leftX = centerX - moveLeftWidth - KEY_GAP;
        int topMoveY = moveRowY - KEY_HEIGHT - KEY_GAP;
        int forwardX = centerX + (moveCenterWidth - moveForwardWidth) / 2;
        int backwardX = centerX + (moveCenterWidth - moveBackwardWidth) / 2;

        // The up arrow goes 7 px above the forward key, inside the space that downY reserves below
        // the vertical keys.
        drawArrow(graphics, font, ARROW_UP, forwardX + moveForwardWidth / 2, topMoveY - 7);
        drawKey(graphics, font, forwardX, topMoveY, moveForwardWidth, KEY_HEIGHT, keys.moveForward(), false);
        drawKey(graphics, font, leftX, moveRowY, moveLeftWidth, KEY_HEIGHT, keys.moveLeft(), false);
        drawKey(graphics, font, backwardX, moveRowY, moveBackwardWidth, KEY_HEIGHT, keys.moveBackward(), false);
        drawKey(graphics, font, moveRightX, moveRowY, moveRightWidth, KEY_HEIGHT, keys.moveRight(), false);
        drawArrow(graphics, font, ARROW_LEFT, leftX + moveLeftWidth / 2, moveRowY + KEY_HEIGHT + KEY_GAP);
        drawArrow(graphics, font, ARROW_DOWN, backwardX + moveBackwardWidth / 2, moveRowY + KEY_HEIGHT + KEY_GAP);
        drawArrow(graphics, font, ARROW_RIGHT, moveRightX + moveRightWidth / 2, moveRowY + KEY_HEIGHT + KEY_GAP);

        // The 17 px gap above the forward key holds the up arrow. Continuing the example, downY is
        // 190 - 31 = 159 and upY is 142.
        int downY = topMoveY - KEY_HEIGHT - 17;
        int upY = downY - KEY_HEIGHT - KEY_GAP;
        int moveUpWidth = keyWidth(font, keys.movePositiveY());
        int moveUpX = right - moveUpWidth;
        // Labels end LABEL_GAP to the left of their key, because drawLabelRight takes the right
        // edge and subtracts the text width.
        drawLabelRight(graphics, font, "UP", moveUpX - LABEL_GAP, upY + 3);
        drawKey(graphics, font, moveUpX, upY, moveUpWidth, KEY_HEIGHT, keys.movePositiveY(), false);
        int moveDownWidth = keyWidth(font, keys.moveNegativeY());
        int moveDownX = right - moveDownWidth;
        drawLabelRight(graphics, font, "Down", moveDownX - LABEL_GAP, downY + 3);
        drawKey(graphics, font, moveDownX, downY, moveDownWidth, KEY_HEIGHT, keys.moveNegativeY(), false);
        // The layer keys stack above the vertical keys with a 25 px gap and then 5 px between each
        // other; in the example they sit at 103, 84 and 65.
        int layerDownY = upY - KEY_HEIGHT - 25;
        int resetY = layerDownY - KEY_HEIGHT - 5;
        int layerUpY = resetY - KEY_HEIGHT - 5;
        int layerUpWidth = keyWidth(font, keys.layerUp());
        int layerUpX = right - layerUpWidth;
        drawLabelRight(graphics, font, "Layer +", layerUpX - LABEL_GAP, layerUpY + 3);
        // Layer up and down are outlined while layer view is on, and the reset key is outlined
        // while it is off, so exactly one state is highlighted.
        drawKey(graphics, font, layerUpX, layerUpY, layerUpWidth, KEY_HEIGHT, keys.layerUp(), core.layerViewEnabled());

        int layerAllWidth = keyWidth(font, keys.layerAll());
        int layerAllX = right - layerAllWidth;
        // The two-line label straddles the reset key, at 1 px above it and 8 px down, instead of
        // using the single-line +3 offset.
        drawLabelRight(graphics, font, "Reset", layerAllX - LABEL_GAP, resetY - 1);
        drawLabelRight(graphics, font, "Layers", layerAllX - LABEL_GAP, resetY + 8);
        drawKey(graphics, font, layerAllX, resetY, layerAllWidth, KEY_HEIGHT, keys.layerAll(), !core.layerViewEnabled());

        int layerDownWidth = keyWidth(font, keys.layerDown());
        int layerDownX = right - layerDownWidth;
        drawLabelRight(graphics, font, "Layer -", layerDownX - LABEL_GAP, layerDownY + 3);
        drawKey(graphics, font, layerDownX, layerDownY, layerDownWidth, KEY_HEIGHT, keys.layerDown(), core.layerViewEnabled());
    }

    /**
     * The background is drawn first, then the optional outline and the caption on top.
     */
    private static void drawKey(GuiGraphicsExtractor graphics, Font font, int x, int y, int width, int height, String text, boolean active) {
        graphics.blit(
                RenderPipelines.GUI_TEXTURED,
                BUTTON_TEXTURE,
                x,
                y,
                0.0F,
                0.0F,
                width,
                height,
                BUTTON_TEXTURE_WIDTH,
                BUTTON_TEXTURE_HEIGHT,
                BUTTON_TEXTURE_WIDTH,
                BUTTON_TEXTURE_HEIGHT
        );
        if (active) {
            // The outline is drawn one pixel outside the key on every side, so it frames the
            // texture without covering it.
            graphics.outline(x - 1, y - 1, width + 2, height + 2, 0xFFE2D34A);
        }
        // Keys sized by keyWidth leave at least 2 px on each side, so this offset is never
        // negative for them.
        int textX = x + (width - font.width(text)) / 2;
        // An 8 px line height is used to centre the caption vertically.
        int textY = y + (height - 8) / 2;
        graphics.text(font, Component.literal(text), textX, textY, 0xFFFFFFFF, true);
    }

    private static void drawLabelRight(GuiGraphicsExtractor graphics, Font font, String text, int rightX, int y) {
        graphics.text(font, Component.literal(text), rightX - font.width(text), y, 0xFFFFFFFF, true);
    }

    private static void drawArrow(GuiGraphicsExtractor graphics, Font font, String text, int centerX, int y) {
        // Halving the text width centres the glyph on centerX; integer division can shift odd
        // widths by half a pixel.
        graphics.text(font, Component.literal(text), centerX - font.width(text) / 2, y, 0xFFFFFFFF, true);
    }

    private static int keyWidth(Font font, String text) {
        // Adds 4 px of padding to the caption width with a floor of KEY_WIDTH; a caption 20 px
        // wide gives 24, while any caption up to 10 px wide gives 14.
        return Math.max(KEY_WIDTH, font.width(text) + 4);
    }

    private static String onOff(boolean value) {
        return value ? "on" : "off";
    }

    /**
     * Joins two captions with a slash, so both rotation directions share one row and one key.
     */
    private static String pair(String first, String second) {
        return first + "/" + second;
    }

    /**
     * Holds the display caption for each binding, supplied by the caller; every component is read
     * by one of the two render groups.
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
            String rotateVertically,
            String toggleMirror,
            String toggleSelectionVisibility,
            String clearSelection,
            String layerDown,
            String layerUp,
            String layerAll
    ) {
    }

    /**
     * One row of the left list: the key caption drawn on the button and the label text drawn to
     * its right.
     */
    private record Shortcut(String key, String label) {
    }
}
