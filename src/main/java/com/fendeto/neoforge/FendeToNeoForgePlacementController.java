/*
 * Turns a loaded hologram's block differences into setblock commands sent as the player in
 * creative mode. queueDirectBuild and undoLastBuild fill a shared command queue, and tick drains
 * it in fixed-size batches before doing the per-click or full-auto placement of the single
 * hologram block nearest the view ray. Each sent command raises a counter that
 * shouldSuppressSetBlockFeedback uses to hide the matching setblock chat replies within a limited
 * tick window. The last build, placement or undo leaves a list of prior block states, so the next
 * undo can restore them. Any tick without creative mode clears the modes, the queue and the
 * counter.
 */
package com.fendeto.neoforge;

import com.fendeto.core.client.FendeToClientCore;
import com.fendeto.core.client.OperationResult;
import com.fendeto.core.compare.BlockComparison;
import com.fendeto.core.compare.ComparisonStatus;
import com.fendeto.core.model.BlockPos3;
import com.fendeto.core.model.HoloBlockState;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.protocol.game.ServerboundSetCarriedItemPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class FendeToNeoForgePlacementController {
  /**
   * Caps both the comparison scan and the count of expected setblock replies.
   */
  private static final int MAX_BUILD_BLOCKS = 65_536;
  /**
   * A 100-command build drains over four ticks: 32, 32, 32, then 4.
   */
  private static final int COMMANDS_PER_TICK = 32;
  private static final int FULL_AUTO_COOLDOWN_TICKS = 4;
  /**
   * Ticks that suppression stays armed after the latest command is sent.
   */
  private static final int FEEDBACK_SUPPRESS_TICKS = 100;
  /**
   * Largest distance, in blocks, from a block centre to the look ray for that block to still count
   * as targeted.
   */
  private static final double TARGET_RADIUS = 0.75;

  private final FendeToClientCore core;
  private final Deque<String> commandQueue = new ArrayDeque<>();
  /**
   * Each entry pairs a position with the block-state string it held before it was overwritten.
   */
  private List<UndoBlock> lastUndoBatch = List.of();
  /**
   * Reported when the queue empties; blank means the generic completion text is used.
   */
  private String queueCompletionMessage = "";
  private boolean autoPlaceEnabled;
  private boolean fullAutoEnabled;
  private boolean previousUseDown;
  private int cooldownTicks;
  private int expectedSetBlockFeedback;
  private int feedbackSuppressTicks;

  public FendeToNeoForgePlacementController(FendeToClientCore core) {
    this.core = core;
  }

  public boolean autoPlaceEnabled() { return autoPlaceEnabled; }
  public boolean fullAutoEnabled() { return fullAutoEnabled; }

  /**
   * Switching auto placement on turns full auto off, so only one placement mode runs at a time.
   */
  public OperationResult toggleAutoPlace(Minecraft client) {
    if (!canUseBuildTools(client)) {
      return OperationResult.failure("Auto placer requires creative mode");
    }
    autoPlaceEnabled = !autoPlaceEnabled;
    if (autoPlaceEnabled) {
      fullAutoEnabled = false;
    }
    return OperationResult.success("Auto placer " + onOff(autoPlaceEnabled));
  }

  /**
   * The reverse of toggleAutoPlace: switching full auto on turns auto placement off.
   */
  public OperationResult toggleFullAuto(Minecraft client) {
    if (!canUseBuildTools(client)) {
      return OperationResult.failure("Full auto build requires creative mode");
    }
    fullAutoEnabled = !fullAutoEnabled;
    if (fullAutoEnabled) {
      autoPlaceEnabled = false;
    }
    return OperationResult.success("Full auto build " + onOff(fullAutoEnabled));
  }

  /**
   * Refuses to start while earlier commands are still queued, so two batches never interleave and
   * the undo list matches what was sent.
   */
  public OperationResult queueDirectBuild(Minecraft client) {
    if (!canUseBuildTools(client)) {
      return OperationResult.failure("Direct build requires creative mode");
    }
    if (!commandQueue.isEmpty()) {
      return OperationResult.failure("Wait for the current build operation to finish");
    }
    List<BlockComparison> comparisons = comparisons(client);
    List<UndoBlock> undoBatch = new ArrayList<>();
    int queued = 0;
    for (BlockComparison comparison : comparisons) {
      // Positions whose expected block is air are skipped, so a direct build only places blocks
      // and never clears any.
      if (comparison.status() == ComparisonStatus.CORRECT || "minecraft:air".equals(comparison.expectedBlockId())) {
        continue;
      }
      commandQueue.add(setBlockCommand(comparison));
      // Records the state before the command runs, so undo can write it back.
      undoBatch.add(new UndoBlock(comparison.worldPosition(), comparison.actualBlockState()));
      queued++;
    }
    if (queued == 0) {
      return OperationResult.success("Structure already correct");
    }
    // The undo list is replaced only when something was queued; an already-correct structure
    // leaves the previous undo in place.
    lastUndoBatch = List.copyOf(undoBatch);
    queueCompletionMessage = "Direct build complete";
    return OperationResult.success("Direct build started: " + queued + " block(s)");
  }

  public OperationResult undoLastBuild(Minecraft client) {
    if (!canUseBuildTools(client)) {
      return OperationResult.failure("Undo requires creative mode");
    }
    if (!commandQueue.isEmpty()) {
      return OperationResult.failure("Wait for the current build operation to finish");
    }
    if (lastUndoBatch.isEmpty()) {
      return OperationResult.failure("Nothing to undo in this session");
    }
    int blockCount = lastUndoBatch.size();
    // Walks the list backwards, so the most recently recorded change is restored first.
    for (int index = lastUndoBatch.size() - 1; index >= 0; index--) {
      commandQueue.add(setBlockCommand(lastUndoBatch.get(index)));
    }
    // Cleared as soon as it is queued, so the same batch cannot be undone twice.
    lastUndoBatch = List.of();
    queueCompletionMessage = "Undo complete: " + blockCount + " block(s) restored";
    return OperationResult.success("Undo started: " + blockCount + " block(s)");
  }

  /**
   * Drops pending commands and both modes, but keeps the undo list and the feedback counter.
   */
  public void onSchematicUnloaded() {
    autoPlaceEnabled = false;
    fullAutoEnabled = false;
    commandQueue.clear();
    queueCompletionMessage = "";
    cooldownTicks = 0;
    previousUseDown = false;
  }

  /**
   * Returns a message only for a finished queue, a manual click, or losing creative mode;
   * full-auto results are never reported.
   */
  public OperationResult tick(Minecraft client) {
    tickFeedbackSuppressor();
    if (!canUseBuildTools(client)) {
      // After the first tick without creative mode everything is already off, so the failure
      // message appears only once.
      boolean wasEnabled = autoPlaceEnabled || fullAutoEnabled || !commandQueue.isEmpty();
      autoPlaceEnabled = false;
      fullAutoEnabled = false;
      commandQueue.clear();
      queueCompletionMessage = "";
      expectedSetBlockFeedback = 0;
      feedbackSuppressTicks = 0;
      // Keeps tracking the key so a button held while creative mode returns is not read as a new
      // click.
      previousUseDown = client.options.keyUse.isDown();
      return wasEnabled ? OperationResult.failure("Build assist disabled: creative mode required") : null;
    }

    // Queued commands take priority; no placement happens on a tick that finishes a build.
    OperationResult queueResult = processCommandQueue(client);
    if (queueResult != null) {
      return queueResult;
    }
    if (cooldownTicks > 0) cooldownTicks--;

    boolean useDown = client.options.keyUse.isDown();
    // Reacts only to the press edge, so holding the key places one block rather than one per tick.
    boolean manualClick = autoPlaceEnabled && useDown && !previousUseDown;
    previousUseDown = useDown;
    if (manualClick) {
      cooldownTicks = FULL_AUTO_COOLDOWN_TICKS;
      return placeLookedTarget(client, true);
    }
    // The cooldown is only restarted on success, so full auto tries again on the very next tick
    // when nothing is targeted.
    if (fullAutoEnabled && cooldownTicks == 0) {
      OperationResult result = placeLookedTarget(client, false);
      if (result.success()) {
        cooldownTicks = FULL_AUTO_COOLDOWN_TICKS;
      }
    }
    return null;
  }

  /**
   * Returns a success message only on the tick that empties the queue.
   */
  private OperationResult processCommandQueue(Minecraft client) {
    if (commandQueue.isEmpty() || client.player == null) {
      return null;
    }
    int count = Math.min(COMMANDS_PER_TICK, commandQueue.size());
    for (int index = 0; index < count; index++) {
      // Each command is counted before sending so its chat reply can be hidden.
      rememberSetBlockCommand();
      client.player.connection.sendCommand(commandQueue.removeFirst());
    }
    if (commandQueue.isEmpty()) {
      String message = queueCompletionMessage.isBlank() ? "Build operation complete" : queueCompletionMessage;
      queueCompletionMessage = "";
      return OperationResult.success(message);
    }
    return null;
  }

  /**
   * With reportFailure false the failure carries empty text, which full auto never shows.
   */
  private OperationResult placeLookedTarget(Minecraft client, boolean reportFailure) {
    Optional<BlockComparison> target = findLookedTarget(client);
    if (target.isEmpty()) {
      return reportFailure
          ? OperationResult.failure("No hologram block targeted")
          : OperationResult.failure("");
    }
    BlockComparison comparison = target.get();
    // A single placement replaces the whole undo list, so undo then reverts only this block.
    lastUndoBatch = List.of(new UndoBlock(comparison.worldPosition(), comparison.actualBlockState()));
    rememberSetBlockCommand();
    client.player.connection.sendCommand(setBlockCommand(comparison));
    return OperationResult.success("Block placed exactly: " + formatPosition(comparison.worldPosition()));
  }

  /**
   * Consumes one expected reply per setblock success or failure message; once the count hits zero
   * the window closes at once.
   */
  public boolean shouldSuppressSetBlockFeedback(Component message) {
    if (expectedSetBlockFeedback <= 0 || !isSetBlockFeedback(message)) {
      return false;
    }
    expectedSetBlockFeedback--;
    if (expectedSetBlockFeedback == 0) feedbackSuppressTicks = 0;
    return true;
  }

  private void rememberSetBlockCommand() {
    // Each sent command adds one and restarts the 100-tick window.
    expectedSetBlockFeedback = Math.min(MAX_BUILD_BLOCKS, expectedSetBlockFeedback + 1);
    feedbackSuppressTicks = FEEDBACK_SUPPRESS_TICKS;
  }

  /**
   * Runs at the start of every tick; when the window lapses the remaining count is dropped so
   * later setblock replies from other sources stay visible.
   */
  private void tickFeedbackSuppressor() {
    if (feedbackSuppressTicks <= 0) {
      expectedSetBlockFeedback = 0;
      return;
    }
    feedbackSuppressTicks--;
    if (feedbackSuppressTicks == 0) expectedSetBlockFeedback = 0;
  }

  private static boolean isSetBlockFeedback(Component message) {
    return message.getContents() instanceof TranslatableContents contents
        && ("commands.setblock.success".equals(contents.getKey())
            || "commands.setblock.failed".equals(contents.getKey()));
  }

  private Optional<BlockComparison> findLookedTarget(Minecraft client) {
    if (client.player == null || client.level == null) {
      return Optional.empty();
    }
    // The look vector is normalised so the dot products below give distances in blocks.
    Vec3 eye = client.player.getEyePosition();
    Vec3 look = client.player.getLookAngle().normalize();
    // Reach is never below 4.5 blocks even if the player's interaction range is smaller.
    double reach = Math.max(4.5D, client.player.blockInteractionRange());
    // A candidate must lie ahead of the eye, within reach, and within 0.75 of the ray; the lowest
    // score wins.
    return comparisons(client).stream()
        .filter(comparison -> comparison.status() != ComparisonStatus.CORRECT)
        .filter(comparison -> !"minecraft:air".equals(comparison.expectedBlockId()))
        .map(comparison -> new TargetCandidate(
            comparison,
            distanceAlongRay(eye, look, comparison.worldPosition()),
            distanceFromRay(eye, look, comparison.worldPosition())))
        .filter(candidate -> candidate.rayDistance() > 0.0D && candidate.rayDistance() <= reach)
        .filter(candidate -> candidate.perpendicularDistance() <= TARGET_RADIUS)
        .min(Comparator.comparingDouble(TargetCandidate::score))
        .map(TargetCandidate::comparison);
  }

  private List<BlockComparison> comparisons(Minecraft client) {
    return core.compare(position -> blockStateAt(client, position), MAX_BUILD_BLOCKS);
  }

  /**
   * Projects the block centre onto the look ray; a negative result means the block is behind the
   * eye.
   */
  private static double distanceAlongRay(Vec3 eye, Vec3 look, BlockPos3 position) {
    Vec3 center = new Vec3(position.x() + 0.5D, position.y() + 0.5D, position.z() + 0.5D);
    return center.subtract(eye).dot(look);
  }

  /**
   * Length of the part of eye-to-centre that is perpendicular to the ray. Eye at the origin
   * looking along +x, block at (2,0,0): centre (2.5,0.5,0.5), along 2.5, remainder (0,0.5,0.5),
   * distance about 0.707, within the 0.75 radius.
   */
  private static double distanceFromRay(Vec3 eye, Vec3 look, BlockPos3 position) {
    Vec3 center = new Vec3(position.x() + 0.5D, position.y() + 0.5D, position.z() + 0.5D);
    Vec3 toCenter = center.subtract(eye);
    double along = toCenter.dot(look);
    return toCenter.subtract(look.scale(along)).length();
  }

  /**
   * Finds the first non-air block against the target and builds a hit on its face toward the
   * target; for UP the neighbour is below and the hit sits on its top face at y + 1.0.
   */
  private static Optional<BlockHitResult> placementHit(Minecraft client, BlockPos3 target) {
    BlockPos targetPos = new BlockPos(target.x(), target.y(), target.z());
    for (Direction face : Direction.values()) {
      BlockPos neighbor = targetPos.relative(face.getOpposite());
      BlockState neighborState = client.level.getBlockState(neighbor);
      if (neighborState.isAir()) {
        continue;
      }
      Vec3 hit = new Vec3(
          neighbor.getX() + 0.5D + face.getStepX() * 0.5D,
          neighbor.getY() + 0.5D + face.getStepY() * 0.5D,
          neighbor.getZ() + 0.5D + face.getStepZ() * 0.5D);
      return Optional.of(new BlockHitResult(hit, face, neighbor, false));
    }
    return Optional.empty();
  }

  /**
   * Returns the first hotbar slot holding the item, or -1 for air, no player, or no match.
   */
  private static int findHotbarSlot(Minecraft client, Item item) {
    if (item == Items.AIR || client.player == null) {
      return -1;
    }
    Inventory inventory = client.player.getInventory();
    for (int slot = 0; slot < Inventory.getSelectionSize(); slot++) {
      if (!inventory.getItem(slot).isEmpty() && inventory.getItem(slot).getItem() == item) {
        return slot;
      }
    }
    return -1;
  }

  /**
   * Changes the local selection and sends the carried-item packet so the server agrees on the held
   * slot.
   */
  private static void selectHotbarSlot(Minecraft client, int slot) {
    Inventory inventory = client.player.getInventory();
    if (inventory.getSelectedSlot() == slot) {
      return;
    }
    inventory.setSelectedSlot(slot);
    client.player.connection.getConnection().send(new ServerboundSetCarriedItemPacket(slot));
  }

  /**
   * All three must hold: a player exists, it has a connection, and it is in creative mode.
   */
  public boolean canUseBuildTools(Minecraft client) {
    return client.player != null && client.player.connection != null && client.player.isCreative();
  }

  /**
   * The expected state string is appended as is, so its form must be valid setblock syntax.
   */
  private static String setBlockCommand(BlockComparison comparison) {
    BlockPos3 position = comparison.worldPosition();
    return "setblock " + position.x() + " " + position.y() + " " + position.z() + " " + comparison.expectedBlockState();
  }

  /**
   * Writes back the string captured from blockStateAt before the change.
   */
  private static String setBlockCommand(UndoBlock block) {
    BlockPos3 position = block.position();
    return "setblock " + position.x() + " " + position.y() + " " + position.z() + " " + block.blockState();
  }

  /**
   * Gives the registry id alone, or the id with sorted name=value pairs, such as
   * minecraft:oak_stairs[facing=north,half=bottom,shape=straight,waterlogged=false]; sorting gives
   * the same property order every time.
   */
  private static String blockStateAt(Minecraft client, BlockPos3 position) {
    BlockState state = client.level.getBlockState(new BlockPos(position.x(), position.y(), position.z()));
    Identifier key = BuiltInRegistries.BLOCK.getKey(state.getBlock());
    String blockId = key == null ? "minecraft:air" : key.toString();
    List<String> properties = state.getValues()
        .map(value -> value.property().getName() + "=" + value.valueName())
        .sorted()
        .toList();
    return properties.isEmpty() ? blockId : blockId + "[" + String.join(",", properties) + "]";
  }

  /**
   * An id that does not parse or is not registered yields air; property names the block lacks are
   * skipped.
   */
  private static BlockState parseBlockState(String rawState) {
    HoloBlockState state = HoloBlockState.parse(rawState);
    Identifier blockId = Identifier.tryParse(state.blockId());
    if (blockId == null || !BuiltInRegistries.BLOCK.containsKey(blockId)) {
      return Blocks.AIR.defaultBlockState();
    }
    Block block = BuiltInRegistries.BLOCK.getValue(blockId);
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
   * A value the property rejects leaves the state unchanged rather than failing.
   */
  private static <T extends Comparable<T>> BlockState applyProperty(BlockState state, Property<T> property, String rawValue) {
    Optional<T> value = property.getValue(rawValue);
    return value.map(parsed -> state.setValue(property, parsed)).orElse(state);
  }

  private static String formatPosition(BlockPos3 position) {
    return "[" + position.x() + ", " + position.y() + ", " + position.z() + "]";
  }

  private static String onOff(boolean value) {
    return value ? "enabled" : "disabled";
  }

  /**
   * Perpendicular offset weighs four times as much as depth: ray 3.0 with offset 0.5 scores 5.0,
   * losing to ray 4.0 with offset 0.1 at 4.4.
   */
  private record TargetCandidate(BlockComparison comparison, double rayDistance, double perpendicularDistance) {
    double score() {
      return rayDistance + perpendicularDistance * 4.0D;
    }
  }

  private record UndoBlock(BlockPos3 position, String blockState) {
  }
}
