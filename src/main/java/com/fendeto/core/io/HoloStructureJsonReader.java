/*
 * Turns .holo JSON text into a HoloStructure. read parses the text with SimpleJsonParser, checks
 * the format tag, and then builds the palette before the regions, because region blocks can point
 * at palette entries either by index or by block-state text. That text is resolved through a
 * lookup built from the palette. Every shape check goes through the small as*, optional* and
 * required helpers, which throw HoloFormatException naming the offending field. Optional top-level
 * fields fall back to defaults: placement to BlockPos3.ZERO, dimensions to null and metadata to an
 * empty map.
 */
package com.fendeto.core.io;

import com.fendeto.core.model.BlockPos3;
import com.fendeto.core.model.HoloBlock;
import com.fendeto.core.model.HoloBlockState;
import com.fendeto.core.model.HoloRegion;
import com.fendeto.core.model.HoloStructure;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the {@code .holo} JSON format into {@link HoloStructure}.
 */
public final class HoloStructureJsonReader {
    /**
     * Files.readString decodes the whole file as UTF-8 and throws on malformed bytes; the text
     * then goes to the string overload.
     */
    public HoloStructure read(Path file) throws IOException, HoloFormatException {
        return read(Files.readString(file));
    }

    public HoloStructure read(String json) throws HoloFormatException {
        Map<String, Object> root = asObject(SimpleJsonParser.parse(json), "root");
        // A missing or null format counts as FORMAT_ID, so only an explicit, different value is
        // rejected; a non-string format throws from asString.
        String format = optionalString(root, "format", HoloStructure.FORMAT_ID);
        if (!HoloStructure.FORMAT_ID.equals(format)) {
            throw new HoloFormatException("Unsupported FendeTo format: " + format);
        }

        String name = optionalString(root, "name", "Untitled Hologram");
        // The palette is read first because readRegions needs it to resolve blocks that are named
        // by state text.
        List<HoloBlockState> palette = readPalette(root.get("palette"));
        List<HoloRegion> regions = readRegions(root.get("regions"), palette);
        BlockPos3 placement = root.containsKey("placement") ? readPosition(root.get("placement"), "placement") : BlockPos3.ZERO;
        // Dimensions stay null when absent, while placement defaults to the origin.
        BlockPos3 dimensions = root.containsKey("dimensions") ? readPosition(root.get("dimensions"), "dimensions") : null;
        Map<String, String> metadata = readMetadata(root.get("metadata"));
        // A format entry supplied in the file's own metadata is kept; holo is added only when no
        // such key exists.
        metadata.putIfAbsent("format", "holo");
        return new HoloStructure(name, palette, regions, placement, dimensions, metadata);
    }

    /**
     * Each entry must be a string parsed by HoloBlockState.parse, and an empty array is rejected
     * after the loop, so a returned palette always holds at least one state.
     */
    private static List<HoloBlockState> readPalette(Object rawPalette) throws HoloFormatException {
        List<Object> paletteValues = asArray(rawPalette, "palette");
        List<HoloBlockState> palette = new ArrayList<>();
        for (Object value : paletteValues) {
            palette.add(HoloBlockState.parse(asString(value, "palette entry")));
        }
        if (palette.isEmpty()) {
            throw new HoloFormatException("palette must contain at least one block id");
        }
        return palette;
    }

    private static List<HoloRegion> readRegions(Object rawRegions, List<HoloBlockState> palette) throws HoloFormatException {
        List<Object> regionValues = asArray(rawRegions, "regions");
        List<HoloRegion> regions = new ArrayList<>();
        // Built once per file and shared by every region's blocks.
        Map<String, Integer> paletteLookup = createPaletteLookup(palette);
        for (Object rawRegion : regionValues) {
            Map<String, Object> region = asObject(rawRegion, "region");
            // An unnamed region is named by its position, because regions.size() counts the
            // regions already added; for example, the third region becomes region-2.
            String name = optionalString(region, "name", "region-" + regions.size());
            BlockPos3 origin = region.containsKey("origin") ? readPosition(region.get("origin"), "region.origin") : BlockPos3.ZERO;
            List<HoloBlock> blocks = readBlocks(region.get("blocks"), paletteLookup);
            regions.add(new HoloRegion(name, origin, blocks));
        }
        return regions;
    }

    private static List<HoloBlock> readBlocks(Object rawBlocks, Map<String, Integer> paletteLookup) throws HoloFormatException {
        List<Object> blockValues = asArray(rawBlocks, "region.blocks");
        List<HoloBlock> blocks = new ArrayList<>();
        for (Object rawBlock : blockValues) {
            Map<String, Object> block = asObject(rawBlock, "block");
            // pos is required and its absence throws, whereas a missing region origin falls back
            // to zero.
            BlockPos3 position = readPosition(required(block, "pos"), "block.pos");
            int paletteIndex = readPaletteIndex(block, paletteLookup);
            blocks.add(new HoloBlock(position, paletteIndex));
        }
        return blocks;
    }

    /**
     * Resolves a block's palette index in this order: an explicit palette key, then the block key,
     * then the state key. An explicit index is returned as asInt gives it. Text is parsed and
     * matched first by its canonical form and then by its bare block id. As a result, a state
     * whose properties differ from every palette entry still resolves to the first palette entry
     * with the same block id.
     */
    private static int readPaletteIndex(Map<String, Object> block, Map<String, Integer> paletteLookup) throws HoloFormatException {
        if (block.containsKey("palette")) {
            return asInt(block.get("palette"), "block.palette");
        }

        // The inner call for state runs first, so a non-string state throws even when block is a
        // valid string. When block is present and non-null, state is otherwise ignored.
        String blockState = optionalString(block, "block", optionalString(block, "state", null));
        if (blockState == null) {
            throw new HoloFormatException("block must define either palette, block, or state");
        }
        HoloBlockState parsed = HoloBlockState.parse(blockState);
        Integer index = paletteLookup.get(parsed.canonical());
        if (index == null) {
            index = paletteLookup.get(parsed.blockId());
        }
        if (index == null) {
            throw new HoloFormatException("block state is not present in palette: " + blockState);
        }
        return index;
    }

    /**
     * Positions are JSON arrays of exactly three integers, passed to BlockPos3 in array order,
     * e.g. [1, -2, 3]. A value such as 1.5 or a string fails with an indexed field name such as
     * block.pos[2].
     */
    private static BlockPos3 readPosition(Object rawPosition, String fieldName) throws HoloFormatException {
        List<Object> values = asArray(rawPosition, fieldName);
        if (values.size() != 3) {
            throw new HoloFormatException(fieldName + " must have exactly 3 numeric entries");
        }
        return new BlockPos3(
                asInt(values.get(0), fieldName + "[0]"),
                asInt(values.get(1), fieldName + "[1]"),
                asInt(values.get(2), fieldName + "[2]")
        );
    }

    /**
     * Maps each entry's canonical text and its bare block id to that entry's index. Canonical keys
     * use put, so a later identical state overwrites the earlier index. Block ids use putIfAbsent,
     * so the first entry with that id keeps it. For example, entries 0 and 1 that share a block id
     * but have different properties leave the bare id mapped to 0.
     */
    private static Map<String, Integer> createPaletteLookup(List<HoloBlockState> palette) {
        Map<String, Integer> lookup = new LinkedHashMap<>();
        for (int i = 0; i < palette.size(); i++) {
            HoloBlockState state = palette.get(i);
            lookup.put(state.canonical(), i);
            lookup.putIfAbsent(state.blockId(), i);
        }
        return lookup;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> readMetadata(Object rawMetadata) throws HoloFormatException {
        Map<String, String> metadata = new LinkedHashMap<>();
        // An absent metadata key yields an empty mutable map, which read needs for its putIfAbsent
        // call.
        if (rawMetadata == null) {
            return metadata;
        }
        Map<String, Object> values = asObject(rawMetadata, "metadata");
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            // Entries with null values are dropped; every other value is stored as its
            // String.valueOf text.
            if (value != null) {
                metadata.put(entry.getKey(), String.valueOf(value));
            }
        }
        return metadata;
    }

    private static Object required(Map<String, Object> object, String key) throws HoloFormatException {
        if (!object.containsKey(key)) {
            throw new HoloFormatException("Missing required field: " + key);
        }
        return object.get(key);
    }

    /**
     * A key that is present with a null value gets the default, just like a missing key; a present
     * non-string value throws.
     */
    private static String optionalString(Map<String, Object> object, String key, String defaultValue) throws HoloFormatException {
        if (!object.containsKey(key) || object.get(key) == null) {
            return defaultValue;
        }
        return asString(object.get(key), key);
    }

    private static Map<String, Object> asObject(Object value, String fieldName) throws HoloFormatException {
        if (value instanceof Map<?, ?> map) {
            return (Map<String, Object>) map;
        }
        throw new HoloFormatException(fieldName + " must be a JSON object");
    }

    private static List<Object> asArray(Object value, String fieldName) throws HoloFormatException {
        if (value instanceof List<?> list) {
            return (List<Object>) list;
        }
        throw new HoloFormatException(fieldName + " must be a JSON array");
    }

    private static String asString(Object value, String fieldName) throws HoloFormatException {
        if (value instanceof String string) {
            return string;
        }
        throw new HoloFormatException(fieldName + " must be a string");
    }

    /**
     * Accepts only whole numbers within int range: the long conversion supports the range test,
     * and the double comparison rejects fractions. For example, 2.5 gives long 2 but double 2.5
     * and fails, 3000000000 is out of range, and 7.0 passes as 7. NaN also fails, since its long
     * value is 0.
     */
    private static int asInt(Object value, String fieldName) throws HoloFormatException {
        if (value instanceof Number number) {
            long asLong = number.longValue();
            if (asLong < Integer.MIN_VALUE || asLong > Integer.MAX_VALUE || number.doubleValue() != asLong) {
                throw new HoloFormatException(fieldName + " must be an integer");
            }
            return (int) asLong;
        }
        throw new HoloFormatException(fieldName + " must be a number");
    }
}
