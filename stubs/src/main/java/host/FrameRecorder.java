// Part of the stand-in host: records what one frame draws, world vertices and GUI alike, and prints it.
package host;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.rendertype.RenderType;

public final class FrameRecorder {
    private static FrameRecorder current = new FrameRecorder();

    private final List<String> texts = new ArrayList<>();
    private final List<String> tooltips = new ArrayList<>();
    private final Set<String> missingTextures = new LinkedHashSet<>();
    private final Map<String, float[]> vertexBoxes = new LinkedHashMap<>();
    private final Map<String, Integer> vertexCounts = new LinkedHashMap<>();
    private int fills;
    private int outlines;
    private int items;
    private int blits;

    public static FrameRecorder current() {
        return current;
    }

    static void begin() {
        current = new FrameRecorder();
    }

    public void text(float x, float y, int color, String text) {
        texts.add(String.format(Locale.ROOT, "text \"%s\" at %d,%d color %08X", text, Math.round(x), Math.round(y), color));
    }

    public void tooltip(int x, int y, List<String> lines) {
        tooltips.add("tooltip at " + x + "," + y + ": " + String.join(" | ", lines));
    }

    public void fill() {
        fills++;
    }

    public void outline() {
        outlines++;
    }

    public void item() {
        items++;
    }

    public void blit(String texture, boolean found) {
        blits++;
        if (!found) {
            missingTextures.add(texture);
        }
    }

    void vertex(String type, int color, float x, float y, float z) {
        String key = String.format(Locale.ROOT, "%s color %08X", type, color);
        vertexCounts.merge(key, 1, Integer::sum);
        float[] box = vertexBoxes.computeIfAbsent(key, ignored -> new float[] {x, y, z, x, y, z});
        box[0] = Math.min(box[0], x);
        box[1] = Math.min(box[1], y);
        box[2] = Math.min(box[2], z);
        box[3] = Math.max(box[3], x);
        box[4] = Math.max(box[4], y);
        box[5] = Math.max(box[5], z);
    }

    /** World vertices arrive relative to the camera; the camera is added back so boxes read in world space. */
    void print(PrintStream out, double cameraX, double cameraY, double cameraZ) {
        for (Map.Entry<String, float[]> entry : vertexBoxes.entrySet()) {
            float[] box = entry.getValue();
            out.printf(Locale.ROOT, "vertices %s: %d from %.2f,%.2f,%.2f to %.2f,%.2f,%.2f%n", entry.getKey(), vertexCounts.get(entry.getKey()),
                    box[0] + cameraX, box[1] + cameraY, box[2] + cameraZ, box[3] + cameraX, box[4] + cameraY, box[5] + cameraZ);
        }
        texts.forEach(out::println);
        tooltips.forEach(out::println);
        out.println("fills " + fills + ", outlines " + outlines + ", items " + items + ", blits " + blits);
        missingTextures.forEach(texture -> out.println("missing texture " + texture + " (drawn blank)"));
    }

    /** A vertex buffer of one render type; a vertex counts once the next begins or the buffer is flushed. */
    public static final class RecordingConsumer implements VertexConsumer {
        private final String type;
        private float[] pending;
        private int color = 0xFFFFFFFF;

        public RecordingConsumer(RenderType type) {
            this.type = type.name();
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            flush();
            pending = new float[] {x, y, z};
            color = 0xFFFFFFFF;
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            color = (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF;
            return this;
        }

        /**
         * Texture coordinates, overlay, light, normals and line width are all dropped here, so
         * only position and color are recorded, unlike the game's vertex buffers.
         */
        @Override
        public VertexConsumer setUv(float u, float v) {
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            return this;
        }

        @Override
        public VertexConsumer setLineWidth(float width) {
            return this;
        }

        public void flush() {
            if (pending != null) {
                current.vertex(type, color, pending[0], pending[1], pending[2]);
                pending = null;
            }
        }
    }
}
