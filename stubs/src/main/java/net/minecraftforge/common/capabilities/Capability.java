// Stand-in for Forge 47's Capability: a named key block entities answer getCapability for.
package net.minecraftforge.common.capabilities;

public final class Capability<T> {
    private final String name;

    Capability(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public String toString() {
        return "Capability[" + this.name + "]";
    }
}
