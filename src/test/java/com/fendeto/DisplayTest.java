package com.fendeto;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The world overlay and the shortcut HUD; each loader has its own renderer and HUD. */
class DisplayTest {
    private static final String MISSING_MODELS = "vertices translucent_moving_block color 59FFFFFF: 120 from 0.00,64.00,0.00 to 3.00,66.00,2.00";
    private static final String BOUNDS = "vertices lines color F2FFD133: 24 from 0.00,64.00,0.00 to 3.00,66.00,2.00";

    @TempDir
    Path gameDir;

    private static String[] frames(String out) {
        return out.split("> frame");
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void ghostsAndOutlinesFollowStatusSettingsLayerAndRenderToggle(String loader) {
        String[] frames = frames(HostSession.play(loader, gameDir, HostSession.loadFirst(
                "setblock 0 64 0 minecraft:oak_planks", "setblock 1 64 0 minecraft:stone", "frame",
                "press H", "tick", "click 190 400", "click 191 380", "click 550 455", "frame",
                "press KP_1", "tick", "frame", "press G", "tick", "frame")));
        assertTrue(frames[1].contains(MISSING_MODELS), frames[1]);
        assertTrue(frames[1].contains("vertices translucent_moving_block color 59FFBCBC: 24 from 1.00,64.00,0.00 to 2.00,65.00,1.00"), frames[1]);
        assertTrue(frames[1].contains("vertices lines color F2FFFFFF: 120 from 0.02,64.02,0.02 to 2.98,65.98,1.98"), frames[1]);
        assertTrue(frames[1].contains("vertices lines color F2FF2E2E: 24 from 1.02,64.02,0.02 to 1.98,64.98,0.98"), frames[1]);
        assertTrue(frames[1].contains(BOUNDS) && !frames[1].contains("33F259"), frames[1]);
        // Show correct outlines the correct block faintly; the slider fades the ghosts at once.
        assertTrue(frames[2].contains("vertices lines color 7333F259: 24 from 0.02,64.02,0.02 to 0.98,64.98,0.98"), frames[2]);
        assertTrue(frames[2].contains("vertices translucent_moving_block color 0DFFFFFF: 120"), frames[2]);
        assertTrue(frames[3].contains("vertices lines color F233B3FF: 24 from 0.00,64.00,0.00 to 3.00,65.00,2.00")
                && frames[3].contains("vertices translucent_moving_block color 0DFFFFFF: 96 from 0.00,64.00,0.00 to 3.00,65.00,2.00"), frames[3]);
        assertFalse(frames[4].contains("vertices"), frames[4]);
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void fluidsTakeTheFluidPathUnknownBlocksAreSkippedAndFarBlocksLeftOut(String loader) throws Exception {
        Files.createDirectories(gameDir.resolve("fendeto/schematics"));
        Files.writeString(gameDir.resolve("fendeto/schematics/pool.holo"), """
                {"name": "Pool", "palette": ["minecraft:water", "minecraft:lava", "minecraft:diamond_block"],
                 "regions": [{"blocks": [{"pos": [0, 0, 0], "palette": 0}, {"pos": [1, 0, 0], "palette": 1}, {"pos": [2, 0, 0], "palette": 2}]}]}
                """);
        String[] frames = frames(HostSession.play(loader, gameDir, HostSession.loadFirst("frame", "tp 0 64 200", "frame")));
        assertTrue(frames[1].contains("vertices translucent_moving_block color 597CA2ED: 24 from 0.00,64.00,0.00 to 1.00,64.87,1.00"), frames[1]);
        assertTrue(frames[1].contains("vertices translucent_moving_block color 59FF9A52: 24 from 1.00,64.00,0.00 to 2.00,64.87,1.00"), frames[1]);
        assertTrue(frames[1].contains("vertices lines color F2FFFFFF: 72 from 0.02,64.02,0.02 to 2.98,64.98,0.98"), frames[1]);
        assertFalse(frames[1].contains("translucent_moving_block color 59FFFFFF"), frames[1]);
        assertFalse(frames[2].contains("translucent_moving_block") || frames[2].contains("F2FFFFFF"), frames[2]);
        assertTrue(frames[2].contains("vertices lines color F2FFD133: 24 from 0.00,64.00,0.00 to 3.00,65.00,1.00"), frames[2]);
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void theSelectionBoxAndItsCornersAreDrawn(String loader) {
        String[] frames = frames(HostSession.play(loader, gameDir, "chat /holopos 1", "tp 3 66 2", "chat /holopos 2", "frame",
                "press KP_DECIMAL", "tick", "frame"));
        for (String drawn : new String[] {"vertices lines color F2D959FF: 24 from 0.00,64.00,0.00 to 4.00,67.00,3.00",
            "vertices lines color FF33FF40: 24 from 0.02,64.01,0.01 to 0.99,64.98,0.99", "vertices lines color D933FF40: 8",
            "vertices lines color FFFF381F: 24 from 3.08,66.07,2.08 to 3.92,66.93,2.92", "vertices lines color D9FF381F: 8"}) {
            assertTrue(frames[1].contains(drawn), drawn + frames[1]);
        }
        // Only NeoForge binds numpad . to hide the selection.
        assertTrue(loader.equals("fabric") == frames[2].contains("F2D959FF"), frames[2]);
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void theShortcutHudShowsItsKeysOnlyWhileNothingHidesIt(String loader) {
        String[] frames = frames(HostSession.play(loader, gameDir, "frame", "press H", "tick", "click 60 56 double", "frame",
                "gamemode creative", "press KP_1", "tick", "frame", "press H", "tick", "frame", "click 550 455", "press F1", "frame",
                "press F1", "press G", "tick", "frame"));
        boolean neoForge = loader.equals("neoforge");
        assertFalse(frames[1].contains("Schematics"), frames[1]);
        String survival = frames[2];
        assertTrue(survival.contains("text \"H\"") && survival.contains("text \"Schematics\"") && survival.contains("text \"-/+\"")
                && survival.contains("text \"Rotation\"") && survival.contains("text \"Render\"") && survival.contains("text \"8\"")
                && survival.contains("text \"Reset\"") && !survival.contains("Direct build"), survival);
        assertTrue(survival.contains(neoForge ? "outlines 1, items 0, blits 16" : "outlines 1, items 0, blits 12"), survival);
        assertTrue(neoForge == (survival.contains("text \"Del\"") && survival.contains("text \"Clear selection\"")
                && survival.contains("text \"Mirror off\"") && survival.contains("text \"Selection shown\"")), survival);
        String creative = frames[3];
        assertTrue(creative.contains("text \"Direct build\"") && creative.contains("text \"Auto placer off\"") && creative.contains("text \"Full auto off\""), creative);
        // In layer view Layer + and Layer - are outlined instead of Reset.
        assertTrue(creative.contains(neoForge ? "outlines 2, items 0, blits 19" : "outlines 2, items 0, blits 15"), creative);
        for (int hidden = 4; hidden <= 6; hidden++) {
            assertFalse(frames[hidden].contains("text \"Render\""), frames[hidden]);
        }
    }
}
