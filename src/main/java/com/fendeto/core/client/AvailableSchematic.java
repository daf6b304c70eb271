/*
 * Record pairing a schematic's display name with its file path and extension.
 */
package com.fendeto.core.client;

import java.nio.file.Path;

public record AvailableSchematic(String displayName, Path path, String extension) {
}
