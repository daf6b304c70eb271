// The stand-in host's start: loads the mod as Fabric or NeoForge would, fires the loader's registration
// events, joins a world, then reads the user's actions from standard input, one a line, and prints what
// the player would see. Run as --loader fabric|neoforge --gameDir DIR.
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientChatReceivedEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class Launcher {
    private final boolean fabric;
    private final Minecraft client;
    private CommandDispatcher<FabricClientCommandSource> fabricCommands;
    private CommandDispatcher<CommandSourceStack> neoForgeCommands;
    private final List<RegisterGuiLayersEvent.GuiLayer> neoForgeLayers = new ArrayList<>();
    private int mouseX;
    private int mouseY;

    private Launcher(boolean fabric) {
        this.fabric = fabric;
        this.client = Minecraft.reset();
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        run(args, new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    /** Starts the mod and plays the lines through; several runs in one process each start afresh. */
    public static void run(String[] args, BufferedReader input) throws Exception {
        List<String> arguments = Arrays.asList(args);
        int loaderIndex = arguments.indexOf("--loader");
        int gameDirIndex = arguments.indexOf("--gameDir");
        String loader = loaderIndex >= 0 && loaderIndex + 1 < args.length ? args[loaderIndex + 1] : "";
        if (!loader.equals("fabric") && !loader.equals("neoforge")) {
            throw new IllegalArgumentException("Usage: --loader fabric|neoforge --gameDir DIR");
        }
        Path gameDir = Path.of(gameDirIndex >= 0 && gameDirIndex + 1 < args.length ? args[gameDirIndex + 1] : "run");
        Files.createDirectories(gameDir);
        Launcher launcher = new Launcher(loader.equals("fabric"));
        launcher.start(gameDir);
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            launcher.act(line);
        }
    }

    private void start(Path gameDir) throws Exception {
        KeyMapping.ALL.clear();
        Event.clearAll();
        HudElementRegistry.ELEMENTS.clear();
        NeoForge.reset();
        if (fabric) {
            startFabric(gameDir);
        } else {
            startNeoForge(gameDir);
        }
        ClientPacketListener connection = new ClientPacketListener(client);
        client.level = new ClientLevel(client);
        client.player = new LocalPlayer(connection);
        client.player.moveTo(0, 64, 0, 0, 0);
        System.out.println("[host] " + KeyMapping.ALL.size() + " key mappings; joined a world at 0 64 0 in survival");
    }

    /** Fabric reads fabric.mod.json and calls its client entrypoint. */
    private void startFabric(Path gameDir) throws Exception {
        FabricLoader.getInstance().setGameDir(gameDir);
        // Only the first string in the client array is read, while Fabric parses the JSON, runs
        // every client entrypoint and also takes object entries that name an adapter.
        String entrypoint = find(resource("fabric.mod.json"), "\"client\"\\s*:\\s*\\[\\s*\"([^\"]+)\"");
        System.out.println("[host] fabric: client entrypoint " + entrypoint);
        ((ClientModInitializer) Class.forName(entrypoint).getDeclaredConstructor().newInstance()).onInitializeClient();
        fabricCommands = new CommandDispatcher<>();
        // The registry access argument is null here, while Fabric passes a command build context.
        ClientCommandRegistrationCallback.EVENT.listeners().forEach(listener -> listener.register(fabricCommands, null));
        // Only ALLOW_GAME listeners decide, always with overlay false; Fabric also runs its
        // modifying and notifying message events, which are never fired here.
        client.gui.systemMessageFilter = message -> ClientReceiveMessageEvents.ALLOW_GAME.listeners().stream()
                .allMatch(listener -> listener.allowReceiveGameMessage(message, false));
    }

    /** NeoForge reads neoforge.mods.toml and constructs the @Mod class of that mod id with the mod's bus. */
    private void startNeoForge(Path gameDir) throws Exception {
        FMLPaths.GAMEDIR.set(gameDir);
        String modId = find(resource("META-INF/neoforge.mods.toml"), "modId\\s*=\\s*\"([^\"]+)\"");
        Class<?> modClass = modClass(modId);
        System.out.println("[host] neoforge: mod " + modId + " is " + modClass.getName());
        IEventBus modBus = BusBuilder.builder().build();
        // Only a constructor taking just the IEventBus is tried, while NeoForge also accepts mod
        // constructors that take the ModContainer or the Dist.
        modClass.getDeclaredConstructor(IEventBus.class).newInstance(modBus);
        modBus.post(new RegisterKeyMappingsEvent());
        neoForgeLayers.addAll(modBus.post(new RegisterGuiLayersEvent()).layers());
        neoForgeCommands = NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(new CommandDispatcher<>())).getDispatcher();
        client.gui.systemMessageFilter = message -> !NeoForge.EVENT_BUS.post(new ClientChatReceivedEvent.System(message, false)).isCanceled();
    }

    private static String resource(String name) throws IOException {
        try (InputStream stream = Launcher.class.getClassLoader().getResourceAsStream(name)) {
            if (stream == null) {
                throw new IOException("No " + name + " on the class path");
            }
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String find(String text, String regex) throws IOException {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        if (!matcher.find()) {
            throw new IOException("Mod metadata names no " + regex);
        }
        return matcher.group(1);
    }

    /** The client-side @Mod class with that id, among the classes beside the metadata file. */
    private static Class<?> modClass(String modId) throws IOException, URISyntaxException, ClassNotFoundException {
        URL metadata = Launcher.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
        Path root = Path.of(metadata.toURI()).getParent().getParent();
        List<String> classNames;
        try (Stream<Path> files = Files.walk(root)) {
            classNames = files.map(root::relativize).map(Path::toString)
                    .filter(name -> name.endsWith(".class") && !name.contains("$"))
                    .map(name -> name.substring(0, name.length() - ".class".length()).replace(root.getFileSystem().getSeparator(), "."))
                    .toList();
        }
        for (String name : classNames) {
            Mod mod = Class.forName(name, false, Launcher.class.getClassLoader()).getAnnotation(Mod.class);
            // The first match is returned, while NeoForge constructs every @Mod class of the id
            // whose dist includes the running side.
            if (mod != null && mod.value().equals(modId) && Arrays.asList(mod.dist()).contains(Dist.CLIENT)) {
                return Class.forName(name);
            }
        }
        throw new ClassNotFoundException("No client @Mod(\"" + modId + "\") class");
    }

    private void act(String raw) {
        String line = raw.strip();
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        System.out.println("> " + line);
        String[] words = line.split("\\s+");
        try {
            switch (words[0]) {
                case "press" -> press(words[1]);
                case "use" -> client.options.keyUse.setDown(words[1].equals("down"));
                case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                case "chat" -> chat(line.substring("chat".length()).trim());
                case "suggest" -> System.out.println("[suggest] " + String.join(", ", complete(raw.stripLeading().substring("suggest ".length()))));
                case "click" -> click(Integer.parseInt(words[1]), Integer.parseInt(words[2]), words.length > 3 && words[3].equals("double"));
                case "scroll" -> scroll(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Double.parseDouble(words[3]));
                case "frame" -> frame();
                case "setblock" -> System.out.println("[host] " + client.player.connection.setBlock(
                        new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3])), words[4]).getString());
                case "tp" -> client.player.moveTo(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                        words.length > 4 ? Float.parseFloat(words[4]) : client.player.getYRot(), words.length > 5 ? Float.parseFloat(words[5]) : 0);
                case "gamemode" -> client.player.setCreative(words[1].equals("creative"));
                case "give" -> give(words);
                default -> System.out.println("[host] unknown action: " + words[0]);
            }
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
            System.out.println("[host] cannot read the line: " + exception.getMessage());
        } catch (RuntimeException exception) {
            System.out.println("[host] the game crashed on this line:");
            exception.printStackTrace(System.out);
        }
    }

    /** F1 hides the GUI; any other key clicks every binding on it. */
    private void press(String keyName) {
        if (keyName.equals("F1")) {
            client.options.hideGui = !client.options.hideGui;
            return;
        }
        int code = InputConstants.keyCode(keyName);
        if (code < 0) {
            System.out.println("[host] unknown key " + keyName);
            return;
        }
        KeyMapping.ALL.stream().filter(key -> key.key() == code).forEach(KeyMapping::click);
    }

    /**
     * Only end-of-tick events are sent; Fabric's START_CLIENT_TICK and NeoForge's
     * ClientTickEvent.Pre never fire here.
     */
    private void tick(int count) {
        for (int i = 0; i < count; i++) {
            if (client.screen != null) {
                client.screen.tick();
            }
            client.level.tick();
            if (fabric) {
                ClientTickEvents.END_CLIENT_TICK.listeners().forEach(listener -> listener.onEndTick(client));
            } else {
                NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            }
        }
    }

    /** A leading / runs a client command; a command no client command takes goes to the server. */
    private void chat(String text) {
        if (!text.startsWith("/")) {
            client.gui.chat(Component.literal("<Player> " + text), false);
            return;
        }
        String command = text.substring(1);
        try {
            if (fabric && fabricCommands.knows(command)) {
                fabricCommands.execute(command, new FabricClientCommandSource(client));
            } else if (!fabric && neoForgeCommands.knows(command)) {
                neoForgeCommands.execute(command, new CommandSourceStack());
            } else {
                client.player.connection.sendCommand(command);
            }
        } catch (CommandSyntaxException exception) {
            client.gui.chat(Component.literal(exception.getMessage()), true);
        }
    }

    private List<String> complete(String text) {
        String command = text.startsWith("/") ? text.substring(1) : text;
        try {
            return fabric ? fabricCommands.complete(command, new FabricClientCommandSource(client)) : neoForgeCommands.complete(command, new CommandSourceStack());
        } catch (CommandSyntaxException exception) {
            return List.of();
        }
    }

    private void click(int x, int y, boolean doubleClick) {
        mouseX = x;
        mouseY = y;
        if (client.screen == null) {
            System.out.println("[host] no screen is open");
            return;
        }
        client.screen.mouseClicked(new MouseButtonEvent(x, y, 0), doubleClick);
    }

    private void scroll(int x, int y, double delta) {
        mouseX = x;
        mouseY = y;
        if (client.screen != null) {
            client.screen.mouseScrolled(x, y, 0, delta);
        }
    }

    /** The world overlay, then the HUD, then the open screen. */
    private void frame() {
        FrameRecorder.begin();
        PoseStack poseStack = new PoseStack();
        if (fabric) {
            MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
            LevelRenderEvents.AFTER_TRANSLUCENT_TERRAIN.listeners().forEach(listener -> listener.render(new LevelRenderContext(poseStack, buffers)));
        } else {
            SubmitNodeCollector collector = new SubmitNodeCollector();
            NeoForge.EVENT_BUS.post(new SubmitCustomGeometryEvent(poseStack, collector));
            collector.render();
        }
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(client.getWindow().getGuiScaledWidth(), client.getWindow().getGuiScaledHeight());
        if (fabric) {
            HudElementRegistry.ELEMENTS.forEach(element -> element.render(graphics, 1.0F));
        } else {
            neoForgeLayers.forEach(layer -> layer.render(graphics, 1.0F));
        }
        if (client.screen != null) {
            // The cursor stays where the last click or scroll put it, rather than following a live
            // mouse position as in the game.
            client.screen.extractRenderState(graphics, mouseX, mouseY, 1.0F);
        }
        Vec3 camera = client.gameRenderer.getMainCamera().position();
        FrameRecorder.current().print(System.out, camera.x(), camera.y(), camera.z());
    }

    /** give ITEM [COUNT] [INNER COUNT]: a stack in the next free slot, the offhand last; INNER fills a shulker box or bundle. */
    private void give(String[] words) {
        Item item = item(words[1]);
        ItemStack stack = new ItemStack(item, words.length > 2 ? Integer.parseInt(words[2]) : 1);
        if (words.length > 4) {
            List<ItemStack> inner = new ArrayList<>();
            // Inner stacks hold up to 64 whatever the inner item's own stack limit: 130 gives
            // stacks of 64, 64 and 2.
            for (int left = Integer.parseInt(words[4]); left > 0; left -= 64) {
                inner.add(new ItemStack(item(words[3]), Math.min(64, left)));
            }
            if (item instanceof BlockItem blockItem && blockItem.getBlock() instanceof ShulkerBoxBlock) {
                stack.set(DataComponents.CONTAINER, new ItemContainerContents(inner));
            } else if (item == Items.BUNDLE) {
                stack.set(DataComponents.BUNDLE_CONTENTS, new BundleContents(inner));
            }
        }
        // The game's Inventory.add never puts a stack into an empty offhand; this host falls back
        // to it only when the main slots refuse.
        if (!client.player.getInventory().add(stack)) {
            if (!client.player.getOffhandItem().isEmpty()) {
                System.out.println("[host] the inventory is full");
                return;
            }
            client.player.setOffhandItem(stack);
        }
    }

    private static Item item(String name) {
        Identifier id = Identifier.tryParse(name.toLowerCase(Locale.ROOT));
        Item item = id == null ? null : BuiltInRegistries.ITEM.getValue(id);
        if (item == null) {
            throw new IllegalArgumentException("Unknown item " + name);
        }
        return item;
    }
}
