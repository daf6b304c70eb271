/*
 * Keeps the schematics directory present and lists the schematic files in it that the reader
 * registry can handle. Both listing and the support check go through a single registry built from
 * its defaults. A listing always calls ensureDirectory first, so the example platform file is
 * recreated if it was deleted. Each listed file is turned into an entry with a display name, which
 * is its file name minus the extension the registry reports.
 */
package com.fendeto.core.io;

import com.fendeto.core.client.AvailableSchematic;
import com.fendeto.core.client.HoloFileTemplates;
import com.fendeto.core.io.schematic.SchematicReaderRegistry;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

public final class HoloSchematicFileService {
    public static final String HOLO_EXTENSION = ".holo";
    private final SchematicReaderRegistry readers = SchematicReaderRegistry.defaults();

    public void ensureDirectory(Path schematicsDirectory) throws IOException {
        Files.createDirectories(schematicsDirectory);

        // Writes the sample only when it is absent, so any edits a user makes to it are preserved.
        Path example = schematicsDirectory.resolve("simple-platform" + HOLO_EXTENSION);
        if (Files.notExists(example)) {
            Files.writeString(example, HoloFileTemplates.SIMPLE_PLATFORM);
        }
    }

    public List<AvailableSchematic> list(Path schematicsDirectory) throws IOException {
        ensureDirectory(schematicsDirectory);

        try (Stream<Path> stream = Files.list(schematicsDirectory)) {
            return stream
                    .filter(Files::isRegularFile)
                    .filter(path -> isSupported(path.getFileName().toString()))
                    .sorted(Comparator.comparing(path -> path.getFileName().toString().toLowerCase(Locale.ROOT)))
                    .map(this::toSchematic)
                    .toList();
        }
    }

    public boolean isSupported(Path file) {
        return readers.isSupported(file);
    }

    private boolean isSupported(String fileName) {
        return readers.isSupported(Path.of(fileName));
    }

    /**
     * Cuts as many trailing characters as the reported extension has; when the registry reports a
     * blank extension, the full file name is shown.
     */
    private AvailableSchematic toSchematic(Path file) {
        String fileName = file.getFileName().toString();
        String extension = readers.extensionFor(file);
        String displayName = extension.isBlank() ? fileName : fileName.substring(0, fileName.length() - extension.length());
        return new AvailableSchematic(displayName, file, extension);
    }
}
