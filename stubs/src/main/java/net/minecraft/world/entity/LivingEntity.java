// Stand-in for Minecraft 1.20.1's LivingEntity: health, attributes, effects, hurt and death, drifting movement.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
    private static final int DEATH_DURATION = 20;
    public boolean f_20890_;
    private final Map<Attribute, AttributeInstance> attributes;
    private final Map<MobEffect, MobEffectInstance> effects = new HashMap<>();
    private float health;
    private int deathTime;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = DefaultAttributes.getSupplier(type).createInstances();
        this.health = this.m_21233_();
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Names attributes by description id, stores Base as a float, and saves no effects; the
        // real method uses registry ids and doubles, and saves active effects.
        tag.m_128350_("Health", this.health);
        ListTag attributes = new ListTag();
        for (Map.Entry<Attribute, AttributeInstance> entry : this.attributes.entrySet()) {
            CompoundTag attribute = new CompoundTag();
            attribute.m_128359_("Name", entry.getKey().toString());
            attribute.m_128350_("Base", (float) entry.getValue().getValue());
            attributes.add(attribute);
        }
        tag.m_128365_("Attributes", attributes);
    }

    /** The attributes come back before the health, so a raised maximum health keeps what is above the default. */
    @Override
    protected void m_7378_(CompoundTag tag) {
        for (Tag element : tag.m_128437_("Attributes", Tag.TAG_COMPOUND)) {
            CompoundTag attribute = (CompoundTag) element;
            this.attributes.forEach((key, instance) -> {
                if (key.toString().equals(attribute.m_128461_("Name"))) {
                    instance.m_22100_(attribute.m_128457_("Base"));
                }
            });
        }
        if (tag.m_128441_("Health")) {
            this.m_21153_(tag.m_128457_("Health"));
        }
    }

    @Nullable
    public AttributeInstance m_21051_(Attribute attribute) {
        return this.attributes.get(attribute);
    }

    public double getAttributeValue(Attribute attribute) {
        AttributeInstance instance = this.m_21051_(attribute);
        return instance == null ? attribute.getDefaultValue() : instance.getValue();
    }

    public float m_21223_() {
        return this.health;
    }

    public float m_21233_() {
        return (float) this.getAttributeValue(Attributes.f_22276_);
    }

    public void m_21153_(float health) {
        this.health = Math.max(0.0F, Math.min(health, this.m_21233_()));
    }

    public void m_5634_(float amount) {
        // Fires no Forge heal event first, unlike the real method.
        if (this.health > 0.0F) {
            this.m_21153_(this.health + amount);
        }
    }

    /**
     * Always the empty stack here; the real method returns the stack held in that hand.
     */
    public ItemStack m_21120_(InteractionHand hand) {
        return ItemStack.f_41583_;
    }

    public boolean m_142066_() {
        return !this.m_5833_();
    }

    public boolean m_147207_(MobEffectInstance effect, @Nullable Entity source) {
        // Replaces any existing instance outright, with none of the real method's checks or
        // merging.
        this.effects.put(effect.getEffect(), effect);
        return true;
    }

    public Map<MobEffect, MobEffectInstance> getActiveEffects() {
        return this.effects;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (this.m_9236_().f_46443_ || this.m_213877_() || this.f_20890_ || this.health <= 0.0F) {
            return false;
        }
        // Takes the full amount on every call: no armor, no invulnerability ticks and no Forge
        // hurt events, unlike the real method.
        this.m_21153_(this.health - amount);
        if (this.health <= 0.0F) {
            this.m_6667_(source);
        }
        return true;
    }

    public void m_6667_(DamageSource source) {
        if (!this.m_213877_() && !this.f_20890_) {
            // Only sets the flag: no loot and no Forge death event, unlike the real method.
            this.f_20890_ = true;
        }
    }

    public boolean m_7327_(Entity target) {
        return false;
    }

    @Override
    public boolean m_6084_() {
        return !this.m_213877_() && this.health > 0.0F;
    }

    @Override
    public void m_6074_() {
        this.m_6469_(this.m_269291_().genericKill(), Float.MAX_VALUE);
    }

    /** Death lasts 20 ticks, then the entity is removed as killed; a living one runs its AI, effects and drift. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.f_20890_ || this.health <= 0.0F) {
            this.tickDeath();
            return;
        }
        if (!this.m_9236_().f_46443_) {
            this.serverAiStep();
            Iterator<MobEffectInstance> iterator = this.effects.values().iterator();
            while (iterator.hasNext()) {
                if (!iterator.next().tick(this)) {
                    iterator.remove();
                }
            }
        }
        Vec3 delta = this.getDeltaMovement();
        if (delta.m_82556_() > 1.0E-7D) {
            this.m_6478_(MoverType.SELF, delta);
            this.m_20256_(delta.m_82490_(0.91D));
        }
    }

    protected void tickDeath() {
        if (++this.deathTime >= DEATH_DURATION && !this.m_213877_()) {
            this.m_142687_(RemovalReason.KILLED);
        }
    }

    protected void serverAiStep() {
    }
}
