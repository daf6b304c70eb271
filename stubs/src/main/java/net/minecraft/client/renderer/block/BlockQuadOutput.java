// Stand-in for the game's BlockQuadOutput: where a block renderer sends each quad.
package net.minecraft.client.renderer.block;

@FunctionalInterface
public interface BlockQuadOutput {
    void put(float x, float y, float z, BakedQuad quad, QuadInstance instance);
}
