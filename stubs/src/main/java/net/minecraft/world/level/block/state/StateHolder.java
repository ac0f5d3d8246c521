// Stand-in for Minecraft 1.20.1's StateHolder: only what Bee Workforce calls.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.world.level.block.state.properties.Property;

/** One combination of property values; setValue looks up the sibling state, so states compare by identity. */
public abstract class StateHolder<O, S> {
    protected final O owner;
    private final Map<Property<?>, Comparable<?>> values;
    private Map<Map<Property<?>, Comparable<?>>, S> table;

    protected StateHolder(O owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = values;
    }

    void setTable(Map<Map<Property<?>, Comparable<?>>, S> table) {
        this.table = table;
    }

    public boolean m_61138_(Property<?> property) {
        return this.values.containsKey(property);
    }

    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> value = this.values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + this.owner);
        }
        return property.getValueClass().cast(value);
    }

    public <T extends Comparable<T>, V extends T> S m_61124_(Property<T> property, V value) {
        if (!this.values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + this.owner);
        }
        if (!property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + this.owner + ", it is not an allowed value");
        }
        // Builds the wanted value map by copying and looks it up in the table given to setTable,
        // whereas Minecraft reads a neighbour table precomputed for each property and value.
        Map<Property<?>, Comparable<?>> wanted = new java.util.LinkedHashMap<>(this.values);
        wanted.put(property, value);
        return this.table.get(wanted);
    }

    public Collection<Property<?>> m_61147_() {
        return this.values.keySet();
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public String toString() {
        String properties = this.values.entrySet().stream()
                .map(entry -> entry.getKey().m_61708_() + "=" + ((Property) entry.getKey()).m_6940_(entry.getValue()))
                .collect(Collectors.joining(","));
        return this.owner + (properties.isEmpty() ? "" : "[" + properties + "]");
    }
}
