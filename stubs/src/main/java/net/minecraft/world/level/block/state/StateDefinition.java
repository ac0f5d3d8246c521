// Stand-in for Minecraft 1.20.1's StateDefinition: only what Bee Workforce calls.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import javax.annotation.Nullable;

import net.minecraft.world.level.block.state.properties.Property;

/** Every state of an owner: the cartesian product of its properties' values. */
public class StateDefinition<O, S extends StateHolder<O, S>> {
    private final Map<String, Property<?>> properties;
    private final List<S> states;

    private StateDefinition(O owner, BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory, Map<String, Property<?>> properties) {
        // Properties stay in the order they were added, whereas the game sorts them by name, so
        // state strings list them in insertion order.
        this.properties = properties;
        List<Map<Property<?>, Comparable<?>>> combinations = new ArrayList<>();
        combinations.add(new LinkedHashMap<>());
        for (Property<?> property : properties.values()) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> combination : combinations) {
                for (Comparable<?> value : property.getPossibleValues()) {
                    Map<Property<?>, Comparable<?>> extended = new LinkedHashMap<>(combination);
                    extended.put(property, value);
                    next.add(extended);
                }
            }
            combinations = next;
        }
        Map<Map<Property<?>, Comparable<?>>, S> table = new HashMap<>();
        List<S> states = new ArrayList<>();
        for (Map<Property<?>, Comparable<?>> combination : combinations) {
            S state = factory.apply(owner, combination);
            table.put(combination, state);
            states.add(state);
        }
        for (S state : states) {
            state.setTable(table);
        }
        this.states = List.copyOf(states);
    }

    @Nullable
    public Property<?> m_61081_(String name) {
        return this.properties.get(name);
    }

    public S m_61090_() {
        return this.states.get(0);
    }

    public static class Builder<O, S extends StateHolder<O, S>> {
        private final O owner;
        private final Map<String, Property<?>> properties = new LinkedHashMap<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        public Builder<O, S> m_61104_(Property<?>... added) {
            for (Property<?> property : added) {
                // Only a duplicate name is rejected here; the game also throws for a badly formed
                // name and for a property with fewer than two values.
                if (this.properties.containsKey(property.m_61708_())) {
                    throw new IllegalArgumentException(this.owner + " has duplicate property: " + property.m_61708_());
                }
                this.properties.put(property.m_61708_(), property);
            }
            return this;
        }

        public StateDefinition<O, S> create(BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
            return new StateDefinition<>(this.owner, factory, this.properties);
        }
    }
}
