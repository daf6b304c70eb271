/*
 * Keeps the client-side state for a single loaded structure placement, a two-corner selection and
 * the render settings. Each command returns an OperationResult message rather than throwing. A
 * file goes through the reader registry into a HoloStructure, which becomes a StructurePlacement
 * plus a StructureBlockIndex, and comparisons run against that placement with an optional
 * single-layer filter. `initialize` creates the working directories and loads the saved render
 * config before anything else. `reload` depends on the file path recorded by a successful
 * `loadSchematic`.
 */
package com.fendeto.core.client;

import com.fendeto.core.compare.BlockComparison;
import com.fendeto.core.compare.StructureBlockIndex;
import com.fendeto.core.compare.StructureComparator;
import com.fendeto.core.compare.WorldBlockView;
import com.fendeto.core.export.ExportedSchematic;
import com.fendeto.core.export.HoloExportException;
import com.fendeto.core.export.SchematicExportFormat;
import com.fendeto.core.export.SelectionExportService;
import com.fendeto.core.io.HoloFormatException;
import com.fendeto.core.io.HoloRenderConfigStore;
import com.fendeto.core.io.HoloSchematicFileService;
import com.fendeto.core.io.schematic.SchematicReaderRegistry;
import com.fendeto.core.model.BlockPos3;
import com.fendeto.core.model.HoloBlock;
import com.fendeto.core.model.HoloRegion;
import com.fendeto.core.model.HoloStructure;
import com.fendeto.core.model.MaterialRequirement;
import com.fendeto.core.placement.PlacementRotation;
import com.fendeto.core.placement.PlacementVerticalRotation;
import com.fendeto.core.placement.StructurePlacement;
import com.fendeto.core.selection.HoloSelection;
import com.fendeto.core.selection.SelectionBox;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.function.Consumer;
import java.util.function.Predicate;

public final class FendeToClientCore {
    /**
     * Helper services owned by this instance; the core delegates reading, comparison, file
     * listing, config persistence, selection tracking and export to them.
     */
    private final SchematicReaderRegistry readers = SchematicReaderRegistry.defaults();
    private final StructureComparator comparator = new StructureComparator();
    private final HoloSchematicFileService schematicFiles = new HoloSchematicFileService();
    private final HoloRenderConfigStore configStore = new HoloRenderConfigStore();
    private final HoloSelection selection = new HoloSelection();
    private final SelectionExportService selectionExporter = new SelectionExportService();

    /**
     * The three paths below are derived once in the constructor: <game>/fendeto,
     * <game>/fendeto/schematics and <game>/fendeto/config.json.
     */
    private final Path rootDirectory;
    private final Path schematicsDirectory;
    private final Path configFile;
    private final Consumer<String> logger;

    /**
     * The active file, placement and block index describe one loaded structure; placement and
     * index are always set or cleared together, and the file can outlive them after a failed
     * reload.
     */
    private Path activeStructureFile;
    private StructurePlacement placement;
    private StructureBlockIndex placementIndex;
    private HoloRenderConfig renderConfig = HoloRenderConfig.DEFAULT;
    private boolean renderEnabled = true;
    private boolean selectionVisible = true;
    /**
     * Set only by a successful loadSchematic and cleared by initialize or unload; reload leaves it
     * untouched.
     */
    private boolean schematicLoadedByPlayer;
    /**
     * visibleLayerY is a world Y after the placement transform and is clamped into the structure's
     * layer range whenever a structure is (re)loaded.
     */
    private boolean layerViewEnabled;
    private int visibleLayerY;

    public FendeToClientCore(Path gameDirectory, Consumer<String> logger) {
        this.rootDirectory = gameDirectory.resolve("fendeto");
        this.schematicsDirectory = rootDirectory.resolve("schematics");
        this.configFile = rootDirectory.resolve("config.json");
        this.logger = logger;
    }

    /**
     * On success this clears only the structure state; the selection, layer view and render toggle
     * are kept. If directory creation or the config load throws, the structure fields are left as
     * they were.
     */
    public OperationResult initialize() {
        try {
            ensureDirectories();
            renderConfig = configStore.load(configFile);
            activeStructureFile = null;
            placement = null;
            placementIndex = null;
            schematicLoadedByPlayer = false;
            return OperationResult.success("FendeTo ready. No schematic loaded.");
        } catch (IOException exception) {
            return OperationResult.failure("Unable to prepare FendeTo directory: " + exception.getMessage());
        }
    }

    /**
     * Re-reads the recorded file but keeps the current origin, both rotations and the mirror flag.
     * When the placement is absent, for example after a failed reload, it places at the
     * structure's default position and drops any transform.
     */
    public OperationResult reload() {
        if (activeStructureFile == null) {
            placement = null;
            placementIndex = null;
            return OperationResult.failure("No active schematic to reload. Open the selector and load a schematic.");
        }
        try {
            HoloStructure structure = readers.read(activeStructureFile);
            // With an existing placement the old origin is reused as-is, so the reference offset
            // is not applied again.
            BlockPos3 origin = placement == null ? originForReference(structure, structure.defaultPlacement()) : placement.origin();
            PlacementRotation rotation = placement == null ? PlacementRotation.NONE : placement.rotation();
            PlacementVerticalRotation verticalRotation = placement == null ? PlacementVerticalRotation.NONE : placement.verticalRotation();
            boolean mirrored = placement != null && placement.mirrored();
            placement = new StructurePlacement(structure, origin, rotation, verticalRotation, mirrored);
            placementIndex = StructureBlockIndex.build(structure);
            // The new structure may have a different height, so the current layer is clamped into
            // its range.
            normalizeVisibleLayer();
            return OperationResult.success("Loaded " + structure.name() + " (" + structure.blockCount() + " blocks)");
        } catch (IOException | HoloFormatException | IllegalArgumentException exception) {
            // The active file is kept on failure so a later reload can retry the same path.
            placement = null;
            placementIndex = null;
            return OperationResult.failure("Unable to load " + activeStructureFile.getFileName() + ": " + exception.getMessage());
        }
    }

    public OperationResult unloadSchematic() {
        if (placement == null) {
            return OperationResult.failure("No active schematic to unload");
        }
        String structureName = placement.structure().name();
        activeStructureFile = null;
        placement = null;
        placementIndex = null;
        schematicLoadedByPlayer = false;
        layerViewEnabled = false;
        visibleLayerY = 0;
        return OperationResult.success("Unloaded " + structureName);
    }

    /**
     * Loads from a selector entry by its path; see the Path overload.
     */
    public OperationResult loadSchematic(AvailableSchematic schematic, BlockPos3 origin) {
        return loadSchematic(schematic.path(), origin);
    }

    /**
     * The path is made absolute and normalized before the extension check, and that normalized
     * form is what reload later uses. Any failure returns early and leaves the previous placement
     * in place.
     */
    public OperationResult loadSchematic(Path file, BlockPos3 origin) {
        try {
            Path normalized = file.toAbsolutePath().normalize();
            if (!schematicFiles.isSupported(normalized)) {
                return OperationResult.failure("Unsupported schematic file: " + file.getFileName());
            }
            HoloStructure structure = readers.read(normalized);
            // A null origin falls back to the structure's own default placement; the chosen
            // position is a reference point, not the placement origin.
            BlockPos3 reference = origin == null ? structure.defaultPlacement() : origin;
            // For example, reference [10, 64, 10] with reference offset "2,0,3" gives origin [8,
            // 64, 7].
            BlockPos3 placementOrigin = originForReference(structure, reference);
            activeStructureFile = normalized;
            placement = new StructurePlacement(structure, placementOrigin);
            placementIndex = StructureBlockIndex.build(structure);
            schematicLoadedByPlayer = true;
            normalizeVisibleLayer();
            // The message reports the reference position the player chose, not the shifted origin.
            return OperationResult.success("Loaded " + structure.name() + " at " + formatPosition(reference));
        } catch (IOException | HoloFormatException | IllegalArgumentException exception) {
            return OperationResult.failure("Unable to load " + file.getFileName() + ": " + exception.getMessage());
        }
    }

    /**
     * Shifts the placement relative to its current origin; rotation and mirror carry over through
     * moveBy.
     */
    public OperationResult move(int dx, int dy, int dz) {
        if (placement == null) {
            return OperationResult.failure("No active FendeTo structure");
        }
        placement = placement.moveBy(dx, dy, dz);
        return OperationResult.success("Placement moved to " + formatPosition(placement.origin()));
    }

    public OperationResult rotateClockwise() {
        if (placement == null) {
            return OperationResult.failure("No active FendeTo structure");
        }
        placement = placement.rotateClockwise();
        return OperationResult.success("Rotation: " + rotationLabel(placement.rotation()));
    }

    public OperationResult rotateCounterClockwise() {
        if (placement == null) {
            return OperationResult.failure("No active FendeTo structure");
        }
        placement = placement.rotateCounterClockwise();
        return OperationResult.success("Rotation: " + rotationLabel(placement.rotation()));
    }

    public OperationResult rotateVertically() {
        if (placement == null) {
            return OperationResult.failure("No active FendeTo structure");
        }
        placement = placement.rotateVertically();
        // Degrees are quarter turns times 90, e.g. two quarter turns print "180 deg".
        return OperationResult.success("Vertical rotation: " + placement.verticalRotation().quarterTurns() * 90 + " deg");
    }

    public OperationResult toggleMirror() {
        if (placement == null) {
            return OperationResult.failure("No active FendeTo structure");
        }
        placement = placement.toggleMirror();
        return OperationResult.success("Mirror: " + (placement.mirrored() ? "on" : "off"));
    }

    public OperationResult toggleRenderEnabled() {
        renderEnabled = !renderEnabled;
        return OperationResult.success("Schematic render " + (renderEnabled ? "enabled" : "disabled"));
    }

    public boolean renderEnabled() {
        return renderEnabled;
    }

    /**
     * The HUD shows only while a player-loaded structure is present and rendering is on.
     */
    public boolean shortcutHudVisible() {
        return schematicLoadedByPlayer && renderEnabled && placement != null;
    }

    /**
     * The first call enters layer view at the lowest layer and stays there, because the decrement
     * is clamped at minY.
     */
    public OperationResult showLowerLayer() {
        if (placement == null) {
            return OperationResult.failure("No active FendeTo structure");
        }
        ensureLayerView();
        LayerRange range = layerRange(placement);
        // Clamped so repeated presses stop at the bottom layer.
        visibleLayerY = Math.max(range.minY(), visibleLayerY - 1);
        return OperationResult.success(layerLabel(range));
    }

    /**
     * On the first call layer view starts at minY and then steps up one, so a 2..5 range shows
     * layer 3.
     */
    public OperationResult showHigherLayer() {
        if (placement == null) {
            return OperationResult.failure("No active FendeTo structure");
        }
        ensureLayerView();
        LayerRange range = layerRange(placement);
        // Clamped so repeated presses stop at the top layer.
        visibleLayerY = Math.min(range.maxY(), visibleLayerY + 1);
        return OperationResult.success(layerLabel(range));
    }

    /**
     * Needs no structure; the stored Y is not reused, since re-entering layer view resets it to
     * the lowest layer.
     */
    public OperationResult showAllLayers() {
        layerViewEnabled = false;
        return OperationResult.success("Layer view: all layers");
    }

    public boolean layerViewEnabled() {
        return layerViewEnabled;
    }

    public int visibleLayerY() {
        return visibleLayerY;
    }

    public Optional<StructurePlacement> placement() {
        return Optional.ofNullable(placement);
    }

    /**
     * Only indices 1 and 2 are accepted. The box summary is appended only once both corners give a
     * valid box.
     */
    public OperationResult setSelectionPosition(int index, BlockPos3 position) {
        if (index == 1) {
            selection.setPosition1(position);
        } else if (index == 2) {
            selection.setPosition2(position);
        } else {
            return OperationResult.failure("Unknown selection position: " + index);
        }
        String message = "Position " + index + ": " + formatPosition(position);
        return selection.box()
                .map(box -> OperationResult.success(message + " | " + selectionSummary(box)))
                .orElseGet(() -> OperationResult.success(message));
    }

    public OperationResult clearSelection() {
        selection.clear();
        return OperationResult.success("Selection cleared");
    }

    public OperationResult toggleSelectionVisibility() {
        selectionVisible = !selectionVisible;
        return OperationResult.success("Selection: " + (selectionVisible ? "shown" : "hidden"));
    }

    public boolean selectionVisible() {
        return selectionVisible;
    }

    /**
     * Reports "Invalid selection" whenever no box can be formed, including when a corner is unset.
     */
    public OperationResult selectionInfo() {
        String position1 = selection.position1().map(FendeToClientCore::formatPosition).orElse("not set");
        String position2 = selection.position2().map(FendeToClientCore::formatPosition).orElse("not set");
        Optional<SelectionBox> box = selection.box();
        if (box.isEmpty()) {
            return OperationResult.success("Invalid selection | position 1: " + position1 + " | position 2: " + position2);
        }
        return OperationResult.success("Valid selection | position 1: " + position1 + " | position 2: " + position2 + " | " + selectionSummary(box.get()));
    }

    public Optional<SelectionBox> selectionBox() {
        return selection.box();
    }

    public Optional<BlockPos3> selectionPosition1() {
        return selection.position1();
    }

    public Optional<BlockPos3> selectionPosition2() {
        return selection.position2();
    }

    /**
     * Requires a valid selection box, writes the export into the schematics directory, then reads
     * the file back to verify it.
     */
    public OperationResult exportSelection(String rawFormat, String rawName, BlockPos3 referencePosition, WorldBlockView world) {
        Optional<SelectionBox> box = selection.box();
        if (box.isEmpty()) {
            return OperationResult.failure("No valid selection. Use /holopos 1 and /holopos 2 before exporting.");
        }
        try {
            ExportedSchematic exported = selectionExporter.export(
                    box.get(),
                    rawFormat,
                    rawName,
                    schematicsDirectory,
                    referencePosition,
                    world
            );
            // The parsed structure is discarded; only a read failure matters, and the written file
            // stays on disk in that case.
            readers.read(exported.path());
            return OperationResult.success("Export " + exported.format().id() + " complete: " + exported.path());
        } catch (HoloExportException exception) {
            return OperationResult.failure(exception.getMessage());
        } catch (IOException exception) {
            return OperationResult.failure("Unable to write file: " + exception.getMessage());
        } catch (HoloFormatException | IllegalArgumentException exception) {
            return OperationResult.failure("Export written, but verification failed: " + exception.getMessage());
        }
    }

    public OperationResult holoHelp() {
        return OperationResult.success("Commands: /holo save <format> [name], /holo undo, /holo formats. Formats: " + SchematicExportFormat.supportedFormats());
    }

    public OperationResult exportFormatsInfo() {
        return OperationResult.success("Available export formats: " + SchematicExportFormat.supportedFormats());
    }

    /**
     * Compares without restricting positions; every world position passes the filter.
     */
    public List<BlockComparison> compare(WorldBlockView world, int maxBlocks) {
        return compare(world, maxBlocks, position -> true);
    }

    public List<BlockComparison> compare(WorldBlockView world, int maxBlocks, Predicate<BlockPos3> worldPositionFilter) {
        if (placement == null) {
            return List.of();
        }
        // The layer filter is passed only while layer view is on; otherwise every layer is
        // compared.
        OptionalInt layer = layerViewEnabled ? OptionalInt.of(visibleLayerY) : OptionalInt.empty();
        return comparator.compare(placement, world, maxBlocks, layer, worldPositionFilter);
    }

    /**
     * Uses the block index limited to the given world-space bounds. It falls back to the full
     * comparison when the index or either bound is null, and returns an empty list with no
     * structure loaded.
     */
    public List<BlockComparison> compareVisible(
            WorldBlockView world,
            int maxBlocks,
            BlockPos3 minWorld,
            BlockPos3 maxWorld,
            Predicate<BlockPos3> worldPositionFilter
    ) {
        if (placement == null) {
            return List.of();
        }
        OptionalInt layer = layerViewEnabled ? OptionalInt.of(visibleLayerY) : OptionalInt.empty();
        if (placementIndex == null || minWorld == null || maxWorld == null) {
            return comparator.compare(placement, world, maxBlocks, layer, worldPositionFilter);
        }
        return placementIndex.compareVisible(placement, world, maxBlocks, layer, minWorld, maxWorld, worldPositionFilter);
    }

    public List<AvailableSchematic> listSchematics() throws IOException {
        return schematicFiles.list(schematicsDirectory);
    }

    /**
     * Empty when nothing is loaded.
     */
    public List<MaterialRequirement> activeMaterialRequirements() {
        return placement == null ? List.of() : placement.structure().materialRequirements();
    }

    /**
     * A null entry means the active structure. Otherwise the file is read fresh and the active
     * placement is not touched.
     */
    public List<MaterialRequirement> materialRequirements(AvailableSchematic schematic) throws IOException, HoloFormatException {
        if (schematic == null) {
            return activeMaterialRequirements();
        }
        return readSchematic(schematic).materialRequirements();
    }

    /**
     * Applies the same support check as loadSchematic, but throws instead of returning a result.
     */
    public HoloStructure readSchematic(AvailableSchematic schematic) throws IOException, HoloFormatException {
        Path normalized = schematic.path().toAbsolutePath().normalize();
        if (!schematicFiles.isSupported(normalized)) {
            throw new HoloFormatException("Unsupported schematic file: " + schematic.path().getFileName());
        }
        return readers.read(normalized);
    }

    public HoloRenderConfig renderConfig() {
        return renderConfig;
    }

    public OperationResult updateRenderConfig(HoloRenderConfig config) {
        try {
            // The normalized config is stored in memory before saving, so it stays in effect even
            // when the save throws.
            renderConfig = config.normalized();
            configStore.save(configFile, renderConfig);
            return OperationResult.success("FendeTo render settings saved");
        } catch (IOException exception) {
            return OperationResult.failure("Unable to save render settings: " + exception.getMessage());
        }
    }

    /**
     * Null when no schematic has been loaded or after unload.
     */
    public Path structureFile() {
        return activeStructureFile;
    }

    public Path schematicsDirectory() {
        return schematicsDirectory;
    }

    public void log(OperationResult result) {
        logger.accept(result.message());
    }

    /**
     * The root is created first, then the schematics directory through the file service.
     */
    private void ensureDirectories() throws IOException {
        Files.createDirectories(rootDirectory);
        schematicFiles.ensureDirectory(schematicsDirectory);
    }

    private static String formatPosition(BlockPos3 pos) {
        return "[" + pos.x() + ", " + pos.y() + ", " + pos.z() + "]";
    }

    /**
     * Subtracts the structure's reference offset so the given reference point lands on the
     * structure's marked position. A missing or unreadable offset counts as zero, and a null
     * reference uses the default placement.
     */
    private static BlockPos3 originForReference(HoloStructure structure, BlockPos3 referencePosition) {
        BlockPos3 reference = referencePosition == null ? structure.defaultPlacement() : referencePosition;
        BlockPos3 offset = referenceOffset(structure).orElse(BlockPos3.ZERO);
        return reference.offset(-offset.x(), -offset.y(), -offset.z());
    }

    private static Optional<BlockPos3> referenceOffset(HoloStructure structure) {
        return parsePosition(structure.metadata().get(HoloStructure.REFERENCE_OFFSET_KEY));
    }

    /**
     * Expects "x,y,z" integers with optional spaces around each part, e.g. " 1, -2 ,3" gives (1,
     * -2, 3). Null, blank, a part count other than three, or a non-integer part all give empty.
     */
    private static Optional<BlockPos3> parsePosition(String raw) {
        if (raw == null || raw.isBlank()) {
            return Optional.empty();
        }
        String[] parts = raw.split(",");
        if (parts.length != 3) {
            return Optional.empty();
        }
        try {
            return Optional.of(new BlockPos3(
                    Integer.parseInt(parts[0].trim()),
                    Integer.parseInt(parts[1].trim()),
                    Integer.parseInt(parts[2].trim())
            ));
        } catch (NumberFormatException exception) {
            return Optional.empty();
        }
    }

    /**
     * Formats the box size as width x height x depth plus its block volume.
     */
    private static String selectionSummary(SelectionBox box) {
        BlockPos3 dimensions = box.dimensions();
        return "dimensions: " + dimensions.x() + " x " + dimensions.y() + " x " + dimensions.z()
                + ", volume: " + box.volume() + " blocks";
    }

    /**
     * A counter-clockwise quarter turn is shown as 270 degrees clockwise, so all labels share one
     * direction.
     */
    private static String rotationLabel(PlacementRotation rotation) {
        return switch (rotation) {
            case NONE -> "0 deg";
            case CLOCKWISE_90 -> "90 deg";
            case CLOCKWISE_180 -> "180 deg";
            case COUNTERCLOCKWISE_90 -> "270 deg";
        };
    }

    /**
     * Requires a non-null placement; both callers check this before calling. Entering layer view
     * always starts at the lowest layer.
     */
    private void ensureLayerView() {
        if (!layerViewEnabled) {
            layerViewEnabled = true;
            visibleLayerY = layerRange(placement).minY();
        }
    }

    /**
     * With no placement, layer view is switched off and reset. Otherwise the Y is clamped, e.g. 10
     * in range 2..5 becomes 5, and the on/off state is kept.
     */
    private void normalizeVisibleLayer() {
        if (placement == null) {
            layerViewEnabled = false;
            visibleLayerY = 0;
            return;
        }
        LayerRange range = layerRange(placement);
        visibleLayerY = Math.max(range.minY(), Math.min(range.maxY(), visibleLayerY));
    }

    /**
     * Shows the current layer and the inclusive range, e.g. "Layer Y: 3 (2...5)".
     */
    private String layerLabel(LayerRange range) {
        return "Layer Y: " + visibleLayerY + " (" + range.minY() + "..." + range.maxY() + ")";
    }

    /**
     * Y values are region origin Y plus block relative Y, after the placement's transform, as the
     * layer filter compares them. Example: with no vertical rotation, region origin Y 2 with blocks
     * at Y 0 and 3 gives 2..5. A structure with no blocks gives 0..0.
     */
    private static LayerRange layerRange(StructurePlacement placement) {
        boolean found = false;
        int minY = 0;
        int maxY = 0;
        for (HoloRegion region : placement.structure().regions()) {
            for (HoloBlock block : region.blocks()) {
                int y = placement.transform(region.origin().add(block.relativePosition())).y();
                if (!found) {
                    minY = y;
                    maxY = y;
                    found = true;
                } else {
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        return found ? new LayerRange(minY, maxY) : new LayerRange(0, 0);
    }

    /**
     * Inclusive lowest and highest transformed Y of the structure's blocks.
     */
    private record LayerRange(int minY, int maxY) {
    }
}
