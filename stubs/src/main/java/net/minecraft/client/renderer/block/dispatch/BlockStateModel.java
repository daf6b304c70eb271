// Stand-in for the game's BlockStateModel: the quads of a block; every stand-in block is a full cube.
package net.minecraft.client.renderer.block.dispatch;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.block.BakedQuad;
import net.minecraft.core.Direction;
import org.joml.Vector3f;

public record BlockStateModel(List<BakedQuad> quads) {
    public static final BlockStateModel CUBE = cube();

    private static BlockStateModel cube() {
        List<BakedQuad> quads = new ArrayList<>();
        for (Direction face : Direction.values()) {
            quads.add(new BakedQuad(faceCorners(face), face));
        }
        return new BlockStateModel(List.copyOf(quads));
    }

    /** The four corners of a unit cube's face, going round it. */
    static Vector3f[] faceCorners(Direction face) {
        Vector3f[] corners = new Vector3f[4];
        int axis = face.getStepX() != 0 ? 0 : face.getStepY() != 0 ? 1 : 2;
        float level = face.getStepX() + face.getStepY() + face.getStepZ() > 0 ? 1 : 0;
        float[][] square = {{0, 0}, {1, 0}, {1, 1}, {0, 1}};
        for (int i = 0; i < 4; i++) {
            float[] xyz = new float[3];
            xyz[axis] = level;
            xyz[(axis + 1) % 3] = square[i][0];
            xyz[(axis + 2) % 3] = square[i][1];
            corners[i] = new Vector3f(xyz[0], xyz[1], xyz[2]);
        }
        return corners;
    }
}
