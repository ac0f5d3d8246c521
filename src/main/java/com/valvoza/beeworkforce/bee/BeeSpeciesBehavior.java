/*
 * Lists seven work behaviors, one per BeeSpecies constant.
 */
package com.valvoza.beeworkforce.bee;

public enum BeeSpeciesBehavior {
    HONEY_FORAGING,
    CONSTRUCTION,
    MINING,
    LANDFILL,
    COMBAT,
    ITEM_FINDING,
    ITEM_CARRYING
}
