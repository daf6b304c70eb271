/*
 * Loads NBT block-volume files with the .schematic extension into a HoloStructure that holds one
 * region named main at the origin. read parses the NBT root and checks Width, Height and Length
 * through volume. If both HoloPalette and HoloBlockData are present, it takes the palette path in
 * readModernPaletteSchematic. Otherwise it decodes numeric Blocks ids, with optional Data and
 * AddBlocks nibbles, into namespaced block-state strings through legacyState and its helper
 * switches. Both paths scan y, then z, then x, skip air cells, and store each remaining block with
 * a palette index.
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

public final class LegacySchematicReader implements SchematicReader {
    private final NbtReader nbtReader = new NbtReader();

    @Override
    public List<String> extensions() {
        return List.of(".schematic");
    }

    @Override
    public HoloStructure read(Path file) throws IOException, HoloFormatException {
        Map<String, Object> root = nbtReader.read(file);
        int width = NbtValues.intValue(root.get("Width"), "Width");
        int height = NbtValues.intValue(root.get("Height"), "Height");
        int length = NbtValues.intValue(root.get("Length"), "Length");
        // Computed before the branch so that negative or overflowing dimensions are rejected for
        // both layouts; the legacy path then uses it to check that Blocks covers every cell.
        int expectedLength = volume(width, height, length);
        // Both tags must be present to take the palette layout; a file with only one of them falls
        // through and is read as numeric Blocks.
        if (root.containsKey("HoloPalette") && root.containsKey("HoloBlockData")) {
            return readModernPaletteSchematic(file, root, width, height, length);
        }

        byte[] ids = NbtValues.byteArray(root.get("Blocks"), "Blocks");
        byte[] data = NbtValues.optionalByteArray(root, "Data");
        byte[] addBlocks = NbtValues.optionalByteArray(root, "AddBlocks");
        // Only a short array fails; a longer one is accepted and its extra bytes are never read,
        // and with zero volume any length passes.
        if (ids.length < expectedLength) {
            throw new HoloFormatException("Blocks array is shorter than schematic dimensions");
        }

        Map<String, Integer> paletteLookup = new LinkedHashMap<>();
        List<HoloBlockState> palette = new ArrayList<>();
        List<HoloBlock> blocks = new ArrayList<>();
        // Air is placed at palette index 0 up front, so it keeps index 0 even though air cells are
        // skipped and never stored as blocks.
        paletteLookup.put(HoloBlockState.AIR.canonical(), 0);
        palette.add(HoloBlockState.AIR);

        for (int y = 0; y < height; y++) {
            for (int z = 0; z < length; z++) {
                for (int x = 0; x < width; x++) {
                    // The layout is y-major, then z, then x, matching the loop order; for width 4
                    // and length 3, x=1, y=2, z=1 gives 1 + 4 + 24 = 29. The value stays below the
                    // checked volume, so it cannot overflow.
                    int index = x + (z * width) + (y * width * length);
                    int id = blockId(ids, addBlocks, index);
                    // Only the low nibble of each Data byte is kept; cells past the end of Data
                    // read meta 0.
                    int meta = index < data.length ? data[index] & 0xF : 0;
                    HoloBlockState state = legacyState(id, meta);
                    // Ids that legacyState does not know also end up here, because it maps them to
                    // air.
                    if (state.isAir()) {
                        continue;
                    }
                    // Deduplicates by canonical string: the first cell with a given state appends
                    // it and takes the next index, and later cells reuse that index, so palette
                    // order follows first appearance in the scan.
                    int paletteIndex = paletteLookup.computeIfAbsent(state.canonical(), key -> {
                        palette.add(state);
                        return palette.size() - 1;
                    });
                    blocks.add(new HoloBlock(new BlockPos3(x, y, z), paletteIndex));
                }
            }
        }
        // The base metadata is copied into a LinkedHashMap so that the extra key can be added
        // while keeping insertion order.
        Map<String, String> metadata = new LinkedHashMap<>(HoloStructure.metadata("schematic", file.getFileName().toString()));
        metadata.put("legacyDataVersion", "pre-flattening");
        // All blocks go into one region at the origin; the structure size is the raw dimensions,
        // even when outer layers are empty.
        HoloRegion region = new HoloRegion("main", BlockPos3.ZERO, blocks);
        return new HoloStructure(displayName(file), palette, List.of(region), BlockPos3.ZERO,
                new BlockPos3(width, height, length), metadata);
    }

    /**
     * Reads the palette layout, where HoloPalette maps block-state strings to integer indices and
     * HoloBlockData holds one varint palette index per cell in the same y, z, x order as the
     * legacy path.
     */
    private static HoloStructure readModernPaletteSchematic(Path file, Map<String, Object> root,
                                                            int width, int height, int length) throws HoloFormatException {
        Map<String, Object> rawPalette = NbtValues.compound(root.get("HoloPalette"), "HoloPalette");
        byte[] blockData = NbtValues.byteArray(root.get("HoloBlockData"), "HoloBlockData");
        List<HoloBlockState> palette = readModernPalette(rawPalette);
        // Decoding stops after volume values, so bytes after the last cell are ignored.
        int[] indices = decodeVarInts(blockData, volume(width, height, length));

        List<HoloBlock> blocks = new ArrayList<>();
        for (int y = 0; y < height; y++) {
            for (int z = 0; z < length; z++) {
                for (int x = 0; x < width; x++) {
                    int dataIndex = x + (z * width) + (y * width * length);
                    // Cells past the decoded values read index 0, which counts as air unless the
                    // palette puts a non-air state at index 0.
                    int paletteIndex = dataIndex < indices.length ? indices[dataIndex] : 0;
                    // stateAt turns an index outside the palette into air, including a negative
                    // one built by a five-byte varint, so such cells are dropped rather than
                    // raising an error.
                    if (stateAt(palette, paletteIndex).isAir()) {
                        continue;
                    }
                    // The raw palette index is stored as decoded; unlike the legacy path, the
                    // palette is not rebuilt here, so unused or repeated entries remain.
                    blocks.add(new HoloBlock(new BlockPos3(x, y, z), paletteIndex));
                }
            }
        }

        Map<String, String> metadata = new LinkedHashMap<>(HoloStructure.metadata("schematic", file.getFileName().toString()));
        // The variant key marks the palette layout; copyReferenceMetadata then adds up to three
        // reference keys, only for values that are present and not blank.
        metadata.put("variant", "fendeto-modern-palette");
        copyReferenceMetadata(metadata, root);
        HoloRegion region = new HoloRegion("main", BlockPos3.ZERO, blocks);
        // HoloName, when present, replaces the name derived from the file name.
        String name = NbtValues.optionalString(root, "HoloName", displayName(file));
        return new HoloStructure(name, palette, List.of(region), BlockPos3.ZERO,
                new BlockPos3(width, height, length), metadata);
    }

    /**
     * Rejects negatives and allows zero, which yields an empty scan; multiplyExact turns int
     * overflow into a format error, for example 2000 × 2000 × 1000 = 4,000,000,000, which exceeds
     * Integer.MAX_VALUE.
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

    /**
     * Builds a list indexed by palette number in two passes: the first checks every value and
     * finds the highest index, and the second fills the slots.
     */
    private static List<HoloBlockState> readModernPalette(Map<String, Object> rawPalette) throws HoloFormatException {
        int maxIndex = -1;
        for (Object value : rawPalette.values()) {
            int index = NbtValues.intValue(value, "HoloPalette value");
            // Integer.MAX_VALUE is rejected because the fill loop counts up to maxIndex inclusive,
            // and i <= Integer.MAX_VALUE would never end.
            if (index < 0 || index == Integer.MAX_VALUE) {
                throw new HoloFormatException("HoloPalette contains an invalid index: " + index);
            }
            maxIndex = Math.max(maxIndex, index);
        }
        // An empty compound leaves maxIndex at -1.
        if (maxIndex < 0) {
            throw new HoloFormatException("HoloPalette must contain at least one block state");
        }
        List<HoloBlockState> palette = new ArrayList<>();
        // Gaps between used indices are filled with air, so {A: 0, B: 3} yields A, air, air, B.
        for (int i = 0; i <= maxIndex; i++) {
            palette.add(HoloBlockState.AIR);
        }
        // If two entries share an index, the one iterated later wins, so the result depends on the
        // compound map's iteration order.
        for (Map.Entry<String, Object> entry : rawPalette.entrySet()) {
            int index = NbtValues.intValue(entry.getValue(), "HoloPalette value");
            palette.set(index, HoloBlockState.parse(entry.getKey()));
        }
        return palette;
    }

    // Decodes up to expectedValues little-endian base-128 varints; missing trailing values are read as 0 by the caller.
    private static int[] decodeVarInts(byte[] data, int expectedValues) throws HoloFormatException {
        // Each varint takes at least one byte, so the array never needs more slots than data has
        // bytes; a short input gives a shorter array, and the caller pads it with 0.
        int[] values = new int[Math.min(expectedValues, data.length)];
        int valueIndex = 0;
        int byteIndex = 0;
        // Stopping at values.length leaves any bytes after the last needed value unread.
        while (byteIndex < data.length && valueIndex < values.length) {
            int value = 0;
            int shift = 0;
            while (true) {
                if (byteIndex >= data.length) {
                    throw new HoloFormatException("HoloBlockData ended inside a varint");
                }
                // Each byte adds its low seven bits at the current shift, and its high bit says
                // whether another byte follows; bytes 0xAC 0x02 decode to 44 + (2 << 7) = 300.
                int current = data[byteIndex++] & 0xFF;
                value |= (current & 0x7F) << shift;
                if ((current & 0x80) == 0) {
                    values[valueIndex++] = value;
                    break;
                }
                shift += 7;
                // At most five bytes are accepted (shifts 0 to 28); a sixth continuation byte is
                // an error.
                if (shift > 28) {
                    throw new HoloFormatException("HoloBlockData contains an invalid varint");
                }
            }
        }
        return values;
    }

    /**
     * Out-of-range indices read as air rather than failing.
     */
    private static HoloBlockState stateAt(List<HoloBlockState> palette, int index) {
        return index >= 0 && index < palette.size() ? palette.get(index) : HoloBlockState.AIR;
    }

    /**
     * Copies the reference mode, position and offset strings from the NBT root into metadata under
     * the same keys.
     */
    private static void copyReferenceMetadata(Map<String, String> metadata, Map<String, Object> source)
            throws HoloFormatException {
        copyOptionalMetadataString(metadata, source, HoloStructure.REFERENCE_MODE_KEY);
        copyOptionalMetadataString(metadata, source, HoloStructure.REFERENCE_POSITION_KEY);
        copyOptionalMetadataString(metadata, source, HoloStructure.REFERENCE_OFFSET_KEY);
    }

    private static void copyOptionalMetadataString(Map<String, String> metadata, Map<String, Object> source, String key)
            throws HoloFormatException {
        // Absent keys yield the null default, and blank values are skipped, so only non-empty text
        // is copied.
        String value = NbtValues.optionalString(source, key, null);
        if (value != null && !value.isBlank()) {
            metadata.put(key, value);
        }
    }

    // AddBlocks packs the upper 4 bits of two block ids per byte: low nibble for even indices, high nibble for odd.
    private static int blockId(byte[] ids, byte[] addBlocks, int index) {
        // Masked to 0–255 because Java bytes are signed.
        int id = ids[index] & 0xFF;
        // The extra nibble is applied only when AddBlocks reaches this cell's byte; otherwise the
        // id stays within 0–255. For index 5, byte 2 is used, and since 5 is odd its high nibble
        // is taken: a packed 0x31 gives 3, so id becomes id | 0x300.
        if (addBlocks.length > index / 2) {
            int packed = addBlocks[index / 2] & 0xFF;
            int high = (index & 1) == 0 ? packed & 0x0F : packed >> 4 & 0x0F;
            id |= high << 8;
        }
        return id;
    }

    /**
     * Maps an id and its four-bit meta to a block-state string through a fixed table, then parses
     * it. Id 0 and ids with no case become air, which read skips, and some pairs of ids share one
     * result, such as 8 and 9.
     */
    private static HoloBlockState legacyState(int id, int meta) {
        String blockState = switch (id) {
            case 0 -> "minecraft:air";
            case 1 -> legacyStone(meta);
            case 2 -> "minecraft:grass_block";
            case 3 -> legacyDirt(meta);
            case 4 -> "minecraft:cobblestone";
            case 5 -> legacyWood(meta) + "_planks";
            case 6 -> legacySapling(meta);
            case 7 -> "minecraft:bedrock";
            case 8, 9 -> "minecraft:water";
            case 10, 11 -> "minecraft:lava";
            case 12 -> legacySand(meta);
            case 13 -> "minecraft:gravel";
            case 14 -> "minecraft:gold_ore";
            case 15 -> "minecraft:iron_ore";
            case 16 -> "minecraft:coal_ore";
            case 17 -> legacyLog(meta);
            case 18 -> legacyLeaves(meta);
            case 19 -> meta == 1 ? "minecraft:wet_sponge" : "minecraft:sponge";
            case 20 -> "minecraft:glass";
            case 21 -> "minecraft:lapis_ore";
            case 22 -> "minecraft:lapis_block";
            case 23 -> "minecraft:dispenser";
            case 24 -> legacySandstone(meta);
            case 25 -> "minecraft:note_block";
            case 26 -> "minecraft:red_bed";
            case 27 -> "minecraft:powered_rail";
            case 28 -> "minecraft:detector_rail";
            case 29 -> "minecraft:sticky_piston";
            case 30 -> "minecraft:cobweb";
            case 31 -> legacyTallGrass(meta);
            case 32 -> "minecraft:dead_bush";
            case 33 -> "minecraft:piston";
            case 35 -> legacyDyeColor(meta) + "_wool";
            case 37 -> "minecraft:dandelion";
            case 38 -> "minecraft:poppy";
            case 39 -> "minecraft:brown_mushroom";
            case 40 -> "minecraft:red_mushroom";
            case 41 -> "minecraft:gold_block";
            case 42 -> "minecraft:iron_block";
            // Meta bits 0–2 pick the slab material and bit 3 picks the half, which double slabs
            // ignore; for id 44 with meta 12, 12 & 7 = 4 gives brick_slab and 12 & 8 is set, so
            // the half is top.
            case 43 -> legacyStoneSlab(meta & 7) + "[type=double]";
            case 44 -> legacyStoneSlab(meta & 7) + "[type=" + ((meta & 8) == 0 ? "bottom" : "top") + "]";
            case 45 -> "minecraft:bricks";
            case 46 -> "minecraft:tnt";
            case 47 -> "minecraft:bookshelf";
            case 48 -> "minecraft:mossy_cobblestone";
            case 49 -> "minecraft:obsidian";
            case 50 -> "minecraft:torch";
            case 53 -> legacyStairs("minecraft:oak_stairs", meta);
            case 54 -> "minecraft:chest";
            case 56 -> "minecraft:diamond_ore";
            case 57 -> "minecraft:diamond_block";
            case 58 -> "minecraft:crafting_table";
            case 60 -> "minecraft:farmland";
            case 61, 62 -> "minecraft:furnace";
            case 65 -> "minecraft:ladder";
            case 66 -> "minecraft:rail";
            case 67 -> legacyStairs("minecraft:cobblestone_stairs", meta);
            case 70 -> "minecraft:stone_pressure_plate";
            case 72 -> "minecraft:oak_pressure_plate";
            case 73, 74 -> "minecraft:redstone_ore";
            case 76 -> "minecraft:redstone_torch";
            case 77 -> "minecraft:stone_button";
            case 78 -> "minecraft:snow";
            case 79 -> "minecraft:ice";
            case 80 -> "minecraft:snow_block";
            case 81 -> "minecraft:cactus";
            case 82 -> "minecraft:clay";
            case 84 -> "minecraft:jukebox";
            case 85 -> "minecraft:oak_fence";
            case 86 -> "minecraft:carved_pumpkin";
            case 87 -> "minecraft:netherrack";
            case 88 -> "minecraft:soul_sand";
            case 89 -> "minecraft:glowstone";
            case 91 -> "minecraft:jack_o_lantern";
            case 95 -> legacyDyeColor(meta) + "_stained_glass";
            case 98 -> legacyStoneBrick(meta);
            case 102 -> "minecraft:glass_pane";
            case 103 -> "minecraft:melon";
            case 107 -> "minecraft:oak_fence_gate";
            case 108 -> legacyStairs("minecraft:brick_stairs", meta);
            case 109 -> legacyStairs("minecraft:stone_brick_stairs", meta);
            case 110 -> "minecraft:mycelium";
            case 112 -> "minecraft:nether_bricks";
            case 113 -> "minecraft:nether_brick_fence";
            case 114 -> legacyStairs("minecraft:nether_brick_stairs", meta);
            case 121 -> "minecraft:end_stone";
            case 123, 124 -> "minecraft:redstone_lamp";
            // Wood slabs take the wood from the low three bits through legacyWood and the half
            // from bit 3, like the stone slabs.
            case 125 -> legacyWood(meta) + "_slab[type=double]";
            case 126 -> legacyWood(meta) + "_slab[type=" + ((meta & 8) == 0 ? "bottom" : "top") + "]";
            case 129 -> "minecraft:emerald_ore";
            case 133 -> "minecraft:emerald_block";
            case 134 -> legacyStairs("minecraft:spruce_stairs", meta);
            case 135 -> legacyStairs("minecraft:birch_stairs", meta);
            case 136 -> legacyStairs("minecraft:jungle_stairs", meta);
            case 152 -> "minecraft:redstone_block";
            case 155 -> legacyQuartz(meta);
            case 156 -> legacyStairs("minecraft:quartz_stairs", meta);
            case 159 -> legacyDyeColor(meta) + "_terracotta";
            case 160 -> legacyDyeColor(meta) + "_stained_glass_pane";
            case 161 -> legacyNewLeaves(meta);
            case 162 -> legacyNewLog(meta);
            case 163 -> legacyStairs("minecraft:acacia_stairs", meta);
            case 164 -> legacyStairs("minecraft:dark_oak_stairs", meta);
            case 168 -> legacyPrismarine(meta);
            case 169 -> "minecraft:sea_lantern";
            case 170 -> "minecraft:hay_block";
            case 171 -> legacyDyeColor(meta) + "_carpet";
            case 172 -> "minecraft:terracotta";
            case 173 -> "minecraft:coal_block";
            case 174 -> "minecraft:packed_ice";
            case 179 -> legacyRedSandstone(meta);
            case 180 -> legacyStairs("minecraft:red_sandstone_stairs", meta);
            case 182 -> "minecraft:red_sandstone_slab[type=double]";
            case 183 -> "minecraft:spruce_fence_gate";
            case 184 -> "minecraft:birch_fence_gate";
            case 185 -> "minecraft:jungle_fence_gate";
            case 186 -> "minecraft:dark_oak_fence_gate";
            case 187 -> "minecraft:acacia_fence_gate";
            case 188 -> "minecraft:spruce_fence";
            case 189 -> "minecraft:birch_fence";
            case 190 -> "minecraft:jungle_fence";
            case 191 -> "minecraft:dark_oak_fence";
            case 192 -> "minecraft:acacia_fence";
            case 201 -> "minecraft:purpur_block";
            case 202 -> "minecraft:purpur_pillar";
            case 203 -> legacyStairs("minecraft:purpur_stairs", meta);
            case 204 -> "minecraft:purpur_slab[type=double]";
            case 205 -> "minecraft:purpur_slab[type=" + ((meta & 8) == 0 ? "bottom" : "top") + "]";
            case 206 -> "minecraft:end_stone_bricks";
            default -> "minecraft:air";
        };
        return HoloBlockState.parse(blockState);
    }

    /**
     * Only the low three bits are read, so value 7 falls through to plain stone.
     */
    private static String legacyStone(int meta) {
        return switch (meta & 7) {
            case 1 -> "minecraft:granite";
            case 2 -> "minecraft:polished_granite";
            case 3 -> "minecraft:diorite";
            case 4 -> "minecraft:polished_diorite";
            case 5 -> "minecraft:andesite";
            case 6 -> "minecraft:polished_andesite";
            default -> "minecraft:stone";
        };
    }

    private static String legacyDirt(int meta) {
        return (meta & 3) == 2 ? "minecraft:podzol" : "minecraft:dirt";
    }

    /**
     * Returns a namespaced prefix that callers finish with a suffix such as _planks or _sapling;
     * values 6 and 7 fall back to oak.
     */
    private static String legacyWood(int meta) {
        return switch (meta & 7) {
            case 1 -> "minecraft:spruce";
            case 2 -> "minecraft:birch";
            case 3 -> "minecraft:jungle";
            case 4 -> "minecraft:acacia";
            case 5 -> "minecraft:dark_oak";
            default -> "minecraft:oak";
        };
    }

    private static String legacySand(int meta) {
        return (meta & 1) == 1 ? "minecraft:red_sand" : "minecraft:sand";
    }

    private static String legacySandstone(int meta) {
        return switch (meta & 3) {
            case 1 -> "minecraft:chiseled_sandstone";
            case 2 -> "minecraft:cut_sandstone";
            default -> "minecraft:sandstone";
        };
    }

    private static String legacyRedSandstone(int meta) {
        return switch (meta & 3) {
            case 1 -> "minecraft:chiseled_red_sandstone";
            case 2 -> "minecraft:cut_red_sandstone";
            default -> "minecraft:red_sandstone";
        };
    }

    private static String legacySapling(int meta) {
        return legacyWood(meta) + "_sapling";
    }

    /**
     * Bits 0–1 pick the wood and bits 2–3 the axis, so meta 6 gives birch with axis x:
     * birch_log[axis=x].
     */
    private static String legacyLog(int meta) {
        return legacyWood(meta & 3) + "_log[axis=" + legacyAxis(meta) + "]";
    }

    /**
     * Only value 1 of the low bits gives dark oak; the values 0, 2 and 3 give acacia.
     */
    private static String legacyNewLog(int meta) {
        return ((meta & 3) == 1 ? "minecraft:dark_oak_log" : "minecraft:acacia_log") + "[axis=" + legacyAxis(meta) + "]";
    }

    private static String legacyLeaves(int meta) {
        // The upper meta bits are discarded, and every leaf is written as persistent.
        return legacyWood(meta & 3) + "_leaves[persistent=true]";
    }

    private static String legacyNewLeaves(int meta) {
        return ((meta & 3) == 1 ? "minecraft:dark_oak_leaves" : "minecraft:acacia_leaves") + "[persistent=true]";
    }

    private static String legacyAxis(int meta) {
        // Value 0x0C, like 0, ends up as y.
        return switch (meta & 0x0C) {
            case 0x04 -> "x";
            case 0x08 -> "z";
            default -> "y";
        };
    }

    private static String legacyTallGrass(int meta) {
        return (meta & 3) == 2 ? "minecraft:fern" : "minecraft:short_grass";
    }

    /**
     * Value 2 has no case and, like 0, gives smooth_stone_slab.
     */
    private static String legacyStoneSlab(int meta) {
        return switch (meta & 7) {
            case 1 -> "minecraft:sandstone_slab";
            case 3 -> "minecraft:cobblestone_slab";
            case 4 -> "minecraft:brick_slab";
            case 5 -> "minecraft:stone_brick_slab";
            case 6 -> "minecraft:nether_brick_slab";
            case 7 -> "minecraft:quartz_slab";
            default -> "minecraft:smooth_stone_slab";
        };
    }

    private static String legacyStoneBrick(int meta) {
        return switch (meta & 3) {
            case 1 -> "minecraft:mossy_stone_bricks";
            case 2 -> "minecraft:cracked_stone_bricks";
            case 3 -> "minecraft:chiseled_stone_bricks";
            default -> "minecraft:stone_bricks";
        };
    }

    private static String legacyQuartz(int meta) {
        return switch (meta & 7) {
            case 1 -> "minecraft:chiseled_quartz_block";
            case 2 -> "minecraft:quartz_pillar[axis=y]";
            case 3 -> "minecraft:quartz_pillar[axis=z]";
            case 4 -> "minecraft:quartz_pillar[axis=x]";
            default -> "minecraft:quartz_block";
        };
    }

    private static String legacyPrismarine(int meta) {
        return switch (meta & 3) {
            case 1 -> "minecraft:prismarine_bricks";
            case 2 -> "minecraft:dark_prismarine";
            default -> "minecraft:prismarine";
        };
    }

    /**
     * Bits 0–1 give the facing and bit 2 the half, so meta 6 gives facing=south and half=top; the
     * shape is written as straight whatever the neighbours are.
     */
    private static String legacyStairs(String blockId, int meta) {
        String facing = switch (meta & 3) {
            case 0 -> "east";
            case 1 -> "west";
            case 2 -> "south";
            default -> "north";
        };
        String half = (meta & 4) == 0 ? "bottom" : "top";
        return blockId + "[facing=" + facing + ",half=" + half + ",shape=straight]";
    }

    private static String legacyDyeColor(int meta) {
        // Covers all sixteen values of the low nibble, with 15 reaching the default, black.
        return switch (meta & 0xF) {
            case 0 -> "white";
            case 1 -> "orange";
            case 2 -> "magenta";
            case 3 -> "light_blue";
            case 4 -> "yellow";
            case 5 -> "lime";
            case 6 -> "pink";
            case 7 -> "gray";
            case 8 -> "light_gray";
            case 9 -> "cyan";
            case 10 -> "purple";
            case 11 -> "blue";
            case 12 -> "brown";
            case 13 -> "green";
            case 14 -> "red";
            default -> "black";
        };
    }

    /**
     * Strips a trailing .schematic, so tower.schematic gives tower; other names are returned
     * whole.
     */
    private static String displayName(Path file) {
        String fileName = file.getFileName().toString();
        return fileName.endsWith(".schematic") ? fileName.substring(0, fileName.length() - ".schematic".length()) : fileName;
    }
}
