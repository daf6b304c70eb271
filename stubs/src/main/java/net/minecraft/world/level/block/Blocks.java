// Stand-in for the game's block list: the fixed set of blocks the stand-in game knows.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Fluids;

public final class Blocks {
    /**
     * Unlike the game's, these properties hold plain strings, and some are absent, such as snowy,
     * waterlogged and the fluids' level.
     */
    private static final Property<String> AXIS = Property.of("axis", "y", "x", "z");
    private static final Property<String> FACING = Property.of("facing", "north", "south", "west", "east");
    private static final Property<String> HALF = Property.of("half", "bottom", "top");
    private static final Property<String> SHAPE = Property.of("shape", "straight", "inner_left", "inner_right", "outer_left", "outer_right");

    public static final Block AIR = register("air", new Block(), false);
    public static final Block STONE = register("stone", new Block(), true);
    public static final Block DIRT = register("dirt", new Block(), true);
    public static final Block GRASS_BLOCK = register("grass_block", new Block(), true);
    public static final Block COBBLESTONE = register("cobblestone", new Block(), true);
    public static final Block OAK_PLANKS = register("oak_planks", new Block(), true);
    public static final Block OAK_LOG = register("oak_log", new Block(AXIS), true);
    public static final Block OAK_STAIRS = register("oak_stairs", new Block(FACING, HALF, SHAPE), true);
    public static final Block TORCH = register("torch", new Block(), true);
    public static final Block GLASS = register("glass", new Block(), true);
    public static final Block WHITE_WOOL = register("white_wool", new Block(), true);
    public static final Block WATER = register("water", new Block().withFluid(Fluids.WATER.defaultFluidState()), false);
    public static final Block LAVA = register("lava", new Block().withFluid(Fluids.LAVA.defaultFluidState()), false);
    public static final Block SHULKER_BOX = register("shulker_box", new ShulkerBoxBlock(), true);

    private Blocks() {
    }

    /** Touching this class registers its blocks. */
    public static void bootstrap() {
    }

    private static Block register(String path, Block block, boolean hasItem) {
        Identifier id = Identifier.fromNamespaceAndPath("minecraft", path);
        BuiltInRegistries.BLOCK.register(id, block);
        // Unlike the game, which registers block items in its item list, each block item is
        // registered here under its block's id.
        if (hasItem) {
            BlockItem item = new BlockItem(block);
            block.setItem(item);
            BuiltInRegistries.ITEM.register(id, item);
        }
        return block;
    }
}
