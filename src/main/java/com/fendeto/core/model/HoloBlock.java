/*
 * Pairs a region-relative position with a palette index and rejects negative indices.
 */
package com.fendeto.core.model;

public record HoloBlock(BlockPos3 relativePosition, int paletteIndex) {
    public HoloBlock {
        if (paletteIndex < 0) {
            throw new IllegalArgumentException("paletteIndex must be non-negative");
        }
    }
}
