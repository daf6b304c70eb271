/*
 * Starts the mod on both loaders to check that it is found and sets itself up, then checks how
 * start-up treats an out-of-range config.json and an unreadable one.
 */
package com.fendeto;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StartTest {
    @TempDir
    Path gameDir;

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void theLoaderFindsTheModWhichWritesItsFilesAndRegistersKeysAndCommands(String loader) {
        String out = HostSession.play(loader, gameDir, "chat /holo formats", "press G", "tick");
        // Each loader reports finding the client class in its own wording.
        assertTrue(out.contains(loader.equals("fabric")
                ? "[host] fabric: client entrypoint com.fendeto.fabric.FendeToFabricClient"
                : "[host] neoforge: mod fendeto is com.fendeto.neoforge.FendeToNeoForgeClient"), out);
        assertTrue(out.contains("FendeTo ready. No schematic loaded."), out);
        assertTrue(out.contains(loader.equals("fabric") ? "[host] 18 key mappings" : "[host] 22 key mappings"), out);
        assertTrue(out.contains("[chat] [FendeTo] Available export formats: holo, schematic, schem, litematic (alias: litematica)"), out);
        assertTrue(out.contains("[actionbar] [FendeTo] Schematic render disabled"), out);
        // Both files exist after start even though nothing was loaded.
        assertTrue(Files.exists(gameDir.resolve("fendeto/schematics/simple-platform.holo")));
        assertTrue(Files.exists(gameDir.resolve("fendeto/config.json")));
    }

    @Test
    void renderSettingsAreClampedAtStartAndABrokenFileIsRewritten() throws Exception {
        Path config = gameDir.resolve("fendeto/config.json");
        Files.createDirectories(config.getParent());
        // 3.0 lies above the opacity range, so the screen shows it clamped to 100%.
        Files.writeString(config, "{\"opacity\": 3.0, \"showCorrectBlocks\": true}");
        String out = HostSession.play("neoforge", gameDir, "press H", "tick", "frame");
        assertTrue(out.contains("text \"Opacity: 100%\""), out);
        assertTrue(out.contains("text \"✔\" at 192,398"), out);

        Files.writeString(config, "not json");
        // A session with no steps still starts the mod, which cannot read the file and writes the
        // default settings over it.
        HostSession.play("fabric", gameDir);
        assertTrue(Files.readString(config).contains("\"opacity\": 0.35"));
        assertEquals(8, Files.readAllLines(config).size());
    }
}
