package com.fendeto;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Placement keys and chat commands; each loader has its own code for them. */
class KeysTest {
    @TempDir
    Path gameDir;

    static String actionBar(String out) {
        StringBuilder messages = new StringBuilder();
        out.lines().filter(line -> line.startsWith("[actionbar] [FendeTo] ")).forEach(line -> messages.append(line.substring(22)).append('\n'));
        return messages.toString();
    }

    static String chat(String out) {
        StringBuilder messages = new StringBuilder();
        out.lines().filter(line -> line.startsWith("[chat")).forEach(line -> messages.append(line).append('\n'));
        return messages.toString();
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void withNothingLoadedKeysSaySo(String loader) {
        String out = HostSession.play(loader, gameDir, "press KP_8", "press KP_ADD", "press KP_7", "press KP_5", "press KP_0", "tick");
        assertEquals("""
                No active schematic to reload. Open the selector and load a schematic.
                No active schematic to unload
                No active FendeTo structure
                No active FendeTo structure
                No active FendeTo structure
                """, actionBar(out));
    }

    /** Within a tick the keys are taken left, right, down, up, forward, back. */
    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void movesFollowTheFacingAndEveryPressInATickCounts(String loader) {
        String out = HostSession.play(loader, gameDir, HostSession.loadFirst("tp 0 64 0 180 0",
                "press KP_8", "press KP_4", "press KP_9", "tick", "press KP_6", "press KP_2", "press KP_3", "tick",
                "tp 0 64 0 270 0", "press KP_8", "tick"));
        assertEquals("""
                Loaded Simple Platform at [0, 64, 0]
                Placement moved to [-1, 64, 0]
                Placement moved to [-1, 65, 0]
                Placement moved to [-1, 65, -1]
                Placement moved to [0, 65, -1]
                Placement moved to [0, 64, -1]
                Placement moved to [0, 64, 0]
                Placement moved to [1, 64, 0]
                """, actionBar(out));
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void rotationLayersRenderReloadAndUnload(String loader) {
        String out = HostSession.play(loader, gameDir, HostSession.loadFirst(
                "press KP_ADD", "press KP_SUBTRACT", "press KP_SUBTRACT", "tick", "press KP_DIVIDE", "press KP_MULTIPLY", "tick",
                "press KP_1", "press KP_7", "press X", "tick", "press G", "press KP_9", "tick", "press KP_5", "tick",
                "press KP_9", "tick", "press KP_0", "tick"));
        String turns = loader.equals("neoforge") ? "Vertical rotation: 90 deg\nMirror: on\n" : "";
        assertEquals("Loaded Simple Platform at [0, 64, 0]\nRotation: 90 deg\nRotation: 0 deg\nRotation: 270 deg\n" + turns + """
                Layer Y: 0 (0...1)
                Layer Y: 1 (0...1)
                Layer view: all layers
                Schematic render disabled
                Placement moved to [0, 65, 0]
                Loaded Simple Platform (7 blocks)
                Placement moved to [0, 66, 0]
                Unloaded Simple Platform
                """, actionBar(out));
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void selectionAndHelpCommands(String loader) {
        String out = HostSession.play(loader, gameDir, "tp 2.7 64 -3.2", "chat /holopos 1", "chat /holopos info", "tp 0 66 0",
                "chat /holopos 2", "chat /holo", "chat /holo help", "chat /holo nope", "press KP_DECIMAL", "press DELETE", "tick",
                "chat /holopos info", "chat /holopos 1", "chat /holopos clear", "chat /holopos info");
        String help = "[chat] [FendeTo] Commands: /holo save <format> [name], /holo undo, /holo formats. Formats: holo, schematic, schem, litematic (alias: litematica)\n";
        boolean neoForge = loader.equals("neoforge");
        assertEquals("[chat] [FendeTo] Position 1: [2, 64, -4]\n"
                + "[chat] [FendeTo] Invalid selection | position 1: [2, 64, -4] | position 2: not set\n"
                + "[chat] [FendeTo] Position 2: [0, 66, 0] | dimensions: 3 x 3 x 5, volume: 45 blocks\n"
                + help + help
                + "[chat:error] Unknown or incomplete command: holo nope\n"
                + (neoForge ? "[chat] [FendeTo] Invalid selection | position 1: not set | position 2: not set\n"
                        : "[chat] [FendeTo] Valid selection | position 1: [2, 64, -4] | position 2: [0, 66, 0] | dimensions: 3 x 3 x 5, volume: 45 blocks\n")
                + "[chat] [FendeTo] Position 1: [0, 66, 0]" + (neoForge ? "\n" : " | dimensions: 1 x 1 x 1, volume: 1 blocks\n")
                + "[chat] [FendeTo] Selection cleared\n"
                + "[chat] [FendeTo] Invalid selection | position 1: not set | position 2: not set\n", chat(out));
        assertEquals(neoForge ? "Selection: hidden\nSelection cleared\n" : "", actionBar(out));
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void saveWritesEachFormatThatLoadsBackAndRefusesBadRequests(String loader) throws Exception {
        String out = HostSession.play(loader, gameDir, "chat /holo save holo early",
                "setblock 0 64 0 minecraft:oak_stairs[facing=east,half=top,shape=straight]", "setblock 1 65 1 minecraft:oak_log[axis=z]",
                "chat /holopos 1", "tp 1 65 1", "chat /holopos 2", "suggest /holo save sch",
                "chat /holo save holo hut", "chat /holo save holo hut", "chat /holo save schematic hut", "chat /holo save schem hut",
                "chat /holo save litematica hut", "chat /holo save zip hut", "chat /holo save holo con",
                "tp 500 64 0", "chat /holo save holo far", "tp 1 65 1",
                "press H", "tick", "frame", "click 60 128 double", "gamemode creative", "press B", "tick");
        String schematics = gameDir.resolve("fendeto/schematics").toAbsolutePath().normalize() + "/";
        assertEquals("[chat:error] [FendeTo] No valid selection. Use /holopos 1 and /holopos 2 before exporting.\n"
                        + "[chat] [FendeTo] Position 1: [0, 64, 0]\n"
                        + "[chat] [FendeTo] Position 2: [1, 65, 1] | dimensions: 2 x 2 x 2, volume: 8 blocks\n"
                        + "[chat] [FendeTo] Export holo complete: " + schematics + "hut.holo\n"
                        + "[chat] [FendeTo] Export holo complete: " + schematics + "hut_2.holo\n"
                        + "[chat] [FendeTo] Export schematic complete: " + schematics + "hut.schematic\n"
                        + "[chat] [FendeTo] Export schem complete: " + schematics + "hut.schem\n"
                        + "[chat] [FendeTo] Export litematic complete: " + schematics + "hut.litematic\n"
                        + "[chat:error] [FendeTo] Unsupported format: zip. Available formats: holo, schematic, schem, litematic (alias: litematica)\n"
                        + "[chat:error] [FendeTo] Invalid file name: reserved Windows name\n"
                        + "[chat:error] [FendeTo] Selection contains unloaded chunks near chunk [0, 0]. Move closer, increase render distance, or export a smaller area, then try again.\n",
                chat(out));
        assertTrue(out.contains("[suggest] schematic, schem"), out);
        assertTrue(out.contains("text \"hut\" at 28,122") && out.contains("text \".schematic\" at 195,122"), out);
        assertTrue(out.contains("[actionbar] [FendeTo] Loaded hut at [1, 65, 1]\n") && out.contains("[actionbar] [FendeTo] Structure already correct"), out);
        assertTrue(Files.exists(gameDir.resolve("fendeto/schematics/hut.schem")));
    }
}
