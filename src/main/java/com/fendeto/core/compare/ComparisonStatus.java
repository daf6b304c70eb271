/*
 * Outcome for one block: the states match, the world has air, or the world has another block.
 */
package com.fendeto.core.compare;

public enum ComparisonStatus {
    CORRECT,
    MISSING,
    INCORRECT
}
