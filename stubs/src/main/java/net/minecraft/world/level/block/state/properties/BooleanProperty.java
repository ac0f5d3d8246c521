// Stand-in for Minecraft 1.20.1's BooleanProperty: only what Bee Workforce calls.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public final class BooleanProperty extends Property<Boolean> {
    private BooleanProperty(String name) {
        super(name, Boolean.class);
    }

    public static BooleanProperty create(String name) {
        return new BooleanProperty(name);
    }

    @Override
    public List<Boolean> getPossibleValues() {
        // A list here; Minecraft gives an immutable set.
        return List.of(true, false);
    }

    @Override
    public String m_6940_(Boolean value) {
        return value.toString();
    }
}
