/*
 * Contract for one schematic format. extensions lists the suffixes a reader claims, and read
 * parses a file. supports matches the lower-cased file name, so an extension containing upper-case
 * letters never matches.
 */
package com.fendeto.core.io.schematic;

import com.fendeto.core.io.HoloFormatException;
import com.fendeto.core.model.HoloStructure;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

/** Reads an external schematic format into a {@link HoloStructure}. */
public interface SchematicReader {
    List<String> extensions();

    HoloStructure read(Path file) throws IOException, HoloFormatException;

    default boolean supports(Path file) {
        String fileName = file.getFileName().toString().toLowerCase();
        for (String extension : extensions()) {
            if (fileName.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }
}
