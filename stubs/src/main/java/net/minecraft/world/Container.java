// Stand-in for Minecraft 1.20.1's Container: only what Bee Workforce calls.
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * The slot-based item store that the mod's inventories implement; the default stack limit, open
 * and close hooks, place and take checks, and the 8-block reach check behave as Minecraft's do.
 */
public interface Container extends Clearable {
    int m_6643_();

    boolean m_7983_();

    ItemStack m_8020_(int slot);

    ItemStack m_7407_(int slot, int amount);

    ItemStack m_8016_(int slot);

    void m_6836_(int slot, ItemStack stack);

    void m_6596_();

    boolean m_6542_(Player player);

    default int m_6893_() {
        return 64;
    }

    default void m_5856_(Player player) {
    }

    default void m_5785_(Player player) {
    }

    default boolean m_7013_(int slot, ItemStack stack) {
        return true;
    }

    default boolean m_271862_(Container target, int slot, ItemStack stack) {
        return true;
    }

    /** The block entity is still there and the player within 8 blocks of its centre. */
    static boolean m_272074_(BlockEntity blockEntity, Player player) {
        return blockEntity.m_58904_() != null
                && blockEntity.m_58904_().m_7702_(blockEntity.m_58899_()) == blockEntity
                && player.m_20275_(blockEntity.m_58899_().m_123341_() + 0.5D, blockEntity.m_58899_().m_123342_() + 0.5D,
                blockEntity.m_58899_().m_123343_() + 0.5D) <= 64.0D;
    }
}
