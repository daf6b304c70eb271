// Stand-in for the game's ModelManager: the block and fluid model sets.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.world.level.block.state.BlockState;

public final class ModelManager {
    private final BlockStateModelSet blockStateModels = new BlockStateModelSet();
    private final FluidStateModelSet fluidStateModels = new FluidStateModelSet();

    public BlockStateModelSet getBlockStateModelSet() {
        return blockStateModels;
    }

    public FluidStateModelSet getFluidStateModelSet() {
        return fluidStateModels;
    }

    public static final class BlockStateModelSet {
        public BlockStateModel get(BlockState state) {
            // Every state gets the full cube here. The game returns each state's own model.
            return BlockStateModel.CUBE;
        }
    }

    public static final class FluidStateModelSet {
    }
}
