// Stand-in for Minecraft 1.20.1's Bootstrap: fills the vanilla registries before any mod registers.
package net.minecraft.server;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class Bootstrap {
    private static boolean done;

    private Bootstrap() {
    }

    public static synchronized void bootStrap() {
        if (done) {
            return;
        }
        done = true;
        // Only initializes these five classes; Minecraft's also sets up dispenser and composter
        // behaviour.
        for (Class<?> vanilla : new Class<?>[] {Blocks.class, Items.class, BlockEntityType.class, EntityType.class, MenuType.class}) {
            try {
                Class.forName(vanilla.getName(), true, Bootstrap.class.getClassLoader());
            } catch (ClassNotFoundException exception) {
                throw new IllegalStateException(exception);
            }
        }
    }
}
