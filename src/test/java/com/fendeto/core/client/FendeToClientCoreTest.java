/*
 * Tests FendeToClientCore without a host: the world is a map read through a WorldBlockView in
 * which every unset position is air, and the core's messages go to a list. Each test gets a
 * freshly initialized core whose game folder already holds the config and the simple-platform
 * sample. Most tests load, export or transform a structure and then read the result back through
 * compare, as a map from world position to expected state. A check therefore covers both where
 * each block lands and its state.
 */
package com.fendeto.core.client;

import com.fendeto.core.compare.BlockComparison;
import com.fendeto.core.compare.ComparisonStatus;
import com.fendeto.core.compare.WorldBlockView;
import com.fendeto.core.io.nbt.NbtWriter;
import com.fendeto.core.model.BlockPos3;
import com.fendeto.core.model.HoloStructure;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FendeToClientCoreTest {
    @TempDir
    Path gameDir;
    /**
     * Collects whatever the core passes to its message callback; no assertion reads it.
     */
    private final List<String> log = new ArrayList<>();
    private final Map<BlockPos3, String> world = new HashMap<>();
    /**
     * Only blockStateAt is given, so chunk checks fall to the interface's default method; the
     * export-failure test supplies its own.
     */
    private final WorldBlockView view = pos -> world.getOrDefault(pos, "minecraft:air");
    private FendeToClientCore core;

    @BeforeEach
    void start() {
        // Rebuilt over the new temp folder for each test; initialize has to succeed because every
        // test relies on the files it writes.
        core = new FendeToClientCore(gameDir, log::add);
        assertTrue(core.initialize().success());
    }

    private Path schematics() {
        return gameDir.resolve("fendeto/schematics");
    }

    private Map<BlockPos3, String> expectedByPosition() {
        // Collectors.toMap throws on a repeated key, so two comparisons for one position fail the
        // test rather than one hiding the other.
        return core.compare(view, Integer.MAX_VALUE).stream()
                .collect(Collectors.toMap(BlockComparison::worldPosition, BlockComparison::expectedBlockState));
    }

    @Test
    void initializeWritesTheSampleAndTheConfig() throws Exception {
        assertTrue(Files.exists(gameDir.resolve("fendeto/config.json")));
        List<AvailableSchematic> listed = core.listSchematics();
        assertEquals(List.of("simple-platform"), listed.stream().map(AvailableSchematic::displayName).toList());
        assertTrue(core.loadSchematic(listed.get(0), new BlockPos3(0, 64, 0)).success());
        Map<BlockPos3, String> expected = expectedByPosition();
        assertEquals(7, expected.size());
        assertEquals("minecraft:torch", expected.get(new BlockPos3(1, 65, 1)));
        assertEquals("minecraft:oak_planks", expected.get(new BlockPos3(2, 64, 1)));
    }

    @Test
    void configIsClampedFallsBackPerKeyAndABrokenFileIsRewritten() throws Exception {
        Path config = gameDir.resolve("fendeto/config.json");
        // 5 is above the opacity range and becomes 1.0, while the quoted "false" is not a JSON
        // boolean, so that key takes its default and the other keys still apply.
        Files.writeString(config, "{\"opacity\": 5, \"maxRenderDistance\": 2, \"renderOutlines\": \"false\"}");
        core.initialize();
        assertEquals(new HoloRenderConfig(1.0F, false, 16, false, true, true), core.renderConfig());

        // A cut-off object cannot be parsed at all: every setting goes back to DEFAULT and the
        // file is written again with the default opacity 0.35.
        Files.writeString(config, "{\"opacity\": ");
        core.initialize();
        assertEquals(HoloRenderConfig.DEFAULT, core.renderConfig());
        assertTrue(Files.readString(config).contains("\"opacity\": 0.35"));

        // Updating saves at once, with no further initialize.
        assertTrue(core.updateRenderConfig(core.renderConfig().withShowCorrectBlocks(true)).success());
        assertTrue(Files.readString(config).contains("\"showCorrectBlocks\": true"));
    }

    /** 24 stair states and three other blocks need 5 bits a block, so litematic entries cross longs. */
    @Test
    void eachExportFormatLoadsBackToTheSameBlocks() {
        // Stairs run along x from 0 to 23 at y 64, z 0: 4 facings times 2 halves times 3 shapes
        // give 24 states.
        int x = 0;
        for (String facing : List.of("north", "south", "west", "east")) {
            for (String half : List.of("top", "bottom")) {
                for (String shape : List.of("straight", "inner_left", "outer_right")) {
                    world.put(new BlockPos3(x++, 64, 0), "minecraft:oak_stairs[facing=" + facing + ",half=" + half + ",shape=" + shape + "]");
                }
            }
        }
        world.put(new BlockPos3(0, 65, 1), "minecraft:oak_log[axis=x]");
        world.put(new BlockPos3(5, 65, 1), "minecraft:white_wool");
        world.put(new BlockPos3(23, 65, 1), "minecraft:water");
        // The corners (0,64,0) and (23,65,1) span 24 by 2 by 2, 96 positions, 27 of them holding
        // blocks and the rest air.
        core.setSelectionPosition(1, new BlockPos3(0, 64, 0));
        core.setSelectionPosition(2, new BlockPos3(23, 65, 1));
        // Export and load both take this player position, so loading where the export was made
        // must put every block back at its world position.
        BlockPos3 player = new BlockPos3(3, 64, -2);
        for (String format : List.of("holo", "schematic", "schem", "litematic")) {
            OperationResult export = core.exportSelection(format, "all " + format, player, view);
            assertTrue(export.success(), export.message());
            // The space in "all holo" stays in the file name, unlike the slash in the naming test.
            Path file = schematics().resolve("all " + format + "." + format);
            assertTrue(core.loadSchematic(file, player).success(), format);
            // The map equality also shows that air inside the selection does not come back as
            // expected blocks.
            assertEquals(world, expectedByPosition(), format);
            assertTrue(core.compare(view, Integer.MAX_VALUE).stream().allMatch(c -> c.status() == ComparisonStatus.CORRECT), format);
        }
    }

    @Test
    void legacySchematicLoadsNumericIdsAndData() throws Exception {
        Path file = schematics().resolve("old.schematic");
        Map<String, NbtWriter.NbtTag> root = new HashMap<>();
        // With height and length 1 the array index is x, so entry i lands at (i, 0, 0).
        root.put("Width", NbtWriter.shortValue(6));
        root.put("Height", NbtWriter.shortValue(1));
        root.put("Length", NbtWriter.shortValue(1));
        // Values above 127 need the cast and are held as negative Java bytes, so the last two only
        // load as expected if the reader takes bytes as unsigned.
        root.put("Blocks", NbtWriter.byteArray(new byte[] {5, 53, 17, 18, (byte) 155, (byte) 155}));
        root.put("Data", NbtWriter.byteArray(new byte[] {0, 6, 4, 5, 3, 4}));
        new NbtWriter().writeCompressed(file, "Schematic", NbtWriter.compound(root));
        assertTrue(core.loadSchematic(file, new BlockPos3(0, 0, 0)).success());
        // Log axis and the leaves' no-decay flag sit above the wood type's two bits.
        assertEquals(Map.of(
                new BlockPos3(0, 0, 0), "minecraft:oak_planks",
                new BlockPos3(1, 0, 0), "minecraft:oak_stairs[facing=south,half=top,shape=straight]",
                new BlockPos3(2, 0, 0), "minecraft:oak_log[axis=x]",
                new BlockPos3(3, 0, 0), "minecraft:spruce_leaves[persistent=true]",
                new BlockPos3(4, 0, 0), "minecraft:quartz_pillar[axis=z]",
                new BlockPos3(5, 0, 0), "minecraft:quartz_pillar[axis=x]"), expectedByPosition());
    }

    @Test
    void exportCleansTheNameAndNumbersAClash() {
        world.put(new BlockPos3(0, 64, 0), "minecraft:stone");
        core.setSelectionPosition(1, new BlockPos3(0, 64, 0));
        core.setSelectionPosition(2, new BlockPos3(0, 64, 0));
        // " my/house. " comes back as my_house.holo: trimmed, with the slash turned into an
        // underscore and the trailing dot dropped.
        assertTrue(core.exportSelection("holo", " my/house. ", null, view).message().endsWith("my_house.holo"));
        // The format matches in any case, a name already ending in .holo gets no second extension,
        // and the clash with the first export adds _2.
        assertTrue(core.exportSelection("HOLO", "my_house.holo", null, view).message().endsWith("my_house_2.holo"));
    }

    @Test
    void exportFailsWithoutSelectionForUnknownFormatUnloadedChunkAndReservedName() {
        assertFalse(core.exportSelection("holo", "a", null, view).success());
        core.setSelectionPosition(1, new BlockPos3(0, 64, 0));
        // x 0 to 20 crosses from chunk 0 into chunk 1, since chunks are 16 blocks wide and x 16 to
        // 20 lie in chunk 1.
        core.setSelectionPosition(2, new BlockPos3(20, 64, 0));
        assertTrue(core.exportSelection("zip", "a", null, view).message().startsWith("Unsupported format: zip"));
        WorldBlockView halfLoaded = new WorldBlockView() {
            @Override
            public String blockStateAt(BlockPos3 pos) {
                return "minecraft:stone";
            }

            @Override
            public boolean isChunkLoaded(int chunkX, int chunkZ) {
                return chunkX == 0;
            }
        };
        assertTrue(core.exportSelection("holo", "a", null, halfLoaded).message().contains("unloaded chunks near chunk [1, 0]"));
        // CON is reserved on Windows whatever extension follows, so con.backup is refused.
        assertEquals("Invalid file name: reserved Windows name", core.exportSelection("holo", "con.backup", null, view).message());
        assertFalse(Files.exists(schematics().resolve("a.holo")));
    }

    @Test
    void moveRotateMirrorAndVerticalRotationTransformBlocksAndStates() throws Exception {
        Path file = schematics().resolve("turn.holo");
        Files.writeString(file, """
                {"name": "Turn", "palette": ["minecraft:oak_log[axis=x]", "minecraft:oak_stairs[facing=north,half=bottom,shape=straight]"],
                 "regions": [{"blocks": [{"pos": [0, 0, 0], "palette": 0}, {"pos": [2, 0, 0], "palette": 1}]}]}
                """);
        // Loading puts the log at (10,64,10) and the stairs at (12,64,10); the move shifts them to
        // x 11 and 13.
        assertTrue(core.loadSchematic(file, new BlockPos3(10, 64, 10)).success());
        assertEquals("Placement moved to [11, 64, 10]", core.move(1, 0, 0).message());
        assertEquals("Rotation: 90 deg", core.rotateClockwise().message());
        // A 3x1x1 row turned clockwise about its middle stands along z, one block further east.
        assertEquals(Map.of(
                new BlockPos3(12, 64, 9), "minecraft:oak_log[axis=z]",
                new BlockPos3(12, 64, 11), "minecraft:oak_stairs[facing=east,half=bottom,shape=straight]"), expectedByPosition());
        assertEquals("Rotation: 0 deg", core.rotateCounterClockwise().message());
        assertEquals("Mirror: on", core.toggleMirror().message());
        // Mirroring swaps the ends along x: the log goes from x 11 to 13 and keeps axis x.
        assertEquals("minecraft:oak_log[axis=x]", expectedByPosition().get(new BlockPos3(13, 64, 10)));
        assertEquals("Vertical rotation: 90 deg", core.rotateVertically().message());
        // Turned forward, north-facing stairs face up; the mirrored row keeps its place.
        assertEquals(Map.of(
                new BlockPos3(11, 64, 10), "minecraft:oak_stairs[facing=up,half=bottom,shape=straight]",
                new BlockPos3(13, 64, 10), "minecraft:oak_log[axis=x]"), expectedByPosition());
    }

    @Test
    void layerStepsClampAndFilterTheComparison() throws Exception {
        assertEquals("No active FendeTo structure", core.showLowerLayer().message());
        core.loadSchematic(schematics().resolve("simple-platform.holo"), new BlockPos3(0, 64, 0));
        // The sample spans placed y 64 and 65, counted as layers 0 and 1.
        assertEquals("Layer Y: 0 (0...1)", core.showLowerLayer().message());
        assertEquals("Layer Y: 1 (0...1)", core.showHigherLayer().message());
        assertEquals("Layer Y: 1 (0...1)", core.showHigherLayer().message());
        assertEquals(List.of("minecraft:torch"), core.compare(view, 100).stream().map(BlockComparison::expectedBlockId).toList());
        core.showAllLayers();
        assertEquals(7, core.compare(view, 100).size());
        // Entering layer view again starts from the lowest layer.
        assertEquals("Layer Y: 1 (0...1)", core.showHigherLayer().message());

        // A row along z, turned forward, stands three layers tall; layers count placed y.
        Files.writeString(schematics().resolve("rod.holo"), """
                {"palette": ["minecraft:stone", "minecraft:dirt"], "regions": [{"blocks": [{"pos": [0, 0, 0], "palette": 0}, {"pos": [0, 0, 2], "palette": 1}]}]}
                """);
        core.loadSchematic(schematics().resolve("rod.holo"), new BlockPos3(0, 64, 0));
        core.rotateVertically();
        core.showHigherLayer();
        // Turned forward, the three-long row spans layers 0 to 2, and the second upward step
        // reports the top one.
        assertEquals("Layer Y: 2 (0...2)", core.showHigherLayer().message());
        // The top layer holds only stone, the block from z 0, so the forward turn puts that end
        // highest.
        assertEquals(List.of("minecraft:stone"), core.compareVisible(view, 100, new BlockPos3(-5, 60, -5), new BlockPos3(5, 70, 5), pos -> true)
                .stream().map(BlockComparison::expectedBlockId).toList());
    }

    @Test
    void comparisonTellsCorrectMissingAndIncorrect() {
        core.loadSchematic(schematics().resolve("simple-platform.holo"), new BlockPos3(0, 64, 0));
        // The sample sits at (0,64,0); only these two positions hold anything.
        world.put(new BlockPos3(0, 64, 0), "minecraft:oak_planks");
        world.put(new BlockPos3(1, 64, 0), "minecraft:stone");
        Map<BlockPos3, ComparisonStatus> statuses = core.compare(view, 100).stream()
                .collect(Collectors.toMap(BlockComparison::worldPosition, BlockComparison::status));
        assertEquals(ComparisonStatus.CORRECT, statuses.get(new BlockPos3(0, 64, 0)));
        assertEquals(ComparisonStatus.INCORRECT, statuses.get(new BlockPos3(1, 64, 0)));
        // Of seven blocks one is correct and one incorrect, leaving five missing.
        assertEquals(5, statuses.values().stream().filter(status -> status == ComparisonStatus.MISSING).count());
        // The box from (-5,60,-5) to (5,70,5) holds the whole sample and the filter accepts every
        // position, so compareVisible must drop nothing.
        assertEquals(core.compare(view, 100).size(),
                core.compareVisible(view, 100, new BlockPos3(-5, 60, -5), new BlockPos3(5, 70, 5), pos -> true).size());
    }

    @Test
    void aBrokenFileFailsToLoadAndKeepsThePlacement() throws Exception {
        core.loadSchematic(schematics().resolve("simple-platform.holo"), new BlockPos3(0, 64, 0));
        // The comma after the last array entry makes the JSON invalid.
        Files.writeString(schematics().resolve("broken.holo"), "{\"palette\": [\"minecraft:stone\",]}");
        OperationResult result = core.loadSchematic(schematics().resolve("broken.holo"), BlockPos3.ZERO);
        assertFalse(result.success());
        assertTrue(result.message().startsWith("Unable to load broken.holo: Malformed JSON"), result.message());
        assertEquals("Simple Platform", core.placement().map(p -> p.structure().name()).orElse(""));
        // broken.holo is now listed first, so index 1 is the sample, which is read here without
        // being placed.
        HoloStructure sample = core.readSchematic(core.listSchematics().get(1));
        assertEquals(7, sample.blockCount());
    }
}
