// Stand-in for the game client: the level, player, open screen, GUI, options, window and renderers.
// Both forms the loaders' code uses (screen/setScreen/options.hideGui beside gui.screen()/gui.setScreen/gui.hud)
// reach the same state.
package net.minecraft.client;

import java.util.function.Predicate;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

public final class Minecraft {
    private static Minecraft instance = new Minecraft();

    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    public final Options options = new Options();
    public final Gui gui = new Gui();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final Font font = new Font();
    private final Window window = new Window();
    private final BlockColors blockColors = new BlockColors();
    private final ModelManager modelManager = new ModelManager();

    public static Minecraft getInstance() {
        return instance;
    }

    /** A fresh client, for each start of the stand-in host. */
    public static Minecraft reset() {
        instance = new Minecraft();
        return instance;
    }

    /** Closes the open screen, if any, and lays out the new one at the window's GUI size. */
    public void setScreen(Screen newScreen) {
        screen = newScreen;
        if (newScreen != null) {
            newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    public Window getWindow() {
        return window;
    }

    public BlockColors getBlockColors() {
        return blockColors;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public static final class Options {
        public boolean hideGui;
        public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1,
                KeyMapping.Category.register(Identifier.fromNamespaceAndPath("minecraft", "gameplay")));

        /** Render distance in chunks. */
        public int getEffectiveRenderDistance() {
            return ClientLevel.RENDER_DISTANCE_CHUNKS;
        }
    }

    /** 854x480 GUI pixels at GUI scale 2. */
    public static final class Window {
        public int getGuiScale() {
            return 2;
        }

        public int getGuiScaledWidth() {
            return 854;
        }

        public int getGuiScaledHeight() {
            return 480;
        }
    }

    public final class Gui {
        public final Hud hud = new Hud();
        /** The loader's chat event: false drops a system message before it reaches chat. */
        public Predicate<Component> systemMessageFilter = message -> true;

        public Screen screen() {
            return screen;
        }

        public void setScreen(Screen newScreen) {
            Minecraft.this.setScreen(newScreen);
        }

        public void setOverlayMessage(Component message, boolean animate) {
            System.out.println("[actionbar] " + message.getString());
        }

        public void chat(Component message, boolean error) {
            System.out.println((error ? "[chat:error] " : "[chat] ") + message.getString());
        }

        /** A message from the server shows in chat unless the loader's chat event drops it. */
        public void receiveSystemMessage(Component message) {
            if (systemMessageFilter.test(message)) {
                chat(message, false);
            }
        }
    }

    public final class Hud {
        public void setOverlayMessage(Component message, boolean animate) {
            gui.setOverlayMessage(message, animate);
        }

        public boolean isHidden() {
            return options.hideGui;
        }
    }

    public final class GameRenderer {
        private final Camera camera = new Camera();

        public Camera getMainCamera() {
            return camera;
        }

        public Camera mainCamera() {
            return camera;
        }
    }

    /** The camera sits at the player's eyes. */
    public final class Camera {
        public Vec3 position() {
            return player == null ? new Vec3(0, 0, 0) : player.getEyePosition();
        }
    }
}
