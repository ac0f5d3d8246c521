// Stand-in for Minecraft 1.20.1's GoalSelector: at most one goal runs; a usable goal of better priority takes over.
package net.minecraft.world.entity.ai.goal;

import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();

    public void m_25352_(int priority, Goal goal) {
        this.availableGoals.add(new WrappedGoal(priority, goal));
    }

    public void m_262460_(Predicate<Goal> filter) {
        this.availableGoals.removeIf(wrapped -> {
            if (!filter.test(wrapped.m_26015_())) {
                return false;
            }
            if (wrapped.isRunning()) {
                wrapped.stop();
            }
            return true;
        });
    }

    public Set<WrappedGoal> m_148105_() {
        return this.availableGoals;
    }

    public void tick() {
        List<WrappedGoal> goals = this.availableGoals.stream().sorted(Comparator.comparingInt(WrappedGoal::getPriority)).toList();
        WrappedGoal running = null;
        for (WrappedGoal goal : goals) {
            if (goal.isRunning()) {
                if (goal.m_26015_().m_8045_()) {
                    running = goal;
                } else {
                    goal.stop();
                }
            }
        }
        for (WrappedGoal goal : goals) {
            // Ignores goal flags and interruptibility: the real selector lets goals with disjoint
            // flags run together and lets a better-priority goal displace only an interruptible
            // one.
            if (running != null && goal.getPriority() >= running.getPriority()) {
                break;
            }
            if (!goal.isRunning() && goal.m_26015_().m_8036_()) {
                if (running != null) {
                    running.stop();
                }
                goal.start();
                running = goal;
                break;
            }
        }
        if (running != null && running.isRunning()) {
            running.m_26015_().tick();
        }
    }
}
