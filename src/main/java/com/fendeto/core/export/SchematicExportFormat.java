/*
 * Lists the export formats, each with an id, a file extension and optional aliases, and turns
 * user-typed format text into one of them. Matching trims and lower-cases the input before
 * comparing it with the id and aliases. The same constant order drives parsing, the help text and
 * command suggestions.
 */
package com.fendeto.core.export;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Collectors;

public enum SchematicExportFormat {
    HOLO("holo", ".holo"),
    SCHEMATIC("schematic", ".schematic"),
    SCHEM("schem", ".schem"),
    LITEMATIC("litematic", ".litematic", "litematica");

    private final String id;
    private final String extension;
    private final String[] aliases;

    SchematicExportFormat(String id, String extension, String... aliases) {
        this.id = id;
        this.extension = extension;
        this.aliases = aliases;
    }

    public String id() {
        return id;
    }

    public String extension() {
        return extension;
    }

    /**
     * A null input is normalized instead of throwing. Matching is case- and
     * whitespace-insensitive, so " Litematica " selects LITEMATIC through its alias.
     */
    public boolean matches(String rawFormat) {
        String normalized = normalize(rawFormat);
        if (id.equals(normalized)) {
            return true;
        }
        return Arrays.stream(aliases).anyMatch(normalized::equals);
    }

    /**
     * Returns the first match in declaration order, or empty when nothing matches.
     */
    public static Optional<SchematicExportFormat> parse(String rawFormat) {
        return Arrays.stream(values()).filter(format -> format.matches(rawFormat)).findFirst();
    }

    /**
     * Builds the help text "holo, schematic, schem, litematic (alias: litematica)" from the
     * constants and their aliases.
     */
    public static String supportedFormats() {
        return Arrays.stream(values()).map(SchematicExportFormat::label).collect(Collectors.joining(", "));
    }

    /**
     * Lists every id followed by its aliases, in declaration order, and returns an unmodifiable
     * copy.
     */
    public static List<String> commandSuggestions() {
        List<String> suggestions = new ArrayList<>();
        for (SchematicExportFormat format : values()) {
            suggestions.add(format.id);
            suggestions.addAll(Arrays.asList(format.aliases));
        }
        return List.copyOf(suggestions);
    }

    private String label() {
        if (aliases.length == 0) {
            return id;
        }
        return id + " (alias: " + String.join(", ", aliases) + ")";
    }

    private static String normalize(String rawFormat) {
        return rawFormat == null ? "" : rawFormat.trim().toLowerCase(Locale.ROOT);
    }
}
