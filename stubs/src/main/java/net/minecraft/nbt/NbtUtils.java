// Stand-in for Minecraft 1.20.1's NbtUtils: a block state as a compound, its block's id under Name and its property values under Properties.
package net.minecraft.nbt;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.registries.ForgeRegistries;

public final class NbtUtils {
    private NbtUtils() {
    }

    public static CompoundTag writeBlockState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", ForgeRegistries.BLOCKS.getKey(state.m_60734_()).toString());
        CompoundTag properties = new CompoundTag();
        for (Property<?> property : state.m_61147_()) {
            properties.m_128359_(property.m_61708_(), valueName(state, property));
        }
        if (!properties.m_128456_()) {
            tag.m_128365_("Properties", properties);
        }
        return tag;
    }

    public static BlockState readBlockState(CompoundTag tag) {
        ResourceLocation id = new ResourceLocation(tag.m_128461_("Name"));
        // The game returns the air block state for an unknown or missing name instead of throwing.
        if (!ForgeRegistries.BLOCKS.containsKey(id)) {
            throw new IllegalArgumentException("Unknown block " + id);
        }
        Block block = ForgeRegistries.BLOCKS.getValue(id);
        BlockState state = block.m_49966_();
        CompoundTag properties = tag.m_128469_("Properties");
        for (String name : properties.m_128431_()) {
            Property<?> property = block.m_49965_().m_61081_(name);
            // The game skips unknown properties and unparseable values and keeps the defaults,
            // rather than throwing.
            if (property == null) {
                throw new IllegalArgumentException("Block " + id + " has no property " + name);
            }
            state = withValue(state, property, properties.m_128461_(name));
        }
        return state;
    }

    private static <T extends Comparable<T>> String valueName(BlockState state, Property<T> property) {
        return property.m_6940_(state.m_61143_(property));
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String value) {
        T parsed = property.m_6215_(value).orElseThrow(() -> new IllegalArgumentException("Bad value " + value + " for " + property));
        return state.m_61124_(property, parsed);
    }
}
