// Stand-in for the game's FluidRenderer: emits the faces of a fluid block in its 16-block section's space.
package net.minecraft.client.renderer.block;

import java.util.function.Function;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.FluidState;
import org.joml.Vector3f;

public final class FluidRenderer {
    /** A source block's surface sits below the top of its block. */
    private static final float SURFACE = 0.875F;

    public FluidRenderer(ModelManager.FluidStateModelSet models) {
    }

    /** A face that touches the same fluid is left out. */
    public void tesselate(BlockAndTintGetter level, BlockPos pos, Function<RenderType, VertexConsumer> buffers,
                          BlockState state, FluidState fluid) {
        VertexConsumer consumer = buffers.apply(RenderTypes.translucentMovingBlock());
        int color = fluid.fluid().color();
        float sectionX = pos.getX() & 15;
        float sectionY = pos.getY() & 15;
        float sectionZ = pos.getZ() & 15;
        for (Direction face : Direction.values()) {
            if (level.getFluidState(pos.relative(face)).equals(fluid)) {
                continue;
            }
            for (Vector3f corner : BlockStateModel.CUBE.quads().get(face.ordinal()).corners()) {
                // Every face gets full-bright light and the source-block height, whatever the
                // fluid's level or the light around it. The game lowers flowing fluid and reads
                // the light engine.
                consumer.addVertex(sectionX + corner.x, sectionY + corner.y * SURFACE, sectionZ + corner.z)
                        .setColor(color >> 16 & 0xFF, color >> 8 & 0xFF, color & 0xFF, 255)
                        .setUv(corner.x, corner.z)
                        .setUv2(LevelLightEngine.FULL_BRIGHT & 0xFFFF, LevelLightEngine.FULL_BRIGHT >>> 16)
                        .setNormal(face.getStepX(), face.getStepY(), face.getStepZ());
            }
        }
    }
}
