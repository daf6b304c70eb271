// Stand-in for the game's BlockState: a block with one value for each of its properties.
package net.minecraft.world.level.block.state;

import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;

public final class BlockState {
    private final Block block;
    private final Map<String, String> values;

    public BlockState(Block block, Map<String, String> values) {
        this.block = block;
        this.values = new TreeMap<>(values);
    }

    public Block getBlock() {
        return block;
    }

    public boolean isAir() {
        return block == Blocks.AIR;
    }

    public Stream<Property.Value<String>> getValues() {
        return values.entrySet().stream()
                .map(entry -> new Property.Value<>(block.property(entry.getKey()), entry.getValue()));
    }

    /**
     * The game throws for a property the block lacks; this stub accepts any property and value.
     */
    public <T extends Comparable<T>> BlockState setValue(Property<T> property, T value) {
        Map<String, String> changed = new TreeMap<>(values);
        changed.put(property.getName(), value.toString());
        return new BlockState(block, changed);
    }

    public FluidState getFluidState() {
        return block.fluidState();
    }

    /**
     * The game mixes this value further by squaring, multiplying and shifting; this stub does not.
     */
    public long getSeed(BlockPos pos) {
        return ((long) pos.getX() * 3129871L) ^ ((long) pos.getZ() * 116129781L) ^ pos.getY();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BlockState state && state.block == block && state.values.equals(values);
    }

    @Override
    public int hashCode() {
        return Objects.hash(block, values);
    }
}
