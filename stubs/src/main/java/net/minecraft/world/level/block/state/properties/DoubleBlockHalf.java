// Stand-in for Minecraft 1.20.1's DoubleBlockHalf: only what Bee Workforce calls.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.util.StringRepresentable;

public enum DoubleBlockHalf implements StringRepresentable {
    UPPER("upper"),
    LOWER("lower");

    private final String name;

    DoubleBlockHalf(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return this.name;
    }
}
