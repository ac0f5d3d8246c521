// Stand-in for Minecraft 1.20.1's DefaultAttributes: each living entity type's attributes, the vanilla ones and those the mods add.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.entity.monster.Zombie;

public final class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    static {
        SUPPLIERS.put(EntityType.f_20550_, Bee.m_27858_().m_22265_());
        SUPPLIERS.put(EntityType.PLAYER, AttributeSupplier.builder().m_22268_(Attributes.f_22276_, 20.0D).m_22268_(Attributes.ATTACK_DAMAGE, 1.0D).m_22265_());
        SUPPLIERS.put(EntityType.ZOMBIE, Zombie.createAttributes().m_22265_());
    }

    private DefaultAttributes() {
    }

    public static AttributeSupplier getSupplier(EntityType<?> type) {
        AttributeSupplier supplier = SUPPLIERS.get(type);
        // Throws for a type with no attributes, where the real lookup returns null.
        if (supplier == null) {
            throw new IllegalStateException("No attributes registered for entity type " + type.getDescriptionId());
        }
        return supplier;
    }

    /**
     * Registers a mod type's attributes directly, where Forge does this through its
     * attribute-creation event.
     */
    public static void put(EntityType<?> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }
}
