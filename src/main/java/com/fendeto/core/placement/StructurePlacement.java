/*
 * Places a structure at an origin with a horizontal turn, a vertical turn and an optional mirror,
 * and maps block positions between structure-local and placed coordinates. transform applies the
 * mirror, then the vertical turn, then the horizontal turn, and inverseTransform undoes them in
 * reverse, so the two must stay exact inverses. The turn and mirror methods return new records
 * whose origin shifts to keep the footprint centred.
 */
package com.fendeto.core.placement;

import com.fendeto.core.model.BlockPos3;
import com.fendeto.core.model.HoloStructure;

public record StructurePlacement(HoloStructure structure, BlockPos3 origin, PlacementRotation rotation, PlacementVerticalRotation verticalRotation, boolean mirrored) {
	public StructurePlacement(final HoloStructure structure, final BlockPos3 origin) {
		this(structure, origin, PlacementRotation.NONE, PlacementVerticalRotation.NONE, false);
	}

	public StructurePlacement(final HoloStructure structure, final BlockPos3 origin, final PlacementRotation rotation) {
		this(structure, origin, rotation, PlacementVerticalRotation.NONE, false);
	}

	/**
	 * Rejects a null structure. A null origin falls back to the structure's defaultPlacement, and
	 * null turns become NONE, so transform never switches on a null turn.
	 */
	public StructurePlacement {
		if (structure == null) {
			throw new IllegalArgumentException("structure must not be null");
		}
		origin = origin == null ? structure.defaultPlacement() : origin;
		rotation = rotation == null ? PlacementRotation.NONE : rotation;
		verticalRotation = verticalRotation == null ? PlacementVerticalRotation.NONE : verticalRotation;
	}

	public StructurePlacement moveBy(final int dx, final int dy, final int dz) {
		return new StructurePlacement(this.structure, this.origin.offset(dx, dy, dz), this.rotation, this.verticalRotation, this.mirrored);
	}

	public StructurePlacement rotateClockwise() {
		return rotateAroundCenter(this.rotation.clockwise());
	}

	public StructurePlacement rotateCounterClockwise() {
		return rotateAroundCenter(this.rotation.counterClockwise());
	}

	public StructurePlacement rotateVertically() {
		return transformAroundCenter(this.rotation, this.verticalRotation.next(), this.mirrored);
	}

	public StructurePlacement toggleMirror() {
		return transformAroundCenter(this.rotation, this.verticalRotation, !this.mirrored);
	}

	/**
	 * The vertical turn uses the base dimensions, but the horizontal turn needs the sizes after
	 * the vertical turn, because an odd vertical turn swaps height and depth.
	 */
	public BlockPos3 transform(final BlockPos3 pos) {
		final BlockPos3 dimensions = baseDimensions();
		BlockPos3 transformed = this.mirrored
			? new BlockPos3(dimensions.x() - 1 - pos.x(), pos.y(), pos.z())
			: pos;
		transformed = rotateVertically(transformed, dimensions, this.verticalRotation);
		final BlockPos3 verticalDimensions = verticalDimensions(dimensions, this.verticalRotation);
		return this.rotation.rotate(transformed, verticalDimensions);
	}

	/**
	 * Undoes the steps of transform in reverse order, each with the dimensions that step used
	 * going forward.
	 */
	public BlockPos3 inverseTransform(final BlockPos3 pos) {
		final BlockPos3 dimensions = baseDimensions();
		final BlockPos3 verticalDimensions = verticalDimensions(dimensions, this.verticalRotation);
		BlockPos3 transformed = inverseHorizontalRotation(pos, verticalDimensions, this.rotation);
		transformed = inverseVerticalRotation(transformed, dimensions, this.verticalRotation);
		return this.mirrored
			? new BlockPos3(dimensions.x() - 1 - transformed.x(), transformed.y(), transformed.z())
			: transformed;
	}

	public BlockPos3 rotatedDimensions() {
		return transformedDimensions(this.rotation, this.verticalRotation);
	}

	private StructurePlacement rotateAroundCenter(final PlacementRotation nextRotation) {
		return transformAroundCenter(nextRotation, this.verticalRotation, this.mirrored);
	}

	/**
	 * Shifts the origin by half the size change on each axis. Base (4,1,2) turning from NONE to
	 * CLOCKWISE_90 goes from (4,1,2) to (2,1,4), so dx is 1 and dz is -1. Integer division
	 * truncates toward zero, so the shifts from turning forward and back still cancel when a
	 * change is odd. A mirror keeps the size, so the origin stays put.
	 */
	private StructurePlacement transformAroundCenter(final PlacementRotation nextRotation, final PlacementVerticalRotation nextVerticalRotation, final boolean nextMirrored) {
		final BlockPos3 currentDimensions = transformedDimensions(this.rotation, this.verticalRotation);
		final BlockPos3 nextDimensions = transformedDimensions(nextRotation, nextVerticalRotation);
		final int dx = (currentDimensions.x() - nextDimensions.x()) / 2;
		final int dy = (currentDimensions.y() - nextDimensions.y()) / 2;
		final int dz = (currentDimensions.z() - nextDimensions.z()) / 2;
		return new StructurePlacement(this.structure, this.origin.offset(dx, dy, dz), nextRotation, nextVerticalRotation, nextMirrored);
	}

	/**
	 * Base (4,3,2) with FORWARD_90 becomes (4,2,3), and an odd horizontal turn then swaps x and z
	 * to give (3,2,4).
	 */
	private BlockPos3 transformedDimensions(final PlacementRotation targetRotation, final PlacementVerticalRotation targetVerticalRotation) {
		final BlockPos3 dimensions = verticalDimensions(baseDimensions(), targetVerticalRotation);
		if (targetRotation.quarterTurns() % 2 == 0) {
			return dimensions;
		}
		return new BlockPos3(dimensions.z(), dimensions.y(), dimensions.x());
	}

	/**
	 * Math.max catches Integer.MIN_VALUE, the one value that Math.abs leaves negative, and turns
	 * it into 0.
	 */
	private BlockPos3 baseDimensions() {
		final BlockPos3 dimensions = this.structure.dimensions();
		final int x = Math.max(0, Math.abs(dimensions.x()));
		final int y = Math.max(0, Math.abs(dimensions.y()));
		final int z = Math.max(0, Math.abs(dimensions.z()));
		return new BlockPos3(x, y, z);
	}

	private static BlockPos3 verticalDimensions(final BlockPos3 dimensions, final PlacementVerticalRotation rotation) {
		return rotation.quarterTurns() % 2 == 0
			? dimensions
			: new BlockPos3(dimensions.x(), dimensions.z(), dimensions.y());
	}

	/**
	 * Keeps x and turns y and z inside the box. FORWARD_90 sends (x,y,z) to (x, depth-1-z, y), so
	 * the new height range is the old depth and the new depth range is the old height.
	 */
	private static BlockPos3 rotateVertically(final BlockPos3 pos, final BlockPos3 dimensions, final PlacementVerticalRotation rotation) {
		return switch (rotation) {
			case NONE -> pos;
			case FORWARD_90 -> new BlockPos3(pos.x(), dimensions.z() - 1 - pos.z(), pos.y());
			case FORWARD_180 -> new BlockPos3(pos.x(), dimensions.y() - 1 - pos.y(), dimensions.z() - 1 - pos.z());
			case FORWARD_270 -> new BlockPos3(pos.x(), pos.z(), dimensions.y() - 1 - pos.y());
		};
	}

	/**
	 * Inverts PlacementRotation.rotate for the same dimensions. CLOCKWISE_90 there sends (x,y,z)
	 * to (L-1-z, y, x), so here (a,y,b) goes back to (b, y, L-1-a).
	 */
	private static BlockPos3 inverseHorizontalRotation(final BlockPos3 pos, final BlockPos3 dimensions, final PlacementRotation rotation) {
		final int width = Math.max(1, dimensions.x());
		final int length = Math.max(1, dimensions.z());
		return switch (rotation) {
			case NONE -> pos;
			case CLOCKWISE_90 -> new BlockPos3(pos.z(), pos.y(), length - 1 - pos.x());
			case CLOCKWISE_180 -> new BlockPos3(width - 1 - pos.x(), pos.y(), length - 1 - pos.z());
			case COUNTERCLOCKWISE_90 -> new BlockPos3(width - 1 - pos.z(), pos.y(), pos.x());
		};
	}

	/**
	 * FORWARD_90 going forward sends (x,y,z) to (x, D-1-z, y), with D the base depth, so here
	 * (x,a,b) goes back to (x, b, D-1-a). FORWARD_180 is its own inverse.
	 */
	private static BlockPos3 inverseVerticalRotation(final BlockPos3 pos, final BlockPos3 dimensions, final PlacementVerticalRotation rotation) {
		return switch (rotation) {
			case NONE -> pos;
			case FORWARD_90 -> new BlockPos3(pos.x(), pos.z(), dimensions.z() - 1 - pos.y());
			case FORWARD_180 -> new BlockPos3(pos.x(), dimensions.y() - 1 - pos.y(), dimensions.z() - 1 - pos.z());
			case FORWARD_270 -> new BlockPos3(pos.x(), dimensions.y() - 1 - pos.z(), pos.y());
		};
	}
}
