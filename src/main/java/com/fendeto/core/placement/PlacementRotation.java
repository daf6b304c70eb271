/*
 * Four horizontal quarter-turn orientations, each holding its turn count; clockwise and
 * counterClockwise step the count by one and map it back through fromQuarterTurns, whose floorMod
 * wraps any integer, so NONE.counterClockwise() gives COUNTERCLOCKWISE_90.
 */
package com.fendeto.core.placement;

import com.fendeto.core.model.BlockPos3;

public enum PlacementRotation {
	NONE(0),
	CLOCKWISE_90(1),
	CLOCKWISE_180(2),
	COUNTERCLOCKWISE_90(3);

	private final int quarterTurns;

	PlacementRotation(final int quarterTurns) {
		this.quarterTurns = quarterTurns;
	}

	public int quarterTurns() {
		return this.quarterTurns;
	}

	public PlacementRotation clockwise() {
		return fromQuarterTurns(this.quarterTurns + 1);
	}

	public PlacementRotation counterClockwise() {
		return fromQuarterTurns(this.quarterTurns - 1);
	}

	/**
	 * Moves a position into the turned box. With width 4 and length 2, CLOCKWISE_90 sends (3,0,1)
	 * to (0,0,3). Sizes below 1 count as 1.
	 */
	public BlockPos3 rotate(final BlockPos3 pos, final BlockPos3 dimensions) {
		final int width = Math.max(1, dimensions.x());
		final int length = Math.max(1, dimensions.z());
		return switch (this) {
			case NONE -> pos;
			case CLOCKWISE_90 -> new BlockPos3(length - 1 - pos.z(), pos.y(), pos.x());
			case CLOCKWISE_180 -> new BlockPos3(width - 1 - pos.x(), pos.y(), length - 1 - pos.z());
			case COUNTERCLOCKWISE_90 -> new BlockPos3(pos.z(), pos.y(), width - 1 - pos.x());
		};
	}

	public static PlacementRotation fromQuarterTurns(final int quarterTurns) {
		return switch (Math.floorMod(quarterTurns, 4)) {
			case 1 -> CLOCKWISE_90;
			case 2 -> CLOCKWISE_180;
			case 3 -> COUNTERCLOCKWISE_90;
			default -> NONE;
		};
	}
}
