// Stand-in for Forge 47's DistExecutor: runs side-only code when this process is that side (here it plays the client too).
package net.minecraftforge.fml;

import java.util.function.Supplier;

import net.minecraftforge.api.distmarker.Dist;

public final class DistExecutor {
    /** The one process is the game client with its integrated server. */
    private static final Dist CURRENT_DIST = Dist.CLIENT;

    private DistExecutor() {
    }

    /** The outer supplier is only asked on the matching side, so the inner code's classes load only there. */
    public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> toRun) {
        if (dist == CURRENT_DIST) {
            toRun.get().run();
        }
    }
}
