/*
 * Serialises a HoloStructure into three NBT layouts: .schem, a schematic layout with extra Holo
 * tags, and .litematic. Each is written compressed through one shared NbtWriter. All three start
 * from blockIndices, which flattens every region into a dense array over structure.dimensions()
 * with x fastest, then z, then y. The .schem and schematic outputs varint-encode that array, while
 * the litematic output bit-packs it. Palettes are written in structure order, so a block's index
 * in the file equals its index in structure.palette().
 */
package com.fendeto.core.io.schematic;

import com.fendeto.core.io.nbt.NbtWriter;
import com.fendeto.core.model.BlockPos3;
import com.fendeto.core.model.HoloBlock;
import com.fendeto.core.model.HoloBlockState;
import com.fendeto.core.model.HoloRegion;
import com.fendeto.core.model.HoloStructure;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Writes supported Minecraft schematic NBT formats. */
public final class SchematicNbtWriters {
    private final NbtWriter writer = new NbtWriter();

    /**
     * Lays out what SchemReader reads: int Width, Height and Length, a canonical-to-index Palette,
     * varint BlockData, and reference keys inside Metadata. SchemReader takes the structure name
     * from the file name, not from the Name tag.
     */
    public void writeSchem(HoloStructure structure, Path file) throws IOException {
        Map<String, NbtWriter.NbtTag> root = dimensions(structure, false);
        root.put("Version", NbtWriter.intValue(2));
        root.put("PaletteMax", NbtWriter.intValue(structure.palette().size()));
        root.put("Palette", paletteCompound(structure));
        root.put("BlockData", NbtWriter.byteArray(encodeVarInts(blockIndices(structure))));
        Map<String, NbtWriter.NbtTag> metadata = new LinkedHashMap<>();
        metadata.put("Name", NbtWriter.string(structure.name()));
        putReferenceMetadata(metadata, structure);
        root.put("Metadata", NbtWriter.compound(metadata));
        writer.writeCompressed(file, "Schematic", NbtWriter.compound(root));
    }

    /**
     * Writes a Schematic with {@code Alpha} materials and zero-filled {@code Blocks}/{@code Data}
     * arrays.
     *
     * <p>FendeTo's own palette and block indices are stored alongside, so the structure
     * does not depend on the {@code Blocks}/{@code Data} arrays.
     */
    public void writeModernSchematic(HoloStructure structure, Path file) throws IOException {
        // The product uses int arithmetic, and both arrays get one zero byte per cell.
        int totalBlocks = structure.dimensions().x() * structure.dimensions().y() * structure.dimensions().z();
        Map<String, NbtWriter.NbtTag> root = dimensions(structure, true);
        root.put("Materials", NbtWriter.string("Alpha"));
        root.put("Blocks", NbtWriter.byteArray(new byte[totalBlocks]));
        root.put("Data", NbtWriter.byteArray(new byte[totalBlocks]));
        root.put("HoloFormat", NbtWriter.string("fendeto-modern-schematic-v1"));
        root.put("HoloName", NbtWriter.string(structure.name()));
        root.put("HoloPalette", paletteCompound(structure));
        root.put("HoloBlockData", NbtWriter.byteArray(encodeVarInts(blockIndices(structure))));
        // Here the reference keys sit at the root, not inside a Metadata compound.
        putReferenceMetadata(root, structure);
        writer.writeCompressed(file, "Schematic", NbtWriter.compound(root));
    }

    /**
     * Writes one region named main at the origin. Its positive Size equals the dimensions, and
     * EnclosingSize is the same vector. LitematicReader therefore reads the region back with zero
     * corner offsets.
     */
    public void writeLitematic(HoloStructure structure, Path file) throws IOException {
        BlockPos3 dimensions = structure.dimensions();
        // One timestamp is taken so that TimeCreated and TimeModified are equal.
        long now = Instant.now().toEpochMilli();
        Map<String, NbtWriter.NbtTag> metadata = new LinkedHashMap<>();
        metadata.put("Name", NbtWriter.string(structure.name()));
        metadata.put("Author", NbtWriter.string("FendeTo"));
        metadata.put("Description", NbtWriter.string("Exported client-side selection"));
        metadata.put("RegionCount", NbtWriter.intValue(1));
        metadata.put("EnclosingSize", vector(dimensions));
        metadata.put("TotalVolume", NbtWriter.intValue(dimensions.x() * dimensions.y() * dimensions.z()));
        metadata.put("TotalBlocks", NbtWriter.intValue(structure.blockCount()));
        metadata.put("TimeCreated", NbtWriter.longValue(now));
        metadata.put("TimeModified", NbtWriter.longValue(now));
        putReferenceMetadata(metadata, structure);

        Map<String, NbtWriter.NbtTag> region = new LinkedHashMap<>();
        region.put("Position", vector(BlockPos3.ZERO));
        region.put("Size", vector(dimensions));
        region.put("BlockStatePalette", NbtWriter.list(NbtWriter.TAG_COMPOUND, litematicPalette(structure)));
        // The palette list has one entry per structure state, so LitematicReader's bitsForPalette
        // on that list gives the same width used for packing here.
        region.put("BlockStates", NbtWriter.longArray(packBlockStates(blockIndices(structure), bitsForPalette(structure.palette().size()))));

        Map<String, NbtWriter.NbtTag> regions = new LinkedHashMap<>();
        regions.put("main", NbtWriter.compound(region));

        Map<String, NbtWriter.NbtTag> root = new LinkedHashMap<>();
        root.put("Version", NbtWriter.intValue(6));
        root.put("MinecraftDataVersion", NbtWriter.intValue(4435));
        root.put("Metadata", NbtWriter.compound(metadata));
        root.put("Regions", NbtWriter.compound(regions));
        writer.writeCompressed(file, "Litematica", NbtWriter.compound(root));
    }

    /**
     * shorts selects short tags for the schematic layout; the .schem layout uses int tags.
     */
    private static Map<String, NbtWriter.NbtTag> dimensions(HoloStructure structure, boolean shorts) {
        BlockPos3 dimensions = structure.dimensions();
        Map<String, NbtWriter.NbtTag> root = new LinkedHashMap<>();
        if (shorts) {
            root.put("Width", NbtWriter.shortValue(dimensions.x()));
            root.put("Height", NbtWriter.shortValue(dimensions.y()));
            root.put("Length", NbtWriter.shortValue(dimensions.z()));
        } else {
            root.put("Width", NbtWriter.intValue(dimensions.x()));
            root.put("Height", NbtWriter.intValue(dimensions.y()));
            root.put("Length", NbtWriter.intValue(dimensions.z()));
        }
        return root;
    }

    /**
     * Maps each canonical string to its index. If two entries shared a canonical string, the later
     * index would replace the earlier one.
     */
    private static NbtWriter.CompoundTag paletteCompound(HoloStructure structure) {
        Map<String, NbtWriter.NbtTag> values = new LinkedHashMap<>();
        for (int i = 0; i < structure.palette().size(); i++) {
            values.put(structure.palette().get(i).canonical(), NbtWriter.intValue(i));
        }
        return NbtWriter.compound(values);
    }

    /**
     * List position equals palette index; Properties is left out for states without properties.
     */
    private static List<NbtWriter.NbtTag> litematicPalette(HoloStructure structure) {
        List<NbtWriter.NbtTag> values = new ArrayList<>();
        for (HoloBlockState state : structure.palette()) {
            Map<String, NbtWriter.NbtTag> entry = new LinkedHashMap<>();
            entry.put("Name", NbtWriter.string(state.blockId()));
            if (!state.properties().isEmpty()) {
                Map<String, NbtWriter.NbtTag> properties = new LinkedHashMap<>();
                for (Map.Entry<String, String> property : state.properties().entrySet()) {
                    properties.put(property.getKey(), NbtWriter.string(property.getValue()));
                }
                entry.put("Properties", NbtWriter.compound(properties));
            }
            values.add(NbtWriter.compound(entry));
        }
        return values;
    }

    private static NbtWriter.CompoundTag vector(BlockPos3 position) {
        Map<String, NbtWriter.NbtTag> values = new LinkedHashMap<>();
        values.put("x", NbtWriter.intValue(position.x()));
        values.put("y", NbtWriter.intValue(position.y()));
        values.put("z", NbtWriter.intValue(position.z()));
        return NbtWriter.compound(values);
    }

    private static void putReferenceMetadata(Map<String, NbtWriter.NbtTag> values, HoloStructure structure) {
        putStringIfPresent(values, HoloStructure.REFERENCE_MODE_KEY, structure.metadata().get(HoloStructure.REFERENCE_MODE_KEY));
        putStringIfPresent(values, HoloStructure.REFERENCE_POSITION_KEY, structure.metadata().get(HoloStructure.REFERENCE_POSITION_KEY));
        putStringIfPresent(values, HoloStructure.REFERENCE_OFFSET_KEY, structure.metadata().get(HoloStructure.REFERENCE_OFFSET_KEY));
    }

    private static void putStringIfPresent(Map<String, NbtWriter.NbtTag> values, String key, String value) {
        if (value != null && !value.isBlank()) {
            values.put(key, NbtWriter.string(value));
        }
    }

    /**
     * Cells with no block keep 0 and so point at palette entry 0. Each block is placed at the
     * region origin plus its relative position. Positions outside the dimensions are skipped.
     * Where regions overlap, the region iterated later overwrites the cell.
     */
    private static int[] blockIndices(HoloStructure structure) {
        BlockPos3 dimensions = structure.dimensions();
        int[] values = new int[dimensions.x() * dimensions.y() * dimensions.z()];
        for (HoloRegion region : structure.regions()) {
            for (HoloBlock block : region.blocks()) {
                BlockPos3 position = region.origin().add(block.relativePosition());
                if (position.x() < 0 || position.y() < 0 || position.z() < 0
                        || position.x() >= dimensions.x() || position.y() >= dimensions.y() || position.z() >= dimensions.z()) {
                    continue;
                }
                values[index(position.x(), position.y(), position.z(), dimensions)] = block.paletteIndex();
            }
        }
        return values;
    }

    /**
     * Same order the readers use: with dimensions x = 4 and z = 3, (1, 1, 2) maps to 1 + 2*4 +
     * 1*12 = 21.
     */
    private static int index(int x, int y, int z, BlockPos3 dimensions) {
        return x + z * dimensions.x() + y * dimensions.x() * dimensions.z();
    }

    /**
     * Writes 7 bits per byte, low group first, setting 0x80 while more remain: 300 becomes 0xAC
     * 0x02. The unsigned shift makes a negative value take five bytes instead of looping forever.
     * Each value needs at least one byte, which sets the initial capacity.
     */
    private static byte[] encodeVarInts(int[] values) {
        ByteArrayOutputStream output = new ByteArrayOutputStream(values.length);
        for (int value : values) {
            int current = value;
            while ((current & ~0x7F) != 0) {
                output.write((current & 0x7F) | 0x80);
                current >>>= 7;
            }
            output.write(current);
        }
        return output.toByteArray();
    }

    /**
     * Sizes the array as the ceiling of length*bits over 64: 10 indices at 3 bits is 30 bits, so
     * one long. The mask truncates any index wider than bits. A value that crosses a long boundary
     * has its high bits moved into the next long, mirroring LitematicReader.readPacked.
     */
    private static long[] packBlockStates(int[] indices, int bits) {
        long[] packed = new long[(indices.length * bits + 63) / 64];
        long mask = (1L << bits) - 1L;
        for (int i = 0; i < indices.length; i++) {
            long value = indices[i] & mask;
            long bitIndex = (long) i * bits;
            int longIndex = (int) (bitIndex >>> 6);
            int bitOffset = (int) (bitIndex & 63L);
            packed[longIndex] |= value << bitOffset;
            int bitsInCurrentLong = 64 - bitOffset;
            if (bitsInCurrentLong < bits && longIndex + 1 < packed.length) {
                packed[longIndex + 1] |= value >>> bitsInCurrentLong;
            }
        }
        return packed;
    }

    /**
     * Same formula as LitematicReader.bitsForPalette, with a minimum of 2 bits.
     */
    private static int bitsForPalette(int paletteSize) {
        return Math.max(2, 32 - Integer.numberOfLeadingZeros(Math.max(1, paletteSize - 1)));
    }
}
