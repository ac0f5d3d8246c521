// Stand-in for Minecraft 1.20.1's EnumProperty: only what Bee Workforce calls.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

import net.minecraft.util.StringRepresentable;

public class EnumProperty<T extends Enum<T> & StringRepresentable> extends Property<T> {
    private final List<T> values;

    protected EnumProperty(String name, Class<T> type, List<T> values) {
        super(name, type);
        // Unlike Minecraft, two values with the same serialized name are not rejected here.
        this.values = List.copyOf(values);
    }

    public static <T extends Enum<T> & StringRepresentable> EnumProperty<T> create(String name, Class<T> type) {
        return new EnumProperty<>(name, type, List.of(type.getEnumConstants()));
    }

    @Override
    public List<T> getPossibleValues() {
        return this.values;
    }

    @Override
    public String m_6940_(T value) {
        return value.getSerializedName();
    }
}
