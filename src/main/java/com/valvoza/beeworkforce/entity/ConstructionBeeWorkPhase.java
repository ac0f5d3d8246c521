/*
 * Lists the coarse work phases of a construction bee, each with a transport flag and the goal it
 * reports by default. Several phases share a goal: both flower-visit phases report
 * OFF_DUTY_FLOWER_VISIT, and RETURNING_HOME is shared by RETURNING_HOME, IDLE_RANDOM_FLIGHT_RETURN
 * and IDLE_FLOWER_VISIT_RETURN.
 */
package com.valvoza.beeworkforce.entity;

/**
 * High-level work phase of a construction bee; each phase has a default goal.
 */
enum ConstructionBeeWorkPhase {
    IDLE(false, ConstructionBeeWorkGoal.NONE),
    MOVING_TO_CHEST(true, ConstructionBeeWorkGoal.MOVING_TO_CHEST),
    MOVING_TO_TARGET(true, ConstructionBeeWorkGoal.MOVING_TO_TARGET),
    WAITING_TO_PLACE(true, ConstructionBeeWorkGoal.WAITING_TO_PLACE),
    MOVING_TO_REMOVE_TARGET(true, ConstructionBeeWorkGoal.MOVING_TO_REMOVE_TARGET),
    MINING_REMOVE_TARGET(true, ConstructionBeeWorkGoal.MINING_REMOVE_TARGET),
    MOVING_TO_DEPOSIT_CHEST(true, ConstructionBeeWorkGoal.MOVING_TO_DEPOSIT_CHEST),
    MOVING_TO_SHIPPING_CHEST(true, ConstructionBeeWorkGoal.MOVING_TO_SHIPPING_CHEST),
    MOVING_TO_RECEIVING_CHEST(true, ConstructionBeeWorkGoal.MOVING_TO_RECEIVING_CHEST),
    MOVING_TO_DROPPED_ITEM(true, ConstructionBeeWorkGoal.MOVING_TO_DROPPED_ITEM),
    MOVING_TO_FOUND_ITEM_STORAGE(true, ConstructionBeeWorkGoal.MOVING_TO_FOUND_ITEM_STORAGE),
    RETURNING_HOME(true, ConstructionBeeWorkGoal.RETURNING_HOME),
    IDLE_RANDOM_FLIGHT_OUT(false, ConstructionBeeWorkGoal.OFF_DUTY_RANDOM_FLIGHT),
    IDLE_RANDOM_FLIGHT_RETURN(false, ConstructionBeeWorkGoal.RETURNING_HOME),
    IDLE_FLOWER_VISIT_MOVING(false, ConstructionBeeWorkGoal.OFF_DUTY_FLOWER_VISIT),
    IDLE_FLOWER_VISIT_WAITING(false, ConstructionBeeWorkGoal.OFF_DUTY_FLOWER_VISIT),
    IDLE_FLOWER_VISIT_RETURN(false, ConstructionBeeWorkGoal.RETURNING_HOME),
    WAITING_INSIDE_HIVE(false, ConstructionBeeWorkGoal.WAITING_INSIDE_HIVE),
    COUNTER_ATTACKING(false, ConstructionBeeWorkGoal.COUNTER_ATTACKING),
    FLEEING(false, ConstructionBeeWorkGoal.FLEEING),
    COMBAT_ENGAGING(false, ConstructionBeeWorkGoal.COMBAT_ATTACKING),
    WAITING_HOME_MISSING(false, ConstructionBeeWorkGoal.WAITING_HOME_MISSING);

    /**
     * True only for the phases from MOVING_TO_CHEST through RETURNING_HOME. IDLE and the off-duty,
     * hive, combat and home-missing phases are false.
     */
    private final boolean transportActive;
    /**
     * No phase defaults to PLACING_BLOCK, REMOVING_BLOCK, either RESERVED_ goal, PICKING_UP_ITEM,
     * PICKING_UP_DROPPED_ITEM, either DEPOSITING_ goal or UNKNOWN, so those goals can only be set
     * some other way than through a phase default.
     */
    private final ConstructionBeeWorkGoal defaultGoal;

    ConstructionBeeWorkPhase(boolean transportActive, ConstructionBeeWorkGoal defaultGoal) {
        this.transportActive = transportActive;
        this.defaultGoal = defaultGoal;
    }

    boolean isTransportActive() {
        return transportActive;
    }

    ConstructionBeeWorkGoal defaultGoal() {
        return defaultGoal;
    }
}
