/*
 * Maps string ids to the goals a construction bee reports, and gives each goal a translation key
 * for status messages. fromId turns a stored or received id back into a constant. A null or blank
 * id reads as NONE, and a non-blank id with no match falls to UNKNOWN. The lookup table is built
 * once during class initialisation from every constant except UNKNOWN and cannot be modified
 * afterwards.
 */
package com.valvoza.beeworkforce.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps bee-facing work goals separate from the underlying phase machine.
 */
enum ConstructionBeeWorkGoal {
    NONE("none", "message.beeworkforce.construction_bee.status_current_goal.none"),
    PLACING_BLOCK("placing_block", "message.beeworkforce.construction_bee.status_current_goal.placing_block"),
    REMOVING_BLOCK("removing_block", "message.beeworkforce.construction_bee.status_current_goal.removing_block"),
    RESERVED_PLACING_BLOCK("reserved_placing_block", "message.beeworkforce.construction_bee.status_current_goal.reserved_placing_block"),
    RESERVED_REMOVING_BLOCK("reserved_removing_block", "message.beeworkforce.construction_bee.status_current_goal.reserved_removing_block"),
    MOVING_TO_CHEST("moving_to_chest", "message.beeworkforce.construction_bee.status_current_goal.moving_to_chest"),
    PICKING_UP_ITEM("picking_up_item", "message.beeworkforce.construction_bee.status_current_goal.picking_up_item"),
    MOVING_TO_TARGET("moving_to_target", "message.beeworkforce.construction_bee.status_current_goal.moving_to_target"),
    WAITING_TO_PLACE("waiting_to_place", "message.beeworkforce.construction_bee.status_current_goal.waiting_to_place"),
    MOVING_TO_REMOVE_TARGET("moving_to_remove_target", "message.beeworkforce.construction_bee.status_current_goal.moving_to_remove_target"),
    MINING_REMOVE_TARGET("mining_remove_target", "message.beeworkforce.construction_bee.status_current_goal.mining_remove_target"),
    MOVING_TO_DEPOSIT_CHEST("moving_to_deposit_chest", "message.beeworkforce.construction_bee.status_current_goal.moving_to_deposit_chest"),
    MOVING_TO_SHIPPING_CHEST("moving_to_shipping_chest", "message.beeworkforce.construction_bee.status_current_goal.moving_to_shipping_chest"),
    MOVING_TO_RECEIVING_CHEST("moving_to_receiving_chest", "message.beeworkforce.construction_bee.status_current_goal.moving_to_receiving_chest"),
    MOVING_TO_DROPPED_ITEM("moving_to_dropped_item", "message.beeworkforce.construction_bee.status_current_goal.moving_to_dropped_item"),
    PICKING_UP_DROPPED_ITEM("picking_up_dropped_item", "message.beeworkforce.construction_bee.status_current_goal.picking_up_dropped_item"),
    MOVING_TO_FOUND_ITEM_STORAGE("moving_to_found_item_storage", "message.beeworkforce.construction_bee.status_current_goal.moving_to_found_item_storage"),
    DEPOSITING_FOUND_ITEM("depositing_found_item", "message.beeworkforce.construction_bee.status_current_goal.depositing_found_item"),
    DEPOSITING_ITEM("depositing_item", "message.beeworkforce.construction_bee.status_current_goal.depositing_item"),
    RETURNING_HOME("returning_home", "message.beeworkforce.construction_bee.status_current_goal.returning_home"),
    OFF_DUTY_RANDOM_FLIGHT("off_duty_random_flight", "message.beeworkforce.construction_bee.status_current_goal.off_duty_random_flight"),
    OFF_DUTY_FLOWER_VISIT("off_duty_flower_visit", "message.beeworkforce.construction_bee.status_current_goal.off_duty_flower_visit"),
    WAITING_INSIDE_HIVE("waiting_inside_hive", "message.beeworkforce.construction_bee.status_current_goal.waiting_inside_hive"),
    COUNTER_ATTACKING("counter_attacking", "message.beeworkforce.construction_bee.status_current_goal.counter_attacking"),
    FLEEING("fleeing", "message.beeworkforce.construction_bee.status_current_goal.fleeing"),
    COMBAT_ATTACKING("combat_attacking", "message.beeworkforce.construction_bee.status_current_goal.combat_attacking"),
    WAITING_HOME_MISSING("waiting_home_missing", "message.beeworkforce.construction_bee.status_current_goal.waiting_home_missing"),
    /**
     * Sentinel for unrecognised ids. Its empty id never enters BY_ID, and fromId turns blank input
     * into NONE, so UNKNOWN only ever marks a non-blank id that matched nothing.
     */
    UNKNOWN("", "");

    /**
     * createById runs during enum static initialisation, after every constant exists, so values()
     * is complete here; Map.copyOf makes the table unmodifiable.
     */
    private static final Map<String, ConstructionBeeWorkGoal> BY_ID = createById();

    private final String id;
    private final String translationKey;

    ConstructionBeeWorkGoal(String id, String translationKey) {
        this.id = id;
        this.translationKey = translationKey;
    }

    String id() {
        return id;
    }

    String translationKey() {
        return translationKey;
    }

    /**
     * False only for UNKNOWN; createById relies on this to keep UNKNOWN's empty id out of the
     * lookup table.
     */
    boolean isKnown() {
        return this != UNKNOWN;
    }

    /**
     * Example: null or "  " gives NONE, "fleeing" gives FLEEING, and "flying" gives UNKNOWN.
     * Matching is exact and case-sensitive, so "Fleeing" also gives UNKNOWN.
     */
    static ConstructionBeeWorkGoal fromId(String id) {
        if (id == null || id.isBlank()) {
            return NONE;
        }

        return BY_ID.getOrDefault(id, UNKNOWN);
    }

    private static Map<String, ConstructionBeeWorkGoal> createById() {
        Map<String, ConstructionBeeWorkGoal> byId = new HashMap<>();
        for (ConstructionBeeWorkGoal goal : values()) {
            if (goal.isKnown()) {
                // If two constants shared an id, put would overwrite the earlier one with the
                // later one in declaration order. Ids must stay unique for fromId to return the
                // right constant.
                byId.put(goal.id, goal);
            }
        }
        return Map.copyOf(byId);
    }
}
