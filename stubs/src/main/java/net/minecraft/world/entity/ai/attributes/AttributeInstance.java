// Stand-in for Minecraft 1.20.1's AttributeInstance: a base value (no modifiers are used).
package net.minecraft.world.entity.ai.attributes;

public class AttributeInstance {
    private double baseValue;

    public AttributeInstance(double baseValue) {
        this.baseValue = baseValue;
    }

    public void m_22100_(double baseValue) {
        this.baseValue = baseValue;
    }

    public double getValue() {
        return this.baseValue;
    }
}
