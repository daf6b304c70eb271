// Stand-in for the game's chat Component (net.minecraft.network.chat): literal or translatable text.
package net.minecraft.network.chat;

import net.minecraft.network.chat.contents.TranslatableContents;

public final class Component {
    private final Object contents;

    private Component(Object contents) {
        this.contents = contents;
    }

    public static Component literal(String text) {
        return new Component(text);
    }

    public static Component translatable(String key, Object... args) {
        return new Component(new TranslatableContents(key, args));
    }

    /** A String for literal text, or TranslatableContents. */
    public Object getContents() {
        return contents;
    }

    public String getString() {
        return contents instanceof TranslatableContents translatable ? translatable.translate() : (String) contents;
    }

    @Override
    public String toString() {
        return getString();
    }
}
