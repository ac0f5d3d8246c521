// Stand-in for Minecraft 1.20.1's Explosion: breaks the blocks and hurts the entities within its radius.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ExplosionEvent;

public class Explosion {
    private static final float UNBREAKABLE_DESTROY_TIME = 50.0F;
    private final Level level;
    @Nullable
    private final Entity source;
    private final Vec3 center;
    private final float radius;

    public Explosion(Level level, @Nullable Entity source, double x, double y, double z, float radius) {
        this.level = level;
        this.source = source;
        this.center = new Vec3(x, y, z);
        this.radius = radius;
    }

    /** Lists the blocks and entities in reach, lets Forge's Detonate listeners change the lists, then applies them. */
    public void explode() {
        List<BlockPos> blocks = new ArrayList<>();
        BlockPos origin = BlockPos.m_274446_(this.center);
        int reach = (int) Math.ceil(this.radius);
        for (BlockPos pos : BlockPos.m_121940_(origin.m_7918_(-reach, -reach, -reach), origin.m_7918_(reach, reach, reach))) {
            BlockState state = this.level.m_8055_(pos);
            float destroyTime = state.m_60800_(this.level, pos);
            // Vanilla casts rays that weaken against blast resistance; this stub takes every block
            // in the radius sphere whose destroy time is from 0 up to, but not including, 50.
            if (!state.m_60795_() && destroyTime >= 0.0F && destroyTime < UNBREAKABLE_DESTROY_TIME
                    && Vec3.m_82512_(pos).m_82557_(this.center) <= this.radius * this.radius) {
                blocks.add(pos.m_7949_());
            }
        }
        double hurtRange = this.radius * 2.0D;
        List<Entity> entities = new ArrayList<>(this.level.m_6443_(Entity.class, new AABB(origin).m_82400_(hurtRange),
                entity -> entity != this.source && entity.m_20182_().m_82557_(this.center) <= hurtRange * hurtRange));
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(this.level, this, entities, blocks));
        for (Entity entity : entities) {
            double closeness = 1.0D - Math.sqrt(entity.m_20182_().m_82557_(this.center)) / hurtRange;
            // Vanilla halves (closeness² + closeness) and scales closeness by how much of the
            // entity is exposed to the blast; this stub does neither.
            entity.m_6469_(entity.m_269291_().explosion(this.source), (float) ((closeness * closeness + closeness) * 7.0D * hurtRange + 1.0D));
        }
        for (BlockPos pos : blocks) {
            BlockState state = this.level.m_8055_(pos);
            if (this.level instanceof ServerLevel serverLevel) {
                for (ItemStack drop : Block.m_49869_(state, serverLevel, pos, this.level.m_7702_(pos))) {
                    Containers.m_18992_(this.level, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), drop);
                }
            }
            this.level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        }
    }
}
