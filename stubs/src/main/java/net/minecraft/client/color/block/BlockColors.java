// Stand-in for the game's BlockColors: the tint of a block; grass takes its biome's colour.
package net.minecraft.client.color.block;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockColors {
    public int getColor(BlockState state, BlockAndTintGetter level, BlockPos pos) {
        return state.getBlock() == Blocks.GRASS_BLOCK ? 0xFF000000 | level.getBlockTint(pos, (Biome biome, double x, double z) -> biome.grassColor()) : 0xFFFFFFFF;
    }
}
