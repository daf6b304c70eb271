/*
 * Result of one export: the written file, its format, and the captured structure.
 */
package com.fendeto.core.export;

import com.fendeto.core.model.HoloStructure;

import java.nio.file.Path;

public record ExportedSchematic(Path path, SchematicExportFormat format, HoloStructure structure) {
}
