// Stand-in for Minecraft 1.20.1's ItemEntity: a dropped stack with a pickup delay, merged with like stacks nearby.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Drops here neither fall nor drift, unlike the game's ItemEntity.
 */
public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000;
    private ItemStack item = ItemStack.f_41583_;
    private int pickupDelay;
    private int age;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        this.m_6034_(x, y, z);
        this.item = stack;
        this.pickupDelay = 10;
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        this.item = ItemStack.m_41712_(tag.m_128469_("Item"));
        this.pickupDelay = tag.m_128451_("PickupDelay");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Age is not saved, so a reload restarts the despawn count; the game keeps it.
        tag.m_128365_("Item", this.item.m_41739_(new CompoundTag()));
        tag.m_128405_("PickupDelay", this.pickupDelay);
    }

    public ItemStack m_32055_() {
        return this.item;
    }

    public void m_32045_(ItemStack stack) {
        this.item = stack;
    }

    public boolean m_32063_() {
        return this.pickupDelay > 0;
    }

    public void setPickUpDelay(int ticks) {
        this.pickupDelay = ticks;
    }

    @Override
    public Component m_7755_() {
        return this.item.m_41786_();
    }

    /** Counts down the pickup delay, merges into a like stack within a block, and despawns empty or after five minutes. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.pickupDelay > 0) {
            this.pickupDelay--;
        }
        if (this.m_9236_().f_46443_) {
            return;
        }
        if (this.item.m_41619_() || ++this.age >= LIFETIME) {
            this.m_146870_();
            return;
        }
        // Tries merges every tick, where the game's ItemEntity tries only every few ticks.
        for (ItemEntity other : this.m_9236_().m_6443_(ItemEntity.class, this.getBoundingBox().m_82400_(0.5D), other -> other != this)) {
            if (!other.m_213877_() && ItemStack.m_150942_(this.item, other.item)
                    && this.item.m_41613_() + other.item.m_41613_() <= this.item.m_41741_()) {
                this.item.m_41769_(other.item.m_41613_());
                this.pickupDelay = Math.max(this.pickupDelay, other.pickupDelay);
                other.m_146870_();
            }
        }
    }
}
