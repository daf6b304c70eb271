/*
 * Draws a schematic hologram through NeoForge's custom geometry event, built from block
 * comparisons between expected and live world states. render gets those comparisons from
 * COMPARISON_CACHE and submits translucent, tinted ghost models for blocks that are not correct.
 * It then makes a single line submission holding the per-block outlines, the placement bounds, an
 * optional layer slab, the selection box and two corner markers. Live and expected block states
 * are memoized in static maps, and the last comparison list is reused across frames. Every
 * submission is made inside a pose pushed with a negative camera translation, so the helpers can
 * work in plain world coordinates.
 */
package com.fendeto.neoforge;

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

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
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
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;

import org.jspecify.annotations.Nullable;

/**
 * Holds static members only; the private constructor stops instances from being made.
 */
final class FendeToNeoForgeOverlayRenderer {
  /**
   * Pulls each per-block outline 0.02 in from every face, so a block at x=5 is outlined from 5.02
   * to 5.98 and neighbouring outlines stay 0.04 apart instead of overlapping.
   */
  private static final double BOX_INSET = 0.02;
  private static final RenderType MODEL_TYPE = RenderTypes.translucentMovingBlock();
  private static final RenderType LINE_TYPE = RenderTypes.lines();
  /**
   * This is the comparison budget passed to compareVisible; layer view uses the larger
   * MAX_LAYER_RENDER_COMPARISONS instead.
   */
  private static final int MAX_RENDER_COMPARISONS = 65536;
  private static final int MAX_LAYER_RENDER_COMPARISONS = 131072;
  private static final int MODEL_BATCH_BLOCKS = 2048;
  private static final int OUTLINE_BATCH_BLOCKS = 8192;
  /**
   * The cached comparison list is recomputed after 3 game ticks, or once the camera has moved 4
   * blocks (16 is 4 squared).
   */
  private static final int COMPARISON_CACHE_TICKS = 3;
  private static final double COMPARISON_CACHE_CAMERA_MOVE_SQUARED = 16.0;

  /**
   * Memoizes the canonical string for each live BlockState; entries are only ever added, one per
   * distinct state seen.
   */
  private static final Map<BlockState, String> BLOCK_STATE_STRING_CACHE = new HashMap<>();
  /**
   * Memoizes parsed expected states keyed by their raw string, with a null string mapped to the
   * key "".
   */
  private static final Map<String, BlockState> EXPECTED_BLOCK_STATE_CACHE = new HashMap<>();
  private static final ComparisonCache COMPARISON_CACHE = new ComparisonCache();

  private static final Color COLOR_CORRECT = new Color(0.20f, 0.95f, 0.35f);
  private static final Color COLOR_MISSING = new Color(1.0f, 1.0f, 1.0f);
  private static final Color COLOR_INCORRECT = new Color(1.0f, 0.18f, 0.18f);

  private FendeToNeoForgeOverlayRenderer() {}

  /**
   * This is the entry point for each frame. It returns early with no level, no player or nothing
   * to draw, and it only builds comparisons when schematic rendering is on and a placement exists.
   */
  static void render(FendeToClientCore core, SubmitCustomGeometryEvent event) {
    Minecraft client = Minecraft.getInstance();
    if (core == null || client.level == null || client.player == null) {
      return;
    }

    HoloRenderConfig config = core.renderConfig();
    Optional<StructurePlacement> activePlacement = core.placement();
    // When the selection is hidden, all three selection optionals are forced empty, so none of the
    // selection lines are drawn.
    Optional<SelectionBox> selectionBox =
        core.selectionVisible() ? core.selectionBox() : Optional.empty();
    Optional<BlockPos3> selectionPosition1 =
        core.selectionVisible() ? core.selectionPosition1() : Optional.empty();
    Optional<BlockPos3> selectionPosition2 =
        core.selectionVisible() ? core.selectionPosition2() : Optional.empty();
    boolean renderSchematic = core.renderEnabled() && activePlacement.isPresent();
    // If there is no schematic and no selection data, it leaves before reading the camera or
    // touching the pose stack.
    if (!renderSchematic
        && selectionBox.isEmpty()
        && selectionPosition1.isEmpty()
        && selectionPosition2.isEmpty()) {
      return;
    }

    Vec3 camera = client.gameRenderer.mainCamera().position();
    // The render distance and the axis-aligned cube around the camera derived from it limit which
    // positions are compared.
    int renderDistanceBlocks = renderDistanceBlocks(client, config);
    BlockPos3 minVisibleWorld = visibleWorldMin(camera, renderDistanceBlocks);
    BlockPos3 maxVisibleWorld = visibleWorldMax(camera, renderDistanceBlocks);
    int renderBudget =
        core.layerViewEnabled() ? MAX_LAYER_RENDER_COMPARISONS : MAX_RENDER_COMPARISONS;
    List<BlockComparison> comparisons =
        renderSchematic
            ? COMPARISON_CACHE.get(
                core,
                activePlacement.get(),
                client,
                camera,
                renderDistanceBlocks,
                renderBudget,
                minVisibleWorld,
                maxVisibleWorld)
            : List.of();

    // Translating by the negative camera position lets every later submission use world
    // coordinates; the matching popPose at the end must stay paired with this push.
    PoseStack poseStack = event.getPoseStack();
    SubmitNodeCollector collector = event.getSubmitNodeCollector();
    poseStack.pushPose();
    poseStack.translate(-camera.x(), -camera.y(), -camera.z());

    if (renderSchematic) {
      ModelBlockRenderer modelRenderer = new ModelBlockRenderer(false, false, client.getBlockColors());
      FluidRenderer fluidRenderer = new FluidRenderer(client.getModelManager().getFluidStateModelSet());

      // Each ghost model is its own submission, and only comparisons passing shouldRenderModel get
      // one, so correct blocks are never drawn as models.
      for (BlockComparison comparison : comparisons) {
        if (shouldRenderModel(comparison, config)) {
          drawGhostModel(
              client,
              poseStack,
              collector,
              modelRenderer,
              fluidRenderer,
              comparison,
              config,
              camera);
        }
      }
    }

    // All outline geometry, for blocks, bounds and selection, goes into this one line-type
    // submission, which reuses the comparisons list captured above.
    collector.submitCustomGeometry(
        poseStack,
        LINE_TYPE,
        (pose, lines) -> {
          // Per-block outlines also depend on the renderOutlines setting, but the bounds and
          // selection lines do not.
          if (renderSchematic && config.renderOutlines()) {
            for (BlockComparison comparison : comparisons) {
              if (shouldRenderOutline(comparison, config)) {
                drawLineBlock(pose, lines, comparison);
              }
            }
          }

          if (renderSchematic) {
            drawSchematicBounds(pose, lines, activePlacement.get(), core);
          }
          selectionBox.ifPresent(box -> drawSelectionBox(pose, lines, box));
          // The two markers use different insets (0.015 and 0.075), so if both positions are the
          // same block the second box sits nested inside the first and both stay visible.
          selectionPosition1.ifPresent(
              pos -> drawSelectionPositionMarker(pose, lines, pos, new Color(0.20f, 1.0f, 0.25f), 0.015f));
          selectionPosition2.ifPresent(
              pos -> drawSelectionPositionMarker(pose, lines, pos, new Color(1.0f, 0.22f, 0.12f), 0.075f));
        });
    poseStack.popPose();
  }

  /**
   * Reads the live block at a position and turns it into the same canonical string form, so it can
   * be compared with expected states.
   */
  private static String blockStateAt(Minecraft client, BlockPos3 pos) {
    BlockState state = client.level.getBlockState(new BlockPos(pos.x(), pos.y(), pos.z()));
    return BLOCK_STATE_STRING_CACHE.computeIfAbsent(state, FendeToNeoForgeOverlayRenderer::canonicalBlockState);
  }

  /**
   * Builds "namespace:path" or "namespace:path[a=x,b=y]" with properties sorted as strings, so
   * property order never affects equality; a block with no registry key is written as
   * "minecraft:air".
   */
  private static String canonicalBlockState(BlockState state) {
    Identifier key = BuiltInRegistries.BLOCK.getKey(state.getBlock());
    String blockId = key == null ? "minecraft:air" : key.toString();

    List<String> properties =
        state.getValues()
            .map(value -> value.property().getName() + "=" + value.valueName())
            .sorted()
            .toList();

    if (properties.isEmpty()) {
      return blockId;
    }

    return blockId + "[" + String.join(",", properties) + "]";
  }

  /**
   * Models are drawn for the same statuses as outlines, minus CORRECT, so correct blocks get only
   * an outline.
   */
  private static boolean shouldRenderModel(BlockComparison comparison, HoloRenderConfig config) {
    return shouldRender(comparison, config) && comparison.status() != ComparisonStatus.CORRECT;
  }

  private static boolean shouldRenderOutline(BlockComparison comparison, HoloRenderConfig config) {
    return shouldRender(comparison, config);
  }

  /**
   * Expected air is never drawn. Each status is then gated by its own config flag: for example, a
   * MISSING comparison is drawn only when showMissingBlocks is true.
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
   * Measures from the block centre. With the camera at (0.5, 64.5, 0.5) and the block at (10, 64,
   * 0), dx=10 and dy=dz=0, giving 100, which is within 16 blocks since 100 <= 256.
   */
  private static boolean isWithinRenderDistance(BlockPos3 pos, Vec3 camera, int renderDistanceBlocks) {
    double dx = pos.x() + 0.5 - camera.x();
    double dy = pos.y() + 0.5 - camera.y();
    double dz = pos.z() + 0.5 - camera.z();
    double maxDistance = renderDistanceBlocks;

    return dx * dx + dy * dy + dz * dz <= maxDistance * maxDistance;
  }

  /**
   * Takes the game's view distance in chunks times 16, capped by config.maxRenderDistance and
   * never below 16. For example, 12 chunks gives 192; with a cap of 128 the result is 128; with a
   * cap of 8 it is still 16.
   */
  private static int renderDistanceBlocks(Minecraft client, HoloRenderConfig config) {
    int minecraftDistance = Math.max(16, client.options.getEffectiveRenderDistance() * 16);
    return Math.max(16, Math.min(minecraftDistance, config.maxRenderDistance()));
  }

  /**
   * Gives the lower corner of the cube enclosing the render sphere, floored per axis: camera
   * x=-3.5 at distance 16 gives floor(-19.5) = -20.
   */
  private static BlockPos3 visibleWorldMin(Vec3 camera, int renderDistanceBlocks) {
    return new BlockPos3(
        (int) Math.floor(camera.x() - renderDistanceBlocks),
        (int) Math.floor(camera.y() - renderDistanceBlocks),
        (int) Math.floor(camera.z() - renderDistanceBlocks));
  }

  private static BlockPos3 visibleWorldMax(Vec3 camera, int renderDistanceBlocks) {
    return new BlockPos3(
        (int) Math.floor(camera.x() + renderDistanceBlocks),
        (int) Math.floor(camera.y() + renderDistanceBlocks),
        (int) Math.floor(camera.z() + renderDistanceBlocks));
  }

  /**
   * Draws the expected block at its world position. Unknown block ids parse to air and are
   * skipped, water and lava go to drawFluidBlock, and everything else is tessellated from its
   * block-state model.
   */
  private static void drawGhostModel(
      Minecraft client,
      PoseStack poseStack,
      SubmitNodeCollector collector,
      ModelBlockRenderer modelRenderer,
      FluidRenderer fluidRenderer,
      BlockComparison comparison,
      HoloRenderConfig config,
      Vec3 camera) {
    BlockPos3 pos = comparison.worldPosition();
    BlockPos blockPos = new BlockPos(pos.x(), pos.y(), pos.z());
    BlockState state = parseBlockState(comparison.expectedBlockState());
    if (state.getBlock() == Blocks.AIR) {
      return;
    }
    if (isFluidBlock(state)) {
      drawFluidBlock(
          client,
          poseStack,
          collector,
          fluidRenderer,
          blockPos,
          state,
          colorFor(comparison.status()),
          config.opacity(),
          camera);
      return;
    }

    Color color = colorFor(comparison.status());
    // The single-block view reports air everywhere except this position, so any neighbour lookups
    // during tessellation see an empty world around the ghost.
    BlockAndTintGetter blockView = new SingleBlockView(client, blockPos, state);
    BlockStateModel model = client.getModelManager().getBlockStateModelSet().get(state);

    poseStack.pushPose();
    // The block offset is applied to the pose rather than to tesselateBlock, which receives zero
    // offsets, so every quad lands at pos through the pose.
    poseStack.translate(pos.x(), pos.y(), pos.z());
    collector.submitCustomGeometry(
        poseStack,
        MODEL_TYPE,
        (pose, consumer) -> {
          // Every quad is routed through the tinting wrapper, which blends it toward the status
          // colour and scales its alpha by the configured opacity.
          VertexConsumer tinted = new TintedVertexConsumer(consumer, color, config.opacity());
          BlockQuadOutput output = (x, y, z, quad, instance) -> tinted.putBakedQuad(pose, quad, instance);
          modelRenderer.tesselateBlock(
              output,
              0.0f,
              0.0f,
              0.0f,
              blockView,
              blockPos,
              state,
              model,
              state.getSeed(blockPos));
        });
    poseStack.popPose();
  }

  /**
   * Goes through the cache so each distinct expected state string is parsed only once; a null
   * string shares the cache slot of "".
   */
  private static BlockState parseBlockState(String rawState) {
    String cacheKey = rawState == null ? "" : rawState;
    return EXPECTED_BLOCK_STATE_CACHE.computeIfAbsent(cacheKey, FendeToNeoForgeOverlayRenderer::parseBlockStateUncached);
  }

  /**
   * An unparsable or unregistered block id yields default air. Properties the block does not
   * define, or values its property rejects, are ignored and leave that property at its default.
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
   * The generic parameter ties the parsed value's type to the property, so setValue type-checks;
   * an invalid value leaves the state unchanged.
   */
  private static <T extends Comparable<T>> BlockState applyProperty(
      BlockState state,
      Property<T> property,
      String rawValue) {
    Optional<T> value = property.getValue(rawValue);
    return value.map(parsed -> state.setValue(property, parsed)).orElse(state);
  }

  /**
   * Only the water and lava blocks themselves count as fluids; any other block, even one whose
   * fluid state is not empty, is drawn as a model.
   */
  private static boolean isFluidBlock(BlockState state) {
    return state.getBlock() == Blocks.WATER || state.getBlock() == Blocks.LAVA;
  }

  /**
   * Tessellates the fluid of a water or lava state and returns if that fluid state is empty. The
   * submitted pose is not applied to the vertices here; each one is shifted instead by the block's
   * 16-aligned section origin minus the camera.
   */
  private static void drawFluidBlock(
      Minecraft client,
      PoseStack poseStack,
      SubmitNodeCollector collector,
      FluidRenderer fluidRenderer,
      BlockPos blockPos,
      BlockState state,
      Color color,
      float opacity,
      Vec3 camera) {
    FluidState fluidState = state.getFluidState();
    if (fluidState.isEmpty()) {
      return;
    }

    // Clearing the low four bits rounds down to a multiple of 16, including for negatives: x=37
    // gives 32 and x=-3 gives -16.
    int sectionX = blockPos.getX() & ~15;
    int sectionY = blockPos.getY() & ~15;
    int sectionZ = blockPos.getZ() & ~15;
    BlockAndTintGetter blockView = new SingleBlockView(client, blockPos, state);
    collector.submitCustomGeometry(
        poseStack,
        MODEL_TYPE,
        (pose, consumer) -> {
          VertexConsumer tinted =
              new TintedVertexConsumer(
                  consumer,
                  color,
                  opacity,
                  (float) (sectionX - camera.x()),
                  (float) (sectionY - camera.y()),
                  (float) (sectionZ - camera.z()));
          // Every render layer the fluid renderer asks for is given the same tinted consumer.
          fluidRenderer.tesselate(blockView, blockPos, layer -> tinted, state, fluidState);
        });
  }

  /**
   * Outlines a single comparison in its status colour, inset by BOX_INSET; correct blocks use
   * alpha 0.45 and every other status uses 0.95.
   */
  private static void drawLineBlock(PoseStack.Pose pose, VertexConsumer lines, BlockComparison comparison) {
    BlockPos3 pos = comparison.worldPosition();
    Color color = colorFor(comparison.status());
    float minX = (float) (pos.x() + BOX_INSET);
    float minY = (float) (pos.y() + BOX_INSET);
    float minZ = (float) (pos.z() + BOX_INSET);
    float maxX = (float) (pos.x() + 1.0 - BOX_INSET);
    float maxY = (float) (pos.y() + 1.0 - BOX_INSET);
    float maxZ = (float) (pos.z() + 1.0 - BOX_INSET);
    float alpha =
        comparison.status() == ComparisonStatus.CORRECT
            ? 0.45f
            : 0.95f;

    lineBox(pose, lines, minX, minY, minZ, maxX, maxY, maxZ, color, alpha);
  }

  /**
   * Outlines the whole placement on exact block edges, from origin to origin + rotated dimensions,
   * and skips the outline if any dimension is zero or negative. In layer view it adds a one-block
   * slab: with origin y=60 and layer 3, the slab spans y 63 to 64.
   */
  private static void drawSchematicBounds(
      PoseStack.Pose pose,
      VertexConsumer lines,
      StructurePlacement placement,
      FendeToClientCore core) {
    BlockPos3 dimensions = placement.rotatedDimensions();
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

    lineBox(pose, lines, minX, minY, minZ, maxX, maxY, maxZ, new Color(1.0f, 0.82f, 0.20f), 0.95f);

    if (core.layerViewEnabled()) {
      float layerMinY = origin.y() + core.visibleLayerY();
      lineBox(pose, lines, minX, layerMinY, minZ, maxX, layerMinY + 1.0f, maxZ, new Color(0.20f, 0.70f, 1.0f), 0.95f);
    }
  }

  /**
   * The selection's max corner is inclusive, so 1 is added to reach the far face: min x=0 and max
   * x=2 outline x 0 to 3, covering three blocks.
   */
  private static void drawSelectionBox(PoseStack.Pose pose, VertexConsumer lines, SelectionBox box) {
    BlockPos3 min = box.min();
    BlockPos3 max = box.max();
    lineBox(
        pose,
        lines,
        min.x(),
        min.y(),
        min.z(),
        max.x() + 1.0f,
        max.y() + 1.0f,
        max.z() + 1.0f,
        new Color(0.85f, 0.35f, 1.0f),
        0.95f);
  }

  /**
   * Draws an inset box plus its four space diagonals, which cross at the block centre, at a
   * slightly lower alpha than the box.
   */
  private static void drawSelectionPositionMarker(
      PoseStack.Pose pose,
      VertexConsumer lines,
      BlockPos3 position,
      Color color,
      float inset) {
    float minX = position.x() + inset;
    float minY = position.y() + inset;
    float minZ = position.z() + inset;
    float maxX = position.x() + 1.0f - inset;
    float maxY = position.y() + 1.0f - inset;
    float maxZ = position.z() + 1.0f - inset;
    lineBox(pose, lines, minX, minY, minZ, maxX, maxY, maxZ, color, 1.0f);
    line(pose, lines, minX, minY, minZ, maxX, maxY, maxZ, color, 0.85f);
    line(pose, lines, maxX, minY, minZ, minX, maxY, maxZ, color, 0.85f);
    line(pose, lines, minX, minY, maxZ, maxX, maxY, minZ, color, 0.85f);
    line(pose, lines, maxX, minY, maxZ, minX, maxY, minZ, color, 0.85f);
  }

  /**
   * Emits the twelve edges of an axis-aligned box as separate segments: four around the bottom
   * face, four around the top face, then four verticals.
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
      float alpha) {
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

  /**
   * Each segment is two vertices carrying the unit direction as the normal. From (0,0,0) to
   * (3,0,4) the length is 5 and the normal is (0.6, 0, 0.8). A zero-length segment falls back to
   * (0,1,0) instead of dividing by zero.
   */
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
      float alpha) {
    float dx = x2 - x1;
    float dy = y2 - y1;
    float dz = z2 - z1;
    float length = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    float nx = length == 0.0f ? 0.0f : dx / length;
    float ny = length == 0.0f ? 1.0f : dy / length;
    float nz = length == 0.0f ? 0.0f : dz / length;
    consumer.addVertex(pose, x1, y1, z1).setColor(color.red(), color.green(), color.blue(), alpha).setNormal(pose, nx, ny, nz).setLineWidth(1.5f);
    consumer.addVertex(pose, x2, y2, z2).setColor(color.red(), color.green(), color.blue(), alpha).setNormal(pose, nx, ny, nz).setLineWidth(1.5f);
  }

  /**
   * An exhaustive switch, so a new ComparisonStatus constant will not compile until it is given a
   * colour here.
   */
  private static Color colorFor(ComparisonStatus status) {
    return switch (status) {
      case CORRECT -> COLOR_CORRECT;
      case MISSING -> COLOR_MISSING;
      case INCORRECT -> COLOR_INCORRECT;
    };
  }

  /**
   * A one-block world used for tessellation: only blockPos holds the given state and fluid, every
   * other position is air with an empty fluid, and there are never block entities. Lighting, biome
   * tint, height and min Y come from the live level when there is one, with fixed fallbacks when
   * there is not.
   */
  private record SingleBlockView(
      Minecraft client,
      BlockPos blockPos,
      BlockState blockState) implements BlockAndTintGetter {
    @Override
    public CardinalLighting cardinalLighting() {
      return CardinalLighting.DEFAULT;
    }

    @Override
    public LevelLightEngine getLightEngine() {
      return client.level == null ? LevelLightEngine.EMPTY : client.level.getLightEngine();
    }

    @Override
    public int getBlockTint(BlockPos pos, ColorResolver color) {
      return client.level == null ? -1 : color.getColor(client.level.getBiome(pos).value(), pos.getX(), pos.getZ());
    }

    @Override
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
      return null;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
      return pos.equals(blockPos) ? blockState : Blocks.AIR.defaultBlockState();
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
      return pos.equals(blockPos) ? blockState.getFluidState() : Fluids.EMPTY.defaultFluidState();
    }

    @Override
    public int getHeight() {
      return client.level == null ? 1 : client.level.getHeight();
    }

    @Override
    public int getMinY() {
      return client.level == null ? blockPos.getY() : client.level.getMinY();
    }
  }

  private record Color(float red, float green, float blue) {}

  /**
   * Reuses the last comparison list across frames. It recomputes when the level or placement
   * instance changes (both compared with ==), when layer view, layer Y, distance or budget change,
   * when 3 ticks have passed, or when the camera has moved 4 blocks. Until then, blocks near the
   * edge of the range can lag slightly behind the camera.
   */
  private static final class ComparisonCache {
    private ClientLevel level;
    private StructurePlacement placement;
    private boolean layerViewEnabled;
    private int visibleLayerY;
    private int renderDistanceBlocks;
    private int renderBudget;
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
        BlockPos3 maxVisibleWorld) {
      // With no level the game time is 0, so the tick check compares against 0.
      long gameTime = client.level == null ? 0L : client.level.getGameTime();
      boolean layerViewEnabled = core.layerViewEnabled();
      int visibleLayerY = core.visibleLayerY();
      boolean sameContext =
          this.level == client.level
              && this.placement == placement
              && this.layerViewEnabled == layerViewEnabled
              && this.visibleLayerY == visibleLayerY
              && this.renderDistanceBlocks == renderDistanceBlocks
              && this.renderBudget == renderBudget;

      // Every field is stored before comparing, and the distance predicate captures this frame's
      // camera, so the new list and the stored camera always refer to the same position.
      if (!sameContext || expired(gameTime) || cameraMoved(camera)) {
        level = client.level;
        this.placement = placement;
        this.layerViewEnabled = layerViewEnabled;
        this.visibleLayerY = visibleLayerY;
        this.renderDistanceBlocks = renderDistanceBlocks;
        this.renderBudget = renderBudget;
        lastUpdateTick = gameTime;
        cameraX = camera.x();
        cameraY = camera.y();
        cameraZ = camera.z();
        comparisons =
            core.compareVisible(
                pos -> FendeToNeoForgeOverlayRenderer.blockStateAt(client, pos),
                renderBudget,
                minVisibleWorld,
                maxVisibleWorld,
                pos -> isWithinRenderDistance(pos, camera, renderDistanceBlocks));
      }
      return comparisons;
    }

    /**
     * Long.MIN_VALUE marks "never computed" and is checked first, since subtracting it from
     * gameTime would overflow. With the last update at tick 100, tick 102 reuses the list and tick
     * 103 refreshes it.
     */
    private boolean expired(long gameTime) {
      return lastUpdateTick == Long.MIN_VALUE || gameTime - lastUpdateTick >= COMPARISON_CACHE_TICKS;
    }

    /**
     * Compares squared distance with 16: a move of (3, 0, 3) gives 18 and forces a refresh, while
     * (2, 2, 2) gives 12 and does not.
     */
    private boolean cameraMoved(Vec3 camera) {
      double dx = camera.x() - cameraX;
      double dy = camera.y() - cameraY;
      double dz = camera.z() - cameraZ;
      return dx * dx + dy * dy + dz * dz >= COMPARISON_CACHE_CAMERA_MOVE_SQUARED;
    }
  }

  /**
   * Wraps another consumer and, in the methods overridden here, mixes each colour 68% vertex
   * colour to 32% tint, multiplies alpha by opacity, and adds a fixed position offset. UVs,
   * normals and line width pass through unchanged.
   */
  private static final class TintedVertexConsumer implements VertexConsumer {
    private static final float TEXTURE_WEIGHT = 0.68f;

    private final VertexConsumer delegate;
    private final Color tint;
    private final float opacity;
    private final float offsetX;
    private final float offsetY;
    private final float offsetZ;

    /**
     * Applies no position offset; this is the form used for block models, whose placement comes
     * from the pose.
     */
    private TintedVertexConsumer(VertexConsumer delegate, Color tint, float opacity) {
      this(delegate, tint, opacity, 0.0f, 0.0f, 0.0f);
    }

    private TintedVertexConsumer(
        VertexConsumer delegate,
        Color tint,
        float opacity,
        float offsetX,
        float offsetY,
        float offsetZ) {
      this.delegate = delegate;
      this.tint = tint;
      this.opacity = opacity;
      this.offsetX = offsetX;
      this.offsetY = offsetY;
      this.offsetZ = offsetZ;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
      delegate.addVertex(x + offsetX, y + offsetY, z + offsetZ);
      return this;
    }

    @Override
    public void addVertex(
        float x,
        float y,
        float z,
        int color,
        float u,
        float v,
        int light,
        int overlay,
        float normalX,
        float normalY,
        float normalZ) {
      // The packed-colour path tints through tintedColor, giving the same result as the separate
      // setColor path.
      delegate.addVertex(
          x + offsetX,
          y + offsetY,
          z + offsetZ,
          tintedColor(color),
          u,
          v,
          light,
          overlay,
          normalX,
          normalY,
          normalZ);
    }

    @Override
    public VertexConsumer setColor(int r, int g, int b, int a) {
      int red = blend(r, tint.red());
      int green = blend(g, tint.green());
      int blue = blend(b, tint.blue());
      int alpha = clamp(Math.round(a * opacity));
      delegate.setColor(red, green, blue, alpha);
      return this;
    }

    /**
     * Unpacks an ARGB int (alpha in the top byte, then red, green, blue) and sends it through the
     * component path so it is tinted the same way.
     */
    public VertexConsumer setColor(int color) {
      int alpha = color >>> 24 & 0xFF;
      int red = color >>> 16 & 0xFF;
      int green = color >>> 8 & 0xFF;
      int blue = color & 0xFF;
      return setColor(red, green, blue, alpha);
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
      delegate.setUv(u, v);
      return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
      delegate.setUv1(u, v);
      return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
      delegate.setUv2(u, v);
      return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
      delegate.setNormal(x, y, z);
      return this;
    }

    @Override
    public VertexConsumer setLineWidth(float width) {
      delegate.setLineWidth(width);
      return this;
    }

    /**
     * Scales the tint from 0-1 to 0-255 and weights it 0.32 against the vertex channel's 0.68; a
     * pure-white tint over a black channel gives round(81.6) = 82.
     */
    private static int blend(int channel, float tintChannel) {
      return clamp(Math.round(channel * TEXTURE_WEIGHT + tintChannel * 255.0f * (1.0f - TEXTURE_WEIGHT)));
    }

    /**
     * Repacks as ARGB with each byte clamped, so no channel can spill into its neighbour's bits.
     */
    private int tintedColor(int color) {
      int alpha = color >>> 24 & 0xFF;
      int red = color >>> 16 & 0xFF;
      int green = color >>> 8 & 0xFF;
      int blue = color & 0xFF;
      return (clamp(Math.round(alpha * opacity)) << 24)
          | (blend(red, tint.red()) << 16)
          | (blend(green, tint.green()) << 8)
          | blend(blue, tint.blue());
    }

    /**
     * Keeps a channel in 0-255; with an opacity above 1, for instance, alpha 255 would otherwise
     * go past one byte.
     */
    private static int clamp(int value) {
      return Math.max(0, Math.min(255, value));
    }
  }
}
