/*
 * Sets up a Fabric client mod. On client init it builds a core rooted at the game directory and a
 * placement controller over that core, then registers key mappings, client commands, tick,
 * chat-filter, world-render and HUD hooks, and finally initializes the core. Each client tick
 * drains queued key presses into core or controller actions, logs each result and shows it on the
 * action bar, then ticks the placement controller. The /holopos and /holo commands reply in chat
 * as feedback or errors and return 1 on success or 0 otherwise. Exports read live blocks through a
 * WorldBlockView backed by the client level.
 */
package com.fendeto.fabric;

import com.fendeto.FendeToConstants;
import com.fendeto.core.client.FendeToClientCore;
import com.fendeto.core.client.OperationResult;
import com.fendeto.core.compare.WorldBlockView;
import com.fendeto.core.export.SchematicExportFormat;
import com.fendeto.core.model.BlockPos3;
import com.fendeto.neoforge.FendeToNeoForgePlacementController;
import com.fendeto.neoforge.FendeToNeoForgeSchematicScreen;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FendeToFabricClient implements ClientModInitializer {
    private static final Logger LOGGER = LoggerFactory.getLogger("FendeTo/Fabric");
    /**
     * Created once when the class loads and shared by every mapping that register builds, so all
     * bindings appear together in the controls screen.
     */
    private static final KeyMapping.Category CATEGORY = KeyMapping.Category.register(
            Identifier.fromNamespaceAndPath(FendeToConstants.MOD_ID, "controls")
    );

    /**
     * Set once in onInitializeClient. Every hook, command and key action below dereferences it, so
     * they rely on initialization having run first.
     */
    private static FendeToClientCore core;
    /**
     * Wraps the same core instance, so its state and the core's schematic state stay in step.
     */
    private static FendeToNeoForgePlacementController placementController;
    /**
     * Filled by registerKeys and read each tick by onClientTick. hudKeys reads all of them except
     * reload and unload, which never appear on the HUD.
     */
    private static KeyMapping openSelector;
    private static KeyMapping reload;
    private static KeyMapping unload;
    private static KeyMapping directBuild;
    private static KeyMapping toggleAutoPlace;
    private static KeyMapping toggleFullAuto;
    private static KeyMapping toggleRender;
    private static KeyMapping moveForward;
    private static KeyMapping moveBackward;
    private static KeyMapping moveLeft;
    private static KeyMapping moveRight;
    private static KeyMapping movePositiveY;
    private static KeyMapping moveNegativeY;
    private static KeyMapping rotateClockwise;
    private static KeyMapping rotateCounterClockwise;
    private static KeyMapping layerDown;
    private static KeyMapping layerUp;
    private static KeyMapping layerAll;

    @Override
    public void onInitializeClient() {
        // Gives the core the game directory as its base path, and the SLF4J info level as its log
        // sink.
        core = new FendeToClientCore(
                FabricLoader.getInstance().getGameDir(),
                LOGGER::info
        );
        placementController = new FendeToNeoForgePlacementController(core);
        registerKeys();

        // Fabric supplies the dispatcher through this callback. The registry access argument is
        // not used.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
                registerClientCommands(dispatcher)
        );
        ClientTickEvents.END_CLIENT_TICK.register(FendeToFabricClient::onClientTick);
        // If allowGameMessage returns false, the incoming game message is dropped before it
        // reaches the chat or action bar.
        ClientReceiveMessageEvents.ALLOW_GAME.register(FendeToFabricClient::allowGameMessage);
        LevelRenderEvents.AFTER_TRANSLUCENT_TERRAIN.register(context ->
                FendeToFabricOverlayRenderer.render(core, context)
        );
        // Draws after the vanilla chat layer. hudKeys is rebuilt on every render, so a key rebound
        // in the controls screen shows its new label on the next frame.
        HudElementRegistry.attachElementAfter(
                VanillaHudElements.CHAT,
                Identifier.fromNamespaceAndPath(FendeToConstants.MOD_ID, "shortcut_hud"),
                (graphics, deltaTracker) -> FendeToFabricShortcutHudOverlay.render(
                        core,
                        placementController,
                        graphics,
                        hudKeys()
                )
        );

        // Runs only after every hook is registered. Its result is written to the log and is not
        // shown to the player.
        OperationResult result = core.initialize();
        core.log(result);
        LOGGER.info("Initialized {}", FendeToConstants.MOD_NAME);
    }

    /**
     * True keeps the message. Action-bar messages always pass, and so does every message before
     * the controller exists. Any other message is dropped when the controller reports it as
     * set-block feedback.
     */
    private static boolean allowGameMessage(Component message, boolean overlay) {
        return overlay || placementController == null || !placementController.shouldSuppressSetBlockFeedback(message);
    }

    /**
     * The defaults mostly use the numeric keypad as a control pad. 8 and 2 move forward and back,
     * 4 and 6 move left and right, 9 and 3 move up and down, 7 and 1 step the layer, 5 reloads, 0
     * unloads, and + and - rotate.
     */
    private static void registerKeys() {
        openSelector = register("open_selector", GLFW.GLFW_KEY_H);
        reload = register("reload", GLFW.GLFW_KEY_KP_5);
        unload = register("unload", GLFW.GLFW_KEY_KP_0);
        directBuild = register("direct_build", GLFW.GLFW_KEY_B);
        toggleAutoPlace = register("toggle_auto_place", GLFW.GLFW_KEY_V);
        toggleFullAuto = register("toggle_full_auto", GLFW.GLFW_KEY_C);
        toggleRender = register("toggle_render", GLFW.GLFW_KEY_G);
        moveLeft = register("move_left", GLFW.GLFW_KEY_KP_4);
        moveRight = register("move_right", GLFW.GLFW_KEY_KP_6);
        moveNegativeY = register("move_negative_y", GLFW.GLFW_KEY_KP_3);
        movePositiveY = register("move_positive_y", GLFW.GLFW_KEY_KP_9);
        moveForward = register("move_forward", GLFW.GLFW_KEY_KP_8);
        moveBackward = register("move_backward", GLFW.GLFW_KEY_KP_2);
        rotateClockwise = register("rotate_clockwise", GLFW.GLFW_KEY_KP_ADD);
        rotateCounterClockwise = register("rotate_counterclockwise", GLFW.GLFW_KEY_KP_SUBTRACT);
        layerDown = register("layer_down", GLFW.GLFW_KEY_KP_1);
        layerUp = register("layer_up", GLFW.GLFW_KEY_KP_7);
        layerAll = register("layer_all", GLFW.GLFW_KEY_X);
    }

    /**
     * Arguments are positional, so this order must match the HudKeys constructor. Swapping two of
     * them would mislabel the HUD without any error.
     */
    private static FendeToFabricShortcutHudOverlay.HudKeys hudKeys() {
        return new FendeToFabricShortcutHudOverlay.HudKeys(
                keyLabel(openSelector),
                keyLabel(directBuild),
                keyLabel(toggleAutoPlace),
                keyLabel(toggleFullAuto),
                keyLabel(toggleRender),
                keyLabel(moveForward),
                keyLabel(moveBackward),
                keyLabel(moveLeft),
                keyLabel(moveRight),
                keyLabel(movePositiveY),
                keyLabel(moveNegativeY),
                keyLabel(rotateClockwise),
                keyLabel(rotateCounterClockwise),
                keyLabel(layerDown),
                keyLabel(layerUp),
                keyLabel(layerAll)
        );
    }

    /**
     * An unbound or missing mapping gives "-". Otherwise the compact form of the saved key name is
     * preferred, and the translated display name is the fallback. For example, the default rotate
     * key saves as "key.keyboard.keypad.add" and is labelled "+".
     */
    private static String keyLabel(KeyMapping key) {
        if (key == null || key.isUnbound()) {
            return "-";
        }
        String parsed = compactSavedKey(key.saveString());
        if (parsed != null && !parsed.isBlank()) {
            return parsed;
        }
        return compactTranslatedKey(key.getTranslatedKeyMessage().getString());
    }

    /**
     * The keypad prefix must be tested before the plain keyboard prefix. "key.keyboard.keypad.add"
     * also starts with "key.keyboard.", and on that path it would compact to "KA". An unknown
     * prefix returns null so the caller falls back to the translated name. "scancode.42" becomes
     * "S42".
     */
    private static String compactSavedKey(String saved) {
        if (saved == null || saved.isBlank()) {
            return null;
        }
        if (saved.startsWith("key.keyboard.keypad.")) {
            return keypadLabel(saved.substring("key.keyboard.keypad.".length()));
        }
        if (saved.startsWith("key.keyboard.")) {
            return keyboardLabel(saved.substring("key.keyboard.".length()));
        }
        if (saved.startsWith("key.mouse.")) {
            return mouseLabel(saved.substring("key.mouse.".length()));
        }
        if (saved.startsWith("scancode.")) {
            return "S" + saved.substring("scancode.".length());
        }
        return null;
    }

    /**
     * Single-character keypad names such as "8" stay as they are, so a keypad digit looks the same
     * as the top-row digit. Longer unmapped names are reduced to initials.
     */
    private static String keypadLabel(String key) {
        return switch (key) {
            case "add" -> "+";
            case "subtract" -> "-";
            case "multiply" -> "*";
            case "divide" -> "/";
            case "decimal" -> ".";
            case "enter" -> "Enter";
            case "equal" -> "=";
            default -> key.length() == 1 ? key.toUpperCase(Locale.ROOT) : compactWords(key);
        };
    }

    /**
     * "h" gives "H" and "f12" gives "F12". Multi-part names become initials, so "page.up" gives
     * "PU" and "caps.lock" gives "CL".
     */
    private static String keyboardLabel(String key) {
        return switch (key) {
            case "space" -> "Space";
            case "enter" -> "Enter";
            case "escape" -> "Esc";
            case "tab" -> "Tab";
            case "backspace" -> "Bksp";
            case "left.shift" -> "LShift";
            case "right.shift" -> "RShift";
            case "left.control" -> "LCtrl";
            case "right.control" -> "RCtrl";
            case "left.alt" -> "LAlt";
            case "right.alt" -> "RAlt";
            case "up" -> "Up";
            case "down" -> "Down";
            case "left" -> "Left";
            case "right" -> "Right";
            default -> key.length() == 1 || isFunctionKey(key)
                    ? key.toUpperCase(Locale.ROOT)
                    : compactWords(key);
        };
    }

    /**
     * Any all-digit button name gets an "M" prefix, so "4" gives "M4", matching M1 to M3 for the
     * named buttons.
     */
    private static String mouseLabel(String key) {
        return switch (key) {
            case "left" -> "M1";
            case "right" -> "M2";
            case "middle" -> "M3";
            default -> key.chars().allMatch(Character::isDigit) ? "M" + key : compactWords(key);
        };
    }

    /**
     * Accepts "f" followed by one or two digits, such as "f1" or "f25". "fx" and a lone "f" do not
     * match, though a lone "f" is already upper-cased by the single-character rule.
     */
    private static boolean isFunctionKey(String key) {
        return key.length() >= 2 && key.length() <= 3 && key.charAt(0) == 'f' && key.substring(1).chars().allMatch(Character::isDigit);
    }

    /**
     * A blank name gives "?". Names of up to six characters are kept whole, and longer ones are
     * reduced to initials, so "Left Button" gives "LB".
     */
    private static String compactTranslatedKey(String raw) {
        if (raw == null || raw.isBlank()) {
            return "?";
        }
        String trimmed = raw.trim();
        return trimmed.length() <= 6 ? trimmed : compactWords(trimmed);
    }

    /**
     * Splits on runs of dots, underscores, hyphens and spaces, and keeps the upper-cased first
     * letter of each piece, so "world.1" gives "W1". Blank pieces, such as one left by a leading
     * separator, are skipped. The result is capped at six characters.
     */
    private static String compactWords(String raw) {
        String[] parts = raw.split("[._\\- ]+");
        StringBuilder compact = new StringBuilder();
        for (String part : parts) {
            if (!part.isBlank()) {
                compact.append(part.substring(0, 1).toUpperCase(Locale.ROOT));
            }
        }
        // Reached only when every piece was blank, for example when the input is just separators.
        // The raw text, cut to six characters, is used instead.
        if (compact.length() == 0) {
            return raw.length() <= 6 ? raw : raw.substring(0, 6);
        }
        return compact.length() <= 6 ? compact.toString() : compact.substring(0, 6);
    }

    /**
     * The translation key is "key.fendeto." plus the name, bound as a keyboard keysym under
     * the shared controls category.
     */
    private static KeyMapping register(String name, int key) {
        return KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.fendeto." + name,
                InputConstants.Type.KEYSYM,
                key,
                CATEGORY
        ));
    }

    /**
     * "/holopos 1" and "/holopos 2" set a selection corner at the player's current block. "clear"
     * and "info" go straight to the core.
     */
    private static void registerClientCommands(CommandDispatcher<FabricClientCommandSource> dispatcher) {
        dispatcher.register(ClientCommands.literal("holopos")
                .then(ClientCommands.literal("1")
                        .executes(context -> setSelectionPosition(context.getSource(), 1)))
                .then(ClientCommands.literal("2")
                        .executes(context -> setSelectionPosition(context.getSource(), 2)))
                .then(ClientCommands.literal("clear")
                        .executes(context -> runSelectionCommand(context.getSource(), core::clearSelection)))
                .then(ClientCommands.literal("info")
                        .executes(context -> runSelectionCommand(context.getSource(), core::selectionInfo))));

        // A bare "/holo" behaves like "/holo help". In "save", the name argument is greedy, so it
        // may contain spaces. If it is left out, null is passed to the core.
        LiteralArgumentBuilder<FabricClientCommandSource> holoCommand = ClientCommands.literal("holo")
                .executes(context -> runSelectionCommand(context.getSource(), core::holoHelp))
                .then(ClientCommands.literal("help")
                        .executes(context -> runSelectionCommand(context.getSource(), core::holoHelp)))
                .then(ClientCommands.literal("formats")
                        .executes(context -> runSelectionCommand(context.getSource(), core::exportFormatsInfo)))
                .then(ClientCommands.literal("undo")
                        .executes(context -> runSelectionCommand(
                                context.getSource(),
                                () -> placementController.undoLastBuild(context.getSource().getClient())
                        )))
                .then(ClientCommands.literal("save")
                        .then(ClientCommands.argument("format", StringArgumentType.word())
                                .suggests(FendeToFabricClient::suggestExportFormats)
                                .executes(context -> exportSelection(
                                        context.getSource(),
                                        StringArgumentType.getString(context, "format"),
                                        null
                                ))
                                .then(ClientCommands.argument("name", StringArgumentType.greedyString())
                                        .executes(context -> exportSelection(
                                                context.getSource(),
                                                StringArgumentType.getString(context, "format"),
                                                StringArgumentType.getString(context, "name")
                                        )))));
        dispatcher.register(holoCommand);
    }

    private static CompletableFuture<Suggestions> suggestExportFormats(
            CommandContext<FabricClientCommandSource> context,
            SuggestionsBuilder builder
    ) {
        // Only the typed text is lower-cased before the prefix test. The suggestion strings are
        // compared exactly as the format enum supplies them.
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String format : SchematicExportFormat.commandSuggestions()) {
            if (format.startsWith(remaining)) {
                builder.suggest(format);
            }
        }
        return builder.buildFuture();
    }

    /**
     * The corner is the player's block position, the floored feet position, copied into the core's
     * coordinate type. The 1 or 0 returned is the Brigadier result count.
     */
    private static int setSelectionPosition(FabricClientCommandSource source, int index) {
        BlockPos position = source.getPlayer().blockPosition();
        OperationResult result = core.setSelectionPosition(index, new BlockPos3(position.getX(), position.getY(), position.getZ()));
        sendCommandResult(source, result);
        core.log(result);
        return result.success() ? 1 : 0;
    }

    /**
     * Shared command path: run the action, echo the result in chat, log it, and map success to 1
     * and failure to 0.
     */
    private static int runSelectionCommand(FabricClientCommandSource source, Action action) {
        OperationResult result = action.run();
        sendCommandResult(source, result);
        core.log(result);
        return result.success() ? 1 : 0;
    }

    private static int exportSelection(FabricClientCommandSource source, String formatName, String outputName) {
        Minecraft client = source.getClient();
        // Without a loaded level and player there is no world to read. The failure is reported
        // through the same chat and log path as any other result.
        if (client.level == null || client.player == null) {
            OperationResult failure = OperationResult.failure("Client world unavailable");
            sendCommandResult(source, failure);
            core.log(failure);
            return 0;
        }

        // The player's block position goes to the core as the export's reference point, beside a
        // view that reads blocks from the live level.
        BlockPos playerPosition = client.player.blockPosition();
        BlockPos3 referencePosition = new BlockPos3(playerPosition.getX(), playerPosition.getY(), playerPosition.getZ());
        OperationResult result = core.exportSelection(formatName, outputName, referencePosition, worldView(client));
        sendCommandResult(source, result);
        core.log(result);
        return result.success() ? 1 : 0;
    }

    /**
     * Successful results go out as feedback and failures as errors, each prefixed with
     * "[FendeTo]".
     */
    private static void sendCommandResult(FabricClientCommandSource source, OperationResult result) {
        Component message = Component.literal("[FendeTo] " + result.message());
        if (result.success()) {
            source.sendFeedback(message);
        } else {
            source.sendError(message);
        }
    }

    /**
     * Each key is drained completely, so several presses queued in one tick each run once, in the
     * order listed here. The placement controller ticks after all key actions. A null result, or
     * one with a blank message, is not shown.
     */
    private static void onClientTick(Minecraft client) {
        consumeOpenSelector(client);
        consume(reload, core::reload, client);
        consume(unload, () -> unloadSchematic(client), client);
        consume(directBuild, () -> placementController.queueDirectBuild(client), client);
        consume(toggleAutoPlace, () -> placementController.toggleAutoPlace(client), client);
        consume(toggleFullAuto, () -> placementController.toggleFullAuto(client), client);
        consumeToggleRender(client);
        consume(moveLeft, () -> moveRelative(client, RelativeMove.LEFT), client);
        consume(moveRight, () -> moveRelative(client, RelativeMove.RIGHT), client);
        // Vertical moves change only y and do not depend on which way the player faces.
        consume(moveNegativeY, () -> core.move(0, -1, 0), client);
        consume(movePositiveY, () -> core.move(0, 1, 0), client);
        consume(moveForward, () -> moveRelative(client, RelativeMove.FORWARD), client);
        consume(moveBackward, () -> moveRelative(client, RelativeMove.BACKWARD), client);
        consume(rotateClockwise, core::rotateClockwise, client);
        consume(rotateCounterClockwise, core::rotateCounterClockwise, client);
        consume(layerDown, core::showLowerLayer, client);
        consume(layerUp, core::showHigherLayer, client);
        consume(layerAll, core::showAllLayers, client);
        OperationResult placementResult = placementController.tick(client);
        if (placementResult != null && !placementResult.message().isBlank()) {
            show(client, placementResult);
        }
    }

    /**
     * Presses are drained even when ignored. A press made while a screen is open, or while no
     * world is loaded, is thrown away and will not open the selector later.
     */
    private static void consumeOpenSelector(Minecraft client) {
        while (openSelector.consumeClick()) {
            if (client.level == null || client.player == null || client.screen != null) {
                continue;
            }
            client.setScreen(new FendeToNeoForgeSchematicScreen(core, null));
        }
    }

    /**
     * The controller is told about the unload only when the core reports success. A failed unload
     * leaves the controller's state unchanged.
     */
    private static OperationResult unloadSchematic(Minecraft client) {
        OperationResult result = core.unloadSchematic();
        if (result.success()) {
            placementController.onSchematicUnloaded();
        }
        return result;
    }

    /**
     * Each press runs the action once, logs the result and shows it on the action bar.
     */
    private static void consume(KeyMapping key, Action action, Minecraft client) {
        while (key.consumeClick()) {
            OperationResult result = action.run();
            core.log(result);
            show(client, result);
        }
    }

    /**
     * Each queued press toggles the core's rendering flag, then logs and shows the result like any
     * other key action.
     */
    private static void consumeToggleRender(Minecraft client) {
        while (toggleRender.consumeClick()) {
            OperationResult result = core.toggleRenderEnabled();
            core.log(result);
            show(client, result);
        }
    }

    /**
     * Directions are relative to the player's horizontal facing. If facing north, forward moves
     * (0,0,-1). Right turns clockwise to east, (+1,0,0), and left turns to west, (-1,0,0). Each
     * press moves one block.
     */
    private static OperationResult moveRelative(Minecraft client, RelativeMove move) {
        if (client.player == null) {
            return OperationResult.failure("Player unavailable");
        }
        Direction forward = horizontalFacing(client);
        Direction direction = switch (move) {
            case FORWARD -> forward;
            case BACKWARD -> forward.getOpposite();
            case LEFT -> forward.getCounterClockWise();
            case RIGHT -> forward.getClockWise();
        };
        return core.move(direction.getStepX(), 0, direction.getStepZ());
    }

    /**
     * If the direction has a vertical step, the horizontal direction is taken from the yaw
     * instead. This keeps relative moves in the x–z plane.
     */
    private static Direction horizontalFacing(Minecraft client) {
        Direction direction = client.player.getDirection();
        return direction.getStepY() == 0 ? direction : Direction.fromYRot(client.player.getYRot());
    }

    /**
     * Builds "namespace:path[prop=value,...]" with properties sorted, so the same state always
     * gives the same string, for example "minecraft:oak_log[axis=y]". A state with no properties
     * gives the bare id, and a block with no registry key gives "minecraft:air". It reads
     * client.level without a null check.
     */
    private static String blockStateAt(Minecraft client, BlockPos3 pos) {
        BlockState state = client.level.getBlockState(new BlockPos(pos.x(), pos.y(), pos.z()));
        var key = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        String blockId = key == null ? "minecraft:air" : key.toString();
        List<String> properties = state.getValues()
                .map(value -> value.property().getName() + "=" + value.valueName())
                .sorted()
                .toList();
        return properties.isEmpty() ? blockId : blockId + "[" + String.join(",", properties) + "]";
    }

    /**
     * Captures the client, not the level, so each call reads whatever level is loaded at that
     * moment. Chunk checks report false once the level is gone.
     */
    private static WorldBlockView worldView(Minecraft client) {
        return new WorldBlockView() {
            @Override
            public String blockStateAt(BlockPos3 worldPosition) {
                return FendeToFabricClient.blockStateAt(client, worldPosition);
            }

            @Override
            public boolean isChunkLoaded(int chunkX, int chunkZ) {
                return client.level != null && client.level.hasChunk(chunkX, chunkZ);
            }
        };
    }

    /**
     * Writes to the action bar, not the chat log. The false argument turns off the animated
     * colour. Nothing is shown when no GUI exists.
     */
    private static void show(Minecraft client, OperationResult result) {
        if (client.gui != null) {
            client.gui.setOverlayMessage(
                    Component.literal("[FendeTo] " + result.message()),
                    false
            );
        }
    }

    @FunctionalInterface
    private interface Action {
        OperationResult run();
    }

    /**
     * Horizontal moves relative to where the player faces. moveRelative turns each one into a
     * compass direction.
     */
    private enum RelativeMove {
        FORWARD,
        BACKWARD,
        LEFT,
        RIGHT
    }
}
