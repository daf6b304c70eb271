/*
 * Named group of blocks at an origin; defaults a missing name and origin and copies the block
 * list.
 */
package com.fendeto.core.model;

import java.util.List;

public record HoloRegion(String name, BlockPos3 origin, List<HoloBlock> blocks) {
    public HoloRegion {
        name = name == null || name.isBlank() ? "region" : name;
        origin = origin == null ? BlockPos3.ZERO : origin;
        blocks = List.copyOf(blocks);
    }
}
