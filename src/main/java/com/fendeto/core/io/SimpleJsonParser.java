package com.fendeto.core.io;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Minimal JSON parser. Objects become insertion-ordered maps, arrays lists, whole numbers Long
 * and other numbers Double.
 */
public final class SimpleJsonParser {
    private final String text;
    private int index;

    private SimpleJsonParser(String text) {
        this.text = text;
    }

    public static Object parse(String json) throws HoloFormatException {
        if (json == null) {
            throw new HoloFormatException("JSON text is missing");
        }
        SimpleJsonParser parser = new SimpleJsonParser(json);
        Object value = parser.readValue();
        parser.skipWhitespace();
        if (parser.index < json.length()) {
            throw parser.error("Unexpected trailing content");
        }
        return value;
    }

    private Object readValue() throws HoloFormatException {
        skipWhitespace();
        if (index >= text.length()) {
            throw error("Unexpected end of JSON");
        }
        char current = text.charAt(index);
        return switch (current) {
            case '{' -> readObject();
            case '[' -> readArray();
            case '"' -> readString();
            case 't' -> readLiteral("true", Boolean.TRUE);
            case 'f' -> readLiteral("false", Boolean.FALSE);
            case 'n' -> readLiteral("null", null);
            default -> readNumber();
        };
    }

    private Map<String, Object> readObject() throws HoloFormatException {
        Map<String, Object> values = new LinkedHashMap<>();
        index++;
        skipWhitespace();
        if (consume('}')) {
            return values;
        }
        do {
            skipWhitespace();
            if (index >= text.length() || text.charAt(index) != '"') {
                throw error("Expected a string key");
            }
            String key = readString();
            skipWhitespace();
            if (!consume(':')) {
                throw error("Expected ':'");
            }
            values.put(key, readValue());
            skipWhitespace();
        } while (consume(','));
        if (!consume('}')) {
            throw error("Expected ',' or '}'");
        }
        return values;
    }

    private List<Object> readArray() throws HoloFormatException {
        List<Object> values = new ArrayList<>();
        index++;
        skipWhitespace();
        if (consume(']')) {
            return values;
        }
        do {
            values.add(readValue());
            skipWhitespace();
        } while (consume(','));
        if (!consume(']')) {
            throw error("Expected ',' or ']'");
        }
        return values;
    }

    private String readString() throws HoloFormatException {
        StringBuilder builder = new StringBuilder();
        index++;
        while (index < text.length()) {
            char current = text.charAt(index++);
            if (current == '"') {
                return builder.toString();
            }
            if (current != '\\') {
                builder.append(current);
                continue;
            }
            if (index >= text.length()) {
                break;
            }
            char escaped = text.charAt(index++);
            switch (escaped) {
                case '"', '\\', '/' -> builder.append(escaped);
                case 'b' -> builder.append('\b');
                case 'f' -> builder.append('\f');
                case 'n' -> builder.append('\n');
                case 'r' -> builder.append('\r');
                case 't' -> builder.append('\t');
                case 'u' -> {
                    if (index + 4 > text.length()) {
                        throw error("Incomplete unicode escape");
                    }
                    try {
                        builder.append((char) Integer.parseInt(text.substring(index, index + 4), 16));
                    } catch (NumberFormatException exception) {
                        throw error("Invalid unicode escape");
                    }
                    index += 4;
                }
                default -> throw error("Invalid escape \\" + escaped);
            }
        }
        throw error("Unterminated string");
    }

    private Object readLiteral(String literal, Object value) throws HoloFormatException {
        if (!text.startsWith(literal, index)) {
            throw error("Unexpected token");
        }
        index += literal.length();
        return value;
    }

    private Number readNumber() throws HoloFormatException {
        int start = index;
        while (index < text.length() && "+-0123456789.eE".indexOf(text.charAt(index)) >= 0) {
            index++;
        }
        String number = text.substring(start, index);
        if (number.isEmpty()) {
            throw error("Unexpected character '" + text.charAt(start) + "'");
        }
        if (!number.matches("-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?")) {
            throw error("Invalid number " + number);
        }
        // Whole numbers within long range stay exact; anything else is read as a double.
        if (number.matches("-?\\d{1,18}")) {
            return Long.parseLong(number);
        }
        return Double.parseDouble(number);
    }

    private boolean consume(char expected) {
        if (index < text.length() && text.charAt(index) == expected) {
            index++;
            return true;
        }
        return false;
    }

    private void skipWhitespace() {
        while (index < text.length() && Character.isWhitespace(text.charAt(index))) {
            index++;
        }
    }

    private HoloFormatException error(String message) {
        return new HoloFormatException("Malformed JSON at position " + index + ": " + message);
    }
}
