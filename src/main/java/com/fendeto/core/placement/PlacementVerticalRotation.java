/*
 * Four forward quarter-turn steps; next adds one turn, and fromQuarterTurns wraps any integer with
 * floorMod, so FORWARD_270.next() returns NONE and -1 maps to FORWARD_270.
 */
package com.fendeto.core.placement;

public enum PlacementVerticalRotation {
	NONE(0),
	FORWARD_90(1),
	FORWARD_180(2),
	FORWARD_270(3);

	private final int quarterTurns;

	PlacementVerticalRotation(final int quarterTurns) {
		this.quarterTurns = quarterTurns;
	}

	public int quarterTurns() {
		return this.quarterTurns;
	}

	public PlacementVerticalRotation next() {
		return fromQuarterTurns(this.quarterTurns + 1);
	}

	public static PlacementVerticalRotation fromQuarterTurns(final int quarterTurns) {
		return switch (Math.floorMod(quarterTurns, 4)) {
			case 1 -> FORWARD_90;
			case 2 -> FORWARD_180;
			case 3 -> FORWARD_270;
			default -> NONE;
		};
	}
}
