/*
 * Builds a status readout for a construction bee and hands it to a player as a series of text
 * components, one per field, in a fixed order. The single entry point, show, reads the bee's
 * getters and passes each value straight into a translation key. The private helpers turn values
 * that need a choice into components: the carried item, the current goal, byproduct storage and
 * the last byproduct result. Only the storage helper looks beyond the bee, checking deposit space
 * at the bee's home, and it does so only when the player's level is a ServerLevel.
 */
package com.valvoza.beeworkforce.entity;

import com.valvoza.beeworkforce.logic.BeeBuilderChestAccess;
import com.valvoza.beeworkforce.loot.BeeByproductExpectation;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Holds only static helpers, and the private constructor keeps it from being instantiated.
 */
final class ConstructionBeeStatusReporter {
    private ConstructionBeeStatusReporter() {
    }

    /**
     * The order of these calls is the order the player sees the lines. Home and owner always
     * produce a line, falling back to a "none" key. The reserved target and active chest lines
     * appear only when the bee reports one.
     */
    static void show(Player player, ConstructionBeeEntity bee) {
        player.m_5661_(Component.m_237115_("message.beeworkforce.construction_bee.status_title"), false);
        player.m_5661_(Component.m_237110_("message.beeworkforce.construction_bee.status_type", new Object[]{Component.m_237115_(bee.getBeeSpecies().translationKey())}), false);

        if (bee.hasBeeWorkforceHome()) {
            // The position is split into three separate arguments so the translation text can
            // place each coordinate.
            BlockPos home = bee.getBeeWorkforceHomePos();
            player.m_5661_(Component.m_237110_(
                    "message.beeworkforce.construction_bee.status_home",
                    new Object[]{home.m_123341_(), home.m_123342_(), home.m_123343_()}
            ), false);
        } else {
            player.m_5661_(Component.m_237115_("message.beeworkforce.construction_bee.status_home.none"), false);
        }

        if (bee.hasHiveOwner()) {
            player.m_5661_(Component.m_237110_("message.beeworkforce.construction_bee.status_owner", new Object[]{bee.getHiveOwnerDisplayName()}), false);
        } else {
            player.m_5661_(Component.m_237115_("message.beeworkforce.construction_bee.status_owner.none"), false);
        }

        // Shows remaining against maximum actions, so a bee with 12 of 40 left passes 12 and 40.
        player.m_5661_(Component.m_237110_(
                "message.beeworkforce.construction_bee.status_remaining_life",
                new Object[]{bee.getRemainingActions(), bee.getMaxRemainingActions()}
        ), false);

        player.m_5661_(Component.m_237110_("message.beeworkforce.construction_bee.status_carry_capacity", new Object[]{bee.getCarryCapacity()}), false);
        player.m_5661_(Component.m_237110_("message.beeworkforce.construction_bee.status_carried_item", new Object[]{getCarriedItemComponent(bee.getCarriedItem())}), false);
        player.m_5661_(Component.m_237110_("message.beeworkforce.construction_bee.status_current_goal", new Object[]{getCurrentGoalComponent(bee)}), false);

        // The expected daily item count comes from the bee's species and its item discovery trait
        // score, then is formatted to one decimal.
        player.m_5661_(Component.m_237110_(
                "message.beeworkforce.construction_bee.status_byproduct_expected",
                new Object[]{formatDailyItems(BeeByproductExpectation.dailyExpectedItems(
                        bee.getBeeSpecies(),
                        bee.getTraitScores().itemDiscovery()
                ))}
        ), false);
        player.m_5661_(Component.m_237110_(
                "message.beeworkforce.construction_bee.status_byproduct_storage",
                new Object[]{getByproductStorageComponent(player, bee)}
        ), false);
        player.m_5661_(Component.m_237110_(
                "message.beeworkforce.construction_bee.status_byproduct_last",
                new Object[]{getByproductLastResultComponent(bee)}
        ), false);

        if (bee.hasReservedWorkForStatus()) {
            BlockPos reserved = bee.getReservedTargetPosForStatus();
            player.m_5661_(Component.m_237110_(
                    "message.beeworkforce.construction_bee.status_reserved_target",
                    new Object[]{reserved.m_123341_(), reserved.m_123342_(), reserved.m_123343_()}
            ), false);
        }

        if (bee.hasActiveChestForStatus()) {
            BlockPos activeChest = bee.getActiveChestPosForStatus();
            player.m_5661_(Component.m_237110_(
                    "message.beeworkforce.construction_bee.status_active_chest",
                    new Object[]{activeChest.m_123341_(), activeChest.m_123342_(), activeChest.m_123343_()}
            ), false);
        }
    }

    private static Component getCarriedItemComponent(ItemStack carriedItem) {
        // An empty stack maps to the "none" key. Otherwise the line is built from the stack's name
        // component plus a literal " x" and the stack count, so a count of 16 ends in " x16".
        if (carriedItem.m_41619_()) {
            return Component.m_237115_("message.beeworkforce.construction_bee.status_carried_item.none");
        }
        return carriedItem.m_41786_().m_6881_().m_7220_(Component.m_237113_(" x" + carriedItem.m_41613_()));
    }

    private static Component getCurrentGoalComponent(ConstructionBeeEntity bee) {
        ConstructionBeeWorkGoal goal = bee.getCurrentWorkGoalForStatus();
        // A known goal uses its translation key. Any other goal falls back to the raw
        // getCurrentGoal string as literal, untranslated text.
        if (goal.isKnown()) {
            return Component.m_237115_(goal.translationKey());
        }
        return Component.m_237113_(bee.getCurrentGoal());
    }

    private static Component getByproductStorageComponent(Player player, ConstructionBeeEntity bee) {
        // The home check comes first because the deposit check needs the home position. Off a
        // ServerLevel the answer is "unknown", and the chest query is never run.
        if (!bee.hasBeeWorkforceHome()) {
            return Component.m_237115_("message.beeworkforce.construction_bee.status_byproduct_storage.no_home");
        }
        if (!(player.m_9236_() instanceof ServerLevel serverLevel)) {
            return Component.m_237115_("message.beeworkforce.construction_bee.status_byproduct_storage.unknown");
        }

        // A false result covers both a full store and a missing one, so both share a single key.
        boolean hasSpace = BeeBuilderChestAccess.hasPotentialDepositSpace(serverLevel, bee.getBeeWorkforceHomePos());
        return hasSpace
                ? Component.m_237115_("message.beeworkforce.construction_bee.status_byproduct_storage.ready")
                : Component.m_237115_("message.beeworkforce.construction_bee.status_byproduct_storage.full_or_missing");
    }

    private static Component getByproductLastResultComponent(ConstructionBeeEntity bee) {
        BeeByproductLastResult result = bee.getByproductLastResultForStatus();
        // Only FOUND passes the item count as an argument, and every other result uses its key
        // alone.
        if (result == BeeByproductLastResult.FOUND) {
            return Component.m_237110_(result.translationKey(), new Object[]{bee.getByproductLastItemCountForStatus()});
        }
        return Component.m_237115_(result.translationKey());
    }

    private static String formatDailyItems(float dailyItems) {
        // Locale.ROOT keeps a dot as the decimal separator whatever the default locale is. For
        // example, 1.26f prints "1.3" and 3f prints "3.0".
        return String.format(Locale.ROOT, "%.1f", dailyItems);
    }
}
