// Stand-in for Minecraft 1.20.1's EntityDataSerializers: only what Bee Workforce calls.
package net.minecraft.network.syncher;

import net.minecraft.world.item.ItemStack;

public final class EntityDataSerializers {
    /** STRING serializer */
    public static final EntityDataSerializer<String> f_135030_ = new EntityDataSerializer<>();
    /** ITEM_STACK serializer */
    public static final EntityDataSerializer<ItemStack> f_135033_ = new EntityDataSerializer<>();

    private EntityDataSerializers() {
    }
}
