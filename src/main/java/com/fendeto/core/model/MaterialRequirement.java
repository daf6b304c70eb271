/*
 * A block id with its required count; a blank id becomes air, and negative counts are rejected.
 */
package com.fendeto.core.model;

public record MaterialRequirement(String blockId, int count) {
    public MaterialRequirement {
        blockId = blockId == null || blockId.isBlank() ? "minecraft:air" : blockId;
        if (count < 0) {
            throw new IllegalArgumentException("count must be non-negative");
        }
    }
}
