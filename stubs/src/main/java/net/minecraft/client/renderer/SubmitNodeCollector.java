// Stand-in for the game's SubmitNodeCollector (NeoForge's world-render submissions): records each submission.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import host.FrameRecorder;
import net.minecraft.client.renderer.rendertype.RenderType;

public final class SubmitNodeCollector {
    /** The geometry is drawn at once, with the pose as it stands at submission. */
    public void submitCustomGeometry(PoseStack poseStack, RenderType type, CustomGeometryRenderer renderer) {
        FrameRecorder.RecordingConsumer consumer = new FrameRecorder.RecordingConsumer(type);
        renderer.render(poseStack.last().copy(), consumer);
        consumer.flush();
    }

    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }
}
