// Stand-in for the game's KeyMapping: a named binding that counts presses and knows whether it is held.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

public class KeyMapping {
    /** The bindings the loader has registered, in order. */
    public static final List<KeyMapping> ALL = new ArrayList<>();

    private final InputConstants.Type type;
    private final int key;
    private int clickCount;
    private boolean down;

    /**
     * Name and category are dropped, unlike the game, which keeps both.
     */
    public KeyMapping(String name, InputConstants.Type type, int key, Category category) {
        this.type = type;
        this.key = key;
    }

    public KeyMapping(String name, KeyConflictContext context, InputConstants.Type type, int key, Category category) {
        this(name, type, key, category);
    }

    /** True once for every press not yet handed out. */
    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public void click() {
        clickCount++;
    }

    public boolean isDown() {
        return down;
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    public boolean isUnbound() {
        return key < 0;
    }

    public int key() {
        return key;
    }

    public String saveString() {
        return InputConstants.saveName(type, key);
    }

    public Component getTranslatedKeyMessage() {
        // The game translates the key's name; this gives the save name less its keyboard or mouse
        // prefix.
        return Component.literal(saveString().replaceFirst("^key\\.(keyboard|mouse)\\.", ""));
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
