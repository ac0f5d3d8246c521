// Stand-in for Minecraft 1.20.1's Attributes: only what Bee Workforce calls.
package net.minecraft.world.entity.ai.attributes;

/**
 * Attribute keys with the same default base values as Minecraft's.
 */
public final class Attributes {
    /** MAX_HEALTH */
    public static final Attribute f_22276_ = new Attribute("attribute.name.generic.max_health", 20.0D);
    public static final Attribute FLYING_SPEED = new Attribute("attribute.name.generic.flying_speed", 0.4D);
    public static final Attribute MOVEMENT_SPEED = new Attribute("attribute.name.generic.movement_speed", 0.7D);
    public static final Attribute ATTACK_DAMAGE = new Attribute("attribute.name.generic.attack_damage", 2.0D);
    public static final Attribute FOLLOW_RANGE = new Attribute("attribute.name.generic.follow_range", 32.0D);

    private Attributes() {
    }
}
