/*
 * Draws a client-side hologram of a placed structure each frame, plus any selection box and
 * selection corner markers. It gets block comparisons of expected against actual state and draws
 * translucent, status-tinted ghost models for blocks that are not correct. It then draws coloured
 * line outlines, the structure bounds, the active layer slab and the selection shapes. Comparisons
 * come from one static ComparisonCache, which recomputes them only when the context changes, when
 * three game ticks pass or when the camera moves four blocks. Expected states parsed from strings
 * and world states turned into canonical strings are both memoized in static maps that live for
 * the whole session.
 */
package com.fendeto.fabric;

import com.fendeto.core.client.FendeToClientCore;
import com.fendeto.core.client.HoloRenderConfig;
import com.fendeto.core.compare.BlockComparison;
import com.fendeto.core.compare.ComparisonStatus;
import com.fendeto.core.model.BlockPos3;
import com.fendeto.core.model.HoloBlockState;
import com.fendeto.core.placement.StructurePlacement;
import com.fendeto.core.selection.SelectionBox;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.BlockQuadOutput;
import net.minecraft.client.renderer.block.FluidRenderer;
import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.CardinalLighting;
import net.minecraft.world.level.ColorResolver;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Only static members, with a private constructor. Every piece of state it keeps across frames
 * lives in the static caches below, which are plain HashMaps read and written without locking.
 */
final class FendeToFabricOverlayRenderer {
    /**
     * Outlines are shrunk by this amount on every side, so a block's box spans 0.02 to 0.98 inside
     * its cell rather than lying on the cell faces.
     */
    private static final double BOX_INSET = 0.02;
    /**
     * Ghost models and fluid ghosts both write to this type, so one endBatch(MODEL_TYPE) flushes
     * both kinds.
     */
    private static final RenderType MODEL_TYPE = RenderTypes.translucentMovingBlock();
    private static final RenderType LINE_TYPE = RenderTypes.lines();
    /**
     * Passed to compareVisible as its budget. Layer view passes twice this value (131072 instead
     * of 65536).
     */
    private static final int MAX_RENDER_COMPARISONS = 65536;
    private static final int MAX_LAYER_RENDER_COMPARISONS = 131072;
    /**
     * After this many drawn blocks, render flushes the buffer mid-loop so pending geometry does
     * not keep growing for very large structures.
     */
    private static final int MODEL_BATCH_BLOCKS = 2048;
    private static final int OUTLINE_BATCH_BLOCKS = 8192;
    /**
     * Cached comparisons are reused until this many game ticks have passed, or until the camera
     * has moved by the square root of the next constant (4 blocks).
     */
    private static final int COMPARISON_CACHE_TICKS = 3;
    private static final double COMPARISON_CACHE_CAMERA_MOVE_SQUARED = 16.0;
    /**
     * Maps each world BlockState instance to its canonical "id[prop=value,...]" string, so the
     * string is built once per state.
     */
    private static final Map<BlockState, String> BLOCK_STATE_STRING_CACHE = new HashMap<>();
    /**
     * Maps each raw expected-state string to its parsed BlockState. Unknown ids are cached as air
     * too, so they are parsed only once.
     */
    private static final Map<String, BlockState> EXPECTED_BLOCK_STATE_CACHE = new HashMap<>();
    private static final ComparisonCache COMPARISON_CACHE = new ComparisonCache();
    private static final Color COLOR_CORRECT = new Color(0.20F, 0.95F, 0.35F);
    private static final Color COLOR_MISSING = new Color(1.0F, 1.0F, 1.0F);
    private static final Color COLOR_INCORRECT = new Color(1.0F, 0.18F, 0.18F);

    private FendeToFabricOverlayRenderer() {
    }

    /**
     * Rendering happens in a fixed order: the comparison list first, then ghost models flushed
     * under MODEL_TYPE, then all line work on a single LINE_TYPE buffer. Schematic drawing needs
     * both rendering enabled and a placement. Selection shapes are drawn whenever they exist, even
     * with rendering off.
     */
    static void render(FendeToClientCore core, LevelRenderContext context) {
        Minecraft client = Minecraft.getInstance();
        // With no level or player there is nothing to compare against or draw relative to.
        if (core == null || client.level == null || client.player == null) {
            return;
        }

        HoloRenderConfig config = core.renderConfig();
        Optional<StructurePlacement> activePlacement = core.placement();
        Optional<SelectionBox> selectionBox = core.selectionBox();
        Optional<BlockPos3> selectionPosition1 = core.selectionPosition1();
        Optional<BlockPos3> selectionPosition2 = core.selectionPosition2();
        boolean renderSchematic = core.renderEnabled() && activePlacement.isPresent();
        // Skips all buffer work when there is neither a schematic nor any selection to show.
        if (!renderSchematic && selectionBox.isEmpty() && selectionPosition1.isEmpty() && selectionPosition2.isEmpty()) {
            return;
        }

        Vec3 camera = client.gameRenderer.getMainCamera().position();
        // The radius is the smaller of the game's view distance and the configured maximum, but
        // never less than 16. The cube built from it is the coarse search area handed to the
        // comparison step.
        int renderDistanceBlocks = renderDistanceBlocks(client, config);
        BlockPos3 minVisibleWorld = visibleWorldMin(camera, renderDistanceBlocks);
        BlockPos3 maxVisibleWorld = visibleWorldMax(camera, renderDistanceBlocks);
        int renderBudget = core.layerViewEnabled() ? MAX_LAYER_RENDER_COMPARISONS : MAX_RENDER_COMPARISONS;
        // When the schematic is hidden the list is empty, so both model and outline loops do
        // nothing, while the selection shapes below still draw.
        List<BlockComparison> comparisons = renderSchematic
            ? COMPARISON_CACHE.get(
                core,
                activePlacement.get(),
                client,
                camera,
                renderDistanceBlocks,
                renderBudget,
                minVisibleWorld,
                maxVisibleWorld
            )
            : List.of();

        PoseStack poseStack = context.poseStack();
        MultiBufferSource.BufferSource bufferSource = context.bufferSource();
        poseStack.pushPose();
        // Shifts by the negative camera position so everything drawn after this can use absolute
        // world block coordinates. Fluids are the exception: they add their own offset because
        // they bypass the pose.
        poseStack.translate(-camera.x(), -camera.y(), -camera.z());

        if (renderSchematic) {
            // New renderers are created every frame. The fluid renderer takes the current fluid
            // model set from the model manager.
            ModelBlockRenderer modelRenderer = new ModelBlockRenderer(false, false, client.getBlockColors());
            FluidRenderer fluidRenderer = new FluidRenderer(client.getModelManager().getFluidStateModelSet());
            int modelBatchBlocks = 0;
            for (BlockComparison comparison : comparisons) {
                if (!shouldRenderModel(comparison, config)) {
                    continue;
                }

                drawGhostModel(client, poseStack, bufferSource, modelRenderer, fluidRenderer, comparison, config, camera);
                modelBatchBlocks++;
                // Example: with 5000 ghost blocks, flushes happen after blocks 2048 and 4096, and
                // the last 904 are flushed after the loop.
                if (modelBatchBlocks >= MODEL_BATCH_BLOCKS) {
                    bufferSource.endBatch(MODEL_TYPE);
                    modelBatchBlocks = 0;
                }
            }

            // Flushes whatever is left below the batch size. Without it, the last partial batch
            // would remain pending in the buffer.
            bufferSource.endBatch(MODEL_TYPE);
        }

        VertexConsumer lines = bufferSource.getBuffer(LINE_TYPE);
        // Outlines include CORRECT blocks when they are enabled, unlike models, so correct blocks
        // appear only as faint boxes.
        if (renderSchematic && config.renderOutlines()) {
            int outlineBatchBlocks = 0;
            for (BlockComparison comparison : comparisons) {
                if (!shouldRenderOutline(comparison, config)) {
                    continue;
                }

                drawLineBlock(poseStack, lines, comparison);
                outlineBatchBlocks++;
                if (outlineBatchBlocks >= OUTLINE_BATCH_BLOCKS) {
                    bufferSource.endBatch(LINE_TYPE);
                    // After endBatch, the earlier consumer for this type is ended, so a fresh one
                    // must be fetched before more lines are added.
                    lines = bufferSource.getBuffer(LINE_TYPE);
                    outlineBatchBlocks = 0;
                }
            }
        }

        if (renderSchematic) {
            drawSchematicBounds(poseStack, lines, activePlacement.get(), core);
        }
        if (selectionBox.isPresent()) {
            drawSelectionBox(poseStack, lines, selectionBox.get());
        }
        if (selectionPosition1.isPresent()) {
            // The two markers use different insets (0.015 and 0.075). When both positions are the
            // same block, the second box sits visibly inside the first instead of overlapping it.
            drawSelectionPositionMarker(poseStack, lines, selectionPosition1.get(), new Color(0.20F, 1.0F, 0.25F), 0.015F);
        }
        if (selectionPosition2.isPresent()) {
            drawSelectionPositionMarker(poseStack, lines, selectionPosition2.get(), new Color(1.0F, 0.22F, 0.12F), 0.075F);
        }
        // One flush covers bounds, selection box and markers, because they all share the lines
        // consumer fetched above.
        bufferSource.endBatch(LINE_TYPE);

        // Must match the pushPose above so the camera translation does not leak into later
        // renderers that use the same context pose stack.
        poseStack.popPose();
    }

    /**
     * Reads the live world state at the position and returns its canonical string. This is the
     * actual-state lookup that compareVisible receives.
     */
    private static String blockStateAt(Minecraft client, BlockPos3 pos) {
        BlockState state = client.level.getBlockState(new BlockPos(pos.x(), pos.y(), pos.z()));
        return BLOCK_STATE_STRING_CACHE.computeIfAbsent(state, FendeToFabricOverlayRenderer::canonicalBlockState);
    }

    /**
     * Property entries are sorted as whole "name=value" strings. For example, properties b=2 and
     * a=1 produce "ns:id[a=1,b=2]", so output does not depend on property order. A block with no
     * properties gives only the id, and a block with no registry key is reported as
     * "minecraft:air".
     */
    private static String canonicalBlockState(BlockState state) {
        Identifier key = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        String blockId = key == null ? "minecraft:air" : key.toString();
        List<String> properties = state.getValues()
            .map(value -> value.property().getName() + "=" + value.valueName())
            .sorted()
            .toList();
        return properties.isEmpty() ? blockId : blockId + "[" + String.join(",", properties) + "]";
    }

    /**
     * Correct blocks never get a ghost model. They can still get an outline if showCorrectBlocks
     * is on.
     */
    private static boolean shouldRenderModel(BlockComparison comparison, HoloRenderConfig config) {
        return shouldRender(comparison, config) && comparison.status() != ComparisonStatus.CORRECT;
    }

    private static boolean shouldRenderOutline(BlockComparison comparison, HoloRenderConfig config) {
        return shouldRender(comparison, config);
    }

    /**
     * Expected air is never drawn. Each of the three statuses is then gated by its own config
     * toggle; for example, a MISSING block with showMissingBlocks off returns false here.
     */
    private static boolean shouldRender(BlockComparison comparison, HoloRenderConfig config) {
        if ("minecraft:air".equals(comparison.expectedBlockId())) {
            return false;
        }
        if (comparison.status() == ComparisonStatus.CORRECT && !config.showCorrectBlocks()) {
            return false;
        }
        if (comparison.status() == ComparisonStatus.MISSING && !config.showMissingBlocks()) {
            return false;
        }
        return comparison.status() != ComparisonStatus.INCORRECT || config.showIncorrectBlocks();
    }

    /**
     * Measures from the block centre. For example, block (10,64,10) has centre (10.5,64.5,10.5); a
     * camera at (0.5,64.5,0.5) is about 14.1 away, which is inside a 16-block radius. Because the
     * test uses <=, points exactly on the sphere count as visible.
     */
    private static boolean isWithinRenderDistance(BlockPos3 pos, Vec3 camera, int renderDistanceBlocks) {
        double dx = pos.x() + 0.5 - camera.x();
        double dy = pos.y() + 0.5 - camera.y();
        double dz = pos.z() + 0.5 - camera.z();
        double maxDistance = renderDistanceBlocks;
        return dx * dx + dy * dy + dz * dz <= maxDistance * maxDistance;
    }

    /**
     * Chunks are converted to blocks, then capped by the config. Examples: 12 chunks gives 192 and
     * a config of 128 gives 128; a config of 8 is raised to the floor of 16.
     */
    private static int renderDistanceBlocks(Minecraft client, HoloRenderConfig config) {
        int minecraftDistance = Math.max(16, client.options.getEffectiveRenderDistance() * 16);
        return Math.max(16, Math.min(minecraftDistance, config.maxRenderDistance()));
    }

    /**
     * With visibleWorldMax, forms the axis-aligned cube around the sphere. isWithinRenderDistance
     * later trims that cube down to the sphere.
     */
    private static BlockPos3 visibleWorldMin(Vec3 camera, int renderDistanceBlocks) {
        return new BlockPos3(
            (int) Math.floor(camera.x() - renderDistanceBlocks),
            (int) Math.floor(camera.y() - renderDistanceBlocks),
            (int) Math.floor(camera.z() - renderDistanceBlocks)
        );
    }

    private static BlockPos3 visibleWorldMax(Vec3 camera, int renderDistanceBlocks) {
        return new BlockPos3(
            (int) Math.floor(camera.x() + renderDistanceBlocks),
            (int) Math.floor(camera.y() + renderDistanceBlocks),
            (int) Math.floor(camera.z() + renderDistanceBlocks)
        );
    }

    /**
     * Draws one expected block as a translucent, tinted model at its world position, or hands
     * water and lava blocks to the fluid path.
     */
    private static void drawGhostModel(
        Minecraft client,
        PoseStack poseStack,
        MultiBufferSource.BufferSource bufferSource,
        ModelBlockRenderer modelRenderer,
        FluidRenderer fluidRenderer,
        BlockComparison comparison,
        HoloRenderConfig config,
        Vec3 camera
    ) {
        BlockPos3 pos = comparison.worldPosition();
        BlockPos blockPos = new BlockPos(pos.x(), pos.y(), pos.z());
        BlockState state = parseBlockState(comparison.expectedBlockState());
        // Unknown or unparsable ids come back from parsing as air, so they end up here and draw
        // nothing.
        if (state.getBlock() == Blocks.AIR) {
            return;
        }

        if (isFluidBlock(state)) {
            drawFluidBlock(client, bufferSource, fluidRenderer, blockPos, state, colorFor(comparison.status()), config.opacity(), camera);
            return;
        }

        Color color = colorFor(comparison.status());
        VertexConsumer tinted = new TintedVertexConsumer(bufferSource.getBuffer(MODEL_TYPE), color, config.opacity());
        // The model sees only its own expected state. Every other position reads as air, while
        // light and biome tints come from the real level.
        BlockAndTintGetter blockView = new SingleBlockView(client, blockPos, state);
        BlockStateModel model = client.getModelManager().getBlockStateModelSet().get(state);
        // The lambda reads poseStack.last() when each quad is emitted, so it picks up the
        // per-block translation pushed just below.
        BlockQuadOutput output = (x, y, z, quad, instance) -> tinted.putBakedQuad(poseStack.last(), quad, instance);

        poseStack.pushPose();
        poseStack.translate(pos.x(), pos.y(), pos.z());
        // The renderer is given a zero offset, so the block's position comes entirely from the
        // pose translation. The state's positional seed keeps random model variants consistent
        // with the same block placed in the world.
        modelRenderer.tesselateBlock(output, 0.0F, 0.0F, 0.0F, blockView, blockPos, state, model, state.getSeed(blockPos));
        poseStack.popPose();
    }

    private static BlockState parseBlockState(String rawState) {
        // Null and the empty string share a single cache entry.
        String cacheKey = rawState == null ? "" : rawState;
        return EXPECTED_BLOCK_STATE_CACHE.computeIfAbsent(cacheKey, FendeToFabricOverlayRenderer::parseBlockStateUncached);
    }

    /**
     * Starts from the block's default state and applies each listed property. Names the block does
     * not define are skipped, and values that fail to parse leave that property at its default. An
     * unregistered or malformed id yields air.
     */
    private static BlockState parseBlockStateUncached(String rawState) {
        HoloBlockState state = HoloBlockState.parse(rawState);
        Identifier identifier = Identifier.tryParse(state.blockId());
        if (identifier == null || !BuiltInRegistries.BLOCK.containsKey(identifier)) {
            return Blocks.AIR.defaultBlockState();
        }

        Block block = BuiltInRegistries.BLOCK.getValue(identifier);
        BlockState parsed = block.defaultBlockState();
        for (Map.Entry<String, String> entry : state.properties().entrySet()) {
            Property<?> property = block.getStateDefinition().getProperty(entry.getKey());
            if (property != null) {
                parsed = applyProperty(parsed, property, entry.getValue());
            }
        }
        return parsed;
    }

    /**
     * T ties the parsed value to the property's own type, so setValue type-checks for whatever
     * property was looked up by name.
     */
    private static <T extends Comparable<T>> BlockState applyProperty(BlockState state, Property<T> property, String rawValue) {
        Optional<T> value = property.getValue(rawValue);
        return value.map(parsed -> state.setValue(property, parsed)).orElse(state);
    }

    /**
     * Only the water and lava blocks themselves take the fluid path. Any other block, whatever its
     * fluid state, goes through the model path.
     */
    private static boolean isFluidBlock(BlockState state) {
        return state.getBlock() == Blocks.WATER || state.getBlock() == Blocks.LAVA;
    }

    private static void drawFluidBlock(
        Minecraft client,
        MultiBufferSource.BufferSource bufferSource,
        FluidRenderer fluidRenderer,
        BlockPos blockPos,
        BlockState state,
        Color color,
        float opacity,
        Vec3 camera
    ) {
        FluidState fluidState = state.getFluidState();
        // A fluid block whose fluid state is empty has nothing to tessellate.
        if (fluidState.isEmpty()) {
            return;
        }

        // The fluid renderer emits section-local vertices, so shift them by the section origin relative to the camera.
        int sectionX = blockPos.getX() & ~15;
        // Clearing the low four bits rounds down to the 16-block section origin, including for
        // negative values: x = 37 gives 32, and x = -5 gives -16.
        int sectionY = blockPos.getY() & ~15;
        int sectionZ = blockPos.getZ() & ~15;
        // The offset also subtracts the camera position, because fluid vertices go straight to the
        // buffer and never pass through the camera-translated pose.
        VertexConsumer tinted = new TintedVertexConsumer(
            bufferSource.getBuffer(MODEL_TYPE),
            color,
            opacity,
            (float) (sectionX - camera.x()),
            (float) (sectionY - camera.y()),
            (float) (sectionZ - camera.z())
        );
        BlockAndTintGetter blockView = new SingleBlockView(client, blockPos, state);
        // Every layer the fluid renderer asks for gets the same tinted consumer, so all fluid
        // faces land in MODEL_TYPE.
        fluidRenderer.tesselate(blockView, blockPos, layer -> tinted, state, fluidState);
    }

    private static void drawLineBlock(PoseStack poseStack, VertexConsumer lines, BlockComparison comparison) {
        BlockPos3 pos = comparison.worldPosition();
        Color color = colorFor(comparison.status());
        PoseStack.Pose pose = poseStack.last();
        float minX = (float) (pos.x() + BOX_INSET);
        float minY = (float) (pos.y() + BOX_INSET);
        float minZ = (float) (pos.z() + BOX_INSET);
        float maxX = (float) (pos.x() + 1.0 - BOX_INSET);
        float maxY = (float) (pos.y() + 1.0 - BOX_INSET);
        float maxZ = (float) (pos.z() + 1.0 - BOX_INSET);
        // Correct blocks get a fainter outline (0.45) than missing or incorrect blocks (0.95).
        float alpha = comparison.status() == ComparisonStatus.CORRECT ? 0.45F : 0.95F;
        lineBox(pose, lines, minX, minY, minZ, maxX, maxY, maxZ, color, alpha);
    }

    /**
     * Outlines the whole rotated footprint from the origin. For example, origin (100,64,-20) with
     * dimensions (5,3,7) gives a box from x 100 to 105, y 64 to 67 and z -20 to -13. A zero or
     * negative dimension draws nothing, not even the layer slab.
     */
    private static void drawSchematicBounds(PoseStack poseStack, VertexConsumer lines, StructurePlacement placement, FendeToClientCore core) {
        var dimensions = placement.rotatedDimensions();
        if (dimensions.x() <= 0 || dimensions.y() <= 0 || dimensions.z() <= 0) {
            return;
        }

        BlockPos3 origin = placement.origin();
        float minX = origin.x();
        float minY = origin.y();
        float minZ = origin.z();
        float maxX = origin.x() + dimensions.x();
        float maxY = origin.y() + dimensions.y();
        float maxZ = origin.z() + dimensions.z();

        PoseStack.Pose pose = poseStack.last();
        lineBox(pose, lines, minX, minY, minZ, maxX, maxY, maxZ, new Color(1.0F, 0.82F, 0.20F), 0.95F);

        if (core.layerViewEnabled()) {
            // The slab is one block tall and sits visibleLayerY blocks above the origin, spanning
            // the full footprint in x and z.
            float layerMinY = origin.y() + core.visibleLayerY();
            lineBox(pose, lines, minX, layerMinY, minZ, maxX, layerMinY + 1.0F, maxZ, new Color(0.20F, 0.70F, 1.0F), 0.95F);
        }
    }

    private static void drawSelectionBox(PoseStack poseStack, VertexConsumer lines, SelectionBox box) {
        BlockPos3 min = box.min();
        BlockPos3 max = box.max();
        PoseStack.Pose pose = poseStack.last();
        // Adding 1 to the max corner makes the box enclose the max block, so the selection is
        // inclusive on both ends.
        lineBox(pose, lines, min.x(), min.y(), min.z(), max.x() + 1.0F, max.y() + 1.0F, max.z() + 1.0F, new Color(0.85F, 0.35F, 1.0F), 0.95F);
    }

    /**
     * Draws an inset box and its four space diagonals, so a marked block reads as a crossed cube.
     */
    private static void drawSelectionPositionMarker(PoseStack poseStack, VertexConsumer lines, BlockPos3 position, Color color, float inset) {
        PoseStack.Pose pose = poseStack.last();
        float minX = position.x() + inset;
        float minY = position.y() + inset;
        float minZ = position.z() + inset;
        float maxX = position.x() + 1.0F - inset;
        float maxY = position.y() + 1.0F - inset;
        float maxZ = position.z() + 1.0F - inset;
        lineBox(pose, lines, minX, minY, minZ, maxX, maxY, maxZ, color, 1.0F);
        line(pose, lines, minX, minY, minZ, maxX, maxY, maxZ, color, 0.85F);
        line(pose, lines, maxX, minY, minZ, minX, maxY, maxZ, color, 0.85F);
        line(pose, lines, minX, minY, maxZ, maxX, maxY, minZ, color, 0.85F);
        line(pose, lines, maxX, minY, maxZ, minX, maxY, minZ, color, 0.85F);
    }

    /**
     * Emits the 12 edges: four around the bottom face, four around the top face, then four
     * vertical edges.
     */
    private static void lineBox(
        PoseStack.Pose pose,
        VertexConsumer consumer,
        float minX,
        float minY,
        float minZ,
        float maxX,
        float maxY,
        float maxZ,
        Color color,
        float alpha
    ) {
        line(pose, consumer, minX, minY, minZ, maxX, minY, minZ, color, alpha);
        line(pose, consumer, maxX, minY, minZ, maxX, minY, maxZ, color, alpha);
        line(pose, consumer, maxX, minY, maxZ, minX, minY, maxZ, color, alpha);
        line(pose, consumer, minX, minY, maxZ, minX, minY, minZ, color, alpha);
        line(pose, consumer, minX, maxY, minZ, maxX, maxY, minZ, color, alpha);
        line(pose, consumer, maxX, maxY, minZ, maxX, maxY, maxZ, color, alpha);
        line(pose, consumer, maxX, maxY, maxZ, minX, maxY, maxZ, color, alpha);
        line(pose, consumer, minX, maxY, maxZ, minX, maxY, minZ, color, alpha);
        line(pose, consumer, minX, minY, minZ, minX, maxY, minZ, color, alpha);
        line(pose, consumer, maxX, minY, minZ, maxX, maxY, minZ, color, alpha);
        line(pose, consumer, maxX, minY, maxZ, maxX, maxY, maxZ, color, alpha);
        line(pose, consumer, minX, minY, maxZ, minX, maxY, maxZ, color, alpha);
    }

    private static void line(
        PoseStack.Pose pose,
        VertexConsumer consumer,
        float x1,
        float y1,
        float z1,
        float x2,
        float y2,
        float z2,
        Color color,
        float alpha
    ) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        float dz = z2 - z1;
        // The normal is the unit direction of the line. A zero-length line gets (0,1,0) instead of
        // dividing by zero, which would give NaN components.
        float length = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        float nx = length == 0.0F ? 0.0F : dx / length;
        float ny = length == 0.0F ? 1.0F : dy / length;
        float nz = length == 0.0F ? 0.0F : dz / length;

        // Every line becomes exactly two vertices with the same colour, normal and width, one pair
        // per segment.
        consumer.addVertex(pose, x1, y1, z1).setColor(color.red(), color.green(), color.blue(), alpha).setNormal(pose, nx, ny, nz).setLineWidth(1.5F);
        consumer.addVertex(pose, x2, y2, z2).setColor(color.red(), color.green(), color.blue(), alpha).setNormal(pose, nx, ny, nz).setLineWidth(1.5F);
    }

    private static Color colorFor(ComparisonStatus status) {
        // The switch has no default, so it compiles only while it covers every status constant.
        // Adding a status will force a colour to be chosen here.
        return switch (status) {
            case CORRECT -> COLOR_CORRECT;
            case MISSING -> COLOR_MISSING;
            case INCORRECT -> COLOR_INCORRECT;
        };
    }

    private record Color(float red, float green, float blue) {
    }

    /**
     * Holds a single snapshot of inputs together with the comparison list computed from them. The
     * list is returned unchanged on every frame until a refresh condition is met.
     */
    private static final class ComparisonCache {
        private ClientLevel level;
        private StructurePlacement placement;
        private boolean layerViewEnabled;
        private int visibleLayerY;
        private int renderDistanceBlocks;
        private int renderBudget;
        /**
         * Long.MIN_VALUE marks "never computed". expired checks it first, which also avoids the
         * overflowing subtraction gameTime - Long.MIN_VALUE.
         */
        private long lastUpdateTick = Long.MIN_VALUE;
        private double cameraX;
        private double cameraY;
        private double cameraZ;
        private List<BlockComparison> comparisons = List.of();

        private List<BlockComparison> get(
            FendeToClientCore core,
            StructurePlacement placement,
            Minecraft client,
            Vec3 camera,
            int renderDistanceBlocks,
            int renderBudget,
            BlockPos3 minVisibleWorld,
            BlockPos3 maxVisibleWorld
        ) {
            long gameTime = client.level == null ? 0L : client.level.getGameTime();
            boolean layerViewEnabled = core.layerViewEnabled();
            int visibleLayerY = core.visibleLayerY();
            // Level and placement are compared by reference, so a new placement object forces a
            // refresh even if it describes the same placement.
            boolean sameContext = this.level == client.level
                && this.placement == placement
                && this.layerViewEnabled == layerViewEnabled
                && this.visibleLayerY == visibleLayerY
                && this.renderDistanceBlocks == renderDistanceBlocks
                && this.renderBudget == renderBudget;

            // With a refresh at tick t, the list is reused at t, t+1 and t+2 and recomputed at
            // t+3. If game time stops advancing, only a context change or camera movement triggers
            // a refresh.
            if (!sameContext || expired(gameTime) || cameraMoved(camera)) {
                this.level = client.level;
                this.placement = placement;
                this.layerViewEnabled = layerViewEnabled;
                this.visibleLayerY = visibleLayerY;
                this.renderDistanceBlocks = renderDistanceBlocks;
                this.renderBudget = renderBudget;
                this.lastUpdateTick = gameTime;
                this.cameraX = camera.x();
                this.cameraY = camera.y();
                this.cameraZ = camera.z();
                // Both lambdas capture this call's client and camera. The stored list keeps
                // reflecting the camera position at refresh time until the next refresh.
                this.comparisons = core.compareVisible(
                    pos -> blockStateAt(client, pos),
                    renderBudget,
                    minVisibleWorld,
                    maxVisibleWorld,
                    pos -> isWithinRenderDistance(pos, camera, renderDistanceBlocks)
                );
            }

            return this.comparisons;
        }

        private boolean expired(long gameTime) {
            return this.lastUpdateTick == Long.MIN_VALUE || gameTime - this.lastUpdateTick >= COMPARISON_CACHE_TICKS;
        }

        private boolean cameraMoved(Vec3 camera) {
            double dx = camera.x() - this.cameraX;
            double dy = camera.y() - this.cameraY;
            double dz = camera.z() - this.cameraZ;
            // Compares against the squared threshold (4 blocks). A move of (3,0,3) gives 18 and
            // refreshes; a move of (2,2,2) gives 12 and does not.
            return dx * dx + dy * dy + dz * dz >= COMPARISON_CACHE_CAMERA_MOVE_SQUARED;
        }
    }

    /**
     * Wraps a buffer so every colour becomes 68% of the incoming channel plus 32% of the tint,
     * with alpha multiplied by the opacity. An optional fixed offset is added to the positions
     * passed to the two addVertex overrides.
     */
    private static final class TintedVertexConsumer implements VertexConsumer {
        private static final float TEXTURE_WEIGHT = 0.68F;

        private final VertexConsumer delegate;
        private final Color tint;
        private final float opacity;
        private final float offsetX;
        private final float offsetY;
        private final float offsetZ;

        private TintedVertexConsumer(VertexConsumer delegate, Color tint, float opacity) {
            this(delegate, tint, opacity, 0.0F, 0.0F, 0.0F);
        }

        private TintedVertexConsumer(VertexConsumer delegate, Color tint, float opacity, float offsetX, float offsetY, float offsetZ) {
            this.delegate = delegate;
            this.tint = tint;
            this.opacity = opacity;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.offsetZ = offsetZ;
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            // Adds the offset so fluid vertices are shifted into camera-relative space. Model
            // ghosts use zero offsets, so this leaves their positions unchanged.
            this.delegate.addVertex(x + this.offsetX, y + this.offsetY, z + this.offsetZ);
            return this;
        }

        @Override
        public void addVertex(float x, float y, float z, int color, float u, float v, int light, int overlay, float normalX, float normalY, float normalZ) {
            this.delegate.addVertex(
                x + this.offsetX,
                y + this.offsetY,
                z + this.offsetZ,
                tintedColor(color),
                u,
                v,
                light,
                overlay,
                normalX,
                normalY,
                normalZ
            );
        }

        @Override
        public VertexConsumer setColor(int r, int g, int b, int a) {
            int red = blend(r, this.tint.red());
            int green = blend(g, this.tint.green());
            int blue = blend(b, this.tint.blue());
            // Example: alpha 255 at opacity 0.5 gives 127.5, which rounds to 128. Opacities above
            // 1 are clamped to 255.
            int alpha = clamp(Math.round(a * this.opacity));
            this.delegate.setColor(red, green, blue, alpha);
            return this;
        }

        @Override
        public VertexConsumer setColor(int color) {
            // Unpacks an ARGB int and sends it through the channel overload so it receives the
            // same blending.
            int alpha = color >>> 24 & 0xFF;
            int red = color >>> 16 & 0xFF;
            int green = color >>> 8 & 0xFF;
            int blue = color & 0xFF;
            return this.setColor(red, green, blue, alpha);
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            this.delegate.setUv(u, v);
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            this.delegate.setUv1(u, v);
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            this.delegate.setUv2(u, v);
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            this.delegate.setNormal(x, y, z);
            return this;
        }

        @Override
        public VertexConsumer setLineWidth(float width) {
            this.delegate.setLineWidth(width);
            return this;
        }

        private static int blend(int channel, float tintChannel) {
            // Example: a white channel (255) with tint 0.18 gives 173.4 + 14.688 = 188.088, which
            // rounds to 188. The same channel with tint 1.0 stays at 255.
            return clamp(Math.round(channel * TEXTURE_WEIGHT + tintChannel * 255.0F * (1.0F - TEXTURE_WEIGHT)));
        }

        /**
         * Packs the blended channels back into ARGB, applying the same blend and opacity as
         * setColor, for the bulk addVertex overload.
         */
        private int tintedColor(int color) {
            int alpha = color >>> 24 & 0xFF;
            int red = color >>> 16 & 0xFF;
            int green = color >>> 8 & 0xFF;
            int blue = color & 0xFF;
            return clamp(Math.round(alpha * this.opacity)) << 24
                | blend(red, this.tint.red()) << 16
                | blend(green, this.tint.green()) << 8
                | blend(blue, this.tint.blue());
        }

        private static int clamp(int value) {
            return Math.max(0, Math.min(255, value));
        }
    }

    /**
     * Presents a world with a single block in it. The given position returns the expected state,
     * every other position reads as air with no fluid, and there are never any block entities.
     * Lighting, biome tint and height limits are taken from the real level when one exists.
     */
    private record SingleBlockView(
        Minecraft client,
        BlockPos blockPos,
        BlockState blockState
    ) implements BlockAndTintGetter {
        @Override
        public CardinalLighting cardinalLighting() {
            return CardinalLighting.DEFAULT;
        }

        @Override
        public LevelLightEngine getLightEngine() {
            // Using the real light engine makes the ghost shade like the surrounding world.
            // Without a level, it falls back to the empty engine.
            return this.client.level == null ? LevelLightEngine.EMPTY : this.client.level.getLightEngine();
        }

        @Override
        public int getBlockTint(BlockPos pos, ColorResolver color) {
            if (this.client.level == null) {
                // Returns -1 as the tint when no level exists to read a biome from.
                return -1;
            }
            return color.getColor(this.client.level.getBiome(pos).value(), pos.getX(), pos.getZ());
        }

        @Override
        public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
            return null;
        }

        @Override
        public BlockState getBlockState(BlockPos pos) {
            return pos.equals(this.blockPos) ? this.blockState : Blocks.AIR.defaultBlockState();
        }

        @Override
        public FluidState getFluidState(BlockPos pos) {
            return pos.equals(this.blockPos) ? this.blockState.getFluidState() : Fluids.EMPTY.defaultFluidState();
        }

        @Override
        public int getHeight() {
            // Without a level, the height is 1 and minY is the block's own y, so the block still
            // lies inside the reported range.
            return this.client.level == null ? 1 : this.client.level.getHeight();
        }

        @Override
        public int getMinY() {
            return this.client.level == null ? this.blockPos.getY() : this.client.level.getMinY();
        }
    }
}
