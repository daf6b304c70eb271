// Stand-in for the game's item list: air and the bundle; block items come with their blocks.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Items {
    public static final Item AIR = register("air", new Item());
    public static final Item BUNDLE = register("bundle", new Item());

    private Items() {
    }

    /** Touching this class registers its items. */
    public static void bootstrap() {
    }

    private static Item register(String path, Item item) {
        BuiltInRegistries.ITEM.register(Identifier.fromNamespaceAndPath("minecraft", path), item);
        return item;
    }
}
