// Stand-in for the game's SubmitNodeCollector (NeoForge's world-render submissions): records each submission.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import host.FrameRecorder;
import net.minecraft.client.renderer.rendertype.RenderType;

import java.util.ArrayList;
import java.util.List;

public final class SubmitNodeCollector {
    private final List<Runnable> submitted = new ArrayList<>();

    /** As in the game, the pose is copied now and the geometry is drawn later in the frame, by {@link #render()}. */
    public void submitCustomGeometry(PoseStack poseStack, RenderType type, CustomGeometryRenderer renderer) {
        PoseStack.Pose pose = poseStack.last().copy();
        submitted.add(() -> {
            FrameRecorder.RecordingConsumer consumer = new FrameRecorder.RecordingConsumer(type);
            renderer.render(pose, consumer);
            consumer.flush();
        });
    }

    /** Called by the host once the submit event has passed. */
    public void render() {
        submitted.forEach(Runnable::run);
    }

    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }
}
