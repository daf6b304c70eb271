/*
 * Turns a Litematica NBT tree into a HoloStructure. read loads the root compound and passes each
 * entry of the Regions compound to readRegion. readRegion maps the region's local palette into one
 * global palette and unpacks its bit-packed block states into non-air HoloBlocks. The global
 * palette list and its canonical-string lookup map are shared by all regions, so a state that
 * appears in several regions gets a single index. After the regions are read, the name, the
 * version and the reference keys are taken from the root and Metadata compounds.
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

/** Reads Litematica {@code .litematic} files. */
public final class LitematicReader implements SchematicReader {
    /**
     * One reader per instance; read keeps no other state in the object, so regions and palettes
     * never carry over between calls.
     */
    private final NbtReader nbtReader = new NbtReader();

    @Override
    public List<String> extensions() {
        return List.of(".litematic");
    }

    @Override
    public HoloStructure read(Path file) throws IOException, HoloFormatException {
        Map<String, Object> root = nbtReader.read(file);
        // Metadata may be absent, while Regions goes through the strict compound helper.
        Map<String, Object> metadataTag = NbtValues.optionalCompound(root, "Metadata");
        Map<String, Object> regionsTag = NbtValues.compound(root.get("Regions"), "Regions");

        // palette and paletteLookup grow together in readPalette: the lookup maps a state's
        // canonical string to its position in palette.
        List<HoloBlockState> palette = new ArrayList<>();
        Map<String, Integer> paletteLookup = new LinkedHashMap<>();
        List<HoloRegion> regions = new ArrayList<>();
        // Stays null when the file has no EnclosingSize, and is passed to the structure as-is.
        BlockPos3 totalSize = NbtValues.optionalVector(metadataTag, "EnclosingSize", null);

        for (Map.Entry<String, Object> entry : regionsTag.entrySet()) {
            Map<String, Object> rawRegion = NbtValues.compound(entry.getValue(), "region");
            regions.add(readRegion(entry.getKey(), rawRegion, palette, paletteLookup));
        }

        // With no regions, or only empty local palettes, this leaves the structure's palette with
        // one AIR entry.
        if (palette.isEmpty()) {
            palette.add(HoloBlockState.AIR);
        }

        Map<String, String> metadata = new LinkedHashMap<>(HoloStructure.metadata("litematic", file.getFileName().toString()));
        String name = NbtValues.optionalString(metadataTag, "Name", displayName(file));
        // -1 marks a missing Version, so only non-negative versions are recorded.
        int version = NbtValues.optionalInt(root, "Version", -1);
        if (version >= 0) {
            metadata.put("version", Integer.toString(version));
        }
        copyReferenceMetadata(metadata, metadataTag);
        return new HoloStructure(name, palette, regions, BlockPos3.ZERO, totalSize, metadata);
    }

    /**
     * Litematica sizes can be negative on any axis. Each axis is read as an absolute extent plus a
     * shift to its minimum corner. For example, size.x = -3 gives width 3 and offsetX -2, so x
     * runs 0..2 and blocks land at -2..0.
     */
    private static HoloRegion readRegion(
            String name,
            Map<String, Object> rawRegion,
            List<HoloBlockState> globalPalette,
            Map<String, Integer> globalPaletteLookup
    ) throws HoloFormatException {
        BlockPos3 position = NbtValues.vector(rawRegion.get("Position"), "Position");
        BlockPos3 size = NbtValues.vector(rawRegion.get("Size"), "Size");

        int width = Math.abs(size.x());
        int height = Math.abs(size.y());
        int length = Math.abs(size.z());
        int offsetX = minimumCornerOffset(size.x());
        int offsetY = minimumCornerOffset(size.y());
        int offsetZ = minimumCornerOffset(size.z());

        List<Object> rawPalette = NbtValues.list(rawRegion.get("BlockStatePalette"), "BlockStatePalette");
        int[] localToGlobal = readPalette(rawPalette, globalPalette, globalPaletteLookup);
        long[] packedBlockStates = NbtValues.longArray(rawRegion.get("BlockStates"), "BlockStates");
        // The bit width comes from the local palette size: 5 entries give max(1, 4) = 4, which
        // needs 3 bits, while 1 or 2 entries still use the 2-bit minimum.
        int bits = bitsForPalette(rawPalette.size());
        int total = volume(width, height, length);

        List<HoloBlock> blocks = new ArrayList<>();
        for (int y = 0; y < height; y++) {
            for (int z = 0; z < length; z++) {
                for (int x = 0; x < width; x++) {
                    // x varies fastest, then z, then y. With width 4 and length 3, cell (1, 1, 2)
                    // is 1 + 2*4 + 1*12 = 21. volume has already rejected products that overflow
                    // int.
                    int packedIndex = x + z * width + y * width * length;
                    int localPaletteIndex = readPacked(packedBlockStates, packedIndex, bits);
                    // A packed value beyond the local palette skips the cell silently instead of
                    // failing the whole file.
                    if (localPaletteIndex < 0 || localPaletteIndex >= localToGlobal.length) {
                        continue;
                    }
                    int paletteIndex = localToGlobal[localPaletteIndex];
                    // Only non-air blocks are stored, so empty cells cost nothing in the region.
                    if (!globalPalette.get(paletteIndex).isAir()) {
                        blocks.add(new HoloBlock(new BlockPos3(x + offsetX, y + offsetY, z + offsetZ), paletteIndex));
                    }
                }
            }
        }
        return new HoloRegion(name, position, blocks);
    }

    /**
     * Math.abs(Integer.MIN_VALUE) stays negative, which is the case the sign check catches after
     * readRegion's abs calls.
     */
    private static int volume(int width, int height, int length) throws HoloFormatException {
        if (width < 0 || height < 0 || length < 0) {
            throw new HoloFormatException("Region size is out of range");
        }
        try {
            return Math.multiplyExact(Math.multiplyExact(width, height), length);
        } catch (ArithmeticException e) {
            throw new HoloFormatException("Region size is too large");
        }
    }

    /**
     * A positive or zero size keeps the corner at 0. A negative size of -n puts the minimum corner
     * at -(n-1).
     */
    private static int minimumCornerOffset(int signedSize) {
        return signedSize < 0 ? signedSize + 1 : 0;
    }

    /**
     * Returns, for each local index, its global index. Name is required and Properties is
     * optional, and property values are turned into strings with String.valueOf. Example: region A
     * with [air, stone] creates global [air, stone]. Region B with [stone, dirt] then maps to [1,
     * 2] and adds only dirt.
     */
    private static int[] readPalette(
            List<Object> rawPalette,
            List<HoloBlockState> globalPalette,
            Map<String, Integer> globalPaletteLookup
    ) throws HoloFormatException {
        int[] localToGlobal = new int[rawPalette.size()];
        for (int i = 0; i < rawPalette.size(); i++) {
            Map<String, Object> rawState = NbtValues.compound(rawPalette.get(i), "BlockStatePalette entry");
            String blockId = NbtValues.string(rawState.get("Name"), "BlockStatePalette.Name");
            Map<String, Object> rawProperties = NbtValues.optionalCompound(rawState, "Properties");
            Map<String, String> properties = new LinkedHashMap<>();
            for (Map.Entry<String, Object> property : rawProperties.entrySet()) {
                properties.put(property.getKey(), String.valueOf(property.getValue()));
            }
            HoloBlockState state = new HoloBlockState(blockId, properties);
            // computeIfAbsent appends to globalPalette only for a canonical string not seen yet,
            // keeping list positions and lookup values in step.
            int globalIndex = globalPaletteLookup.computeIfAbsent(state.canonical(), key -> {
                globalPalette.add(state);
                return globalPalette.size() - 1;
            });
            localToGlobal[i] = globalIndex;
        }
        return localToGlobal;
    }

    private static int bitsForPalette(int paletteSize) {
        return Math.max(2, 32 - Integer.numberOfLeadingZeros(Math.max(1, paletteSize - 1)));
    }

    /**
     * Entries are packed low bits first and may straddle two longs. With bits 3 and index 21,
     * bitIndex is 63, so one bit comes from values[0] and two from values[1], shifted left by 1.
     * An index past the array reads as local index 0.
     */
    private static int readPacked(long[] values, int index, int bits) {
        long mask = (1L << bits) - 1L;
        long bitIndex = (long) index * bits;
        int longIndex = (int) (bitIndex >>> 6);
        int bitOffset = (int) (bitIndex & 63L);
        if (longIndex >= values.length) {
            return 0;
        }
        long value = values[longIndex] >>> bitOffset;
        int bitsInCurrentLong = 64 - bitOffset;
        // If the next long is missing, only the low part already read is kept.
        if (bitsInCurrentLong < bits && longIndex + 1 < values.length) {
            value |= values[longIndex + 1] << bitsInCurrentLong;
        }
        return (int) (value & mask);
    }

    /**
     * The three reference keys are read from the Metadata compound; missing or blank values are
     * left out.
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
     * The suffix match is case-sensitive, unlike SchematicReader.supports, so a name such as
     * X.LITEMATIC keeps its extension.
     */
    private static String displayName(Path file) {
        String fileName = file.getFileName().toString();
        return fileName.endsWith(".litematic") ? fileName.substring(0, fileName.length() - ".litematic".length()) : fileName;
    }
}
