/*
 * Builds NBT output from a small tree of tag records and writes it as a gzip stream. Each record
 * knows its type id and writes only its own payload. The enclosing CompoundTag writes each child's
 * type byte and name before that payload and ends with TAG_END, and writeCompressed does the same
 * for the root. The static factories replace null with empty values and copy arrays and lists, so
 * later changes by the caller do not reach the tree.
 */
package com.fendeto.core.io.nbt;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/** Small NBT writer that produces gzip-compressed files. */
public final class NbtWriter {
    public static final int TAG_END = 0;
    public static final int TAG_BYTE = 1;
    public static final int TAG_SHORT = 2;
    public static final int TAG_INT = 3;
    public static final int TAG_LONG = 4;
    public static final int TAG_BYTE_ARRAY = 7;
    public static final int TAG_STRING = 8;
    public static final int TAG_LIST = 9;
    public static final int TAG_COMPOUND = 10;
    public static final int TAG_INT_ARRAY = 11;
    public static final int TAG_LONG_ARRAY = 12;

    /**
     * Holds a type id and a payload writer only; the holder of a tag writes its name and type
     * byte, so a payload alone is not a complete tag.
     */
    public interface NbtTag {
        int type();
        void writePayload(DataOutputStream output) throws IOException;
    }

    public record ByteTag(byte value) implements NbtTag {
        public int type() { return TAG_BYTE; }
        public void writePayload(DataOutputStream output) throws IOException { output.writeByte(value); }
    }

    public record ShortTag(short value) implements NbtTag {
        public int type() { return TAG_SHORT; }
        public void writePayload(DataOutputStream output) throws IOException { output.writeShort(value); }
    }

    public record IntTag(int value) implements NbtTag {
        public int type() { return TAG_INT; }
        public void writePayload(DataOutputStream output) throws IOException { output.writeInt(value); }
    }

    public record LongTag(long value) implements NbtTag {
        public int type() { return TAG_LONG; }
        public void writePayload(DataOutputStream output) throws IOException { output.writeLong(value); }
    }

    public record StringTag(String value) implements NbtTag {
        public int type() { return TAG_STRING; }
        public void writePayload(DataOutputStream output) throws IOException { writeString(output, value); }
    }

    public record ByteArrayTag(byte[] values) implements NbtTag {
        public int type() { return TAG_BYTE_ARRAY; }
        public void writePayload(DataOutputStream output) throws IOException { output.writeInt(values.length); output.write(values); }
    }

    public record LongArrayTag(long[] values) implements NbtTag {
        public int type() { return TAG_LONG_ARRAY; }
        public void writePayload(DataOutputStream output) throws IOException { output.writeInt(values.length); for (long value : values) output.writeLong(value); }
    }

    /**
     * Only elementType is written, never each element's own type, so it must match type() of every
     * element for the output to read back correctly. An empty list may carry any element type.
     */
    public record ListTag(int elementType, List<NbtTag> values) implements NbtTag {
        public int type() { return TAG_LIST; }
        public void writePayload(DataOutputStream output) throws IOException { output.writeByte(elementType); output.writeInt(values.size()); for (NbtTag value : values) value.writePayload(output); }
    }

    public record CompoundTag(Map<String, NbtTag> values) implements NbtTag {
        /**
         * Copies into a LinkedHashMap, so children are written in the given map's iteration order
         * and later changes to the caller's map do not affect this tag.
         */
        public CompoundTag { values = new LinkedHashMap<>(values); }
        public int type() { return TAG_COMPOUND; }
        public void writePayload(DataOutputStream output) throws IOException { for (Map.Entry<String, NbtTag> entry : values.entrySet()) writeNamedTag(output, entry.getKey(), entry.getValue()); output.writeByte(TAG_END); }
    }

    public void writeCompressed(Path file, String rootName, CompoundTag root) throws IOException {
        // Files.newOutputStream creates or truncates the file. Closing the stream at the end of
        // try-with-resources writes the gzip trailer, so the file is complete only once this block
        // exits.
        try (DataOutputStream output = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(file)))) {
            output.writeByte(TAG_COMPOUND);
            // A null root name is written as an empty string.
            writeString(output, rootName == null ? "" : rootName);
            root.writePayload(output);
        }
    }

    public static ByteTag byteValue(byte value) { return new ByteTag(value); }
    /**
     * The narrowing cast keeps the low 16 bits, so for example 40000 becomes -25536.
     */
    public static ShortTag shortValue(int value) { return new ShortTag((short) value); }
    public static IntTag intValue(int value) { return new IntTag(value); }
    public static LongTag longValue(long value) { return new LongTag(value); }
    public static StringTag string(String value) { return new StringTag(value == null ? "" : value); }
    public static ByteArrayTag byteArray(byte[] values) { return new ByteArrayTag(values == null ? new byte[0] : values.clone()); }
    public static LongArrayTag longArray(long[] values) { return new LongArrayTag(values == null ? new long[0] : values.clone()); }
    /**
     * List.copyOf throws NullPointerException if any element is null.
     */
    public static ListTag list(int elementType, List<NbtTag> values) { return new ListTag(elementType, values == null ? List.of() : List.copyOf(values)); }
    public static CompoundTag compound(Map<String, NbtTag> values) { return new CompoundTag(values == null ? Map.of() : values); }

    private static void writeNamedTag(DataOutputStream output, String name, NbtTag tag) throws IOException {
        output.writeByte(tag.type());
        writeString(output, name);
        tag.writePayload(output);
    }

    /**
     * The length prefix is the UTF-8 byte count written with writeShort, which matches the
     * unsigned 16-bit length that NbtReader.readString expects.
     */
    private static void writeString(DataOutputStream output, String value) throws IOException {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        output.writeShort(bytes.length);
        output.write(bytes);
    }
}
