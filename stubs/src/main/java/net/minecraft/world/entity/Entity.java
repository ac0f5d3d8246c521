// Stand-in for Minecraft 1.20.1's Entity: position, movement without collision, synched data, names, removal.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    protected final RandomSource f_19796_ = RandomSource.create();
    protected final SynchedEntityData f_19804_;
    public int f_19797_;
    public float f_19789_;
    public boolean f_19794_;
    public boolean f_19812_;
    private final EntityType<?> type;
    private final int id = NEXT_ID.incrementAndGet();
    private Level level;
    private UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.f_82478_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    private boolean noGravity;
    private boolean shiftKeyDown;
    private boolean invisible;
    @Nullable
    private Component customName;
    @Nullable
    private RemovalReason removalReason;
    private EntityDimensions dimensions;
    private final CompoundTag persistentData = new CompoundTag();

    /**
     * Posts no Forge EntityConstructing event and gathers no capabilities, unlike the real
     * constructor.
     */
    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
    }

    protected abstract void m_8097_();

    protected abstract void m_7378_(CompoundTag tag);

    protected abstract void m_7380_(CompoundTag tag);

    public Level m_9236_() {
        return this.level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public EntityType<?> m_6095_() {
        return this.type;
    }

    public int m_19879_() {
        return this.id;
    }

    public UUID m_20148_() {
        return this.uuid;
    }

    public void m_20084_(UUID uuid) {
        this.uuid = uuid;
    }

    public RandomSource m_217043_() {
        return this.f_19796_;
    }

    public void m_8119_() {
        this.f_19797_++;
    }

    // Position and movement.

    public Vec3 m_20182_() {
        return this.position;
    }

    public double m_20185_() {
        return this.position.f_82479_;
    }

    public double m_20186_() {
        return this.position.f_82480_;
    }

    public double m_20189_() {
        return this.position.f_82481_;
    }

    public BlockPos m_20183_() {
        return BlockPos.m_274446_(this.position);
    }

    public Vec3 m_146892_() {
        return this.position.m_82520_(0.0D, this.getEyeHeight(), 0.0D);
    }

    public float getEyeHeight() {
        return this.dimensions.height() * 0.85F;
    }

    public void m_6034_(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
    }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        this.m_6034_(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public float m_146908_() {
        return this.yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return this.xRot;
    }

    public Direction m_6350_() {
        return Direction.fromYRot(this.yRot);
    }

    public Vec3 getDeltaMovement() {
        return this.deltaMovement;
    }

    public void m_20256_(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    /** Moves by the vector; nothing collides in this world. */
    public void m_6478_(MoverType type, Vec3 movement) {
        this.m_6034_(this.m_20185_() + movement.f_82479_, this.m_20186_() + movement.f_82480_, this.m_20189_() + movement.f_82481_);
        this.m_20101_();
    }

    protected void m_20101_() {
    }

    public void m_7601_(BlockState state, Vec3 motionMultiplier) {
    }

    public boolean m_5830_() {
        return false;
    }

    public boolean m_6094_() {
        return false;
    }

    public void m_20242_(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean m_20072_() {
        return this.level.m_8055_(this.m_20183_()).m_60819_().m_205070_(FluidTags.f_13131_);
    }

    public double m_20238_(Vec3 point) {
        return this.position.m_82557_(point);
    }

    public double m_20275_(double x, double y, double z) {
        return this.m_20238_(new Vec3(x, y, z));
    }

    public float m_20270_(Entity other) {
        return (float) Math.sqrt(this.m_20238_(other.position));
    }

    // Size.

    public EntityDimensions m_6972_(Pose pose) {
        return this.type.getDimensions();
    }

    public void m_6210_() {
        this.dimensions = this.m_6972_(Pose.STANDING);
    }

    public float m_20206_() {
        return this.dimensions.height();
    }

    public AABB getBoundingBox() {
        double half = this.dimensions.width() / 2.0D;
        return new AABB(this.m_20185_() - half, this.m_20186_(), this.m_20189_() - half,
                this.m_20185_() + half, this.m_20186_() + this.dimensions.height(), this.m_20189_() + half);
    }

    // State.

    public boolean m_6144_() {
        return this.shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean m_20145_() {
        return this.invisible;
    }

    public boolean m_5833_() {
        return false;
    }

    public boolean m_6084_() {
        return !this.m_213877_();
    }

    /**
     * Builds a new DamageSources on every call, where the real method returns the level's shared
     * one.
     */
    public DamageSources m_269291_() {
        return new DamageSources();
    }

    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public void m_6074_() {
        this.m_142687_(RemovalReason.KILLED);
    }

    // Names.

    public Component m_7755_() {
        return this.customName != null ? this.customName : Component.m_237115_(this.type.getDescriptionId());
    }

    @Nullable
    public Component m_7770_() {
        return this.customName;
    }

    public boolean m_8077_() {
        return this.customName != null;
    }

    public void m_6593_(@Nullable Component name) {
        this.customName = name;
    }

    // Removal.

    public boolean m_213877_() {
        return this.removalReason != null;
    }

    public void m_142687_(RemovalReason reason) {
        if (this.removalReason == null) {
            this.removalReason = reason;
        }
    }

    public void m_146870_() {
        this.m_142687_(RemovalReason.DISCARDED);
    }

    // Saving.

    /** Forge's per-entity data that other mods may keep on it. */
    public CompoundTag getPersistentData() {
        return this.persistentData;
    }

    /**
     * Writes yaw as a float "Yaw", the UUID as a string and the custom name as plain text, and
     * leaves out the persistent data; the real method writes a "Rotation" list, an int-array UUID,
     * a JSON name, "Motion" and other fields, and saves persistent data under "ForgeData".
     */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.m_128365_("Pos", vector(this.position));
        tag.m_128350_("Yaw", this.yRot);
        tag.m_128359_("UUID", this.uuid.toString());
        if (this.customName != null) {
            tag.m_128359_("CustomName", this.customName.getString());
        }
        this.m_7380_(tag);
        return tag;
    }

    /**
     * Reads only the format written above, so tags saved by the real game, which have a "Rotation"
     * list and an int-array UUID, lose their yaw and UUID here.
     */
    public void load(CompoundTag tag) {
        ListTag pos = tag.m_128437_("Pos", Tag.TAG_DOUBLE);
        if (pos.size() == 3) {
            this.m_6034_(((DoubleTag) pos.get(0)).value(), ((DoubleTag) pos.get(1)).value(),
                    ((DoubleTag) pos.get(2)).value());
        }
        this.yRot = tag.m_128457_("Yaw");
        if (tag.m_128425_("UUID", Tag.TAG_STRING)) {
            this.uuid = UUID.fromString(tag.m_128461_("UUID"));
        }
        if (tag.m_128425_("CustomName", Tag.TAG_STRING)) {
            this.customName = Component.m_237113_(tag.m_128461_("CustomName"));
        }
        this.m_7378_(tag);
    }

    private static ListTag vector(Vec3 vector) {
        ListTag list = new ListTag();
        list.add(new DoubleTag(vector.f_82479_));
        list.add(new DoubleTag(vector.f_82480_));
        list.add(new DoubleTag(vector.f_82481_));
        return list;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "['" + this.m_7755_().getString() + "'/" + this.id + ", " + this.position + "]";
    }

    public enum RemovalReason {
        KILLED,
        DISCARDED,
        UNLOADED_TO_CHUNK,
        CHANGED_DIMENSION
    }
}
