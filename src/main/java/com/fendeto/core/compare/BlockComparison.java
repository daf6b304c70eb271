/*
 * Holds the outcome of checking one structure block against the world: both positions, the
 * expected and actual block id and state, and the resulting status.
 */
package com.fendeto.core.compare;

import com.fendeto.core.model.BlockPos3;

public record BlockComparison(
        BlockPos3 relativePosition,
        BlockPos3 worldPosition,
        String expectedBlockId,
        String expectedBlockState,
        String actualBlockId,
        String actualBlockState,
        ComparisonStatus status
) {
}
