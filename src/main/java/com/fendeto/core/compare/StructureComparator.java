/*
 * Compares a placed structure against the world block by block. The shorter compare overloads add
 * an empty layer filter and an accept-all position filter. The full form then walks every block of
 * every region in stored order, places it, applies both filters and stops once maxBlocks results
 * are collected. compareBlock does the per-block work for this scan and for StructureBlockIndex:
 * it turns the expected state to match the placement, reads the world state and classifies the
 * pair.
 */
package com.fendeto.core.compare;

import com.fendeto.core.model.BlockPos3;
import com.fendeto.core.model.HoloBlock;
import com.fendeto.core.model.HoloBlockState;
import com.fendeto.core.model.HoloRegion;
import com.fendeto.core.model.HoloStructure;
import com.fendeto.core.placement.StructurePlacement;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.function.Predicate;

public final class StructureComparator {
    /**
     * Caps the initial list capacity when Integer.MAX_VALUE is passed as an unlimited limit.
     */
    public static final int DEFAULT_MAX_BLOCKS = 8192;

    public List<BlockComparison> compare(StructurePlacement placement, WorldBlockView world, int maxBlocks) {
        return compare(placement, world, maxBlocks, OptionalInt.empty());
    }

    public List<BlockComparison> compare(
            StructurePlacement placement,
            WorldBlockView world,
            int maxBlocks,
            OptionalInt visibleLayerY) {
        return compare(placement, world, maxBlocks, visibleLayerY, position -> true);
    }

    public List<BlockComparison> compare(
            StructurePlacement placement,
            WorldBlockView world,
            int maxBlocks,
            OptionalInt visibleLayerY,
            Predicate<BlockPos3> worldPositionFilter) {
        HoloStructure structure = placement.structure();
        // Example: a block count of 20000 with maxBlocks MAX_VALUE gives 8192, and a negative
        // maxBlocks gives 0, which ArrayList accepts.
        int initialCapacity = maxBlocks == Integer.MAX_VALUE
                ? Math.min(structure.blockCount(), DEFAULT_MAX_BLOCKS)
                : Math.min(structure.blockCount(), Math.max(0, maxBlocks));
        List<BlockComparison> results = new ArrayList<>(initialCapacity);
        for (HoloRegion region : structure.regions()) {
            for (HoloBlock block : region.blocks()) {
                BlockPos3 unrotatedRelative = region.origin().add(block.relativePosition());
                BlockPos3 relative = placement.transform(unrotatedRelative);
                // Compares the placed relative y, so the layer is chosen as the structure is
                // placed, not as it is stored.
                if (visibleLayerY.isPresent() && relative.y() != visibleLayerY.getAsInt()) {
                    continue;
                }
                BlockPos3 worldPosition = placement.origin().add(relative);
                // A null filter accepts every position.
                if (worldPositionFilter != null && !worldPositionFilter.test(worldPosition)) {
                    continue;
                }
                // Checked before adding, so at most maxBlocks results are returned and a zero or
                // negative limit yields an empty list. Unlike the index, this scan also compares
                // air blocks from the structure.
                if (results.size() >= maxBlocks) {
                    return results;
                }
                results.add(compareBlock(
                        structure,
                        placement,
                        world,
                        block.paletteIndex(),
                        relative,
                        worldPosition));
            }
        }
        return results;
    }

    /**
     * Package-private so StructureBlockIndex uses the same expected-state transform and status
     * rules. The expected state is turned by the placement's rotations and mirror so it matches
     * the world.
     */
    static BlockComparison compareBlock(
            HoloStructure structure,
            StructurePlacement placement,
            WorldBlockView world,
            int paletteIndex,
            BlockPos3 relative,
            BlockPos3 worldPosition) {
        HoloBlockState expected = structure.blockState(paletteIndex).transformed(
                placement.rotation().quarterTurns(),
                placement.verticalRotation().quarterTurns(),
                placement.mirrored());
        // A null or blank answer from the view is read as air, so it counts as MISSING unless air
        // is expected.
        HoloBlockState actual = HoloBlockState.parse(normalizeBlockState(world.blockStateAt(worldPosition)));
        return new BlockComparison(
                relative,
                worldPosition,
                expected.blockId(),
                expected.canonical(),
                actual.blockId(),
                actual.canonical(),
                statusFor(expected, actual));
    }

    private static String normalizeBlockState(String blockState) {
        return blockState == null || blockState.isBlank() ? "minecraft:air" : blockState;
    }

    private static ComparisonStatus statusFor(HoloBlockState expected, HoloBlockState actual) {
        // Equality is checked before the air test, so expected air against actual air is CORRECT,
        // not MISSING.
        if (expected.canonical().equals(actual.canonical())) {
            return ComparisonStatus.CORRECT;
        }
        if (actual.isAir()) {
            return ComparisonStatus.MISSING;
        }
        return ComparisonStatus.INCORRECT;
    }
}
