// Stand-in for the game's BlockAndTintGetter: the world view a block renderer reads.
package net.minecraft.client.renderer.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.CardinalLighting;
import net.minecraft.world.level.ColorResolver;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.FluidState;

public interface BlockAndTintGetter {
    CardinalLighting cardinalLighting();

    LevelLightEngine getLightEngine();

    int getBlockTint(BlockPos pos, ColorResolver color);

    BlockEntity getBlockEntity(BlockPos pos);

    BlockState getBlockState(BlockPos pos);

    FluidState getFluidState(BlockPos pos);

    int getHeight();

    int getMinY();
}
