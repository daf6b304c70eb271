package com.fendeto;

import host.Launcher;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

/** Starts the mod through the stand-in host, plays the user's lines and returns what was printed. */
final class HostSession {
    static {
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
    }

    private HostSession() {
    }

    static String play(String loader, Path gameDir, String... lines) {
        PrintStream original = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            Launcher.run(new String[] {"--loader", loader, "--gameDir", gameDir.toString()},
                    new BufferedReader(new StringReader(String.join("\n", lines))));
        } catch (Exception exception) {
            throw new AssertionError(exception);
        } finally {
            System.setOut(original);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    /** The lines that open the selector and load its first file at the player. */
    static String[] loadFirst(String... more) {
        String[] lines = new String[3 + more.length];
        lines[0] = "press H";
        lines[1] = "tick";
        lines[2] = "click 60 56 double";
        System.arraycopy(more, 0, lines, 3, more.length);
        return lines;
    }
}
