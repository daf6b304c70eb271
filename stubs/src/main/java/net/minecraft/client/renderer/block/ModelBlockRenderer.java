// Stand-in for the game's ModelBlockRenderer: hands each quad of a block model to the output.
package net.minecraft.client.renderer.block;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.lighting.LevelLightEngine;

public final class ModelBlockRenderer {
    private final boolean cull;
    private final BlockColors blockColors;

    public ModelBlockRenderer(boolean ambientOcclusion, boolean cull, BlockColors blockColors) {
        this.cull = cull;
        this.blockColors = blockColors;
    }

    /** With culling on, a face against a solid neighbour in the view is left out. */
    public void tesselateBlock(BlockQuadOutput output, float x, float y, float z, BlockAndTintGetter level,
                               BlockPos pos, BlockState state, BlockStateModel model, long seed) {
        int color = blockColors.getColor(state, level, pos);
        for (BakedQuad quad : model.quads()) {
            if (cull && !level.getBlockState(pos.relative(quad.direction())).isAir()) {
                continue;
            }
            output.put(x, y, z, quad, new QuadInstance(color, LevelLightEngine.FULL_BRIGHT, 0));
        }
    }
}
