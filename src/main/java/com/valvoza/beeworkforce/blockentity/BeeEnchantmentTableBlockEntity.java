/*
 * Holds a two-slot container for one construction bee item and one LAPIS_SLOT item, and turns a
 * menu button index into a bee enchantment. getOffer derives the offers on each call by shuffling
 * every BeeEnchantmentOption with a random source seeded from the block position and the bee
 * stack's saved tag, so an unchanged bee at the same position gets the same order each time.
 * statusMessage walks the same checks as canApplyOption, in the same order. applyEnchantment
 * re-checks through canApplyOption before it writes the enchantment, takes the costs and marks the
 * block for resync.
 */
package com.valvoza.beeworkforce.blockentity;

import com.valvoza.beeworkforce.enchantment.BeeEnchantmentEffects;
import com.valvoza.beeworkforce.enchantment.BeeEnchantmentOption;
import com.valvoza.beeworkforce.menu.BeeEnchantmentTableMenu;
import com.valvoza.beeworkforce.registry.ModBlockEntityTypes;
import com.valvoza.beeworkforce.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class BeeEnchantmentTableBlockEntity extends RandomizableContainerBlockEntity {
    public static final int BEE_SLOT = 0;
    public static final int LAPIS_SLOT = 1;
    public static final int CONTAINER_SIZE = 2;
    /**
     * getOffer returns only the first three entries of the shuffled option array; an index at or
     * past the array length yields null.
     */
    public static final int OFFER_COUNT = 3;

    /**
     * Fixed at CONTAINER_SIZE entries; BEE_SLOT and LAPIS_SLOT index into it directly, and the
     * load path rebuilds it at this same size.
     */
    private NonNullList<ItemStack> items = NonNullList.m_122780_(CONTAINER_SIZE, ItemStack.f_41583_);

    public BeeEnchantmentTableBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntityTypes.BEE_ENCHANTMENT_TABLE_BLOCK_ENTITY.get(), pos, state);
    }

    @Override
    public int m_6643_() {
        return CONTAINER_SIZE;
    }

    @Override
    protected Component m_6820_() {
        return Component.m_237115_("container.beeworkforce.bee_enchantment_table");
    }

    @Override
    protected AbstractContainerMenu m_6555_(int containerId, Inventory playerInventory) {
        return new BeeEnchantmentTableMenu(containerId, playerInventory, m_58899_());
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
    public boolean m_7013_(int slot, ItemStack stack) {
        // Slot 0 accepts a stack only when isBeeStack passes, slot 1 only Items.f_42534_, and any
        // other slot index is refused.
        if (slot == BEE_SLOT) {
            return isBeeStack(stack);
        }
        if (slot == LAPIS_SLOT) {
            return stack.m_150930_(Items.f_42534_);
        }
        return false;
    }

    @Override
    public boolean m_271862_(Container target, int slot, ItemStack stack) {
        return true;
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // The list is rebuilt before reading, so slots the tag does not mention come out as
        // ItemStack.f_41583_ instead of keeping their previous contents.
        this.items = NonNullList.m_122780_(m_6643_(), ItemStack.f_41583_);
        if (!m_59631_(tag)) {
            ContainerHelper.m_18980_(tag, this.items);
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (!m_59634_(tag)) {
            ContainerHelper.m_18973_(tag, this.items);
        }
    }

    /**
     * A buttonId outside 0..2 maps to a null offer, which canApplyOption rejects, so nothing
     * changes and false is returned. On success the bee's enchantments come from a tag built
     * around the one chosen id. A non-creative player pays option.lapisCost() through m_41774_ on
     * slot 1 and the level cost negated through m_6749_; a 3-level option passes -3.
     */
    public boolean applyEnchantment(Player player, int buttonId) {
        BeeEnchantmentOption option = getOffer(buttonId);
        if (!canApplyOption(option, player)) {
            return false;
        }

        ItemStack beeStack = this.items.get(BEE_SLOT);
        BeeEnchantmentEffects.applyEnchantmentsToStack(
                beeStack,
                BeeEnchantmentEffects.createSingleEnchantmentTag(option.enchantmentId()));

        if (!isCreative(player)) {
            this.items.get(LAPIS_SLOT).m_41774_(option.lapisCost());
            player.m_6749_(-option.experienceLevelCost());
        }
        setChangedAndNotify();
        return true;
    }

    public BeeEnchantmentOption getOffer(int offerIndex) {
        if (offerIndex < 0 || offerIndex >= OFFER_COUNT) {
            return null;
        }

        ItemStack beeStack = this.items.get(BEE_SLOT);
        if (!isBeeStack(beeStack)) {
            return null;
        }

        // Offers are never stored: a change to the bee's saved tag or to the position changes the
        // seed and so the order.
        BeeEnchantmentOption[] offers = shuffledOffers(beeStack);
        return offerIndex < offers.length ? offers[offerIndex] : null;
    }

    public boolean canApplyOffer(int offerIndex, Player player) {
        return canApplyOption(getOffer(offerIndex), player);
    }

    /**
     * A bee that already carries any bee enchantment is refused, so each bee is enchanted here at
     * most once. Creative players skip the cost checks. Everyone else needs Items.f_42534_ in slot
     * 1 with m_41613_ at least lapisCost, and a non-null player whose f_36078_ covers the level
     * cost.
     */
    public boolean canApplyOption(BeeEnchantmentOption option, Player player) {
        if (option == null) {
            return false;
        }

        ItemStack beeStack = this.items.get(BEE_SLOT);
        if (!isBeeStack(beeStack)) {
            return false;
        }

        if (BeeEnchantmentEffects.hasAnyBeeEnchantment(BeeEnchantmentEffects.copyEnchantmentsFromStack(beeStack))) {
            return false;
        }

        if (isCreative(player)) {
            return true;
        }

        ItemStack lapisStack = this.items.get(LAPIS_SLOT);
        return lapisStack.m_150930_(Items.f_42534_)
                && lapisStack.m_41613_() >= option.lapisCost()
                && player != null
                && player.f_36078_ >= option.experienceLevelCost();
    }

    /**
     * Returns the first failing condition as a message. Unlike canApplyOption, it checks only that
     * slot 1 holds the item and is not empty, not per-offer lapis cost. The level check passes if
     * any offer is affordable, and a null player skips it and gets ready.
     */
    public Component statusMessage(Player player) {
        ItemStack beeStack = this.items.get(BEE_SLOT);
        if (!isBeeStack(beeStack)) {
            return Component.m_237115_("screen.beeworkforce.bee_enchantment_table.status.missing_bee");
        }

        if (BeeEnchantmentEffects.hasAnyBeeEnchantment(BeeEnchantmentEffects.copyEnchantmentsFromStack(beeStack))) {
            return Component.m_237115_("screen.beeworkforce.bee_enchantment_table.status.already_enchanted");
        }

        if (isCreative(player)) {
            return Component.m_237115_("screen.beeworkforce.bee_enchantment_table.status.ready");
        }

        ItemStack lapisStack = this.items.get(LAPIS_SLOT);
        if (!lapisStack.m_150930_(Items.f_42534_) || lapisStack.m_41619_()) {
            return Component.m_237115_("screen.beeworkforce.bee_enchantment_table.status.missing_lapis");
        }

        if (player != null && !hasEnoughLevelsForAnyOffer(player)) {
            return Component.m_237115_("screen.beeworkforce.bee_enchantment_table.status.missing_levels");
        }

        return Component.m_237115_("screen.beeworkforce.bee_enchantment_table.status.ready");
    }

    private void setChangedAndNotify() {
        m_6596_();
        // m_7260_ is called only with a level present and f_46443_ false, passing the unchanged
        // state twice and flag 2.
        if (this.f_58857_ != null && !this.f_58857_.f_46443_) {
            this.f_58857_.m_7260_(this.f_58858_, m_58900_(), m_58900_(), 2);
        }
    }

    private static boolean isBeeStack(ItemStack stack) {
        // m_41613_() must equal exactly 1, so a stack of two construction bees is never treated as
        // a bee.
        return stack != null && !stack.m_41619_() && stack.m_150930_(ModItems.CONSTRUCTION_BEE_ITEM.get()) && stack.m_41613_() == 1;
    }

    private static boolean isCreative(Player player) {
        return player != null && player.m_150110_().f_35937_;
    }

    private boolean hasEnoughLevelsForAnyOffer(Player player) {
        if (player == null) {
            return false;
        }
        for (int index = 0; index < OFFER_COUNT; index++) {
            BeeEnchantmentOption offer = getOffer(index);
            if (offer != null && player.f_36078_ >= offer.experienceLevelCost()) {
                return true;
            }
        }
        return false;
    }

    private BeeEnchantmentOption[] shuffledOffers(ItemStack beeStack) {
        // Fisher-Yates shuffle on a copy, from the last index down: with n options, index n-1
        // swaps with a random index in 0..n-1, then n-2 with one in 0..n-2.
        BeeEnchantmentOption[] options = BeeEnchantmentOption.values().clone();
        RandomSource random = RandomSource.m_216335_(offerSeed(beeStack));
        for (int index = options.length - 1; index > 0; index--) {
            int swapIndex = random.m_188503_(index + 1);
            BeeEnchantmentOption swap = options[index];
            options[index] = options[swapIndex];
            options[swapIndex] = swap;
        }
        return options;
    }

    private long offerSeed(ItemStack beeStack) {
        CompoundTag stackTag = new CompoundTag();
        beeStack.m_41739_(stackTag);

        // Without a position only the tag hash counts. Multiplication binds before XOR, so a
        // packed position of 10 and a hash of 5 give 310 ^ 5 = 307; a negative hash is
        // sign-extended to long first.
        long positionSeed = this.f_58858_ == null ? 0L : this.f_58858_.m_121878_();
        return positionSeed * 31L ^ stackTag.toString().hashCode();
    }
}
