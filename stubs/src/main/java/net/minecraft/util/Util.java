// Stand-in for the game's Util: the desktop's "open this folder" prints the path it would open.
package net.minecraft.util;

import java.nio.file.Path;

public final class Util {
    private static final Platform PLATFORM = new Platform();

    private Util() {
    }

    public static Platform getPlatform() {
        return PLATFORM;
    }

    public static final class Platform {
        public void openPath(Path path) {
            System.out.println("[desktop] open " + path);
        }
    }
}
