/*
 * Holds a block state such as "stone[facing=north]" as a namespaced block id plus an immutable
 * property map, parsed leniently from text and rendered back in a stable, key-sorted form. rotated
 * turns direction-bearing keys and values clockwise about the vertical axis. transformed applies,
 * in order, an east-west mirror, vertical quarter turns that cycle north, up, south and down, and
 * then the same horizontal turns. Both return this when there are no properties, and otherwise
 * build a new instance through the normalizing constructor.
 */
package com.fendeto.core.model;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

public record HoloBlockState(String blockId, Map<String, String> properties) {
    /**
     * Built through parse so it gets the same normalization as any other parsed state.
     */
    public static final HoloBlockState AIR = parse("minecraft:air");

    /**
     * A null or blank id becomes air and a bare id gets the "minecraft:" prefix. Map.copyOf makes
     * the properties immutable but does not keep their order, which is why canonical sorts the
     * keys.
     */
    public HoloBlockState {
        blockId = normalizeBlockId(blockId);
        properties = Map.copyOf(properties == null ? Map.of() : properties);
    }

    /**
     * Example: " stone[facing=north, lit=false] " gives id "minecraft:stone" and properties
     * {facing=north, lit=false}.
     */
    public static HoloBlockState parse(String rawState) {
        if (rawState == null || rawState.isBlank()) {
            return new HoloBlockState("minecraft:air", Map.of());
        }

        String trimmed = rawState.trim();
        int propertiesStart = trimmed.indexOf('[');
        // Without a '[' and a closing ']' at the very end, the whole trimmed text is the id, so
        // "stone[facing=north" becomes the id "minecraft:stone[facing=north".
        if (propertiesStart < 0 || !trimmed.endsWith("]")) {
            return new HoloBlockState(trimmed, Map.of());
        }

        String blockId = trimmed.substring(0, propertiesStart).trim();
        String rawProperties = trimmed.substring(propertiesStart + 1, trimmed.length() - 1).trim();
        Map<String, String> properties = new LinkedHashMap<>();
        if (!rawProperties.isBlank()) {
            for (String entry : rawProperties.split(",")) {
                int separator = entry.indexOf('=');
                // A value of 0 or less covers a missing '=' and an empty key, and the upper bound
                // covers a trailing '='. So "=x" and "lit=" are dropped, and a repeated key keeps
                // its last value.
                if (separator <= 0 || separator >= entry.length() - 1) {
                    continue;
                }
                String key = entry.substring(0, separator).trim();
                String value = entry.substring(separator + 1).trim();
                if (!key.isBlank() && !value.isBlank()) {
                    properties.put(key, value);
                }
            }
        }
        return new HoloBlockState(blockId, properties);
    }

    public boolean isAir() {
        return "minecraft:air".equals(blockId);
    }

    /**
     * Sorting makes equal states always render the same text, e.g. {lit=false, facing=north}
     * becomes "minecraft:stone[facing=north,lit=false]".
     */
    public String canonical() {
        if (properties.isEmpty()) {
            return blockId;
        }

        StringJoiner joiner = new StringJoiner(",", blockId + "[", "]");
        properties.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .forEach(entry -> joiner.add(entry.getKey() + "=" + entry.getValue()));
        return joiner.toString();
    }

    public HoloBlockState rotated(int quarterTurnsClockwise) {
        // floorMod maps any count onto 0 to 3, e.g. -1 becomes 3 and 5 becomes 1.
        int turns = Math.floorMod(quarterTurnsClockwise, 4);
        if (turns == 0 || properties.isEmpty()) {
            return this;
        }

        Map<String, String> rotated = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            String key = rotateHorizontalKey(entry.getKey(), turns);
            String value = rotateValue(entry.getKey(), entry.getValue(), turns);
            rotated.put(key, value);
        }
        return new HoloBlockState(blockId, rotated);
    }

    /**
     * Unlike rotated there is no shortcut for zero turns, so values are always rebuilt. For
     * example, a rotation of "20" is wrapped to "4".
     */
    public HoloBlockState transformed(int horizontalQuarterTurns, int verticalQuarterTurns, boolean mirrored) {
        if (properties.isEmpty()) {
            return this;
        }

        Map<String, String> transformed = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            String originalKey = entry.getKey();
            String key = transformDirectionKey(originalKey, horizontalQuarterTurns, verticalQuarterTurns, mirrored);
            String value = transformValue(originalKey, entry.getValue(), horizontalQuarterTurns, verticalQuarterTurns, mirrored);
            transformed.put(key, value);
        }
        return new HoloBlockState(blockId, transformed);
    }

    private static String transformValue(
            String key,
            String value,
            int horizontalTurns,
            int verticalTurns,
            boolean mirrored
    ) {
        if ("facing".equals(key)) {
            return transformDirection(value, horizontalTurns, verticalTurns, mirrored);
        }
        if ("horizontal_facing".equals(key)) {
            String direction = transformDirection(value, horizontalTurns, verticalTurns, mirrored);
            // Keeps the original value rather than storing up or down under this key.
            return "up".equals(direction) || "down".equals(direction) ? value : direction;
        }
        if ("axis".equals(key)) {
            return transformAxis(value, horizontalTurns, verticalTurns);
        }
        if ("rotation".equals(key)) {
            String transformed = mirrored ? mirrorRotationIndex(value) : value;
            return rotateRotationIndex(transformed, horizontalTurns);
        }
        // Only a half turn (two quarter turns) flips top and bottom; one or three turns leave half
        // as it is.
        if ("half".equals(key) && Math.floorMod(verticalTurns, 4) == 2) {
            return switch (value) {
                case "top" -> "bottom";
                case "bottom" -> "top";
                default -> value;
            };
        }
        return value;
    }

    private static String transformDirectionKey(String key, int horizontalTurns, int verticalTurns, boolean mirrored) {
        return switch (key) {
            // Unlike rotateHorizontalKey, up and down keys are remapped here too.
            case "north", "east", "south", "west", "up", "down" -> transformDirection(key, horizontalTurns, verticalTurns, mirrored);
            default -> key;
        };
    }

    private static String transformDirection(String direction, int horizontalTurns, int verticalTurns, boolean mirrored) {
        String result = direction;
        if (mirrored) {
            result = switch (result) {
                case "east" -> "west";
                case "west" -> "east";
                default -> result;
            };
        }

        // East and west are unchanged by vertical turns. Example: facing=north with verticalTurns
        // 1 gives up, and with -1 (floorMod 3) gives down.
        for (int i = 0; i < Math.floorMod(verticalTurns, 4); i++) {
            result = switch (result) {
                case "north" -> "up";
                case "up" -> "south";
                case "south" -> "down";
                case "down" -> "north";
                default -> result;
            };
        }

        // Horizontal rotation comes last and leaves up and down as they are.
        return rotateDirection(result, horizontalTurns);
    }

    private static String transformAxis(String axis, int horizontalTurns, int verticalTurns) {
        String result = axis;
        // Odd vertical turns swap y and z, then odd horizontal turns swap x and z. For example, y
        // with one vertical and one horizontal turn becomes z, then x.
        if (Math.floorMod(verticalTurns, 2) != 0) {
            if ("y".equals(result)) {
                result = "z";
            } else if ("z".equals(result)) {
                result = "y";
            }
        }
        return rotateAxis(result, horizontalTurns);
    }

    private static String mirrorRotationIndex(String value) {
        try {
            // Mirrors the 16-step index as (16 - v) mod 16, e.g. 4 becomes 12 and 0 stays 0.
            // Non-numeric text is returned unchanged.
            return Integer.toString(Math.floorMod(16 - Integer.parseInt(value), 16));
        } catch (NumberFormatException ignored) {
            return value;
        }
    }

    private static String rotateValue(String key, String value, int turns) {
        if ("facing".equals(key) || "horizontal_facing".equals(key)) {
            return rotateDirection(value, turns);
        }
        if ("axis".equals(key)) {
            return rotateAxis(value, turns);
        }
        if ("rotation".equals(key)) {
            return rotateRotationIndex(value, turns);
        }
        return value;
    }

    private static String rotateHorizontalKey(String key, int turns) {
        return switch (key) {
            case "north", "east", "south", "west" -> rotateDirection(key, turns);
            default -> key;
        };
    }

    private static String rotateDirection(String direction, int turns) {
        int index = switch (direction) {
            case "north" -> 0;
            case "east" -> 1;
            case "south" -> 2;
            case "west" -> 3;
            default -> -1;
        };
        if (index < 0) {
            return direction;
        }

        // Example: west (3) turned once gives floorMod(4, 4) = 0, which is north. Unknown
        // directions returned earlier pass through unchanged.
        return switch (Math.floorMod(index + turns, 4)) {
            case 0 -> "north";
            case 1 -> "east";
            case 2 -> "south";
            default -> "west";
        };
    }

    private static String rotateAxis(String axis, int turns) {
        // Even turns and the y axis leave the value unchanged, and unknown axis names also pass
        // through.
        if (Math.floorMod(turns, 2) == 0 || "y".equals(axis)) {
            return axis;
        }
        if ("x".equals(axis)) {
            return "z";
        }
        if ("z".equals(axis)) {
            return "x";
        }
        return axis;
    }

    private static String rotateRotationIndex(String value, int turns) {
        try {
            // Each quarter turn is 4 of the 16 steps, e.g. 14 with one turn gives 18 mod 16 = 2.
            return Integer.toString(Math.floorMod(Integer.parseInt(value) + turns * 4, 16));
        } catch (NumberFormatException ignored) {
            return value;
        }
    }

    private static String normalizeBlockId(String rawBlockId) {
        String value = rawBlockId == null || rawBlockId.isBlank() ? "minecraft:air" : rawBlockId.trim();
        // Any id already containing ':' is kept as given.
        return value.contains(":") ? value : "minecraft:" + value;
    }
}
