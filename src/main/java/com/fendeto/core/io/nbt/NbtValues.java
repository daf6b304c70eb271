/*
 * Type-checked accessors for the maps, lists and arrays that NbtReader produces. Each one casts a
 * value to the expected shape or throws HoloFormatException naming the field. The optional forms
 * treat a missing key and a null value alike and return a default: Map.of() for compounds, a new
 * empty array for byte arrays, or the caller's value in the remaining cases.
 */
package com.fendeto.core.io.nbt;

import com.fendeto.core.io.HoloFormatException;
import com.fendeto.core.model.BlockPos3;

import java.util.List;
import java.util.Map;

/** Strict little accessors for inspecting NbtReader.read(...) output safely. */
@SuppressWarnings("unchecked")
public final class NbtValues {
    private NbtValues() {
    }

    public static Map<String, Object> compound(Object value, String fieldName) throws HoloFormatException {
        if (value instanceof Map<?, ?> map) {
            return (Map<String, Object>) map;
        }
        throw new HoloFormatException(fieldName + " must be an NBT compound");
    }

    public static Map<String, Object> optionalCompound(Map<String, Object> root, String key) throws HoloFormatException {
        if (!root.containsKey(key) || root.get(key) == null) {
            // Map.of() is immutable, so a caller must not add to the returned map when the key was
            // absent.
            return Map.of();
        }
        return compound(root.get(key), key);
    }

    public static List<Object> list(Object value, String fieldName) throws HoloFormatException {
        if (value instanceof List<?> list) {
            return (List<Object>) list;
        }
        throw new HoloFormatException(fieldName + " must be an NBT list");
    }

    public static String string(Object value, String fieldName) throws HoloFormatException {
        if (value instanceof String string) {
            return string;
        }
        throw new HoloFormatException(fieldName + " must be an NBT string");
    }

    public static String optionalString(Map<String, Object> root, String key, String defaultValue) throws HoloFormatException {
        if (!root.containsKey(key) || root.get(key) == null) {
            return defaultValue;
        }
        return string(root.get(key), key);
    }

    /**
     * Any Number is narrowed with Number.intValue rather than rejected, so a long beyond int range
     * wraps and a fractional float or double loses its fraction.
     */
    public static int intValue(Object value, String fieldName) throws HoloFormatException {
        if (value instanceof Number number) {
            return number.intValue();
        }
        throw new HoloFormatException(fieldName + " must be an NBT number");
    }

    public static int optionalInt(Map<String, Object> root, String key, int defaultValue) throws HoloFormatException {
        if (!root.containsKey(key) || root.get(key) == null) {
            return defaultValue;
        }
        return intValue(root.get(key), key);
    }

    public static byte[] byteArray(Object value, String fieldName) throws HoloFormatException {
        if (value instanceof byte[] bytes) {
            return bytes;
        }
        throw new HoloFormatException(fieldName + " must be an NBT byte array");
    }

    public static byte[] optionalByteArray(Map<String, Object> root, String key) throws HoloFormatException {
        if (!root.containsKey(key) || root.get(key) == null) {
            return new byte[0];
        }
        return byteArray(root.get(key), key);
    }

    public static long[] longArray(Object value, String fieldName) throws HoloFormatException {
        if (value instanceof long[] values) {
            return values;
        }
        throw new HoloFormatException(fieldName + " must be an NBT long array");
    }

    /**
     * Accepts three shapes, tried in order: an int array with at least three entries, a list with
     * at least three numbers, or a compound with x, y and z keys. Entries beyond the third are
     * ignored. Anything else, including a shorter array or list, falls through to compound and
     * fails there with a compound error.
     */
    public static BlockPos3 vector(Object value, String fieldName) throws HoloFormatException {
        if (value instanceof int[] values && values.length >= 3) {
            return new BlockPos3(values[0], values[1], values[2]);
        }
        if (value instanceof List<?> list && list.size() >= 3) {
            return new BlockPos3(intValue(list.get(0), fieldName + "[0]"), intValue(list.get(1), fieldName + "[1]"), intValue(list.get(2), fieldName + "[2]"));
        }
        Map<String, Object> compound = compound(value, fieldName);
        // Lower-case keys win over upper-case ones and missing axes become 0; for example, {X:5,
        // y:2} gives (5, 2, 0).
        return new BlockPos3(
                optionalInt(compound, "x", optionalInt(compound, "X", 0)),
                optionalInt(compound, "y", optionalInt(compound, "Y", 0)),
                optionalInt(compound, "z", optionalInt(compound, "Z", 0))
        );
    }

    public static BlockPos3 optionalVector(Map<String, Object> root, String key, BlockPos3 defaultValue) throws HoloFormatException {
        if (!root.containsKey(key) || root.get(key) == null) {
            return defaultValue;
        }
        return vector(root.get(key), key);
    }
}
