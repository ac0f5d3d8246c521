/*
 * Adds a goal that lets hostile mobs target construction bees when they join a server level, if
 * the config enables it. A mob counts as hostile when it implements Enemy or its type's category
 * is MONSTER. The target selector is read by reflection through a field resolved once at class
 * load; if that lookup fails, no goal is added. The goal only picks a bee while the mob has no
 * target, and it only keeps or clears targets it assigned itself.
 */
package com.valvoza.beeworkforce.event;

import com.mojang.logging.LogUtils;
import com.valvoza.beeworkforce.config.BeeWorkforceConfig;
import com.valvoza.beeworkforce.entity.ConstructionBeeEntity;

import java.lang.reflect.Field;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

import org.slf4j.Logger;

@Mod.EventBusSubscriber(modid = "beeworkforce", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ConstructionBeeTargetingEvents {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final int TARGET_GOAL_PRIORITY = 10;
    private static final int TARGET_SEARCH_INTERVAL_TICKS = 20;
    private static final String TARGET_SELECTOR_SRG_NAME = "f_21346_";
    /**
     * Resolved once when the class loads. If the lookup throws, this stays null and every later
     * join is ignored by getTargetSelector.
     */
    private static final Field TARGET_SELECTOR_FIELD = resolveTargetSelectorField();
    /**
     * Static flag, so a read failure is logged once instead of on every mob join.
     */
    private static boolean targetSelectorReadFailureLogged;

    private ConstructionBeeTargetingEvents() {
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Skips canceled joins and levels where m_5776_() is true.
        if (event.isCanceled() || event.getLevel().m_5776_()) {
            return;
        }

        if (!(event.getEntity() instanceof Mob mob) || !isHostileCandidate(mob)) {
            return;
        }

        if (!BeeWorkforceConfig.enemiesTargetConstructionBees()) {
            return;
        }

        GoalSelector targetSelector = getTargetSelector(mob);
        // Skipping when a goal of this class is already present keeps a mob that joins again at a
        // single such goal.
        if (targetSelector == null || hasConstructionBeeTargetGoal(targetSelector)) {
            return;
        }

        targetSelector.m_25352_(TARGET_GOAL_PRIORITY, new ConstructionBeeTargetGoal(mob));
    }

    private static boolean isHostileCandidate(Mob mob) {
        return mob instanceof Enemy
                || mob.m_6095_().m_20674_() == MobCategory.MONSTER;
    }

    private static boolean hasConstructionBeeTargetGoal(GoalSelector targetSelector) {
        return targetSelector.m_148105_().stream()
                .anyMatch(wrappedGoal -> wrappedGoal.m_26015_() instanceof ConstructionBeeTargetGoal);
    }

    private static Field resolveTargetSelectorField() {
        try {
            return ObfuscationReflectionHelper.findField(Mob.class, TARGET_SELECTOR_SRG_NAME);
        } catch (RuntimeException exception) {
            LOGGER.error("Bee Workforce could not access Mob#targetSelector; Construction Bees will not be added as enemy targets.", exception);
            return null;
        }
    }

    private static GoalSelector getTargetSelector(Mob mob) {
        if (TARGET_SELECTOR_FIELD == null) {
            return null;
        }

        try {
            return (GoalSelector) TARGET_SELECTOR_FIELD.get(mob);
        } catch (IllegalAccessException | ClassCastException exception) {
            if (!targetSelectorReadFailureLogged) {
                targetSelectorReadFailureLogged = true;
                LOGGER.error("Bee Workforce could not read a hostile mob target selector; Construction Bee targeting may be unavailable.", exception);
            }
            return null;
        }
    }

    private static final class ConstructionBeeTargetGoal
            extends NearestAttackableTargetGoal<ConstructionBeeEntity> {
        private final Mob hunter;
        private ConstructionBeeEntity assignedTarget;

        private ConstructionBeeTargetGoal(Mob hunter) {
            // Passes a 20-tick search interval, requires line of sight but not reachability, and
            // adds no extra target filter.
            super(
                    hunter,
                    ConstructionBeeEntity.class,
                    TARGET_SEARCH_INTERVAL_TICKS,
                    true,
                    false,
                    null
            );
            this.hunter = hunter;
        }

        @Override
        public boolean m_8036_() {
            // The config is checked here as well as at join, so turning the option off stops new
            // bee searches on mobs that already carry the goal. Mobs that already have a target
            // are left alone.
            return BeeWorkforceConfig.enemiesTargetConstructionBees()
                    && hunter.m_5448_() == null
                    && super.m_8036_();
        }

        @Override
        public void m_8056_() {
            // Cleared first so a start that assigns nothing leaves no bee from an earlier run.
            assignedTarget = null;
            // Conditions can change between the check and the start; in that case the inherited
            // f_26050_ is cleared and nothing is assigned.
            if (!BeeWorkforceConfig.enemiesTargetConstructionBees() || hunter.m_5448_() != null) {
                this.f_26050_ = null;
                return;
            }

            super.m_8056_();
            LivingEntity currentTarget = hunter.m_5448_();
            // A bee is recorded only when the hunter's target after super.m_8056_() is the very
            // object held in f_26050_. Later checks use this to tell whether the current target
            // came from this goal.
            if (currentTarget == this.f_26050_ && currentTarget instanceof ConstructionBeeEntity constructionBee) {
                assignedTarget = constructionBee;
            }
        }

        @Override
        public boolean m_8045_() {
            // Continues only while the hunter still targets the bee this goal assigned, so a
            // retarget by any other goal ends this one.
            return BeeWorkforceConfig.enemiesTargetConstructionBees()
                    && assignedTarget != null
                    && hunter.m_5448_() == assignedTarget
                    && super.m_8045_();
        }

        @Override
        public void m_8041_() {
            // super.m_8041_() runs only if the hunter still targets the assigned bee, so a target
            // set by another goal is not disturbed. Both fields are reset in every case.
            if (assignedTarget != null && hunter.m_5448_() == assignedTarget) {
                super.m_8041_();
            }
            assignedTarget = null;
            this.f_26050_ = null;
        }
    }
}
