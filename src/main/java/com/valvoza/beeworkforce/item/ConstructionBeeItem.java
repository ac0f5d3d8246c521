/*
 * Item form of a construction bee, whose stack data carries the bee's species, stats, carried
 * item, goal and enchantments. Using it on either of two hive block types spawns a
 * ConstructionBeeEntity at that hive, copies the stack data onto it and registers it in
 * BeeWorkforceHiveData under the player. Every other use opens a status screen on the client with
 * a copy of the stack. Every entry point calls ConstructionBeeItemData.ensureInitialized before
 * reading the stack, so the getters see initialized data.
 */
package com.valvoza.beeworkforce.item;

import com.valvoza.beeworkforce.bee.BeeSpecies;
import com.valvoza.beeworkforce.client.ClientHooks;
import com.valvoza.beeworkforce.data.BeeWorkforceHiveData;
import com.valvoza.beeworkforce.enchantment.BeeEnchantmentEffects;
import com.valvoza.beeworkforce.entity.ConstructionBeeEntity;
import com.valvoza.beeworkforce.registry.ModEntityTypes;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

public class ConstructionBeeItem extends Item {
    public ConstructionBeeItem(Properties properties) {
        super(properties);
    }

    @Override
    public ItemStack m_7968_() {
        ItemStack stack = super.m_7968_();
        ConstructionBeeItemData.ensureInitialized(stack);
        return stack;
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        // The name comes from the stored species, so two stacks of this item can show different
        // names.
        ConstructionBeeItemData.ensureInitialized(stack);
        return Component.m_237115_(
                ConstructionBeeItemData.getBeeSpecies(stack).translationKey());
    }

    @Override
    public boolean m_8120_(ItemStack stack) {
        return false;
    }

    @Override
    public int getEnchantmentValue(ItemStack stack) {
        return 0;
    }

    @Override
    public boolean canApplyAtEnchantingTable(ItemStack stack, Enchantment enchantment) {
        return false;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        ConstructionBeeItemData.ensureInitialized(stack);
        openStatusScreenOnClient(level, stack);
        // The result uses the level's f_46443_ flag, the same flag that decides whether the screen
        // opens.
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        ItemStack stack = context.m_43722_();
        ConstructionBeeItemData.ensureInitialized(stack);
        BlockState clickedState = level.m_8055_(context.m_8083_());
        // Clicking a hive spawns a bee; any other block gets the same screen behaviour as using
        // the item in the air.
        if (isVanillaHive(clickedState)) {
            return useOnHive(context);
        }
        openStatusScreenOnClient(level, stack);
        return InteractionResult.m_19078_(level.f_46443_);
    }

    private InteractionResult useOnHive(UseOnContext context) {
        Level level = context.m_43725_();
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }
        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResult.PASS;
        }
        Player player = context.m_43723_();
        if (player == null) {
            return InteractionResult.FAIL;
        }

        ItemStack stack = context.m_43722_();
        BlockPos homePos = context.m_8083_();
        BeeSpecies species = ConstructionBeeItemData.getBeeSpecies(stack);

        BeeWorkforceHiveData hiveData = BeeWorkforceHiveData.get(serverLevel);
        // Unowned hives and hives owned by this player's UUID both continue. A hive with another
        // owner only gets a message and returns CONSUME, with nothing spawned or used up.
        boolean hiveAlreadyOwned = hiveData.hasOwner(homePos);
        UUID playerUuid = player.m_20148_();
        String currentPlayerName = player.m_7755_().getString();
        if (hiveAlreadyOwned) {
            if (!playerUuid.equals(hiveData.getOwnerUuid(homePos))) {
                player.m_5661_(Component.m_237110_(
                        "message.beeworkforce.construction_bee_item.hive_owned_by_other",
                        new Object[]{hiveData.getOwnerName(homePos)}), true);
                return InteractionResult.CONSUME;
            }
        }

        // A hive holds at most 3 registered bees
        int registeredCount = hiveData.getRegisteredBeeCount(homePos);
        if (registeredCount >= 3) {
            player.m_5661_(Component.m_237110_(
                    "message.beeworkforce.construction_bee_item.hive_full",
                    new Object[]{3}), true);
            return InteractionResult.CONSUME;
        }

        // All stats are set on the entity before it is added to the level, so it enters the world
        // already configured.
        ConstructionBeeEntity bee = (ConstructionBeeEntity) ((EntityType) ModEntityTypes.CONSTRUCTION_BEE.get())
                .m_20615_(serverLevel);
        if (bee == null) {
            notifySpawnFailed(player);
            return InteractionResult.FAIL;
        }

        bee.setHomePos(homePos);
        bee.setBeeSpecies(species);
        bee.setHiveOwner(playerUuid, currentPlayerName);
        bee.setMaxRemainingActions(ConstructionBeeItemData.getMaxRemainingActions(stack));
        bee.setRemainingActions(ConstructionBeeItemData.getRemainingActions(stack));
        bee.setLifetimeConsumptionProgress(ConstructionBeeItemData.getLifetimeConsumptionProgress(stack));
        bee.setBeeWorkforceSpeed(ConstructionBeeItemData.getSpeed(stack));
        bee.setPlacementSpeed(ConstructionBeeItemData.getPlacementSpeed(stack));
        bee.setBreedingEfficiency(ConstructionBeeItemData.getBreedingEfficiency(stack));
        bee.setTraitScores(ConstructionBeeItemData.getTraitScores(stack));
        bee.setCarryCapacity(ConstructionBeeItemData.getCarryCapacity(stack));
        bee.setBeeWorkforceMaxHealth(ConstructionBeeItemData.getMaxHealth(stack));
        bee.setCarriedItem(ConstructionBeeItemData.getCarriedItem(stack));
        bee.setCurrentGoal(ConstructionBeeItemData.getCurrentGoal(stack));
        bee.setBeeEnchantments(BeeEnchantmentEffects.copyEnchantmentsFromStack(stack));
        // Stored health is capped at the value of m_21233_, which is read after
        // setBeeWorkforceMaxHealth has run; the lower of the two is applied.
        bee.m_21153_(Math.min(bee.m_21233_(), ConstructionBeeItemData.getHealth(stack)));
        if (stack.m_41788_()) {
            bee.m_6593_(stack.m_41786_());
        }
        bee.m_21557_(true);
        // Places the bee over the hive block's centre and 1.25 above its origin, facing the
        // player's m_146908_ yaw. A hive at (10, 64, -3) gives (10.5, 65.25, -2.5).
        bee.m_7678_(
                (double) homePos.m_123341_() + 0.5,
                (double) homePos.m_123342_() + 1.25,
                (double) homePos.m_123343_() + 0.5,
                player.m_146908_(),
                0.0F);
        // Registration happens only after the level accepts the entity, so a failed add leaves the
        // hive data unchanged and the stack intact.
        if (!serverLevel.m_7967_(bee)) {
            notifySpawnFailed(player);
            return InteractionResult.FAIL;
        }

        // registerBee gets the same cap of 3 and can refuse even though the earlier count check
        // passed. In that case the new bee gets m_146870_ and the stack is kept.
        if (!hiveData.registerBee(
                homePos,
                playerUuid,
                currentPlayerName,
                bee.m_20148_(),
                3)) {
            bee.m_146870_();
            notifySpawnFailed(player);
            return InteractionResult.FAIL;
        }
        bee.syncRecoveryActiveSnapshot(serverLevel);

        // One item is used only after both the spawn and the registration succeed, and not when
        // the player's f_35937_ ability flag is set.
        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        // Reports the new count against the cap: with 2 bees already registered, the message gets
        // 3 and 3.
        player.m_5661_(Component.m_237110_(
                "message.beeworkforce.construction_bee_item.registered_to_hive",
                new Object[]{Component.m_237115_(species.translationKey()),
                        registeredCount + 1,
                        3}), true);
        return InteractionResult.CONSUME;
    }

    private static void notifySpawnFailed(Player player) {
        player.m_5661_(Component.m_237115_(
                "message.beeworkforce.construction_bee_item.spawn_failed"), true);
    }

    private static boolean isVanillaHive(BlockState state) {
        // True for a state matching either of two Blocks constants; only these count as hives for
        // useOnHive.
        return state.m_60713_(Blocks.f_50717_) || state.m_60713_(Blocks.f_50718_);
    }

    private static void openStatusScreenOnClient(Level level, ItemStack stack) {
        if (!level.f_46443_) {
            return;
        }
        // The nested supplier is the form DistExecutor.unsafeRunWhenOn takes, and the inner call
        // runs only on Dist.CLIENT. The screen gets the result of m_41777_ rather than the held
        // stack.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                () -> ClientHooks.openConstructionBeeStatusScreen(stack.m_41777_()));
    }
}
