// Stand-in for Forge 47's FMLPaths: the game's run folder and the folders under it.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private static Path gameDir = Path.of("run").toAbsolutePath().normalize();
    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    /** Host hook: the game's run folder (default run/ under the working directory). */
    public static void loadAbsolutePaths(Path gameDirectory) {
        gameDir = gameDirectory.toAbsolutePath().normalize();
    }

    public Path get() {
        return this.relative.isEmpty() ? gameDir : gameDir.resolve(this.relative);
    }
}
