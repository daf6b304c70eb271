package com.fendeto;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Build assist on a 10 by 4 stone floor at y 64; the controller is shared, the chat filter is each loader's own. */
class AssistTest {
    @TempDir
    Path gameDir;

    @BeforeEach
    void floor() throws Exception {
        StringBuilder blocks = new StringBuilder();
        for (int x = 0; x < 10; x++) {
            for (int z = 0; z < 4; z++) {
                blocks.append(blocks.length() == 0 ? "" : ",").append("{\"pos\": [").append(x).append(", 0, ").append(z).append("], \"palette\": 0}");
            }
        }
        Files.createDirectories(gameDir.resolve("fendeto/schematics"));
        Files.writeString(gameDir.resolve("fendeto/schematics/floor.holo"),
                "{\"name\": \"Floor\", \"palette\": [\"minecraft:stone\"], \"regions\": [{\"blocks\": [" + blocks + "]}]}");
    }

    @Test
    void directBuildSends32ATickAndUndoPutsTheBlocksBack() {
        String out = HostSession.play("neoforge", gameDir, HostSession.loadFirst("press B", "tick", "chat /holo undo",
                "gamemode creative", "press B", "tick", "frame", "press B", "tick", "press B", "tick",
                "chat /holo undo", "tick", "tick", "chat /holo undo", "frame"));
        assertEquals("""
                Loaded Floor at [0, 64, 0]
                Direct build requires creative mode
                Direct build started: 40 block(s)
                Wait for the current build operation to finish
                Direct build complete
                Structure already correct
                Undo complete: 40 block(s) restored
                """, KeysTest.actionBar(out));
        assertEquals("""
                [chat:error] [FendeTo] Undo requires creative mode
                [chat] [FendeTo] Undo started: 40 block(s)
                [chat:error] [FendeTo] Nothing to undo in this session
                """, KeysTest.chat(out));
        String[] frames = out.split("> frame");
        assertTrue(frames[1].contains("vertices translucent_moving_block color 59FFFFFF: 192"), frames[1]);
        assertTrue(frames[2].contains("vertices translucent_moving_block color 59FFFFFF: 960"), frames[2]);
    }

    /** From above the floor's edge, looking south and down, the ray passes nearest the block at x 1, z 0. */
    @Test
    void theAutoPlacerPlacesTheBlockLookedAtOncePerClick() {
        String out = HostSession.play("neoforge", gameDir, HostSession.loadFirst("press V", "tick", "gamemode creative",
                "press V", "tp 1.5 64 -2 0 30", "use down", "tick", "tick", "use up", "tick",
                "tp 1.5 64 -2 0 -90", "use down", "tick", "gamemode survival", "tick", "tick"));
        assertEquals("""
                Loaded Floor at [0, 64, 0]
                Auto placer requires creative mode
                Auto placer enabled
                Block placed exactly: [1, 64, 0]
                No hologram block targeted
                Build assist disabled: creative mode required
                """, KeysTest.actionBar(out));
    }

    /** Looking down at 45 degrees the ray passes z 1 and then z 2 at x 1; full auto places one every 4 ticks. */
    @Test
    void fullAutoTurnsTheAutoPlacerOffAndPlacesEveryFourTicks() {
        String out = HostSession.play("neoforge", gameDir, HostSession.loadFirst("gamemode creative", "press V", "tick",
                "tp 1.5 66 -1 0 45", "press C", "tick", "setblock 1 64 1 minecraft:stone", "use down", "tick 3",
                "setblock 1 64 2 minecraft:air", "tick", "setblock 1 64 2 minecraft:air"));
        assertEquals("Loaded Floor at [0, 64, 0]\nAuto placer enabled\nFull auto build enabled\n", KeysTest.actionBar(out));
        assertTrue(out.contains("""
                > setblock 1 64 1 minecraft:stone
                [host] Could not set the block
                """), out);
        assertTrue(out.contains("""
                > setblock 1 64 2 minecraft:air
                [host] Could not set the block
                > tick
                > setblock 1 64 2 minecraft:air
                [host] Changed the block at 1, 64, 2
                """), out);
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void setblockRepliesOfABuildStayOutOfChatWhileOtherMessagesPass(String loader) {
        String out = HostSession.play(loader, gameDir, HostSession.loadFirst("gamemode creative", "press B", "tick",
                "chat /foo", "tick", "chat /setblock 20 64 20 minecraft:stone", "chat hello"));
        assertEquals("""
                [chat] Unknown or incomplete command: foo
                [chat] Changed the block at 20, 64, 20
                [chat] <Player> hello
                """, KeysTest.chat(out));
    }
}
