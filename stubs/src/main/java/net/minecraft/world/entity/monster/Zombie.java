// Stand-in for Minecraft 1.20.1's Zombie: a plain hostile mob that targets players and strikes its target when close.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Never burns in daylight or calls reinforcements here, unlike the game's Zombie.
 */
public class Zombie extends Mob implements Enemy {
    private static final double ATTACK_REACH = 2.0D;
    private static final int ATTACK_INTERVAL = 20;

    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    /**
     * The game's Zombie also has two armor points.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return AttributeSupplier.builder()
                .m_22268_(Attributes.f_22276_, 20.0D)
                .m_22268_(Attributes.MOVEMENT_SPEED, 0.23D)
                .m_22268_(Attributes.ATTACK_DAMAGE, 3.0D)
                .m_22268_(Attributes.FOLLOW_RANGE, 35.0D);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(2, new MeleeAttackGoal());
        // Only players are hunted; the game's Zombie also targets villagers, iron golems and
        // turtles.
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /** Walks along the ground at the target and strikes it once a second while within reach. */
    private final class MeleeAttackGoal extends Goal {
        private int cooldown;

        @Override
        public boolean m_8036_() {
            LivingEntity target = Zombie.this.m_5448_();
            return target != null && target.m_6084_();
        }

        @Override
        public void tick() {
            LivingEntity target = Zombie.this.m_5448_();
            Vec3 toTarget = target.m_20182_().m_82546_(Zombie.this.m_20182_());
            double distance = toTarget.m_82553_();
            if (distance > ATTACK_REACH) {
                // Moves straight, with no pathfinding as in the game.
                Vec3 flat = new Vec3(toTarget.f_82479_, 0.0D, toTarget.f_82481_);
                double step = Math.min(Zombie.this.getAttributeValue(Attributes.MOVEMENT_SPEED),
                        Math.min(distance - ATTACK_REACH + 0.1D, flat.m_82553_()));
                Vec3 move = flat.m_82541_().m_82490_(step);
                Zombie.this.m_6034_(Zombie.this.m_20185_() + move.f_82479_, Zombie.this.m_20186_() + move.f_82480_,
                        Zombie.this.m_20189_() + move.f_82481_);
            }
            if (this.cooldown > 0) {
                this.cooldown--;
            } else if (Zombie.this.m_20270_(target) <= ATTACK_REACH) {
                Zombie.this.m_7327_(target);
                this.cooldown = ATTACK_INTERVAL;
            }
        }
    }
}
