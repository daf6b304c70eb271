/*
 * Client-only NeoForge entry point that connects a FendeToClientCore and its placement controller
 * to game events: key mappings, a HUD layer, per-tick input handling, custom geometry rendering,
 * chat filtering and client commands. The constructor builds the core and controller, creates the
 * key mappings and attaches the listeners, so every handler reads the same static state. Each
 * client tick drains queued key presses into core or controller actions, shows each result in the
 * action bar, and then advances the placement controller. The /holopos and /holo commands report
 * their results through chat feedback and the core log.
 */
package com.fendeto.neoforge;

import com.fendeto.FendeToConstants;
import com.fendeto.core.client.FendeToClientCore;
import com.fendeto.core.client.OperationResult;
import com.fendeto.core.compare.WorldBlockView;
import com.fendeto.core.export.SchematicExportFormat;
import com.fendeto.core.model.BlockPos3;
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

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientChatReceivedEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Restricted to the physical client by dist = Dist.CLIENT, so the client-only classes used below
 * are loaded only there.
 */
@Mod(value = FendeToConstants.MOD_ID, dist = Dist.CLIENT)
public final class FendeToNeoForgeClient {
    /**
     * Also handed to the core as its log sink through LOGGER::info.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("FendeTo/NeoForge");
    /**
     * Shared by every key mapping created in create, and registered ahead of them in
     * registerKeyMappings.
     */
    private static final KeyMapping.Category CATEGORY = new KeyMapping.Category(
            Identifier.fromNamespaceAndPath(FendeToConstants.MOD_ID, "controls")
    );

    /**
     * Static state shared by all event handlers and assigned once in the constructor; only the
     * chat handler checks placementController for null.
     */
    private static FendeToClientCore core;
    private static FendeToNeoForgePlacementController placementController;

    /**
     * Each key field stays null until createKeys runs; keyLabel treats a null key as unbound.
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
    private static KeyMapping rotateVertically;
    private static KeyMapping toggleMirror;
    private static KeyMapping toggleSelectionVisibility;
    private static KeyMapping clearSelection;
    private static KeyMapping layerDown;
    private static KeyMapping layerUp;
    private static KeyMapping layerAll;

    /**
     * Order matters: the controller needs the core, and the keys must exist before the
     * registration listeners fire. The core is initialized only after every listener is attached,
     * and its result is logged.
     */
    public FendeToNeoForgeClient(IEventBus modEventBus) {
        core = new FendeToClientCore(FMLPaths.GAMEDIR.get(), LOGGER::info);
        placementController = new FendeToNeoForgePlacementController(core);
        createKeys();
        modEventBus.addListener(FendeToNeoForgeClient::registerKeyMappings);
        modEventBus.addListener(FendeToNeoForgeClient::registerGuiLayers);
        NeoForge.EVENT_BUS.addListener(FendeToNeoForgeClient::onClientTick);
        NeoForge.EVENT_BUS.addListener(FendeToNeoForgeClient::onRenderLevel);
        NeoForge.EVENT_BUS.addListener(FendeToNeoForgeClient::onClientChatReceived);
        NeoForge.EVENT_BUS.addListener(FendeToNeoForgeClient::registerClientCommands);
        OperationResult result = core.initialize();
        core.log(result);
        LOGGER.info("Initialized {}", FendeToConstants.MOD_NAME);
    }

    /**
     * Cancels a non-overlay system chat message only when the controller recognizes it as
     * set-block feedback it wants hidden. Action-bar overlay messages always pass through.
     */
    private static void onClientChatReceived(ClientChatReceivedEvent.System event) {
        if (!event.isOverlay() && placementController != null && placementController.shouldSuppressSetBlockFeedback(event.getMessage())) {
            event.setCanceled(true);
        }
    }

    /**
     * Default bindings. Horizontal and vertical moves sit on the numeric keypad around 5, which
     * reloads; KP_0 unloads.
     */
    private static void createKeys() {
        openSelector = create("open_selector", GLFW.GLFW_KEY_H);
        reload = create("reload", GLFW.GLFW_KEY_KP_5);
        unload = create("unload", GLFW.GLFW_KEY_KP_0);
        directBuild = create("direct_build", GLFW.GLFW_KEY_B);
        toggleAutoPlace = create("toggle_auto_place", GLFW.GLFW_KEY_V);
        toggleFullAuto = create("toggle_full_auto", GLFW.GLFW_KEY_C);
        toggleRender = create("toggle_render", GLFW.GLFW_KEY_G);
        moveLeft = create("move_left", GLFW.GLFW_KEY_KP_4);
        moveRight = create("move_right", GLFW.GLFW_KEY_KP_6);
        moveNegativeY = create("move_negative_y", GLFW.GLFW_KEY_KP_3);
        movePositiveY = create("move_positive_y", GLFW.GLFW_KEY_KP_9);
        moveForward = create("move_forward", GLFW.GLFW_KEY_KP_8);
        moveBackward = create("move_backward", GLFW.GLFW_KEY_KP_2);
        rotateClockwise = create("rotate_clockwise", GLFW.GLFW_KEY_KP_ADD);
        rotateCounterClockwise = create("rotate_counterclockwise", GLFW.GLFW_KEY_KP_SUBTRACT);
        rotateVertically = create("rotate_vertically", GLFW.GLFW_KEY_KP_DIVIDE);
        toggleMirror = create("toggle_mirror", GLFW.GLFW_KEY_KP_MULTIPLY);
        toggleSelectionVisibility = create("toggle_selection_visibility", GLFW.GLFW_KEY_KP_DECIMAL);
        clearSelection = create("clear_selection", GLFW.GLFW_KEY_DELETE);
        layerDown = create("layer_down", GLFW.GLFW_KEY_KP_1);
        layerUp = create("layer_up", GLFW.GLFW_KEY_KP_7);
        layerAll = create("layer_all", GLFW.GLFW_KEY_X);
    }

    /**
     * Builds the translation key "key.fendeto." + name. KEYSYM marks the int as a GLFW key code,
     * and IN_GAME limits binding conflicts to other in-game keys.
     */
    private static KeyMapping create(String name, int key) {
        return new KeyMapping("key.fendeto." + name, KeyConflictContext.IN_GAME,
                InputConstants.Type.KEYSYM, key, CATEGORY);
    }

    /**
     * The category is registered first, then each mapping that uses it.
     */
    private static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.registerCategory(CATEGORY);
        event.register(openSelector);
        event.register(reload);
        event.register(unload);
        event.register(directBuild);
        event.register(toggleAutoPlace);
        event.register(toggleFullAuto);
        event.register(toggleRender);
        event.register(moveLeft);
        event.register(moveRight);
        event.register(moveNegativeY);
        event.register(movePositiveY);
        event.register(moveForward);
        event.register(moveBackward);
        event.register(rotateClockwise);
        event.register(rotateCounterClockwise);
        event.register(rotateVertically);
        event.register(toggleMirror);
        event.register(toggleSelectionVisibility);
        event.register(clearSelection);
        event.register(layerDown);
        event.register(layerUp);
        event.register(layerAll);
    }

    /**
     * Draws the shortcut HUD above vanilla chat. hudKeys is rebuilt on every frame, so a rebinding
     * shows up at once.
     */
    private static void registerGuiLayers(RegisterGuiLayersEvent event) {
        event.registerAbove(
                VanillaGuiLayers.CHAT,
                Identifier.fromNamespaceAndPath(FendeToConstants.MOD_ID, "shortcut_hud"),
                (graphics, tickDelta) -> FendeToNeoForgeShortcutHudOverlay.render(
                        core,
                        placementController,
                        graphics,
                        hudKeys()
                )
        );
    }

    /**
     * Arguments are positional and must follow the HudKeys component order. The reload and unload
     * keys are not shown.
     */
    private static FendeToNeoForgeShortcutHudOverlay.HudKeys hudKeys() {
        return new FendeToNeoForgeShortcutHudOverlay.HudKeys(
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
                keyLabel(rotateVertically),
                keyLabel(toggleMirror),
                keyLabel(toggleSelectionVisibility),
                keyLabel(clearSelection),
                keyLabel(layerDown),
                keyLabel(layerUp),
                keyLabel(layerAll)
        );
    }

    /**
     * Unbound or null keys show "-". Otherwise the saved key string is compacted, falling back to
     * the translated name when that gives nothing. Example: KP_ADD is saved as
     * "key.keyboard.keypad.add" and shows as "+".
     */
    private static String keyLabel(KeyMapping key) {
        if (key == null || key.isUnbound()) {
            return "-";
        }
        String parsed = compactSavedKey(key.saveString());
        return parsed == null || parsed.isBlank() ? compactTranslatedKey(key.getTranslatedKeyMessage().getString()) : parsed;
    }

    /**
     * The keypad prefix must be tested before the plain keyboard prefix, because
     * "key.keyboard.keypad." also starts with "key.keyboard.". A scancode entry such as
     * "scancode.42" becomes "S42". Unknown prefixes return null, which makes keyLabel use the
     * translated name.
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
     * Named keypad operators map to symbols. Single characters are upper-cased, so "5" stays "5".
     * Longer names go through compactWords.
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
     * Single characters and function keys are upper-cased, so "h" becomes "H" and "f12" becomes
     * "F12". Other names are reduced to initials, so "page.up" becomes "PU".
     */
    private static String keyboardLabel(String key) {
        return switch (key) {
            case "space" -> "Space";
            case "enter" -> "Enter";
            case "escape" -> "Esc";
            case "tab" -> "Tab";
            case "backspace" -> "Bksp";
            case "delete" -> "Del";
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
            default -> key.length() == 1 || isFunctionKey(key) ? key.toUpperCase(Locale.ROOT) : compactWords(key);
        };
    }

    /**
     * Buttons that are not named but purely numeric become "M" plus the number, so "4" becomes
     * "M4".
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
     * Matches "f" followed by one or two digits, such as "f1" or "f25". A bare "f" fails the
     * length check.
     */
    private static boolean isFunctionKey(String key) {
        return key.length() >= 2 && key.length() <= 3 && key.charAt(0) == 'f' && key.substring(1).chars().allMatch(Character::isDigit);
    }

    /**
     * Translated names of six characters or fewer are kept after trimming, longer ones become
     * initials, and a blank name shows "?".
     */
    private static String compactTranslatedKey(String raw) {
        if (raw == null || raw.isBlank()) {
            return "?";
        }
        String trimmed = raw.trim();
        return trimmed.length() <= 6 ? trimmed : compactWords(trimmed);
    }

    /**
     * Splits on runs of '.', '_', '-' or space and joins the upper-cased first letter of each
     * non-blank part, capped at six characters; "caps.lock" gives "CL". A leading separator
     * produces an empty first part, which is skipped. If no part remains, as with "...", the raw
     * text is cut to six characters instead.
     */
    private static String compactWords(String raw) {
        String[] parts = raw.split("[._\\- ]+");
        StringBuilder compact = new StringBuilder();
        for (String part : parts) {
            if (!part.isBlank()) {
                compact.append(part.substring(0, 1).toUpperCase(Locale.ROOT));
            }
        }
        if (compact.isEmpty()) {
            return raw.length() <= 6 ? raw : raw.substring(0, 6);
        }
        return compact.length() <= 6 ? compact.toString() : compact.substring(0, 6);
    }

    /**
     * /holopos 1 and /holopos 2 set a selection corner from the player's position; clear and info
     * act on the selection.
     */
    private static void registerClientCommands(RegisterClientCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        dispatcher.register(Commands.literal("holopos")
                .then(Commands.literal("1").executes(context -> setSelectionPosition(context.getSource(), 1)))
                .then(Commands.literal("2").executes(context -> setSelectionPosition(context.getSource(), 2)))
                .then(Commands.literal("clear").executes(context -> runSelectionCommand(context.getSource(), core::clearSelection)))
                .then(Commands.literal("info").executes(context -> runSelectionCommand(context.getSource(), core::selectionInfo))));

        // A bare /holo prints help. The save subcommand takes a one-word format and an optional
        // name; the name is a greedy string, so it may contain spaces, and it is passed as null
        // when left out.
        LiteralArgumentBuilder<CommandSourceStack> holoCommand = Commands.literal("holo")
                .executes(context -> runSelectionCommand(context.getSource(), core::holoHelp))
                .then(Commands.literal("help").executes(context -> runSelectionCommand(context.getSource(), core::holoHelp)))
                .then(Commands.literal("formats").executes(context -> runSelectionCommand(context.getSource(), core::exportFormatsInfo)))
                .then(Commands.literal("undo").executes(context -> runSelectionCommand(context.getSource(), () -> placementController.undoLastBuild(Minecraft.getInstance()))))
                .then(Commands.literal("save")
                        .then(Commands.argument("format", StringArgumentType.word())
                                .suggests(FendeToNeoForgeClient::suggestExportFormats)
                                .executes(context -> exportSelection(context.getSource(), StringArgumentType.getString(context, "format"), null))
                                .then(Commands.argument("name", StringArgumentType.greedyString())
                                        .executes(context -> exportSelection(
                                                context.getSource(),
                                                StringArgumentType.getString(context, "format"),
                                                StringArgumentType.getString(context, "name")
                                        )))));
        dispatcher.register(holoCommand);
    }

    /**
     * The typed text is lower-cased and then prefix-matched against each format suggestion exactly
     * as the core supplies it, so "SC" matches only suggestions that start with "sc".
     */
    private static CompletableFuture<Suggestions> suggestExportFormats(
            CommandContext<CommandSourceStack> context,
            SuggestionsBuilder builder
    ) {
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String format : SchematicExportFormat.commandSuggestions()) {
            if (format.startsWith(remaining)) {
                builder.suggest(format);
            }
        }
        return builder.buildFuture();
    }

    /**
     * Uses the player's block position as corner 1 or 2. It returns 1 on success and 0 on failure,
     * following the Brigadier convention that the other command handlers also use.
     */
    private static int setSelectionPosition(CommandSourceStack source, int index) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null) {
            OperationResult result = OperationResult.failure("Player unavailable");
            sendCommandResult(source, result);
            core.log(result);
            return 0;
        }

        BlockPos position = client.player.blockPosition();
        OperationResult result = core.setSelectionPosition(index, new BlockPos3(position.getX(), position.getY(), position.getZ()));
        sendCommandResult(source, result);
        core.log(result);
        return result.success() ? 1 : 0;
    }

    /**
     * Common path for commands that only run a core or controller action: reply to the sender, log
     * the result, and map success to 1 or 0.
     */
    private static int runSelectionCommand(CommandSourceStack source, Action action) {
        OperationResult result = action.run();
        sendCommandResult(source, result);
        core.log(result);
        return result.success() ? 1 : 0;
    }

    /**
     * Requires both a level and a player. The player's block position is the reference point for
     * the export, and the world view reads the live client level.
     */
    private static int exportSelection(CommandSourceStack source, String format, String name) {
        Minecraft client = Minecraft.getInstance();
        if (client.level == null || client.player == null) {
            OperationResult result = OperationResult.failure("Client world unavailable");
            sendCommandResult(source, result);
            core.log(result);
            return 0;
        }

        BlockPos playerPosition = client.player.blockPosition();
        BlockPos3 referencePosition = new BlockPos3(playerPosition.getX(), playerPosition.getY(), playerPosition.getZ());
        OperationResult result = core.exportSelection(format, name, referencePosition, worldView(client));
        sendCommandResult(source, result);
        core.log(result);
        return result.success() ? 1 : 0;
    }

    /**
     * Success replies are not broadcast to operators, because the flag is false. Failures use the
     * failure styling.
     */
    private static void sendCommandResult(CommandSourceStack source, OperationResult result) {
        Component message = Component.literal("[FendeTo] " + result.message());
        if (result.success()) {
            source.sendSuccess(() -> message, false);
        } else {
            source.sendFailure(message);
        }
    }

    /**
     * Key actions run before the placement tick, so changes made by this tick's presses are
     * already seen by the controller. A placement result is shown only when it is non-null with a
     * non-blank message.
     */
    private static void onClientTick(ClientTickEvent.Post event) {
        Minecraft client = Minecraft.getInstance();
        consumeOpenSelector(client);
        consume(reload, core::reload, client);
        consume(unload, () -> unloadSchematic(client), client);
        consume(directBuild, () -> placementController.queueDirectBuild(client), client);
        consume(toggleAutoPlace, () -> placementController.toggleAutoPlace(client), client);
        consume(toggleFullAuto, () -> placementController.toggleFullAuto(client), client);
        consumeToggleRender(client);
        consume(moveLeft, () -> moveRelative(client, RelativeMove.LEFT), client);
        consume(moveRight, () -> moveRelative(client, RelativeMove.RIGHT), client);
        consume(moveNegativeY, () -> core.move(0, -1, 0), client);
        consume(movePositiveY, () -> core.move(0, 1, 0), client);
        consume(moveForward, () -> moveRelative(client, RelativeMove.FORWARD), client);
        consume(moveBackward, () -> moveRelative(client, RelativeMove.BACKWARD), client);
        consume(rotateClockwise, core::rotateClockwise, client);
        consume(rotateCounterClockwise, core::rotateCounterClockwise, client);
        consume(rotateVertically, core::rotateVertically, client);
        consume(toggleMirror, core::toggleMirror, client);
        consume(toggleSelectionVisibility, core::toggleSelectionVisibility, client);
        consume(clearSelection, core::clearSelection, client);
        consume(layerDown, core::showLowerLayer, client);
        consume(layerUp, core::showHigherLayer, client);
        consume(layerAll, core::showAllLayers, client);

        OperationResult placementResult = placementController.tick(client);
        if (placementResult != null && !placementResult.message().isBlank()) {
            show(client, placementResult);
        }
    }

    /**
     * Drains every queued press, but opens the selector screen only in a world with no other
     * screen open. Extra presses are dropped silently.
     */
    private static void consumeOpenSelector(Minecraft client) {
        while (openSelector.consumeClick()) {
            if (client.level != null && client.player != null && client.gui.screen() == null) {
                client.gui.setScreen(new FendeToNeoForgeSchematicScreen(core, null));
            }
        }
    }

    /**
     * The controller is notified only when unloading succeeds, so its state stays tied to the
     * schematic that is actually loaded.
     */
    private static OperationResult unloadSchematic(Minecraft client) {
        OperationResult result = core.unloadSchematic();
        if (result.success()) {
            placementController.onSchematicUnloaded();
        }
        return result;
    }

    /**
     * Delegates geometry submission to the overlay renderer, which reads the core state.
     */
    private static void onRenderLevel(SubmitCustomGeometryEvent event) {
        FendeToNeoForgeOverlayRenderer.render(core, event);
    }

    /**
     * The while loop runs the action once for each press queued since the last tick, so two
     * presses in one tick act twice. Each result is logged and shown in the action bar.
     */
    private static void consume(KeyMapping key, Action action, Minecraft client) {
        while (key.consumeClick()) {
            OperationResult result = action.run();
            core.log(result);
            show(client, result);
        }
    }

    /**
     * Works the same way as consume, bound to the core's render toggle.
     */
    private static void consumeToggleRender(Minecraft client) {
        while (toggleRender.consumeClick()) {
            OperationResult result = core.toggleRenderEnabled();
            core.log(result);
            show(client, result);
        }
    }

    /**
     * Converts a move relative to the player's facing into world X and Z steps of one block.
     * Example: facing north, step (0, -1), forward moves (0,0,-1), right turns clockwise to east
     * (1,0,0), and left gives west (-1,0,0). Vertical moves bypass this method and call core.move
     * directly.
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
     * If the reported facing has a vertical component, a horizontal facing is derived from the yaw
     * instead, so the move above never uses a Y step.
     */
    private static Direction horizontalFacing(Minecraft client) {
        Direction direction = client.player.getDirection();
        return direction.getStepY() == 0 ? direction : Direction.fromYRot(client.player.getYRot());
    }

    /**
     * Serializes the state as "namespace:id[prop=value,...]" with properties sorted, so equal
     * states always give the same string. A block with no properties gives the bare id. A missing
     * registry key falls back to "minecraft:air". The caller must ensure client.level is non-null.
     */
    private static String blockStateAt(Minecraft client, BlockPos3 pos) {
        BlockState state = client.level.getBlockState(new BlockPos(pos.x(), pos.y(), pos.z()));
        Identifier key = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        String blockId = key == null ? "minecraft:air" : key.toString();
        List<String> properties = state.getValues()
                .map(value -> value.property().getName() + "=" + value.valueName())
                .sorted()
                .toList();
        return properties.isEmpty() ? blockId : blockId + "[" + String.join(",", properties) + "]";
    }

    /**
     * The view captures the client, not the level, so every call reads client.level at that
     * moment. isChunkLoaded reports false while no level exists.
     */
    private static WorldBlockView worldView(Minecraft client) {
        return new WorldBlockView() {
            @Override
            public String blockStateAt(BlockPos3 worldPosition) {
                return FendeToNeoForgeClient.blockStateAt(client, worldPosition);
            }

            @Override
            public boolean isChunkLoaded(int chunkX, int chunkZ) {
                return client.level != null && client.level.hasChunk(chunkX, chunkZ);
            }
        };
    }

    /**
     * Shows the message as an action-bar overlay rather than in chat, and skips it while the gui
     * is unavailable.
     */
    private static void show(Minecraft client, OperationResult result) {
        if (client.gui != null) {
            client.gui.hud.setOverlayMessage(Component.literal("[FendeTo] " + result.message()), false);
        }
    }

    /**
     * Lets handlers pass either core method references or lambdas that return an OperationResult.
     */
    @FunctionalInterface
    private interface Action {
        OperationResult run();
    }

    /**
     * Moves relative to the player's horizontal facing; vertical moves do not use it.
     */
    private enum RelativeMove {
        FORWARD,
        BACKWARD,
        LEFT,
        RIGHT
    }
}
