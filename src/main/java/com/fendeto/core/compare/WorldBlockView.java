/*
 * Supplies block state strings by position, letting comparison code run without a live world.
 */
package com.fendeto.core.compare;

import com.fendeto.core.model.BlockPos3;

@FunctionalInterface
public interface WorldBlockView {
    String blockStateAt(BlockPos3 pos);

    default boolean isChunkLoaded(int chunkX, int chunkZ) {
        return true;
    }
}
