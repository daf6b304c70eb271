/*
 * Handles the .holo extension by passing each file straight to one shared HoloStructureJsonReader
 * and returning its HoloStructure unchanged, with no parsing of its own.
 */
package com.fendeto.core.io.schematic;

import com.fendeto.core.io.HoloFormatException;
import com.fendeto.core.io.HoloStructureJsonReader;
import com.fendeto.core.model.HoloStructure;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

public final class HoloJsonReader implements SchematicReader {
    private final HoloStructureJsonReader reader = new HoloStructureJsonReader();

    @Override
    public List<String> extensions() {
        return List.of(".holo");
    }

    @Override
    public HoloStructure read(Path file) throws IOException, HoloFormatException {
        return reader.read(file);
    }
}
