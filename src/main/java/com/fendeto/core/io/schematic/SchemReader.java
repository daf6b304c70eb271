/*
 * Decodes a .schem NBT tree into a structure with one region named main at the origin. read reads
 * Width, Height and Length, builds the palette with readPalette, decodes BlockData with
 * decodeVarInts and walks the volume in y, z, x order, keeping non-air cells. Palette values from
 * the file are used directly as the structure's palette indices, with no remapping. The version
 * and the reference keys from the optional Metadata compound go into the metadata map.
 */
package com.fendeto.core.io.schematic;

import com.fendeto.core.io.HoloFormatException;
import com.fendeto.core.io.nbt.NbtReader;
import com.fendeto.core.io.nbt.NbtValues;
import com.fendeto.core.model.BlockPos3;
import com.fendeto.core.model.HoloBlock;
import com.fendeto.core.model.HoloBlockState;
import com.fendeto.core.model.HoloRegion;
import com.fendeto.core.model.HoloStructure;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Reads {@code .schem} files. */
public final class SchemReader implements SchematicReader {
    private final NbtReader nbtReader = new NbtReader();

    @Override
    public List<String> extensions() {
        return List.of(".schem");
    }

    @Override
    public HoloStructure read(Path file) throws IOException, HoloFormatException {
        Map<String, Object> root = nbtReader.read(file);
        int width = NbtValues.intValue(root.get("Width"), "Width");
        int height = NbtValues.intValue(root.get("Height"), "Height");
        int length = NbtValues.intValue(root.get("Length"), "Length");

        Map<String, Object> rawPalette = NbtValues.compound(root.get("Palette"), "Palette");
        byte[] blockData = NbtValues.byteArray(root.get("BlockData"), "BlockData");
        List<HoloBlockState> palette = readPalette(rawPalette);
        int volume = volume(width, height, length);
        // Each varint takes at least one byte, so blockData.length caps how many values can exist.
        // A volume of 1000 with 600 bytes decodes at most 600 values.
        int[] indices = decodeVarInts(blockData, Math.min(volume, blockData.length));

        List<HoloBlock> blocks = new ArrayList<>();
        for (int y = 0; y < height; y++) {
            for (int z = 0; z < length; z++) {
                for (int x = 0; x < width; x++) {
                    int dataIndex = x + z * width + y * width * length;
                    // Cells past the decoded data take index 0, which is whatever state palette
                    // slot 0 holds.
                    int paletteIndex = dataIndex < indices.length ? indices[dataIndex] : 0;
                    // stateAt turns an out-of-range index into AIR, so such cells are dropped.
                    if (!stateAt(palette, paletteIndex).isAir()) {
                        blocks.add(new HoloBlock(new BlockPos3(x, y, z), paletteIndex));
                    }
                }
            }
        }

        Map<String, String> metadata = new LinkedHashMap<>(HoloStructure.metadata("schem", file.getFileName().toString()));
        int version = NbtValues.optionalInt(root, "Version", -1);
        if (version >= 0) {
            metadata.put("version", Integer.toString(version));
        }
        Map<String, Object> spongeMetadata = NbtValues.optionalCompound(root, "Metadata");
        copyReferenceMetadata(metadata, spongeMetadata);
        HoloRegion region = new HoloRegion("main", BlockPos3.ZERO, blocks);
        // The name always comes from the file name; dimensions come from the header, not from the
        // blocks found.
        return new HoloStructure(displayName(file), palette, List.of(region), BlockPos3.ZERO, new BlockPos3(width, height, length), metadata);
    }

    /**
     * The list is sized to the highest index plus one, and unused slots become AIR. For example,
     * {a: 0, b: 3} gives [a, AIR, AIR, b]. If two names share an index, the one iterated last
     * wins. An empty palette throws.
     */
    private static List<HoloBlockState> readPalette(Map<String, Object> rawPalette) throws HoloFormatException {
        int maxIndex = -1;
        for (Object value : rawPalette.values()) {
            maxIndex = Math.max(maxIndex, NbtValues.intValue(value, "Palette value"));
        }
        if (maxIndex < 0) {
            throw new HoloFormatException("Palette must contain at least one block state");
        }
        List<HoloBlockState> palette = new ArrayList<>();
        for (int i = 0; i <= maxIndex; i++) {
            palette.add(HoloBlockState.AIR);
        }
        for (Map.Entry<String, Object> entry : rawPalette.entrySet()) {
            int index = NbtValues.intValue(entry.getValue(), "Palette value");
            palette.set(index, HoloBlockState.parse(entry.getKey()));
        }
        return palette;
    }

    /**
     * Each byte carries 7 value bits, low group first, with bit 0x80 meaning another byte follows.
     * For example, 0xAC 0x02 gives 44 | 2<<7 = 300. Decoding stops once expectedValues are read;
     * any bytes after that are ignored.
     */
    private static int[] decodeVarInts(byte[] data, int expectedValues) throws HoloFormatException {
        int[] values = new int[expectedValues];
        int valueIndex = 0;
        int byteIndex = 0;
        while (byteIndex < data.length && valueIndex < expectedValues) {
            int value = 0;
            int shift = 0;
            while (true) {
                if (byteIndex >= data.length) {
                    throw new HoloFormatException("BlockData ended inside a varint");
                }
                int current = data[byteIndex++] & 0xFF;
                value |= (current & 0x7F) << shift;
                if ((current & 0x80) == 0) {
                    break;
                }
                shift += 7;
                // More than five bytes for one value would shift past an int, so it is rejected.
                if (shift > 28) {
                    throw new HoloFormatException("BlockData contains an invalid varint");
                }
            }
            values[valueIndex++] = value;
        }
        return values;
    }

    /**
     * Negative header sizes are rejected here, before any loop uses them, and overflow of the int
     * product is reported as a format error.
     */
    private static int volume(int width, int height, int length) throws HoloFormatException {
        if (width < 0 || height < 0 || length < 0) {
            throw new HoloFormatException("Schematic dimensions must not be negative");
        }
        try {
            return Math.multiplyExact(Math.multiplyExact(width, height), length);
        } catch (ArithmeticException e) {
            throw new HoloFormatException("Schematic dimensions are too large");
        }
    }

    private static HoloBlockState stateAt(List<HoloBlockState> palette, int index) {
        return index >= 0 && index < palette.size() ? palette.get(index) : HoloBlockState.AIR;
    }

    /**
     * The same three reference keys that SchematicNbtWriters.writeSchem puts into its Metadata
     * compound.
     */
    private static void copyReferenceMetadata(Map<String, String> metadata, Map<String, Object> source)
            throws HoloFormatException {
        copyOptionalMetadataString(metadata, source, HoloStructure.REFERENCE_MODE_KEY);
        copyOptionalMetadataString(metadata, source, HoloStructure.REFERENCE_POSITION_KEY);
        copyOptionalMetadataString(metadata, source, HoloStructure.REFERENCE_OFFSET_KEY);
    }

    private static void copyOptionalMetadataString(
            Map<String, String> metadata,
            Map<String, Object> source,
            String key
    ) throws HoloFormatException {
        String value = NbtValues.optionalString(source, key, null);
        if (value != null && !value.isBlank()) {
            metadata.put(key, value);
        }
    }

    /**
     * The suffix match is case-sensitive, so only a lower-case .schem suffix is removed.
     */
    private static String displayName(Path file) {
        String fileName = file.getFileName().toString();
        return fileName.endsWith(".schem") ? fileName.substring(0, fileName.length() - ".schem".length()) : fileName;
    }
}
