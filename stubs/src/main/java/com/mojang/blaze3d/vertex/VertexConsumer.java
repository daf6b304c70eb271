// Stand-in for the game's VertexConsumer: receives vertices one attribute at a time.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.block.BakedQuad;
import net.minecraft.client.renderer.block.QuadInstance;
import org.joml.Vector3f;

public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(int red, int green, int blue, int alpha);

    VertexConsumer setUv(float u, float v);

    VertexConsumer setUv1(int u, int v);

    VertexConsumer setUv2(int u, int v);

    VertexConsumer setNormal(float x, float y, float z);

    VertexConsumer setLineWidth(float width);

    /** A whole vertex at once; the colour is packed ARGB, light and overlay packed as two shorts. */
    default void addVertex(float x, float y, float z, int color, float u, float v, int light, int overlay,
                           float normalX, float normalY, float normalZ) {
        addVertex(x, y, z);
        setColor(color);
        setUv(u, v);
        setUv1(overlay & 0xFFFF, overlay >>> 16);
        setUv2(light & 0xFFFF, light >>> 16);
        setNormal(normalX, normalY, normalZ);
    }

    default VertexConsumer setColor(int argb) {
        return setColor(argb >>> 16 & 0xFF, argb >>> 8 & 0xFF, argb & 0xFF, argb >>> 24);
    }

    default VertexConsumer setColor(float red, float green, float blue, float alpha) {
        return setColor(Math.round(red * 255.0F), Math.round(green * 255.0F), Math.round(blue * 255.0F), Math.round(alpha * 255.0F));
    }

    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f position = pose.pose().transformPosition(x, y, z, new Vector3f());
        return addVertex(position.x, position.y, position.z);
    }

    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f normal = pose.normal().transform(new Vector3f(x, y, z));
        return setNormal(normal.x, normal.y, normal.z);
    }

    default void putBakedQuad(PoseStack.Pose pose, BakedQuad quad, QuadInstance instance) {
        Vector3f normal = pose.normal().transform(new Vector3f(quad.direction().getStepX(), quad.direction().getStepY(), quad.direction().getStepZ()));
        for (int corner = 0; corner < 4; corner++) {
            Vector3f position = pose.pose().transformPosition(quad.corners()[corner], new Vector3f());
            // Each corner gets a fixed texture coordinate, (0,0), (1,0), (1,1) and (0,1) in turn,
            // where the game takes them from the quad's own sprite data.
            addVertex(position.x, position.y, position.z, instance.color(), corner == 1 || corner == 2 ? 1 : 0, corner >= 2 ? 1 : 0,
                    instance.light(), instance.overlay(), normal.x, normal.y, normal.z);
        }
    }
}
