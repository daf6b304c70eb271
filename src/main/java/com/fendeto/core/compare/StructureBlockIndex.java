/*
 * Groups a structure's non-air blocks into 16-block cubic sections, so a comparison can visit only
 * the sections that overlap a world-space box. build walks every region once and stores each
 * block's unrotated, structure-relative position and palette index in its section's bucket. It
 * then trims the buckets and copies them into an unmodifiable map. compareVisible maps the world
 * box back into unrotated structure space and collects the buckets it covers. It sorts them by
 * distance from the box centre and compares their blocks through StructureComparator.compareBlock
 * until the limit is reached. compareBlock is given the index's own structure, so the placement
 * passed in should be for that same structure.
 */
package com.fendeto.core.compare;

import com.fendeto.core.model.BlockPos3;
import com.fendeto.core.model.HoloBlock;
import com.fendeto.core.model.HoloRegion;
import com.fendeto.core.model.HoloStructure;
import com.fendeto.core.placement.StructurePlacement;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.function.Predicate;

public final class StructureBlockIndex {
    /**
     * Edge length of a section in blocks; sectionCoordinate and the section centre in
     * distanceSquaredToBucket both depend on it.
     */
    private static final int SECTION_SIZE = 16;
    private static final int SECTION_MASK = SECTION_SIZE - 1;

    private final HoloStructure structure;
    /**
     * Keyed by sectionKey of the section coordinates; a section has an entry only if build put at
     * least one non-air block in it.
     */
    private final Map<Long, BlockBucket> buckets;

    private StructureBlockIndex(HoloStructure structure, Map<Long, BlockBucket> buckets) {
        this.structure = structure;
        // Map.copyOf yields an unmodifiable map, so the set of buckets cannot change after
        // construction.
        this.buckets = Map.copyOf(buckets);
    }

    public static StructureBlockIndex build(HoloStructure structure) {
        Map<Long, BlockBucket> buckets = new HashMap<>();
        for (HoloRegion region : structure.regions()) {
            for (HoloBlock block : region.blocks()) {
                // Air blocks are not indexed, so compareVisible never reports positions where the
                // structure expects air, while the full scan in StructureComparator does.
                if (structure.blockState(block.paletteIndex()).isAir()) {
                    continue;
                }
                // Positions are stored before any placement transform, so the same index serves
                // any rotation or mirror, which is applied at query time.
                BlockPos3 relative = region.origin().add(block.relativePosition());
                int sectionX = sectionCoordinate(relative.x());
                int sectionY = sectionCoordinate(relative.y());
                int sectionZ = sectionCoordinate(relative.z());
                // The first block in a section creates its bucket; later blocks in that section
                // append to it.
                buckets.computeIfAbsent(
                                sectionKey(sectionX, sectionY, sectionZ),
                                ignored -> new BlockBucket(sectionX, sectionY, sectionZ))
                        .add(relative.x(), relative.y(), relative.z(), block.paletteIndex());
            }
        }
        // Trimming drops spare capacity; buckets receive no further blocks after this.
        for (BlockBucket bucket : buckets.values()) {
            bucket.trim();
        }
        return new StructureBlockIndex(structure, buckets);
    }

    public List<BlockComparison> compareVisible(
            StructurePlacement placement,
            WorldBlockView world,
            int maxBlocks,
            OptionalInt visibleLayerY,
            BlockPos3 minWorld,
            BlockPos3 maxWorld,
            Predicate<BlockPos3> worldPositionFilter) {
        // A non-positive limit or an index with no blocks returns an empty list without reading
        // the world.
        if (maxBlocks <= 0 || buckets.isEmpty()) {
            return List.of();
        }

        // The bounds enclose all eight inverse-transformed corners of the world box, so under
        // rotation they can cover more than the box itself; the per-block check below removes the
        // extra.
        RelativeBounds relativeBounds = unrotatedRelativeBounds(placement, minWorld, maxWorld);
        // Example: relative bounds minX = -3 and maxX = 20 give sections -1 through 1 on x.
        int minSectionX = sectionCoordinate(relativeBounds.minX());
        int minSectionY = sectionCoordinate(relativeBounds.minY());
        int minSectionZ = sectionCoordinate(relativeBounds.minZ());
        int maxSectionX = sectionCoordinate(relativeBounds.maxX());
        int maxSectionY = sectionCoordinate(relativeBounds.maxY());
        int maxSectionZ = sectionCoordinate(relativeBounds.maxZ());

        List<BucketCandidate> candidates = new ArrayList<>();
        for (int sectionX = minSectionX; sectionX <= maxSectionX; sectionX++) {
            for (int sectionY = minSectionY; sectionY <= maxSectionY; sectionY++) {
                for (int sectionZ = minSectionZ; sectionZ <= maxSectionZ; sectionZ++) {
                    // Sections in range that hold no blocks have no bucket and are skipped.
                    BlockBucket bucket = buckets.get(sectionKey(sectionX, sectionY, sectionZ));
                    if (bucket != null) {
                        candidates.add(new BucketCandidate(
                                bucket,
                                distanceSquaredToBucket(placement, bucket, minWorld, maxWorld)));
                    }
                }
            }
        }

        // Nearest sections first, so the block limit keeps the blocks closest to the view centre.
        candidates.sort(Comparator.comparingDouble(BucketCandidate::distanceSquared));
        // Capped by both the structure's block count and the limit, so a very large maxBlocks does
        // not allocate a very large list.
        int initialCapacity = Math.min(structure.blockCount(), maxBlocks);
        List<BlockComparison> results = new ArrayList<>(initialCapacity);
        for (BucketCandidate candidate : candidates) {
            BlockBucket bucket = candidate.bucket();
            for (int index = 0; index < bucket.size(); index++) {
                // Bucket positions are unrotated; transform gives the placed relative position
                // that is layer-filtered and reported.
                BlockPos3 unrotatedRelative = new BlockPos3(bucket.x(index), bucket.y(index), bucket.z(index));
                BlockPos3 relative = placement.transform(unrotatedRelative);
                // The layer filter compares the placed relative y, as the full scan does.
                if (visibleLayerY.isPresent() && relative.y() != visibleLayerY.getAsInt()) {
                    continue;
                }
                BlockPos3 worldPosition = placement.origin().add(relative);
                // A bucket can straddle the box edge, so each block is still tested against the
                // inclusive box and then the caller's filter, where null accepts everything.
                if (!contains(minWorld, maxWorld, worldPosition)
                        || (worldPositionFilter != null && !worldPositionFilter.test(worldPosition))) {
                    continue;
                }
                results.add(StructureComparator.compareBlock(
                        structure,
                        placement,
                        world,
                        bucket.paletteIndex(index),
                        relative,
                        worldPosition));
                // Checked after adding, so the list stops at exactly maxBlocks; blocks inside one
                // bucket keep build order, not distance order, and farther buckets are dropped.
                if (results.size() >= maxBlocks) {
                    return results;
                }
            }
        }
        return results;
    }

    /**
     * Subtracts the placement origin from both world corners, inverse-transforms each of the eight
     * corner combinations and keeps the per-axis min and max. Example: with origin (10, 64, 10)
     * and an inverseTransform that leaves positions unchanged, world box x 8..12, y 64..70, z
     * 10..10 becomes relative x -2..2, y 0..6, z 0..0.
     */
    private static RelativeBounds unrotatedRelativeBounds(
            StructurePlacement placement, BlockPos3 minWorld, BlockPos3 maxWorld) {
        BlockPos3 minRelative = minWorld.offset(
                -placement.origin().x(),
                -placement.origin().y(),
                -placement.origin().z());
        BlockPos3 maxRelative = maxWorld.offset(
                -placement.origin().x(),
                -placement.origin().y(),
                -placement.origin().z());
        RelativeBounds bounds = null;
        for (int x : new int[] {minRelative.x(), maxRelative.x()}) {
            for (int y : new int[] {minRelative.y(), maxRelative.y()}) {
                for (int z : new int[] {minRelative.z(), maxRelative.z()}) {
                    BlockPos3 unrotated = placement.inverseTransform(new BlockPos3(x, y, z));
                    bounds = bounds == null ? RelativeBounds.single(unrotated) : bounds.include(unrotated);
                }
            }
        }
        return bounds == null ? RelativeBounds.single(BlockPos3.ZERO) : bounds;
    }

    /**
     * Inclusive at both ends on every axis.
     */
    private static boolean contains(BlockPos3 min, BlockPos3 max, BlockPos3 pos) {
        return pos.x() >= min.x()
                && pos.x() <= max.x()
                && pos.y() >= min.y()
                && pos.y() <= max.y()
                && pos.z() >= min.z()
                && pos.z() <= max.z();
    }

    /**
     * Squared distance from the section's placed centre block to the midpoint of the world box;
     * used only to order buckets, so no square root is taken.
     */
    private static double distanceSquaredToBucket(
            StructurePlacement placement,
            BlockBucket bucket,
            BlockPos3 minWorld,
            BlockPos3 maxWorld) {
        // Example: sectionX = 2 gives 2 * 16 + 8 - 1 = 39, the lower of the two middle blocks of
        // 32..47.
        int centerX = bucket.sectionX() * SECTION_SIZE + SECTION_SIZE / 2 - 1;
        int centerY = bucket.sectionY() * SECTION_SIZE + SECTION_SIZE / 2 - 1;
        int centerZ = bucket.sectionZ() * SECTION_SIZE + SECTION_SIZE / 2 - 1;
        BlockPos3 rotatedCenter = placement.transform(new BlockPos3(centerX, centerY, centerZ));
        BlockPos3 worldCenter = placement.origin().add(rotatedCenter);
        // Doubles keep the half on odd spans: min 0 and max 5 give a midpoint of 2.5.
        double targetX = (minWorld.x() + maxWorld.x()) * 0.5;
        double targetY = (minWorld.y() + maxWorld.y()) * 0.5;
        double targetZ = (minWorld.z() + maxWorld.z()) * 0.5;
        double dx = worldCenter.x() - targetX;
        double dy = worldCenter.y() - targetY;
        double dz = worldCenter.z() - targetZ;
        return dx * dx + dy * dy + dz * dz;
    }

    private static int sectionCoordinate(int blockCoordinate) {
        // floorDiv keeps negatives in the right section: -1 maps to section -1 and 15 to section
        // 0, whereas plain division would put -1 in section 0.
        return Math.floorDiv(blockCoordinate, SECTION_SIZE);
    }

    // Packs the low 21 bits of each section coordinate into one long.
    private static long sectionKey(int sectionX, int sectionY, int sectionZ) {
        // Masking stops a negative coordinate's sign bits from spilling into the other fields: -1
        // becomes 0x1FFFFF within its own 21 bits.
        return ((long) (sectionX & 0x1F_FFFF) << 42)
                | ((long) (sectionY & 0x1F_FFFF) << 21)
                | ((long) (sectionZ & 0x1F_FFFF));
    }

    /**
     * Pairs a bucket with its distance so the sort computes each distance only once.
     */
    private record BucketCandidate(BlockBucket bucket, double distanceSquared) {
    }

    /**
     * Inclusive axis-aligned bounds in unrotated structure space; include returns a new, widened
     * record rather than changing this one.
     */
    private record RelativeBounds(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        static RelativeBounds single(BlockPos3 pos) {
            return new RelativeBounds(pos.x(), pos.y(), pos.z(), pos.x(), pos.y(), pos.z());
        }

        RelativeBounds include(BlockPos3 pos) {
            return new RelativeBounds(
                    Math.min(this.minX, pos.x()),
                    Math.min(this.minY, pos.y()),
                    Math.min(this.minZ, pos.z()),
                    Math.max(this.maxX, pos.x()),
                    Math.max(this.maxY, pos.y()),
                    Math.max(this.maxZ, pos.z()));
        }
    }

    // Stores blocks as consecutive (x, y, z, paletteIndex) quadruples.
    private static final class BlockBucket {
        private final int sectionX;
        private final int sectionY;
        private final int sectionZ;
        /**
         * Starts with room for 16 blocks and doubles whenever it is full.
         */
        private int[] data = new int[64];
        /**
         * Counts blocks, not ints; block i occupies data[4i] through data[4i + 3].
         */
        private int size;

        private BlockBucket(int sectionX, int sectionY, int sectionZ) {
            this.sectionX = sectionX;
            this.sectionY = sectionY;
            this.sectionZ = sectionZ;
        }

        private int sectionX() {
            return sectionX;
        }

        private int sectionY() {
            return sectionY;
        }

        private int sectionZ() {
            return sectionZ;
        }

        private int size() {
            return size;
        }

        private void add(int x, int y, int z, int paletteIndex) {
            int offset = size * 4;
            // Example: with 16 blocks stored, offset 64 plus 4 exceeds length 64, so the array
            // grows to 128.
            if (offset + 4 > data.length) {
                int[] expanded = new int[data.length * 2];
                System.arraycopy(data, 0, expanded, 0, data.length);
                data = expanded;
            }
            data[offset] = x;
            data[offset + 1] = y;
            data[offset + 2] = z;
            data[offset + 3] = paletteIndex;
            size++;
        }

        private void trim() {
            // After trimming, the array holds exactly size * 4 ints; any later add would grow it
            // again by doubling.
            int required = size * 4;
            if (required != data.length) {
                int[] trimmed = new int[required];
                System.arraycopy(data, 0, trimmed, 0, required);
                data = trimmed;
            }
        }

        private int x(int index) {
            return data[index * 4];
        }

        private int y(int index) {
            return data[index * 4 + 1];
        }

        private int z(int index) {
            return data[index * 4 + 2];
        }

        private int paletteIndex(int index) {
            return data[index * 4 + 3];
        }
    }
}
