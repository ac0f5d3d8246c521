// Stand-in for Minecraft 1.20.1's Bee: a plain flying bee with the hive, flower and anger state the mod overrides.
package net.minecraft.world.entity.animal;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/**
 * Nectar, the stung flag and the hive are never set here, so they stay false or null; the game's
 * Bee sets them as it works.
 */
public class Bee extends Animal implements NeutralMob {
    @Nullable
    private BlockPos hivePos;
    @Nullable
    private BlockPos savedFlowerPos;
    private boolean hasNectar;
    private boolean hasStung;
    private int remainingAngerTime;
    @Nullable
    private UUID angerTarget;

    public Bee(EntityType<? extends Bee> type, Level level) {
        super(type, level);
        this.m_20242_(true);
    }

    public static AttributeSupplier.Builder m_27858_() {
        return AttributeSupplier.builder()
                .m_22268_(Attributes.f_22276_, 10.0D)
                .m_22268_(Attributes.FLYING_SPEED, 0.6D)
                .m_22268_(Attributes.MOVEMENT_SPEED, 0.3D)
                .m_22268_(Attributes.ATTACK_DAMAGE, 2.0D)
                .m_22268_(Attributes.FOLLOW_RANGE, 48.0D);
    }

    public boolean m_27854_() {
        return this.hivePos != null;
    }

    @Nullable
    public BlockPos m_27855_() {
        return this.hivePos;
    }

    public boolean m_27852_() {
        return this.savedFlowerPos != null;
    }

    @Nullable
    public BlockPos m_27851_() {
        return this.savedFlowerPos;
    }

    public void m_27876_(BlockPos savedFlowerPos) {
        this.savedFlowerPos = savedFlowerPos;
    }

    public boolean m_27856_() {
        return this.hasNectar;
    }

    public boolean m_27857_() {
        return this.hasStung;
    }

    @Override
    public int m_6784_() {
        return this.remainingAngerTime;
    }

    @Override
    public void m_7870_(int ticks) {
        this.remainingAngerTime = ticks;
    }

    @Override
    @Nullable
    public UUID m_6120_() {
        return this.angerTarget;
    }

    @Override
    public void m_6925_(@Nullable UUID target) {
        this.angerTarget = target;
    }

    @Override
    public void m_6825_() {
        // Gives 400 to 799 ticks; the game's Bee draws 20 to 39 seconds.
        this.m_7870_(400 + this.m_217043_().m_188503_(400));
    }
}
