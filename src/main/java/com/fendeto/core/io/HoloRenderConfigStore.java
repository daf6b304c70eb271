/*
 * Loads the client render settings from a JSON file and writes them back as formatted JSON. A
 * missing file is created with the defaults. A file that fails to parse, has a non-object root, or
 * holds an unparsable number is overwritten with the defaults and treated as the defaults. Each
 * key that is missing or of an unexpected type falls back to its default value. Values are passed
 * through the config's normalization both when loading and when saving.
 */
package com.fendeto.core.io;

import com.fendeto.core.client.HoloRenderConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;

public final class HoloRenderConfigStore {
    public HoloRenderConfig load(Path file) throws IOException {
        // A first run writes the default file to disk, so the user has a file to edit.
        if (Files.notExists(file)) {
            save(file, HoloRenderConfig.DEFAULT);
            return HoloRenderConfig.DEFAULT;
        }

        try {
            Map<String, Object> root = asObject(SimpleJsonParser.parse(Files.readString(file)));
            HoloRenderConfig defaults = HoloRenderConfig.DEFAULT;
            return new HoloRenderConfig(
                    optionalFloat(root, "opacity", defaults.opacity()),
                    optionalBoolean(root, "showCorrectBlocks", defaults.showCorrectBlocks()),
                    optionalInt(root, "maxRenderDistance", defaults.maxRenderDistance()),
                    optionalBoolean(root, "renderOutlines", defaults.renderOutlines()),
                    optionalBoolean(root, "showMissingBlocks", defaults.showMissingBlocks()),
                    optionalBoolean(root, "showIncorrectBlocks", defaults.showIncorrectBlocks())
            ).normalized();
        } catch (HoloFormatException | IllegalArgumentException e) {
            save(file, HoloRenderConfig.DEFAULT);
            return HoloRenderConfig.DEFAULT;
        }
    }

    public void save(Path file, HoloRenderConfig config) throws IOException {
        // Creates the parent folders before writing, so saving to a new config directory does not
        // fail.
        Files.createDirectories(file.getParent());
        HoloRenderConfig normalized = config.normalized();
        // Locale.ROOT keeps the decimal point a dot in any locale, and opacity is rounded to two
        // places, so 0.5 is written as 0.50.
        Files.writeString(file, String.format(Locale.ROOT, """
                {
                  "opacity": %.2f,
                  "showCorrectBlocks": %s,
                  "maxRenderDistance": %d,
                  "renderOutlines": %s,
                  "showMissingBlocks": %s,
                  "showIncorrectBlocks": %s
                }
                """,
                normalized.opacity(),
                normalized.showCorrectBlocks(),
                normalized.maxRenderDistance(),
                normalized.renderOutlines(),
                normalized.showMissingBlocks(),
                normalized.showIncorrectBlocks()));
    }

    private static Map<String, Object> asObject(Object value) throws HoloFormatException {
        if (value instanceof Map<?, ?> map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> typedMap = (Map<String, Object>) map;
            return typedMap;
        }
        throw new HoloFormatException("config root must be a JSON object");
    }

    /**
     * Numbers and numeric strings are both accepted; a string like "abc" throws a
     * NumberFormatException, which the load method catches.
     */
    private static float optionalFloat(Map<String, Object> root, String key, float defaultValue) {
        Object value = root.get(key);
        if (value instanceof Number number) return number.floatValue();
        if (value instanceof String string) return Float.parseFloat(string);
        return defaultValue;
    }

    /**
     * A fractional JSON number such as 64.7 is truncated to 64 by intValue.
     */
    private static int optionalInt(Map<String, Object> root, String key, int defaultValue) {
        Object value = root.get(key);
        if (value instanceof Number number) return number.intValue();
        if (value instanceof String string) return Integer.parseInt(string);
        return defaultValue;
    }

    private static boolean optionalBoolean(Map<String, Object> root, String key, boolean defaultValue) {
        Object value = root.get(key);
        if (value instanceof Boolean bool) return bool;
        // Only a string equal to "true", ignoring case, gives true. Any other string gives false
        // rather than the default.
        if (value instanceof String string) return Boolean.parseBoolean(string.toLowerCase(Locale.ROOT));
        return defaultValue;
    }
}
