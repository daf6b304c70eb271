/*
 * Chooses a SchematicReader for a path by file-name suffix. The constructor sorts readers by their
 * longest extension, longest first, so readerFor's first match prefers the most specific suffix
 * when one reader's suffix ends another's. DEFAULT is one shared instance holding four built-in
 * readers.
 */
package com.fendeto.core.io.schematic;

import com.fendeto.core.io.HoloFormatException;
import com.fendeto.core.model.HoloStructure;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

/** Chooses the right reader for a selected schematic file. */
public final class SchematicReaderRegistry {
    private static final SchematicReaderRegistry DEFAULT = new SchematicReaderRegistry(List.of(
            new HoloJsonReader(),
            new LitematicReader(),
            new SchemReader(),
            new LegacySchematicReader()
    ));

    private final List<SchematicReader> readers;

    public SchematicReaderRegistry(List<SchematicReader> readers) {
        // The stream sort is stable, so readers whose longest extensions are equal in length keep
        // their given order.
        this.readers = readers.stream()
                .sorted(Comparator.<SchematicReader>comparingInt(SchematicReaderRegistry::longestExtension).reversed())
                .toList();
    }

    public static SchematicReaderRegistry defaults() {
        return DEFAULT;
    }

    public HoloStructure read(Path file) throws IOException, HoloFormatException {
        // A path that no reader claims becomes a HoloFormatException naming the file.
        SchematicReader reader = readerFor(file)
                .orElseThrow(() -> new HoloFormatException("Unsupported schematic format: " + file.getFileName()));
        return reader.read(file);
    }

    public Optional<SchematicReader> readerFor(Path file) {
        return readers.stream().filter(reader -> reader.supports(file)).findFirst();
    }

    public boolean isSupported(Path file) {
        return readerFor(file).isPresent();
    }

    /**
     * Returns the longest declared extension that the lower-cased name ends with, or an empty
     * string when none matches.
     */
    public String extensionFor(Path file) {
        String fileName = file.getFileName().toString().toLowerCase();
        return readers.stream()
                .flatMap(reader -> reader.extensions().stream())
                .filter(fileName::endsWith)
                .max(Comparator.comparingInt(String::length))
                .orElse("");
    }

    public List<String> supportedExtensions() {
        return readers.stream()
                .flatMap(reader -> reader.extensions().stream())
                .toList();
    }

    /**
     * A reader with no extensions counts as 0 and sorts last.
     */
    private static int longestExtension(SchematicReader reader) {
        return reader.extensions().stream().mapToInt(String::length).max().orElse(0);
    }
}
