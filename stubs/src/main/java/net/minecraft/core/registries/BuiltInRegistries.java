// Stand-in for the game's built-in registries of blocks and items, keyed by identifier.
package net.minecraft.core.registries;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>();
    public static final Registry<Item> ITEM = new Registry<>();

    static {
        Items.bootstrap();
        Blocks.bootstrap();
    }

    private BuiltInRegistries() {
    }

    public static final class Registry<T> {
        private final Map<Identifier, T> byId = new LinkedHashMap<>();
        private final Map<T, Identifier> byValue = new HashMap<>();

        public void register(Identifier id, T value) {
            byId.put(id, value);
            byValue.put(value, id);
        }

        public Identifier getKey(T value) {
            return byValue.get(value);
        }

        public boolean containsKey(Identifier id) {
            return byId.containsKey(id);
        }

        public T getValue(Identifier id) {
            // An unknown id gives null here. The game's block and item registries are defaulted
            // and give air instead.
            return byId.get(id);
        }
    }
}
