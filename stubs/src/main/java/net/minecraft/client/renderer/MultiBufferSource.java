// Stand-in for the game's MultiBufferSource (Fabric's world-render buffers): records what it is given.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexConsumer;
import host.FrameRecorder;
import net.minecraft.client.renderer.rendertype.RenderType;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    final class BufferSource implements MultiBufferSource {
        private final Map<RenderType, FrameRecorder.RecordingConsumer> open = new HashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return open.computeIfAbsent(type, FrameRecorder.RecordingConsumer::new);
        }

        /** Finishes the open buffer of that type, so its last vertex counts. */
        public void endBatch(RenderType type) {
            FrameRecorder.RecordingConsumer consumer = open.remove(type);
            if (consumer != null) {
                consumer.flush();
            }
        }
    }
}
