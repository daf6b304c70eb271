/*
 * Decodes a big-endian NBT file into plain Java values. Compounds become insertion-ordered maps,
 * lists become ArrayLists, numbers become boxed primitives, strings stay strings, and the three
 * array tags become byte[], int[] and long[]. read loads the whole file, unwraps gzip when the
 * header shows it, checks for a compound root, discards the root's name and hands off to
 * readCompound. readPayload then dispatches recursively on each tag type byte. A truncated stream
 * surfaces as HoloFormatException, while other I/O errors propagate.
 */
package com.fendeto.core.io.nbt;

import com.fendeto.core.io.HoloFormatException;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/** Compact big-endian NBT reader for plain or gzip-compressed files. */
public final class NbtReader {
    /**
     * Tag type ids exactly as they appear as single bytes in the stream.
     */
    private static final int TAG_END = 0;
    private static final int TAG_BYTE = 1;
    private static final int TAG_SHORT = 2;
    private static final int TAG_INT = 3;
    private static final int TAG_LONG = 4;
    private static final int TAG_FLOAT = 5;
    private static final int TAG_DOUBLE = 6;
    private static final int TAG_BYTE_ARRAY = 7;
    private static final int TAG_STRING = 8;
    private static final int TAG_LIST = 9;
    private static final int TAG_COMPOUND = 10;
    private static final int TAG_INT_ARRAY = 11;
    private static final int TAG_LONG_ARRAY = 12;
    /**
     * Caps up-front allocation for lists and int or long arrays, so a large declared length costs
     * memory only as its elements actually arrive.
     */
    private static final int INITIAL_CAPACITY = 4096;

    public Map<String, Object> read(Path file) throws IOException, HoloFormatException {
        byte[] bytes = Files.readAllBytes(file);
        try (InputStream input = openMaybeCompressed(bytes); DataInputStream data = new DataInputStream(input)) {
            int type = data.readUnsignedByte();
            if (type != TAG_COMPOUND) {
                throw new HoloFormatException("NBT root must be a compound tag");
            }
            // The root tag's name is read only to advance the stream, then discarded.
            readString(data);
            return readCompound(data);
        } catch (EOFException exception) {
            throw new HoloFormatException("NBT file ended unexpectedly");
        }
    }

    private static InputStream openMaybeCompressed(byte[] bytes) throws IOException {
        ByteArrayInputStream input = new ByteArrayInputStream(bytes);
        // Gzip is recognised by its two magic bytes 0x1F 0x8B; any other content is read as
        // uncompressed NBT.
        if (bytes.length >= 2 && (bytes[0] & 0xFF) == 0x1F && (bytes[1] & 0xFF) == 0x8B) {
            return new GZIPInputStream(input);
        }
        return input;
    }

    private static Object readPayload(int type, DataInputStream data) throws IOException, HoloFormatException {
        return switch (type) {
            case TAG_BYTE -> data.readByte();
            case TAG_SHORT -> data.readShort();
            case TAG_INT -> data.readInt();
            case TAG_LONG -> data.readLong();
            case TAG_FLOAT -> data.readFloat();
            case TAG_DOUBLE -> data.readDouble();
            case TAG_BYTE_ARRAY -> readByteArray(data);
            case TAG_STRING -> readString(data);
            case TAG_LIST -> readList(data);
            case TAG_COMPOUND -> readCompound(data);
            case TAG_INT_ARRAY -> readIntArray(data);
            case TAG_LONG_ARRAY -> readLongArray(data);
            // TAG_END and unknown ids land here. A list whose element type is TAG_END is therefore
            // accepted only when its length is zero, because readList then never calls this
            // method.
            default -> throw new HoloFormatException("Unsupported NBT tag type: " + type);
        };
    }

    /**
     * Reads named tags until a TAG_END byte, decoding each name before its payload. A repeated
     * name overwrites the earlier value but keeps the first position in the map.
     */
    private static Map<String, Object> readCompound(DataInputStream data) throws IOException, HoloFormatException {
        Map<String, Object> values = new LinkedHashMap<>();
        while (true) {
            int type = data.readUnsignedByte();
            if (type == TAG_END) {
                return values;
            }
            String name = readString(data);
            values.put(name, readPayload(type, data));
        }
    }

    private static List<Object> readList(DataInputStream data) throws IOException, HoloFormatException {
        int elementType = data.readUnsignedByte();
        // The element type is read once; each element that follows is a bare payload with no type
        // byte or name of its own.
        int length = data.readInt();
        if (length < 0) {
            throw new HoloFormatException("NBT list has a negative length");
        }
        List<Object> values = new ArrayList<>(Math.min(length, INITIAL_CAPACITY));
        for (int i = 0; i < length; i++) {
            values.add(readPayload(elementType, data));
        }
        return values;
    }

    private static byte[] readByteArray(DataInputStream data) throws IOException, HoloFormatException {
        int length = data.readInt();
        if (length < 0) {
            throw new HoloFormatException("NBT byte array has a negative length");
        }
        // readNBytes returns fewer bytes at end of stream instead of throwing, so a short result
        // is turned into an EOFException for read to translate.
        byte[] values = data.readNBytes(length);
        if (values.length != length) {
            throw new EOFException();
        }
        return values;
    }

    private static int[] readIntArray(DataInputStream data) throws IOException, HoloFormatException {
        int length = data.readInt();
        if (length < 0) {
            throw new HoloFormatException("NBT int array has a negative length");
        }
        // Starts with at most INITIAL_CAPACITY slots and grows while reading, and the final array
        // is exactly length long. For example, length 10000 grows from 4096 to 8192 to 10000.
        int[] values = new int[Math.min(length, INITIAL_CAPACITY)];
        for (int i = 0; i < length; i++) {
            if (i == values.length) {
                values = Arrays.copyOf(values, nextCapacity(values.length, length));
            }
            values[i] = data.readInt();
        }
        return values;
    }

    private static long[] readLongArray(DataInputStream data) throws IOException, HoloFormatException {
        int length = data.readInt();
        if (length < 0) {
            throw new HoloFormatException("NBT long array has a negative length");
        }
        long[] values = new long[Math.min(length, INITIAL_CAPACITY)];
        for (int i = 0; i < length; i++) {
            if (i == values.length) {
                values = Arrays.copyOf(values, nextCapacity(values.length, length));
            }
            values[i] = data.readLong();
        }
        return values;
    }

    private static int nextCapacity(int current, int length) {
        // Doubling in long arithmetic avoids int overflow, and clamping to length means growth
        // never goes past the declared size.
        return (int) Math.min((long) current * 2, length);
    }

    private static String readString(DataInputStream data) throws IOException {
        // The length is an unsigned 16-bit prefix, so names and string values hold 0 to 65535
        // bytes, decoded as UTF-8.
        int length = data.readUnsignedShort();
        byte[] bytes = new byte[length];
        data.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
