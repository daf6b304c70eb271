package com.fendeto;

import com.fendeto.core.io.nbt.NbtWriter;
import com.fendeto.core.io.schematic.SchematicNbtWriters;
import com.fendeto.core.model.BlockPos3;
import com.fendeto.core.model.HoloBlock;
import com.fendeto.core.model.HoloBlockState;
import com.fendeto.core.model.HoloRegion;
import com.fendeto.core.model.HoloStructure;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The selector screen, which both loaders open with H. Rows of the file list are 24 pixels apart from y 56. */
class SelectorTest {
    /**
     * Each block is used once, and the panel lists them by name (cobblestone, dirt, glass,
     * grass_block, oak_log, oak_planks, shulker_box, stone, torch, white_wool); only eight rows
     * fit, so torch needs a scroll.
     */
    private static final String[] BLOCKS = {"stone", "dirt", "grass_block", "cobblestone", "oak_planks", "oak_log", "glass", "white_wool", "torch", "shulker_box"};

    /**
     * A new empty folder for each test, handed to every session as the game directory, so
     * config.json and the schematics folder are created inside it.
     */
    @TempDir
    Path gameDir;
    private Path schematics;

    @BeforeEach
    void files() throws Exception {
        schematics = Files.createDirectories(gameDir.resolve("fendeto/schematics"));
        StringBuilder palette = new StringBuilder();
        StringBuilder blocks = new StringBuilder();
        for (int i = 0; i < BLOCKS.length; i++) {
            palette.append(i == 0 ? "" : ",").append("\"minecraft:").append(BLOCKS[i]).append('"');
            // Block i sits at x = i with palette index i, so i = 0 gives "minecraft:stone" and
            // {"pos": [0, 0, 0], "palette": 0}; every later entry starts with a comma.
            blocks.append(i == 0 ? "" : ",").append("{\"pos\": [").append(i).append(", 0, 0], \"palette\": ").append(i).append('}');
        }
        Files.writeString(schematics.resolve("many.holo"), "{\"name\": \"Many\", \"palette\": [" + palette + "], \"regions\": [{\"blocks\": [" + blocks + "]}]}");
        // A lone brace, which the reader rejects at position 1 for want of a string key.
        Files.writeString(schematics.resolve("broken.holo"), "{");
    }

    @Test
    void listsPreviewsAndLoadsFiles() {
        // Click heights 56, 80 and 104 hit broken, many and simple-platform; a single click
        // selects and previews, a double click loads, and the second H arrives while the screen is
        // still open.
        String out = HostSession.play("neoforge", gameDir,
                "press H", "tick", "frame",
                "click 60 56", "frame", "click 60 56 double", "click 60 80", "press H", "tick", "frame",
                "click 60 104 double", "frame", "press H", "tick", "frame");
        assertTrue(out.contains("text \"3 file(s) available\""), out);
        assertTrue(out.indexOf("text \"broken\" at 28,50") < out.indexOf("text \"many\" at 28,74")
                && out.contains("text \"simple-platform\" at 28,98") && out.contains("text \".holo\" at 195,98"), out);
        // A broken file shows its reason; loading it keeps the screen open.
        assertTrue(out.contains("text \"Unable to read blocks\""), out);
        assertTrue(out.contains("text \"Unable to load broken.holo: Malformed JSON at position 1: Expected a string key\""), out);
        // H with the screen open opens nothing new: the preview of "many" stays.
        assertTrue(out.contains("text \"many\" at 307,63"), out);
        assertTrue(out.contains("[actionbar] [FendeTo] Loaded Simple Platform at [0, 64, 0]"), out);
        // Output from the loading double-click up to the last H press; the title missing there
        // means a successful load closes the screen.
        String afterLoad = out.substring(out.indexOf("> click 60 104 double"), out.lastIndexOf("> press H"));
        assertFalse(afterLoad.contains("FendeTo Schematics"), afterLoad);
        // Opened again, the active file is preselected and titles the material panel.
        String reopened = out.substring(out.lastIndexOf("> frame"));
        // White FFFFFFFF marks the selected row, and the panel heading uses the file stem rather
        // than the structure name Simple Platform.
        assertTrue(reopened.contains("text \"simple-platform\" at 28,98 color FFFFFFFF") && reopened.contains("text \"simple-platform\" at 307,63"), reopened);
        assertTrue(reopened.contains("text \"Req 6 | Total 0 | Miss 6\""), reopened);
    }

    @Test
    void materialPanelTogglesScrollsTicksAndShowsTooltips() {
        // Selects many, scrolls one step over the panel at 400,200 (a -1 step shows the next row),
        // clicks the top row at y 90, which is now dirt, switches to the grid at 790,57 and clicks
        // again.
        String out = HostSession.play("neoforge", gameDir,
                "press H", "tick", "click 60 80", "frame",
                "scroll 400 200 -1", "click 400 90", "frame",
                "click 790 57", "click 400 90", "frame");
        String list = out.substring(out.indexOf("> frame"), out.indexOf("> scroll"));
        assertTrue(list.contains("text \"cobblestone\" at 329,83") && !list.contains("text \"torch\""), list);
        String scrolled = out.substring(out.indexOf("> scroll"), out.indexOf("> click 790 57"));
        // One scroll step shifts every row by one, so dirt is on top and torch, now eighth, comes
        // into view.
        assertTrue(scrolled.contains("text \"dirt\" at 329,83") && scrolled.contains("text \"torch\""), scrolled);
        assertTrue(scrolled.contains("text \"✓\" at 800,82"), scrolled);
        assertTrue(scrolled.contains("tooltip at 400,90: Dirt | ID: minecraft:dirt | Required: 1 (1)"), scrolled);
        // In the grid the second tile of the first row is dirt again, so the click unticks it.
        String grid = out.substring(out.indexOf("> click 790 57"));
        assertTrue(grid.contains("text \"Grid\" at 785,53 color FFFFFFFF") && grid.contains("text \"Req 1\" at 417,102"), grid);
        assertFalse(grid.contains("text \"✓\" at 409,81"), grid);
    }

    @Test
    void availabilityCountsInventoryOffhandShulkerBoxesAndBundles() {
        List<String> lines = new ArrayList<>(List.of("give oak_planks 64", "give oak_planks 64", "give shulker_box 1 oak_planks 2", "give bundle 1 stone 1"));
        // Thirty-one single glass gives take up the rest of the room, so the wool and torch given
        // next end up in the last slot and the offhand.
        lines.addAll(Collections.nCopies(31, "give glass 1"));
        // Two scroll steps move the list down two rows so torch and white_wool show; creative mode
        // is then set, and 19 ticks pass before one frame and one more tick before the last.
        lines.addAll(List.of("give white_wool 1", "give torch 1", "press H", "tick", "click 60 80", "frame",
                "scroll 400 200 -1", "scroll 400 200 -1", "frame", "gamemode creative", "tick 19", "frame", "tick", "frame"));
        String out = HostSession.play("neoforge", gameDir, lines.toArray(String[]::new));
        // frames[0] is everything before the first frame, and frames[k] is the output of the k-th
        // frame up to the next one.
        String[] frames = out.split("> frame");
        assertTrue(frames[1].contains("text \"Req 1 | Total 0 | Miss 1\" at 329,97 color FFFF5555"), frames[1]);
        // Planks in the sixth row: 64 + 64 in the inventory plus 2 in the box make 130, shown as
        // 2x64 + 2 and in green because nothing is missing.
        assertTrue(frames[1].contains("text \"Req 1 | Total 2x64 + 2 | Miss 0\" at 329,267 color FF55FF66"), frames[1]);
        assertTrue(frames[1].contains("text \"shulker_box\" at 329,287") && frames[1].contains("text \"Req 1 | Total 1 | Miss 0\" at 329,301"), frames[1]);
        assertTrue(frames[1].contains("text \"stone\" at 329,321") && frames[1].contains("text \"Req 1 | Total 1 | Miss 0\" at 329,335"), frames[1]);
        // The last slot holds the wool, the offhand the torch.
        assertTrue(frames[2].contains("text \"torch\" at 329,287") && frames[2].contains("text \"Req 1 | Total 1 | Miss 0\" at 329,301"), frames[2]);
        assertTrue(frames[2].contains("text \"white_wool\" at 329,321") && frames[2].contains("text \"Req 1 | Total 1 | Miss 0\" at 329,335"), frames[2]);
        // Counts refresh once every 20 ticks while the screen stays open.
        assertFalse(frames[3].contains("Creative mode"), frames[3]);
        assertTrue(frames[4].contains("text \"Req 1 | Creative mode\" at 329,97 color FF55DDEE"), frames[4]);
    }

    @Test
    void optionsChangeTheSettingsAtOnceAndAreSaved() throws Exception {
        String out = HostSession.play("neoforge", gameDir, "press H", "tick", "click 191 380", "click 190 400", "click 435 426",
                "frame", "click 200 455", "click 550 455", "frame");
        // Read after the session ends, so these are the values the clicks wrote to disk.
        String config = Files.readString(gameDir.resolve("fendeto/config.json"));
        assertTrue(config.contains("\"opacity\": 0.05") && config.contains("\"showCorrectBlocks\": true")
                && config.contains("\"showIncorrectBlocks\": false"), config);
        assertTrue(out.contains("text \"Opacity: 5%\""), out);
        assertTrue(out.contains("[desktop] open " + schematics.toAbsolutePath().normalize()), out);
        assertFalse(out.substring(out.lastIndexOf("> frame")).contains("FendeTo Schematics"), out);
    }

    @Test
    void eachFormatLoadsFromTheScreen() throws Exception {
        // AIR takes palette index 0, so the blocks use 1 and 2: a log at the origin and glass at
        // (1,0,0) and (1,1,0), which gives glass twice and oak_log once in each preview.
        HoloStructure structure = new HoloStructure("Made", List.of(HoloBlockState.AIR, HoloBlockState.parse("minecraft:oak_log[axis=x]"),
                HoloBlockState.parse("minecraft:glass")), List.of(new HoloRegion("main", BlockPos3.ZERO, List.of(
                new HoloBlock(new BlockPos3(0, 0, 0), 1), new HoloBlock(new BlockPos3(1, 0, 0), 2), new HoloBlock(new BlockPos3(1, 1, 0), 2)))), BlockPos3.ZERO);
        SchematicNbtWriters writers = new SchematicNbtWriters();
        writers.writeLitematic(structure, schematics.resolve("a.litematic"));
        writers.writeSchem(structure, schematics.resolve("b.schem"));
        writers.writeModernSchematic(structure, schematics.resolve("c.schematic"));
        // A hand-made legacy file with numeric block ids, two wide, two high and one long,
        // expected to preview as the same materials; it holds no name, so it loads as d.
        new NbtWriter().writeCompressed(schematics.resolve("d.schematic"), "Schematic", NbtWriter.compound(Map.of(
                "Width", NbtWriter.shortValue(2), "Height", NbtWriter.shortValue(2), "Length", NbtWriter.shortValue(1),
                "Blocks", NbtWriter.byteArray(new byte[] {17, 20, 0, 20}), "Data", NbtWriter.byteArray(new byte[] {4, 0, 0, 0}))));
        // With these gone the list is a, b, c, d, simple-platform, so rows 0 to 3 are the four new
        // files.
        Files.delete(schematics.resolve("many.holo"));
        Files.delete(schematics.resolve("broken.holo"));
        List<String> lines = new ArrayList<>();
        for (int row = 0; row < 4; row++) {
            // Each round reopens the screen, selects one row, draws a frame and clicks 350,455,
            // which loads the selection and reports it on the action bar.
            lines.addAll(List.of("press H", "tick", "click 60 " + (56 + 24 * row), "frame", "click 350 455"));
        }
        String out = HostSession.play("fabric", gameDir, lines.toArray(String[]::new));
        for (String name : List.of("a", "b", "c", "d")) {
            assertTrue(out.contains("[actionbar] [FendeTo] Loaded " + (name.equals("d") ? "d" : "Made") + " at [0, 64, 0]"), name + out);
        }
        String[] previews = out.split("> frame");
        for (int row = 1; row <= 4; row++) {
            assertTrue(previews[row].contains("text \"glass\" at 329,83") && previews[row].contains("text \"Req 2 | Total 0 | Miss 2\"")
                    && previews[row].contains("text \"oak_log\" at 329,117"), previews[row]);
        }
    }
}
