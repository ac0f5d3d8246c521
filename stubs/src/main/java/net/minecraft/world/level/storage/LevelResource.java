// Stand-in for Minecraft 1.20.1's LevelResource: only what Bee Workforce calls.
package net.minecraft.world.level.storage;

public final class LevelResource {
    /** ROOT (world dir ".") */
    public static final LevelResource f_78182_ = new LevelResource(".");
    public static final LevelResource DATAPACK_DIR = new LevelResource("datapacks");
    private final String id;

    private LevelResource(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }
}
