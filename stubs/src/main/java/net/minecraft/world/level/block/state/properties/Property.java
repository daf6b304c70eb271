// Stand-in for the game's block state Property: a named property with a fixed list of values.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Optional;

public final class Property<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    private Property(String name, List<T> values) {
        this.name = name;
        this.values = List.copyOf(values);
    }

    /** The first value is the block's default. */
    public static Property<String> of(String name, String... values) {
        return new Property<>(name, List.of(values));
    }

    public String getName() {
        return name;
    }

    public T defaultValue() {
        return values.get(0);
    }

    public Optional<T> getValue(String raw) {
        return values.stream().filter(value -> value.toString().equals(raw)).findFirst();
    }

    public record Value<T extends Comparable<T>>(Property<T> property, T value) {
        public String valueName() {
            return value.toString();
        }
    }
}
