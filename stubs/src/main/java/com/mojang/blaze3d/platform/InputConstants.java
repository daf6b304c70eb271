// Stand-in for the game's InputConstants: input types and the saved names of GLFW key codes.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class InputConstants {
    private static final Map<Integer, String> KEY_NAMES = new HashMap<>();

    static {
        for (char c = 'a'; c <= 'z'; c++) {
            KEY_NAMES.put(c - 'a' + 65, String.valueOf(c));
        }
        for (int digit = 0; digit <= 9; digit++) {
            KEY_NAMES.put(48 + digit, String.valueOf(digit));
            KEY_NAMES.put(320 + digit, "keypad." + digit);
        }
        for (int function = 1; function <= 25; function++) {
            KEY_NAMES.put(289 + function, "f" + function);
        }
        String[] named = {"32 space", "256 escape", "257 enter", "258 tab", "259 backspace", "260 insert", "261 delete",
            "262 right", "263 left", "264 down", "265 up", "330 keypad.decimal", "331 keypad.divide", "332 keypad.multiply",
            "333 keypad.subtract", "334 keypad.add", "335 keypad.enter", "336 keypad.equal", "340 left.shift",
            "341 left.control", "342 left.alt", "344 right.shift", "345 right.control", "346 right.alt"};
        for (String entry : named) {
            String[] parts = entry.split(" ");
            KEY_NAMES.put(Integer.parseInt(parts[0]), parts[1]);
        }
    }

    private InputConstants() {
    }

    /** "key.keyboard.h", "key.keyboard.keypad.add", "key.mouse.right" and so on. */
    public static String saveName(Type type, int code) {
        if (type == Type.MOUSE) {
            return "key.mouse." + switch (code) {
                case 0 -> "left";
                case 1 -> "right";
                case 2 -> "middle";
                default -> String.valueOf(code + 1);
            };
        }
        // Keys missing from this table, such as punctuation, page up or home, get a scancode name
        // in this stub, whereas the game gives them keyboard names such as key.keyboard.page.up.
        String name = KEY_NAMES.get(code);
        return name == null ? "scancode." + code : "key.keyboard." + name;
    }

    /** The code of a key named as GLFW names it without GLFW_KEY_ ("H", "KP_ADD", "DELETE"); -1 if unknown. */
    public static int keyCode(String glfwName) {
        for (Map.Entry<Integer, String> entry : KEY_NAMES.entrySet()) {
            if (entry.getValue().replace("keypad.", "kp_").replace('.', '_').toUpperCase(Locale.ROOT).equals(glfwName)) {
                return entry.getKey();
            }
        }
        return -1;
    }

    public enum Type {
        KEYSYM,
        SCANCODE,
        MOUSE
    }
}
