// Stand-in for the game's BakedQuad: one face of a block model, four corners in block space.
package net.minecraft.client.renderer.block;

import net.minecraft.core.Direction;
import org.joml.Vector3f;

public record BakedQuad(Vector3f[] corners, Direction direction) {
}
