// Stand-in for the game's TranslatableContents: a translation key with its arguments.
package net.minecraft.network.chat.contents;

import java.util.Map;

public record TranslatableContents(String key, Object[] args) {
    /** The English texts of the few keys the stand-in game sends. */
    private static final Map<String, String> ENGLISH = Map.of(
            "commands.setblock.success", "Changed the block at %s, %s, %s",
            "commands.setblock.failed", "Could not set the block",
            "argument.block.id.invalid", "Unknown block type '%s'",
            "command.unknown.command", "Unknown or incomplete command: %s"
    );

    public String getKey() {
        return key;
    }

    public String translate() {
        return String.format(ENGLISH.getOrDefault(key, key), args);
    }
}
