/*
 * Immutable integer 3D coordinate, with component-wise addition used to turn region-relative
 * offsets into absolute positions.
 */
package com.fendeto.core.model;

public record BlockPos3(int x, int y, int z) {
    public static final BlockPos3 ZERO = new BlockPos3(0, 0, 0);

    public BlockPos3 add(BlockPos3 other) {
        return new BlockPos3(x + other.x, y + other.y, z + other.z);
    }

    public BlockPos3 offset(int dx, int dy, int dz) {
        return new BlockPos3(x + dx, y + dy, z + dz);
    }
}
