/*
 * Holds two corner positions that are set on their own; box builds a SelectionBox through
 * SelectionBox.between only when both are set.
 */
package com.fendeto.core.selection;

import com.fendeto.core.model.BlockPos3;

import java.util.Optional;

public final class HoloSelection {
	private BlockPos3 position1;
	private BlockPos3 position2;

	public Optional<BlockPos3> position1() {
		return Optional.ofNullable(this.position1);
	}

	public Optional<BlockPos3> position2() {
		return Optional.ofNullable(this.position2);
	}

	/**
	 * Passing null unsets this corner, so isComplete turns false and box returns empty.
	 */
	public void setPosition1(final BlockPos3 position) {
		this.position1 = position;
	}

	public void setPosition2(final BlockPos3 position) {
		this.position2 = position;
	}

	public void clear() {
		this.position1 = null;
		this.position2 = null;
	}

	public boolean isComplete() {
		return this.position1 != null && this.position2 != null;
	}

	public Optional<SelectionBox> box() {
		if (!isComplete()) {
			return Optional.empty();
		}
		return Optional.of(SelectionBox.between(this.position1, this.position2));
	}
}
