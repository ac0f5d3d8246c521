// Stand-in for Minecraft 1.20.1's PrimedTnt: after its fuse it explodes, posting Forge's detonate event and breaking what that leaves.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;

/**
 * Never falls or moves, and blasts from its base, not slightly above as in the game.
 */
public class PrimedTnt extends Entity {
    private int fuse = 80;

    public PrimedTnt(EntityType<? extends PrimedTnt> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        this.fuse = tag.m_128451_("Fuse");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Fuse", this.fuse);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (--this.fuse <= 0 && !this.m_9236_().f_46443_) {
            this.m_146870_();
            new Explosion(this.m_9236_(), this, this.m_20185_(), this.m_20186_(), this.m_20189_(), 4.0F).explode();
        }
    }
}
