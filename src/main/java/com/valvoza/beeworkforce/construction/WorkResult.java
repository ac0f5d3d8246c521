/*
 * The outcome of one work step; didWork is true only for REMOVED_BLOCK and PLACED_BLOCK.
 */
package com.valvoza.beeworkforce.construction;

public enum WorkResult {
    NONE,
    REMOVED_BLOCK,
    PLACED_BLOCK;

    public boolean didWork() {
        return this != NONE;
    }
}
