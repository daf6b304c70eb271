package com.fendeto.core.selection;

import com.fendeto.core.model.BlockPos3;

/**
 * Inclusive box between two corners; min holds the smallest and max the largest coordinate on
 * each axis.
 */
public record SelectionBox(BlockPos3 min, BlockPos3 max) {
	public static SelectionBox between(final BlockPos3 first, final BlockPos3 second) {
		return new SelectionBox(
			new BlockPos3(Math.min(first.x(), second.x()), Math.min(first.y(), second.y()), Math.min(first.z(), second.z())),
			new BlockPos3(Math.max(first.x(), second.x()), Math.max(first.y(), second.y()), Math.max(first.z(), second.z()))
		);
	}

	/**
	 * Both corners count, so a box from x 2 to 5 is 4 wide.
	 */
	public BlockPos3 dimensions() {
		return new BlockPos3(this.max.x() - this.min.x() + 1, this.max.y() - this.min.y() + 1, this.max.z() - this.min.z() + 1);
	}

	public long volume() {
		final BlockPos3 dimensions = dimensions();
		return (long) dimensions.x() * dimensions.y() * dimensions.z();
	}
}
