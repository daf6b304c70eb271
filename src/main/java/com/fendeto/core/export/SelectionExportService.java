/*
 * Captures the blocks inside a selection box from a world view and writes them to a new file in
 * the schematics directory, in a user-chosen format. Export first parses the format and cleans the
 * file name. It then creates the directory and picks an unused path, checks that every chunk the
 * box touches is loaded, and builds the structure. Writing the file comes last. Building the
 * structure fills a palette whose first entry is air and records each non-air block by its palette
 * index and its position relative to the box minimum. The two writers are held as fields and
 * shared by every export through this instance.
 */
package com.fendeto.core.export;

import com.fendeto.core.compare.WorldBlockView;
import com.fendeto.core.io.HoloStructureJsonWriter;
import com.fendeto.core.io.schematic.SchematicNbtWriters;
import com.fendeto.core.model.BlockPos3;
import com.fendeto.core.model.HoloBlock;
import com.fendeto.core.model.HoloBlockState;
import com.fendeto.core.model.HoloRegion;
import com.fendeto.core.model.HoloStructure;
import com.fendeto.core.selection.SelectionBox;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class SelectionExportService {
    /**
     * Builds default names such as schematic_2024-01-31_18-05-09 when no name is given.
     */
    private static final DateTimeFormatter AUTO_NAME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");
    /**
     * Matches runs of backslash, slash, colon, asterisk, question mark, double quote, angle
     * brackets, pipe and control characters. Each run becomes a single underscore.
     */
    private static final String INVALID_FILE_CHARS = "[\\\\/:*?\"<>|\\p{Cntrl}]+";
    private final HoloStructureJsonWriter holoWriter = new HoloStructureJsonWriter();
    private final SchematicNbtWriters nbtWriters = new SchematicNbtWriters();

    public ExportedSchematic export(
            SelectionBox selection,
            String rawFormat,
            String rawName,
            Path schematicsDirectory,
            BlockPos3 referencePosition,
            WorldBlockView world
    ) throws IOException, HoloExportException {
        // The format is parsed before anything touches the file system, so an unknown format
        // creates no directory.
        SchematicExportFormat format = SchematicExportFormat.parse(rawFormat)
                .orElseThrow(() -> new HoloExportException("Unsupported format: " + rawFormat
                        + ". Available formats: " + SchematicExportFormat.supportedFormats()));
        String fileName = sanitizedFileName(rawName) + format.extension();
        Files.createDirectories(schematicsDirectory);
        // The path is reserved by name only. Nothing is written until the capture succeeds, so a
        // failed capture leaves no file behind.
        Path output = nextAvailablePath(schematicsDirectory, fileName);

        // Runs after the directory is created, so an unloaded-chunk error can still leave a new,
        // empty schematics directory.
        validateReadableSelection(selection, world);
        // The structure name is the final file name without its extension. If build.schem already
        // exists, it becomes build_2.
        HoloStructure structure = capture(selection, outputFileStem(output, format), world, format, referencePosition);
        write(format, structure, output);
        return new ExportedSchematic(output, format, structure);
    }

    private void write(SchematicExportFormat format, HoloStructure structure, Path output) throws IOException {
        switch (format) {
            case HOLO -> holoWriter.write(structure, output);
            case SCHEMATIC -> nbtWriters.writeModernSchematic(structure, output);
            case SCHEM -> nbtWriters.writeSchem(structure, output);
            case LITEMATIC -> nbtWriters.writeLitematic(structure, output);
        }
    }

    /**
     * Scans the box layer by layer: y in the outer loop, then z, then x. Air blocks are skipped,
     * so only non-air blocks get entries. Positions are stored relative to the box minimum.
     */
    private static HoloStructure capture(
            SelectionBox selection,
            String name,
            WorldBlockView world,
            SchematicExportFormat format,
            BlockPos3 referencePosition
    ) {
        BlockPos3 min = selection.min();
        BlockPos3 dimensions = selection.dimensions();
        // Without a reference position, the box minimum is used. For min (10,64,20) and reference
        // (12,65,20), the offset is (2,1,0).
        BlockPos3 placementReference = referencePosition == null ? min : referencePosition;
        BlockPos3 referenceOffset = new BlockPos3(
                placementReference.x() - min.x(),
                placementReference.y() - min.y(),
                placementReference.z() - min.z()
        );
        List<HoloBlockState> palette = new ArrayList<>();
        Map<String, Integer> paletteLookup = new LinkedHashMap<>();
        List<HoloBlock> blocks = new ArrayList<>();

        // Air is registered first so that it always holds palette index 0, even though no air
        // block is ever added to the list.
        addPaletteState(HoloBlockState.AIR, palette, paletteLookup);

        for (int y = 0; y < dimensions.y(); y++) {
            for (int z = 0; z < dimensions.z(); z++) {
                for (int x = 0; x < dimensions.x(); x++) {
                    BlockPos3 worldPosition = new BlockPos3(min.x() + x, min.y() + y, min.z() + z);
                    HoloBlockState state = HoloBlockState.parse(world.blockStateAt(worldPosition));
                    if (state.isAir()) {
                        continue;
                    }

                    int paletteIndex = addPaletteState(state, palette, paletteLookup);
                    blocks.add(new HoloBlock(new BlockPos3(x, y, z), paletteIndex));
                }
            }
        }

        // Copies the base metadata into a mutable, insertion-ordered map so the selection bounds
        // and reference keys can be appended after it.
        Map<String, String> metadata = new LinkedHashMap<>(HoloStructure.metadata(format.id(), "client-selection"));
        metadata.put("selectionMin", positionString(selection.min()));
        metadata.put("selectionMax", positionString(selection.max()));
        metadata.put(HoloStructure.REFERENCE_MODE_KEY, HoloStructure.REFERENCE_MODE_PLAYER);
        metadata.put(HoloStructure.REFERENCE_POSITION_KEY, positionString(placementReference));
        metadata.put(HoloStructure.REFERENCE_OFFSET_KEY, positionString(referenceOffset));
        // All blocks go into one region named main, placed at the structure origin.
        HoloRegion region = new HoloRegion("main", BlockPos3.ZERO, blocks);
        return new HoloStructure(name, palette, List.of(region), placementReference, dimensions, metadata);
    }

    /**
     * Checks every chunk column covered by the box's x and z range. The shift by 4 floors negative
     * coordinates too, so x from -1 to 17 covers chunks -1, 0 and 1. The first unloaded chunk
     * stops the export with its coordinates in the message.
     */
    private static void validateReadableSelection(SelectionBox selection, WorldBlockView world) throws HoloExportException {
        int minChunkX = selection.min().x() >> 4;
        int maxChunkX = selection.max().x() >> 4;
        int minChunkZ = selection.min().z() >> 4;
        int maxChunkZ = selection.max().z() >> 4;
        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                if (!world.isChunkLoaded(chunkX, chunkZ)) {
                    throw new HoloExportException("Selection contains unloaded chunks near chunk [" + chunkX + ", " + chunkZ
                            + "]. Move closer, increase render distance, or export a smaller area, then try again.");
                }
            }
        }
    }

    /**
     * Palette entries are deduplicated by canonical text. The first state with a given key is
     * appended, and its index is size - 1. Later states with the same key reuse that index without
     * being added again.
     */
    private static int addPaletteState(
            HoloBlockState state,
            List<HoloBlockState> palette,
            Map<String, Integer> paletteLookup
    ) {
        return paletteLookup.computeIfAbsent(state.canonical(), key -> {
            palette.add(state);
            return palette.size() - 1;
        });
    }

    /**
     * Worked example: " My Build.litematic " is trimmed, and its extension is stripped to give "My
     * Build". Whitespace runs collapse to one space, and trailing dots and spaces are cut. Names
     * that end up blank, "." or "..", and reserved device names, are rejected.
     */
    private static String sanitizedFileName(String rawName) throws HoloExportException {
        String baseName = rawName == null || rawName.isBlank()
                ? "schematic_" + LocalDateTime.now().format(AUTO_NAME_FORMAT)
                : rawName.trim();
        String sanitized = baseName
                .replaceAll(INVALID_FILE_CHARS, "_")
                .replaceAll("\\s+", " ")
                .replaceAll("[. ]+$", "")
                .trim();

        // The extension is removed so that a name typed with an extension does not get a second
        // one when the chosen format's extension is appended.
        sanitized = stripKnownExtension(sanitized);
        if (sanitized.isBlank() || ".".equals(sanitized) || "..".equals(sanitized)) {
            throw new HoloExportException("Invalid file name");
        }
        if (isReservedWindowsName(sanitized)) {
            throw new HoloExportException("Invalid file name: reserved Windows name");
        }

        return sanitized;
    }

    /**
     * The candidate is normalized and must stay inside the normalized directory. Otherwise the
     * name is rejected.
     */
    private static Path nextAvailablePath(Path schematicsDirectory, String fileName) throws HoloExportException {
        Path normalizedDirectory = schematicsDirectory.toAbsolutePath().normalize();
        Path candidate = normalizedDirectory.resolve(fileName).normalize();
        if (!candidate.startsWith(normalizedDirectory)) {
            throw new HoloExportException("Invalid file name");
        }
        if (Files.notExists(candidate)) {
            return candidate;
        }

        // For a taken build.schem, the loop tries build_2.schem, then build_3.schem, up to
        // build_9999.schem. If all of these exist, it fails.
        int dot = fileName.lastIndexOf('.');
        String stem = dot > 0 ? fileName.substring(0, dot) : fileName;
        String extension = dot > 0 ? fileName.substring(dot) : "";
        for (int index = 2; index < 10_000; index++) {
            Path next = normalizedDirectory.resolve(stem + "_" + index + extension).normalize();
            if (Files.notExists(next)) {
                return next;
            }
        }
        throw new HoloExportException("Unable to find an available file name");
    }

    /**
     * At most one known extension is removed, matched case-insensitively. Then any dots or spaces
     * that were left at the end are trimmed.
     */
    private static String stripKnownExtension(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (String extension : List.of(".holo", ".schematic", ".litematic", ".schem")) {
            if (lower.endsWith(extension)) {
                return name.substring(0, name.length() - extension.length()).replaceAll("[. ]+$", "");
            }
        }
        return name;
    }

    /**
     * Only the part before the first dot is compared, so "con.backup" is rejected just like "CON".
     */
    private static boolean isReservedWindowsName(String name) {
        String upper = name.toUpperCase(Locale.ROOT);
        int dot = upper.indexOf('.');
        String stem = dot >= 0 ? upper.substring(0, dot) : upper;
        return stem.matches("CON|PRN|AUX|NUL|COM[1-9]|LPT[1-9]");
    }

    private static String outputFileStem(Path output, SchematicExportFormat format) {
        String fileName = output.getFileName().toString();
        return fileName.endsWith(format.extension())
                ? fileName.substring(0, fileName.length() - format.extension().length())
                : fileName;
    }

    private static String positionString(BlockPos3 position) {
        return position.x() + "," + position.y() + "," + position.z();
    }
}
