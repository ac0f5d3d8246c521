// Stand-in for Minecraft 1.20.1's Animal: only what Bee Workforce calls.
package net.minecraft.world.entity.animal;

import javax.annotation.Nullable;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Love time never counts down here, unlike the game's Animal, which lowers it each tick.
 */
public abstract class Animal extends Mob {
    private int inLove;

    protected Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    public boolean m_6898_(ItemStack stack) {
        return false;
    }

    public boolean m_27593_() {
        return this.inLove > 0;
    }

    public void m_27595_(@Nullable Player player) {
        this.inLove = 600;
    }

    public void m_27601_(int inLoveTime) {
        this.inLove = inLoveTime;
    }

    public boolean m_7848_(Animal other) {
        return other != this && other.getClass() == this.getClass() && this.m_27593_() && other.m_27593_();
    }
}
