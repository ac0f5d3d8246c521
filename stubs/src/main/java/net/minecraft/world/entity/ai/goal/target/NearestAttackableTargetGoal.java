// Stand-in for Minecraft 1.20.1's NearestAttackableTargetGoal: picks the nearest visible entity of a class as the mob's target.
package net.minecraft.world.entity.ai.goal.target;

import java.util.Comparator;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;

/**
 * Searches with a plain box, sight ray and distance check instead of the game's targeting
 * conditions.
 */
public class NearestAttackableTargetGoal<T extends LivingEntity> extends Goal {
    protected final Mob mob;
    protected final Class<T> targetType;
    private final int randomInterval;
    private final boolean mustSee;
    @Nullable
    private final Predicate<LivingEntity> selector;
    @Nullable
    protected LivingEntity f_26050_;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this(mob, targetType, 10, mustSee, false, null);
    }

    /**
     * mustReach is ignored here, whereas the game drops targets the mob cannot path to.
     */
    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee, boolean mustReach,
            @Nullable Predicate<LivingEntity> selector) {
        this.mob = mob;
        this.targetType = targetType;
        this.randomInterval = randomInterval;
        this.mustSee = mustSee;
        this.selector = selector;
    }

    private double followDistance() {
        return this.mob.getAttributeValue(Attributes.FOLLOW_RANGE);
    }

    private boolean isValidTarget(LivingEntity candidate) {
        return candidate != this.mob && candidate.m_6084_() && candidate.m_142066_()
                && (this.selector == null || this.selector.test(candidate))
                && (!this.mustSee || canSee(this.mob, candidate));
    }

    private static boolean canSee(LivingEntity from, LivingEntity to) {
        return from.m_9236_().m_45547_(new ClipContext(from.m_146892_(), to.m_146892_(), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, from)).m_6662_() == HitResult.Type.MISS;
    }

    @Override
    public boolean m_8036_() {
        if (this.randomInterval > 0 && this.mob.m_217043_().m_188503_(this.randomInterval) != 0) {
            return false;
        }
        double range = this.followDistance();
        this.f_26050_ = this.mob.m_9236_().m_6443_(this.targetType, this.mob.getBoundingBox().m_82400_(range), this::isValidTarget)
                .stream()
                .filter(candidate -> candidate.m_20270_(this.mob) <= range)
                .min(Comparator.comparingDouble(candidate -> candidate.m_20270_(this.mob)))
                .orElse(null);
        return this.f_26050_ != null;
    }

    @Override
    public void m_8056_() {
        this.mob.m_6710_(this.f_26050_);
    }

    @Override
    public boolean m_8045_() {
        LivingEntity target = this.mob.m_5448_();
        // The game also gives up on an unseen target after a while when mustSee is set.
        return target != null && target.m_6084_() && target.m_142066_() && target.m_20270_(this.mob) <= this.followDistance();
    }

    @Override
    public void m_8041_() {
        this.mob.m_6710_(null);
        this.f_26050_ = null;
    }
}
