// Stand-in for Minecraft 1.20.1's Player: inventory, abilities, levels, the open menu, and using items on entities.
package net.minecraft.world.entity.player;

import java.util.OptionalInt;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    public int f_36078_;
    @Nullable
    public AbstractContainerMenu containerMenu;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final String name;

    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
    }

    public Inventory getInventory() {
        return this.inventory;
    }

    public Abilities m_150110_() {
        return this.abilities;
    }

    @Override
    public Component m_7755_() {
        return Component.m_237113_(this.name);
    }

    @Override
    public ItemStack m_21120_(InteractionHand hand) {
        return this.inventory.getSelected();
    }

    public boolean m_36356_(ItemStack stack) {
        return this.inventory.add(stack);
    }

    /** Throws the stack in front of the player, picked up again after two seconds. */
    @Nullable
    public ItemEntity m_36176_(ItemStack stack, boolean traceItem) {
        if (stack.m_41619_()) {
            return null;
        }
        ItemEntity entity = new ItemEntity(this.m_9236_(), this.m_20185_() + this.m_6350_().m_122429_(),
                this.m_146892_().f_82480_ - 0.3D, this.m_20189_() + this.m_6350_().m_122431_(), stack);
        entity.setPickUpDelay(40);
        this.m_9236_().m_7967_(entity);
        return entity;
    }

    public void m_6749_(int levels) {
        this.f_36078_ = Math.max(0, this.f_36078_ + levels);
    }

    /** A dead player stays in the world until it respawns (the console has no respawn). */
    @Override
    protected void tickDeath() {
    }

    public abstract void m_5661_(Component message, boolean actionBar);

    public OptionalInt m_5893_(@Nullable MenuProvider provider) {
        return OptionalInt.empty();
    }

    public void closeContainer() {
        if (this.containerMenu != null) {
            this.containerMenu.m_6877_(this);
            this.containerMenu = null;
        }
    }

    /** The entity's own answer first, then the held item's. */
    public InteractionResult interactOn(Entity entity, InteractionHand hand) {
        InteractionResult result = entity.interact(this, hand);
        if (result.consumesAction()) {
            return result;
        }
        ItemStack stack = this.m_21120_(hand);
        if (!stack.m_41619_() && entity instanceof LivingEntity living) {
            return stack.m_41720_().m_6880_(stack, this, living, hand);
        }
        return InteractionResult.PASS;
    }

    /** A plain hit with the hand: one damage, as a player attack. */
    public void attack(Entity target) {
        target.m_6469_(this.m_269291_().playerAttack(this), 1.0F);
    }
}
