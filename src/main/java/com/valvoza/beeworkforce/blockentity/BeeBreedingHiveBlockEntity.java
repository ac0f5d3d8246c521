/*
 * Runs an eight-slot breeding hive: slots 0 and 1 take two construction bee items, and slots 2 to
 * 7 receive their offspring. When both parent slots hold bees, the pair is moved out of the slots
 * into activeParentA/B, the current selection policy is frozen with it, and a cooldown starts.
 * ensureBreedingPlan then rolls how many children the pair will have. On each server pass granted
 * by the job scheduler, honey is drawn from horizontally adjacent vanilla hives, three units per
 * child, and each child goes into the first empty output slot. When the planned count is reached
 * the pair is cleared and the parent slots accept bees again.
 */
package com.valvoza.beeworkforce.blockentity;

import com.valvoza.beeworkforce.genetics.BeeBreedingOffspringPlanner;
import com.valvoza.beeworkforce.genetics.BreedingSelectionPolicy;
import com.valvoza.beeworkforce.genetics.ConstructionBeeGenetics;
import com.valvoza.beeworkforce.job.BeeWorkforceJobSchedulers;
import com.valvoza.beeworkforce.job.BeeWorkforceJobType;
import com.valvoza.beeworkforce.menu.BeeBreedingHiveMenu;
import com.valvoza.beeworkforce.registry.ModBlockEntityTypes;
import com.valvoza.beeworkforce.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BeehiveBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.items.wrapper.SidedInvWrapper;

import org.jetbrains.annotations.Nullable;

public class BeeBreedingHiveBlockEntity extends RandomizableContainerBlockEntity
        implements WorldlyContainer {
    public static final int HONEY_FALLBACK_CHECK_INTERVAL_TICKS = 200;
    public static final int HONEY_UNITS_PER_OFFSPRING = 3;
    public static final int BREEDING_COOLDOWN_TICKS = 600;
    public static final int BASE_MIN_TOTAL_OFFSPRING = 3;
    public static final int BASE_MAX_TOTAL_OFFSPRING = 4;
    public static final int MAX_TOTAL_OFFSPRING = 8;

    /**
     * Fixed N, S, W, E order: neighbours are counted and drained in this order, so a north hive
     * loses honey before an east one.
     */
    private static final Direction[] HORIZONTAL_DIRECTIONS = {
            Direction.NORTH,
            Direction.SOUTH,
            Direction.WEST,
            Direction.EAST
    };
    private static final String TAG_HONEY_UNITS = "HoneyUnits";
    private static final String TAG_TOTAL_HONEY_UNITS = "TotalHoneyUnits";
    private static final String TAG_PARENT_SIGNATURE = "ParentSignature";
    private static final String TAG_PLANNED_OFFSPRING_COUNT = "PlannedOffspringCount";
    private static final String TAG_PRODUCED_OFFSPRING_COUNT = "ProducedOffspringCount";
    private static final String TAG_SELECTION_POLICY = "SelectionPolicy";
    private static final String TAG_ACTIVE_PARENT_A = "ActiveParentA";
    private static final String TAG_ACTIVE_PARENT_B = "ActiveParentB";
    private static final String TAG_ACTIVE_SELECTION_POLICY = "ActiveSelectionPolicy";
    private static final String TAG_ADJACENT_VANILLA_HIVE_COUNT = "AdjacentVanillaHiveCount";
    private static final String TAG_HONEY_COLLECTION_ACTIVE = "HoneyCollectionActive";
    private static final String TAG_NEXT_BREEDING_ACTION_GAME_TIME = "NextBreedingActionGameTime";
    /**
     * Every face except the bottom exposes these slots; see the face lookup below.
     */
    private static final int[] PARENT_SLOTS = {
            0,
            1
    };
    private static final int[] OUTPUT_SLOTS = BeeBreedingHiveInventoryLayout.outputSlots();

    // Slots 0 and 1 hold the parents, slots 2 to 7 hold the offspring.
    private NonNullList<ItemStack> items = NonNullList.m_122780_(8, ItemStack.f_41583_);
    /**
     * Committed parent pair, held outside the inventory so it cannot be extracted while breeding.
     * An empty stack in either field means no pair is active.
     */
    private ItemStack activeParentA = ItemStack.f_41583_;
    private ItemStack activeParentB = ItemStack.f_41583_;
    /**
     * Honey stored toward the next child, kept in 0..HONEY_UNITS_PER_OFFSPRING by the collection
     * loop. totalHoneyUnits is a running sum that only the setter lowers.
     */
    private int honeyUnits;
    private int totalHoneyUnits;
    /**
     * Joined NBT text of the two active parents, or empty when no pair is active.
     */
    private String parentSignature = "";
    /**
     * 0 means no plan has been rolled yet; ensureBreedingPlan rolls a value once a pair is active.
     */
    private int plannedOffspringCount;
    private int producedOffspringCount;
    private BreedingSelectionPolicy selectionPolicy = BreedingSelectionPolicy.DEFAULT;
    /**
     * Snapshot of selectionPolicy taken when the pair commits, so later cycling cannot affect a
     * pair in progress.
     */
    private BreedingSelectionPolicy activeSelectionPolicy = BreedingSelectionPolicy.DEFAULT;
    /**
     * Game time at which the cooldown ends; 0 means no cooldown.
     */
    private long nextBreedingActionGameTime;
    /**
     * Derived from the world by refreshHoneyCollectionState. It is saved only through the
     * client-sync tag, not through the regular save.
     */
    private int adjacentVanillaHiveCount;
    private boolean honeyCollectionActive;
    /**
     * Re-entry guard for consumeHoneyUnitsFromAdjacentHives; never saved.
     */
    private boolean collectingHoney;
    /**
     * One sided wrapper per Direction, indexed by ordinal in getCapability.
     */
    private LazyOptional<IItemHandlerModifiable>[] itemHandlers = SidedInvWrapper.create(this, Direction.values());
    private LazyOptional<IItemHandlerModifiable> noSideItemHandler = LazyOptional.of(() -> new SidedInvWrapper(this, null));

    public BeeBreedingHiveBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntityTypes.BEE_BREEDING_HIVE_BLOCK_ENTITY.get(), pos, state);
    }

    @Override
    public int m_6643_() {
        // Must match the eight-element items list; load also sizes the list from this value.
        return 8;
    }

    @Override
    protected Component m_6820_() {
        return Component.m_237115_("container.beeworkforce.bee_breeding_hive");
    }

    @Override
    protected AbstractContainerMenu m_6555_(int containerId, Inventory playerInventory) {
        return new BeeBreedingHiveMenu(containerId, playerInventory, m_58899_());
    }

    /**
     * Runs only on a ServerLevel, and only on ticks when the scheduler grants this position the
     * BREEDING_HIVE_HONEY_FALLBACK job, so honey passes run less often than every tick.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, BeeBreedingHiveBlockEntity blockEntity) {
        if (level instanceof ServerLevel serverLevel
                && BeeWorkforceJobSchedulers.tryAcquireBlockEntityJob(
                serverLevel,
                pos,
                BeeWorkforceJobType.BREEDING_HIVE_HONEY_FALLBACK)) {
            blockEntity.consumeHoneyUnitsFromAdjacentHives(level, pos);
        }
    }

    @Override
    protected NonNullList<ItemStack> m_7086_() {
        return items;
    }

    @Override
    protected void m_6520_(NonNullList<ItemStack> items) {
        this.items = items;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        // The slot is written before the parent check, so handleParentSlotChanged sees the new
        // stack when it looks for a complete pending pair.
        super.m_6836_(slot, stack);
        if (BeeBreedingHiveInventoryLayout.isParentSlot(slot)) {
            handleParentSlotChanged();
        }
    }

    @Override
    public boolean m_7013_(int slot, ItemStack stack) {
        // Parent slots accept only construction bees, and only while no pair is active. Output
        // slots refuse every insertion, so only breeding fills them.
        if (BeeBreedingHiveInventoryLayout.isParentSlot(slot)) {
            return canAcceptParentItems() && isConstructionBeeItem(stack);
        }
        return false;
    }

    @Override
    public boolean m_271862_(Container target, int slot, ItemStack stack) {
        // Output slots are always allowed; parent slots only while no pair is active.
        return !BeeBreedingHiveInventoryLayout.isParentSlot(slot) || canAcceptParentItems();
    }

    @Override
    public int[] m_7071_(Direction side) {
        // Bottom face exposes output slots; every other face exposes the two parent slots.
        return side == Direction.DOWN ? OUTPUT_SLOTS : PARENT_SLOTS;
    }

    @Override
    public boolean m_7155_(int slot, ItemStack stack, Direction side) {
        // Insertion needs a non-bottom face, a parent slot and the same checks as m_7013_,
        // including the active-pair lock.
        return side != Direction.DOWN
                && BeeBreedingHiveInventoryLayout.isParentSlot(slot)
                && m_7013_(slot, stack);
    }

    @Override
    public boolean m_7157_(int slot, ItemStack stack, Direction side) {
        // Extraction is possible only from the bottom face and only from output slots. Parents are
        // therefore never pulled out by automation.
        return side == Direction.DOWN && BeeBreedingHiveInventoryLayout.isOutputSlot(slot);
    }

    @Override
    public int m_6893_() {
        return 1;
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> capability, @Nullable Direction side) {
        // When m_58901_ is true the item handler falls through to super. A null side gets the
        // wrapper built with a null side, which is not tied to any face.
        if (capability == ForgeCapabilities.ITEM_HANDLER && !m_58901_()) {
            if (side == null) {
                return this.noSideItemHandler.cast();
            }
            return this.itemHandlers[side.ordinal()].cast();
        }
        return super.getCapability(capability, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        this.noSideItemHandler.invalidate();
        for (LazyOptional<IItemHandlerModifiable> itemHandler : this.itemHandlers) {
            itemHandler.invalidate();
        }
    }

    @Override
    public void reviveCaps() {
        super.reviveCaps();
        // Invalidated LazyOptionals stay invalid, so reviving builds fresh wrappers instead of
        // reusing the old ones.
        this.itemHandlers = SidedInvWrapper.create(this, Direction.values());
        this.noSideItemHandler = LazyOptional.of(() -> new SidedInvWrapper(this, null));
    }

    public int getHoneyUnits() {
        return honeyUnits;
    }

    public int getTotalHoneyUnits() {
        return totalHoneyUnits;
    }

    public String getParentSignature() {
        return parentSignature;
    }

    public BreedingSelectionPolicy getSelectionPolicy() {
        return selectionPolicy;
    }

    public BreedingSelectionPolicy getDisplaySelectionPolicy() {
        // While a pair is active this shows the policy actually in use for it.
        return hasActiveParentPair() ? activeSelectionPolicy : selectionPolicy;
    }

    public void cycleSelectionPolicy() {
        // Locked while a pair is active, so the frozen activeSelectionPolicy and the displayed
        // value cannot drift apart.
        if (hasActiveParentPair()) {
            return;
        }
        selectionPolicy = selectionPolicy.next();
        setChangedAndNotify();
    }

    public boolean canAcceptParentItems() {
        return !hasActiveParentPair();
    }

    public boolean hasActiveParentPair() {
        // Both stacks must be construction bees; clearCompletedParentPair empties both at once, so
        // one filled field alone does not count.
        return isConstructionBeeItem(activeParentA) && isConstructionBeeItem(activeParentB);
    }

    public ItemStack getDisplayParentA() {
        // Returns a copy, so screens cannot change the stored stack. Shows the committed parent if
        // there is one, otherwise whatever sits in slot 0.
        return hasActiveParentPair() ? activeParentA.m_41777_() : items.get(0).m_41777_();
    }

    public ItemStack getDisplayParentB() {
        return hasActiveParentPair() ? activeParentB.m_41777_() : items.get(1).m_41777_();
    }

    public int getAdjacentVanillaHiveCount() {
        return adjacentVanillaHiveCount;
    }

    public boolean isHoneyCollectionActive() {
        return honeyCollectionActive;
    }

    public int getHoneyUnitsUntilNextOffspring() {
        // Example: honeyUnits 1 gives 3 - 1 = 2; a value above 3 from setHoneyUnits gives 0, not a
        // negative number.
        return Math.max(0, getHoneyUnitsPerOffspring() - honeyUnits);
    }

    public int getHoneyUnitsPerOffspring() {
        return HONEY_UNITS_PER_OFFSPRING;
    }

    public int getPlannedOffspringCount() {
        // Reports 0 without an active pair, even if a stale count is stored.
        return hasReadyParents() ? plannedOffspringCount : 0;
    }

    public int getProducedOffspringCount() {
        return hasReadyParents() ? producedOffspringCount : 0;
    }

    public String getStatusTranslationKey() {
        // Checks run in priority order and the first one that fails decides the key. Example: with
        // a pair, full outputs and no adjacent hive, the result is output_full, not
        // missing_adjacent_hive.
        if (!hasReadyParents()) {
            return "screen.beeworkforce.bee_breeding_hive.status.missing_parents";
        }
        if (isParentPairComplete()) {
            return "screen.beeworkforce.bee_breeding_hive.status.complete";
        }
        if (!hasOutputSpace()) {
            return "screen.beeworkforce.bee_breeding_hive.status.output_full";
        }
        if (adjacentVanillaHiveCount <= 0) {
            return "screen.beeworkforce.bee_breeding_hive.status.missing_adjacent_hive";
        }
        if (isBreedingCooldownActive()) {
            return "screen.beeworkforce.bee_breeding_hive.status.cooldown";
        }
        if (!honeyCollectionActive) {
            return "screen.beeworkforce.bee_breeding_hive.status.waiting_honey";
        }
        return "screen.beeworkforce.bee_breeding_hive.status.active";
    }

    public void setHoneyUnits(int honeyUnits) {
        // Negative input is stored as 0; the sync is sent right away.
        this.honeyUnits = Math.max(0, honeyUnits);
        setChangedAndNotify();
    }

    public void setTotalHoneyUnits(int totalHoneyUnits) {
        this.totalHoneyUnits = Math.max(0, totalHoneyUnits);
        setChangedAndNotify();
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A fresh eight-slot list replaces the old one, so slots missing from the tag end up empty
        // instead of keeping stale stacks. Items are read only when m_59631_ returns false.
        items = NonNullList.m_122780_(m_6643_(), ItemStack.f_41583_);
        if (!m_59631_(tag)) {
            ContainerHelper.m_18980_(tag, items);
        }
        activeParentA = loadItemStack(tag, TAG_ACTIVE_PARENT_A);
        activeParentB = loadItemStack(tag, TAG_ACTIVE_PARENT_B);
        honeyUnits = Math.max(0, tag.m_128451_(TAG_HONEY_UNITS));
        totalHoneyUnits = Math.max(0, tag.m_128451_(TAG_TOTAL_HONEY_UNITS));
        parentSignature = tag.m_128461_(TAG_PARENT_SIGNATURE);
        plannedOffspringCount = Math.max(0, tag.m_128451_(TAG_PLANNED_OFFSPRING_COUNT));
        producedOffspringCount = Math.max(0, tag.m_128451_(TAG_PRODUCED_OFFSPRING_COUNT));
        // Keeps produced within 0..planned. Example: planned 4 and produced 6 becomes 4; planned 0
        // forces produced to 0, because a count with no plan has no meaning.
        if (plannedOffspringCount > 0) {
            producedOffspringCount = Math.min(producedOffspringCount, plannedOffspringCount);
        } else {
            producedOffspringCount = 0;
        }
        // Unknown or missing ids fall back to a default policy instead of failing the load.
        selectionPolicy = BreedingSelectionPolicy.byIdOrDefault(tag.m_128461_(TAG_SELECTION_POLICY));
        activeSelectionPolicy = BreedingSelectionPolicy.byIdOrDefault(tag.m_128461_(TAG_ACTIVE_SELECTION_POLICY));
        // Adjacent hive count and collection flag are not read here; loadClientSync reads them, or
        // the next server pass recomputes them.
        nextBreedingActionGameTime = Math.max(0L, tag.m_128454_(TAG_NEXT_BREEDING_ACTION_GAME_TIME));
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Items are written only when m_59634_ returns false, the counterpart of the load check.
        if (!m_59634_(tag)) {
            ContainerHelper.m_18973_(tag, items);
        }
        // Empty stacks are left out, and loadItemStack turns a missing key back into an empty
        // stack, so an empty parent round-trips.
        saveItemStack(tag, TAG_ACTIVE_PARENT_A, activeParentA);
        saveItemStack(tag, TAG_ACTIVE_PARENT_B, activeParentB);
        tag.m_128405_(TAG_HONEY_UNITS, honeyUnits);
        tag.m_128405_(TAG_TOTAL_HONEY_UNITS, totalHoneyUnits);
        tag.m_128359_(TAG_PARENT_SIGNATURE, parentSignature);
        tag.m_128405_(TAG_PLANNED_OFFSPRING_COUNT, plannedOffspringCount);
        tag.m_128405_(TAG_PRODUCED_OFFSPRING_COUNT, producedOffspringCount);
        tag.m_128359_(TAG_SELECTION_POLICY, selectionPolicy.id());
        tag.m_128359_(TAG_ACTIVE_SELECTION_POLICY, activeSelectionPolicy.id());
        tag.m_128356_(TAG_NEXT_BREEDING_ACTION_GAME_TIME, nextBreedingActionGameTime);
    }

    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = super.m_5995_();
        // The client tag carries the full save plus the two derived display fields, which the
        // regular save leaves out.
        m_183515_(tag);
        saveClientSync(tag);
        return tag;
    }

    public void handleUpdateTag(CompoundTag tag) {
        // Loads first, because the regular load leaves the adjacent count and collection flag
        // alone; loadClientSync then sets them.
        m_142466_(tag);
        loadClientSync(tag);
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) {
        CompoundTag tag = packet.m_131708_();
        // A packet without a tag is ignored and leaves the client state unchanged.
        if (tag != null) {
            handleUpdateTag(tag);
        }
    }

    private void handleParentSlotChanged() {
        // Without a level, or when f_46443_ is set, the pending pair is only committed and no
        // offspring count is rolled. Otherwise ensureBreedingPlan commits and also rolls the plan
        // with the level's random source.
        if (f_58857_ == null || f_58857_.f_46443_) {
            tryCommitPendingParentPair();
        } else {
            ensureBreedingPlan(f_58857_.f_46441_);
        }
        setChangedAndNotify();
    }

    private void saveClientSync(CompoundTag tag) {
        tag.m_128405_(TAG_ADJACENT_VANILLA_HIVE_COUNT, adjacentVanillaHiveCount);
        tag.m_128379_(TAG_HONEY_COLLECTION_ACTIVE, honeyCollectionActive);
    }

    private void loadClientSync(CompoundTag tag) {
        adjacentVanillaHiveCount = Math.max(0, tag.m_128451_(TAG_ADJACENT_VANILLA_HIVE_COUNT));
        honeyCollectionActive = tag.m_128471_(TAG_HONEY_COLLECTION_ACTIVE);
    }

    public void refreshAdjacentHiveStatus(Level level, BlockPos pos) {
        // Public entry point that runs the same honey and breeding pass as a granted server tick.
        consumeHoneyUnitsFromAdjacentHives(level, pos);
    }

    private void consumeHoneyUnitsFromAdjacentHives(Level level, BlockPos pos) {
        // Guard against recursive calls while a pass is running. The finally block clears it, so
        // an exception cannot leave the hive stuck.
        if (collectingHoney) {
            return;
        }

        collectingHoney = true;
        try {
            // The plan is settled first so that every later readiness check sees a committed pair
            // and a rolled count.
            boolean planChanged = ensureBreedingPlan(level.f_46441_);
            boolean offspringCreated = false;
            boolean honeyConsumed = false;
            boolean collectionStateChanged = refreshHoneyCollectionState(level, pos);
            // Gives honey already stored a chance to produce a child before more is drawn.
            // Collection state is then refreshed, because a new child or a cleared pair changes
            // it.
            if (!isBreedingCooldownActive(level)) {
                offspringCreated = tryCreateOffspringIfReady(level);
                collectionStateChanged |= refreshHoneyCollectionState(level, pos);
            }

            // Cooldown is checked again, because a child made above has just restarted it.
            if (!isBreedingCooldownActive(level) && honeyCollectionActive) {
                for (Direction direction : HORIZONTAL_DIRECTIONS) {
                    // Recomputed per neighbour, since the previous neighbour may already have
                    // filled the need. Example: honeyUnits 1 gives capacity 2; a level-5 north
                    // hive loses 2 and drops to 3.
                    int remainingCapacity = remainingHoneyCapacityForNextOffspring();
                    if (remainingCapacity <= 0) {
                        break;
                    }

                    BlockPos hivePos = pos.m_121945_(direction);
                    BlockState hiveState = level.m_8055_(hivePos);
                    int hiveHoneyUnits = honeyUnitsFromVanillaHive(hiveState);
                    if (hiveHoneyUnits <= 0) {
                        continue;
                    }

                    // Takes no more than the next child needs, so stored honey never goes above
                    // the per-offspring cost.
                    int consumedUnits = Math.min(remainingCapacity, hiveHoneyUnits);
                    int remainingHiveHoneyUnits = hiveHoneyUnits - consumedUnits;
                    honeyUnits += consumedUnits;
                    totalHoneyUnits += consumedUnits;
                    honeyConsumed = true;
                    // The hive keeps its other properties; only its honey level is lowered, and
                    // flag 3 is passed to the level call.
                    level.m_7731_(
                            hivePos,
                            hiveState.m_61124_(BeehiveBlock.f_49564_, remainingHiveHoneyUnits),
                            3);
                    collectionStateChanged |= refreshHoneyCollectionState(level, pos);
                    // Stops after one child per pass. The new cooldown would stop further draining
                    // anyway.
                    if (tryCreateOffspringIfReady(level)) {
                        offspringCreated = true;
                        collectionStateChanged |= refreshHoneyCollectionState(level, pos);
                        break;
                    }
                }
            }

            // Only sends a sync when something visible changed, which avoids a block update on
            // every pass.
            if (honeyConsumed || collectionStateChanged || offspringCreated || planChanged) {
                setChangedAndNotify();
            }
        } finally {
            collectingHoney = false;
        }
    }

    private boolean refreshHoneyCollectionState(Level level, BlockPos pos) {
        int previousAdjacentVanillaHiveCount = adjacentVanillaHiveCount;
        boolean wasHoneyCollectionActive = honeyCollectionActive;
        adjacentVanillaHiveCount = countAdjacentVanillaHives(level, pos);
        // Collection needs a ready, incomplete pair, a free output slot, no cooldown and at least
        // one adjacent hive.
        honeyCollectionActive = canCollectHoneyUnit() && adjacentVanillaHiveCount > 0;
        // Reports whether either value changed, so the caller knows a client sync is needed.
        return previousAdjacentVanillaHiveCount != adjacentVanillaHiveCount
                || wasHoneyCollectionActive != honeyCollectionActive;
    }

    private boolean tryCreateOffspringIfReady(Level level) {
        // Settles the plan here as well, so this stays correct when called on its own.
        ensureBreedingPlan(level.f_46441_);
        boolean created = false;
        if (!hasReadyParents() || isParentPairComplete() || isBreedingCooldownActive(level)) {
            return false;
        }

        int requiredHoneyUnits = getHoneyUnitsPerOffspring();
        if (honeyUnits < requiredHoneyUnits) {
            return false;
        }

        int outputSlot = firstEmptyOutputSlot();
        if (outputSlot < 0) {
            return created;
        }

        // The child is a new single construction bee item; createOffspring fills it from both
        // active parents, the frozen policy, this position and the level's random source.
        ItemStack childStack = new ItemStack(ModItems.CONSTRUCTION_BEE_ITEM.get());
        ConstructionBeeGenetics.createOffspring(
                activeParentA,
                activeParentB,
                childStack,
                activeSelectionPolicy,
                level,
                m_58899_(),
                level.f_46441_);
        items.set(outputSlot, childStack);
        // Honey is spent only after the child has been written. Example: honeyUnits 3 drops to 0
        // and produced goes from 1 to 2.
        honeyUnits -= requiredHoneyUnits;
        producedOffspringCount++;
        startBreedingCooldown(level);
        created = true;

        // Example: with planned 3, the third child makes produced 3 and the pair is cleared at
        // once.
        if (isParentPairComplete()) {
            clearCompletedParentPair();
        }
        return created;
    }

    private int firstEmptyOutputSlot() {
        // Scans output slots 2..7 in order and returns -1 when all six are filled.
        for (int slot = 2; slot < 8; slot++) {
            if (items.get(slot).m_41619_()) {
                return slot;
            }
        }
        return -1;
    }

    private void setChangedAndNotify() {
        // m_6596_ runs on every call; the block update, with the current state as both old and new
        // and flag 2, is sent only when a level exists and f_46443_ is false.
        m_6596_();
        if (f_58857_ != null && !f_58857_.f_46443_) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
        }
    }

    private int countAdjacentVanillaHives(Level level, BlockPos pos) {
        int count = 0;
        // Only the four horizontal neighbours count; hives above or below are ignored.
        for (Direction direction : HORIZONTAL_DIRECTIONS) {
            if (isVanillaHive(level.m_8055_(pos.m_121945_(direction)))) {
                count++;
            }
        }
        return count;
    }

    private boolean canCollectHoneyUnit() {
        return hasReadyParents() && hasOutputSpace() && !isParentPairComplete() && !isBreedingCooldownActive();
    }

    /**
     * Returns 0 whenever collection is blocked, which makes the draining loop stop.
     */
    private int remainingHoneyCapacityForNextOffspring() {
        if (!canCollectHoneyUnit()) {
            return 0;
        }
        return Math.max(0, getHoneyUnitsPerOffspring() - honeyUnits);
    }

    private boolean hasReadyParents() {
        return hasActiveParentPair();
    }

    /**
     * Returns true when a pair was committed, the counts were reset or a new plan was rolled.
     * Without a pair both counts are zeroed. An existing plan is kept, so the offspring count is
     * rolled only once per pair.
     */
    private boolean ensureBreedingPlan(RandomSource random) {
        boolean parentPairCommitted = tryCommitPendingParentPair();
        if (!hasReadyParents()) {
            boolean changed = plannedOffspringCount != 0 || producedOffspringCount != 0;
            plannedOffspringCount = 0;
            producedOffspringCount = 0;
            return changed || parentPairCommitted;
        }
        if (plannedOffspringCount > 0) {
            return parentPairCommitted;
        }
        plannedOffspringCount = BeeBreedingOffspringPlanner.rollTotalOffspringCount(activeParentA, activeParentB,
                random);
        producedOffspringCount = 0;
        return true;
    }

    private boolean isParentPairComplete() {
        // planned > 0 is required, so a pair whose plan has not been rolled never counts as
        // complete.
        return hasReadyParents() && plannedOffspringCount > 0 && producedOffspringCount >= plannedOffspringCount;
    }

    private boolean tryCommitPendingParentPair() {
        // An active pair blocks commits, so bees put into empty parent slots during breeding stay
        // pending until it ends.
        if (hasActiveParentPair() || !hasPendingParentPair()) {
            return false;
        }
        // Each parent is stored as a one-item copy. The slots are cleared with items.set rather
        // than m_6836_, so handleParentSlotChanged is not triggered again.
        activeParentA = parentStackCopy(items.get(0));
        activeParentB = parentStackCopy(items.get(1));
        activeSelectionPolicy = selectionPolicy;
        items.set(0, ItemStack.f_41583_);
        items.set(1, ItemStack.f_41583_);
        parentSignature = createActiveParentSignature();
        // Honey and counts restart for every new pair; ensureBreedingPlan rolls the plan on its
        // next run.
        honeyUnits = 0;
        plannedOffspringCount = 0;
        producedOffspringCount = 0;
        // Without a level no cooldown is set, so the pair can start breeding at once.
        startBreedingCooldown();
        return true;
    }

    private boolean hasPendingParentPair() {
        return isConstructionBeeItem(items.get(0))
                && isConstructionBeeItem(items.get(1));
    }

    private void clearCompletedParentPair() {
        activeParentA = ItemStack.f_41583_;
        activeParentB = ItemStack.f_41583_;
        activeSelectionPolicy = BreedingSelectionPolicy.DEFAULT;
        parentSignature = "";
        honeyUnits = 0;
        plannedOffspringCount = 0;
        producedOffspringCount = 0;
        // Setting 0 lifts the cooldown the last child just started; the next pair starts its own
        // cooldown when it commits.
        nextBreedingActionGameTime = 0L;
        refreshHoneyCollectionStateAfterParentClear();
    }

    public boolean isBreedingCooldownActive() {
        return f_58857_ != null && isBreedingCooldownActive(f_58857_);
    }

    private boolean isBreedingCooldownActive(Level level) {
        // Uses strict greater-than. Example: a commit at game time 1000 sets 1600, which is active
        // at 1599 and over at 1600.
        return level != null && nextBreedingActionGameTime > level.m_46467_();
    }

    private void startBreedingCooldown() {
        startBreedingCooldown(f_58857_);
    }

    private void startBreedingCooldown(Level level) {
        if (level != null) {
            nextBreedingActionGameTime = level.m_46467_() + BREEDING_COOLDOWN_TICKS;
        }
    }

    private void refreshHoneyCollectionStateAfterParentClear() {
        // Only the flag is dropped here; the adjacent hive count stays as it was until the next
        // refresh.
        honeyCollectionActive = false;
    }

    /**
     * Static pass-throughs to BeeBreedingOffspringPlanner for the efficiency-based form of the
     * roll and its bounds.
     */
    public static int rollTotalOffspringCount(
            float firstParentBreedingEfficiency,
            float secondParentBreedingEfficiency,
            RandomSource random) {
        return BeeBreedingOffspringPlanner.rollTotalOffspringCount(
                firstParentBreedingEfficiency,
                secondParentBreedingEfficiency,
                random);
    }

    public static int minTotalOffspringCount(float firstParentBreedingEfficiency, float secondParentBreedingEfficiency) {
        return BeeBreedingOffspringPlanner.minTotalOffspringCount(
                firstParentBreedingEfficiency,
                secondParentBreedingEfficiency);
    }

    public static int maxTotalOffspringCount(float firstParentBreedingEfficiency, float secondParentBreedingEfficiency) {
        return BeeBreedingOffspringPlanner.maxTotalOffspringCount(
                firstParentBreedingEfficiency,
                secondParentBreedingEfficiency);
    }

    private boolean hasOutputSpace() {
        return countEmptyOutputSlots() > 0;
    }

    private int countEmptyOutputSlots() {
        int count = 0;
        // Same slot range 2..7 as firstEmptyOutputSlot; any free slot lets honey collection
        // continue.
        for (int slot = 2; slot < 8; slot++) {
            if (items.get(slot).m_41619_()) {
                count++;
            }
        }
        return count;
    }

    private String createActiveParentSignature() {
        // Example: two non-empty parents give "<NBT of A>|<NBT of B>", and an empty side
        // contributes an empty string.
        return itemSignature(activeParentA) + "|" + itemSignature(activeParentB);
    }

    private static boolean isConstructionBeeItem(ItemStack stack) {
        // Checks for an empty stack first, so empty stacks never count as bees, whatever item they
        // report.
        return !stack.m_41619_() && stack.m_150930_(ModItems.CONSTRUCTION_BEE_ITEM.get());
    }

    private static ItemStack parentStackCopy(ItemStack stack) {
        ItemStack copy = stack.m_41777_();
        copy.m_41764_(1);
        return copy;
    }

    private static void saveItemStack(CompoundTag tag, String key, ItemStack stack) {
        if (!stack.m_41619_()) {
            tag.m_128365_(key, stack.m_41739_(new CompoundTag()));
        }
    }

    private static ItemStack loadItemStack(CompoundTag tag, String key) {
        return tag.m_128441_(key) ? ItemStack.m_41712_(tag.m_128469_(key)) : ItemStack.f_41583_;
    }

    private static int honeyUnitsFromVanillaHive(BlockState state) {
        // Blocks that are not vanilla hives, or hive states without the honey-level property, give
        // 0 and are skipped by the draining loop.
        if (!isVanillaHive(state) || !state.m_61138_(BeehiveBlock.f_49564_)) {
            return 0;
        }

        return honeyUnitsFromHoneyLevel(state.m_61143_(BeehiveBlock.f_49564_));
    }

    // Clamps to the vanilla honey level range 0..5.
    static int honeyUnitsFromHoneyLevel(int honeyLevel) {
        return Math.max(0, Math.min(5, honeyLevel));
    }

    private static boolean isVanillaHive(BlockState state) {
        return state.m_60713_(Blocks.f_50717_) || state.m_60713_(Blocks.f_50718_);
    }

    private static String itemSignature(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return "";
        }
        CompoundTag tag = new CompoundTag();
        stack.m_41739_(tag);
        return tag.toString();
    }

    public Packet m_58483_() {
        // Same packet as getUpdatePacket, built by m_195640_ from this block entity.
        return getUpdatePacket();
    }
}
