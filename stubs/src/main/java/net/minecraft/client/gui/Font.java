// Stand-in for the game's Font: every character is 6 pixels wide.
package net.minecraft.client.gui;

public final class Font {
    public static final int CHAR_WIDTH = 6;

    public int width(String text) {
        return text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public String plainSubstrByWidth(String text, int width) {
        int chars = Math.max(0, Math.min(text.codePointCount(0, text.length()), width / CHAR_WIDTH));
        return text.substring(0, text.offsetByCodePoints(0, chars));
    }
}
