/*
 * The two kinds of reserved work: removing a block or placing one.
 */
package com.valvoza.beeworkforce.construction;

public enum ReservationType {
    REMOVE,
    PLACE
}
