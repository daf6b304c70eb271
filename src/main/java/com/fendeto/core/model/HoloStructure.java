/*
 * Describes a whole hologram: a palette of block states, regions whose blocks point into that
 * palette by index, a default placement, overall dimensions and string metadata. The canonical
 * constructor fills in defaults, takes immutable copies and requires a non-empty palette. The
 * four-argument constructor infers the dimensions and uses empty metadata. Palette lookups return
 * air for any out-of-range index, and both the material count and the id and state accessors rely
 * on that.
 */
package com.fendeto.core.model;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public record HoloStructure(
        String name,
        List<HoloBlockState> palette,
        List<HoloRegion> regions,
        BlockPos3 defaultPlacement,
        BlockPos3 dimensions,
        Map<String, String> metadata
) {
    public static final String FORMAT_ID = "fendeto.structure.v1";
    public static final String REFERENCE_MODE_KEY = "reference";
    public static final String REFERENCE_MODE_PLAYER = "player";
    public static final String REFERENCE_POSITION_KEY = "referencePosition";
    public static final String REFERENCE_OFFSET_KEY = "referenceOffset";

    public HoloStructure(
            String name,
            List<HoloBlockState> palette,
            List<HoloRegion> regions,
            BlockPos3 defaultPlacement
    ) {
        this(name, palette, regions, defaultPlacement, inferDimensions(regions), Map.of());
    }

    public HoloStructure {
        name = name == null || name.isBlank() ? "Untitled Hologram" : name;
        palette = List.copyOf(palette);
        regions = List.copyOf(regions);
        defaultPlacement = defaultPlacement == null ? BlockPos3.ZERO : defaultPlacement;
        // Dimensions that are passed in are kept even if they don't match the blocks; only null
        // triggers inference.
        dimensions = dimensions == null ? inferDimensions(regions) : dimensions;
        metadata = Map.copyOf(metadata == null ? Map.of() : metadata);
        // A null palette or region list already fails earlier, in List.copyOf, with a
        // NullPointerException.
        if (palette.isEmpty()) {
            throw new IllegalArgumentException("palette must not be empty");
        }
    }

    public int blockCount() {
        int total = 0;
        for (HoloRegion region : regions) {
            total += region.blocks().size();
        }
        return total;
    }

    /**
     * Counts non-air blocks by id only, so states of one block that differ only in properties
     * merge. The result is sorted by count descending and ties by id, e.g. stone 5, dirt 5, oak 9
     * gives oak, dirt, stone. Indices outside the palette resolve to air and are not counted.
     */
    public List<MaterialRequirement> materialRequirements() {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (HoloRegion region : regions) {
            for (HoloBlock block : region.blocks()) {
                HoloBlockState state = blockState(block.paletteIndex());
                if (!state.isAir()) {
                    counts.merge(state.blockId(), 1, Integer::sum);
                }
            }
        }

        return counts.entrySet().stream()
                .map(entry -> new MaterialRequirement(entry.getKey(), entry.getValue()))
                .sorted((left, right) -> {
                    int byCount = Integer.compare(right.count(), left.count());
                    return byCount != 0 ? byCount : left.blockId().compareTo(right.blockId());
                })
                .toList();
    }

    public String blockId(int paletteIndex) {
        return blockState(paletteIndex).blockId();
    }

    public String blockStateString(int paletteIndex) {
        return blockState(paletteIndex).canonical();
    }

    public HoloBlockState blockState(int paletteIndex) {
        // Returns air instead of throwing for indices outside the palette.
        if (paletteIndex < 0 || paletteIndex >= palette.size()) {
            return HoloBlockState.AIR;
        }
        return palette.get(paletteIndex);
    }

    /**
     * Computes the inclusive bounding box of absolute positions (origin plus relative position),
     * air blocks included. For example, blocks at x=2 and x=5 give a width of 5 - 2 + 1 = 4. No
     * blocks gives ZERO.
     */
    private static BlockPos3 inferDimensions(List<HoloRegion> regions) {
        if (regions == null || regions.isEmpty()) {
            return BlockPos3.ZERO;
        }

        boolean foundBlock = false;
        int minX = 0;
        int minY = 0;
        int minZ = 0;
        int maxX = 0;
        int maxY = 0;
        int maxZ = 0;

        for (HoloRegion region : regions) {
            if (region == null) {
                continue;
            }
            for (HoloBlock block : region.blocks()) {
                BlockPos3 position = region.origin().add(block.relativePosition());
                // The first block seeds both min and max, so the initial zeros don't stretch the
                // box when all blocks lie away from 0.
                if (!foundBlock) {
                    minX = maxX = position.x();
                    minY = maxY = position.y();
                    minZ = maxZ = position.z();
                    foundBlock = true;
                } else {
                    minX = Math.min(minX, position.x());
                    minY = Math.min(minY, position.y());
                    minZ = Math.min(minZ, position.z());
                    maxX = Math.max(maxX, position.x());
                    maxY = Math.max(maxY, position.y());
                    maxZ = Math.max(maxZ, position.z());
                }
            }
        }

        return foundBlock
                ? new BlockPos3(maxX - minX + 1, maxY - minY + 1, maxZ - minZ + 1)
                : BlockPos3.ZERO;
    }

    /**
     * Null or blank values are left out, and the returned map is mutable and keeps insertion
     * order.
     */
    public static Map<String, String> metadata(String format, String source) {
        Map<String, String> values = new LinkedHashMap<>();
        if (format != null && !format.isBlank()) {
            values.put("format", format);
        }
        if (source != null && !source.isBlank()) {
            values.put("source", source);
        }
        return values;
    }
}
