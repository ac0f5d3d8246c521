/*
 * Keeps a global counter that markChanged raises by one, resetting it to 1 if it overflows to zero
 * or below, so currentVersion stays positive.
 */
package com.valvoza.beeworkforce.logic;

public final class BuildChangeTracker {
    private static long version = 1L;

    private BuildChangeTracker() {
    }

    public static void markChanged() {
        version++;
        if (version <= 0L) {
            version = 1L;
        }
    }

    public static long currentVersion() {
        return version;
    }
}
