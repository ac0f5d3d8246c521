/*
 * Build states, each pairing a lowercase id with a translation key; fromId maps a string back to a
 * state.
 */
package com.valvoza.beeworkforce.construction;

import java.util.Locale;

public enum BuildState {
    IDLE("idle", "message.beeworkforce.bee_construction_block.build_state.idle"),
    ACTIVE("active", "message.beeworkforce.bee_construction_block.build_state.active"),
    WAITING_FOR_MATERIALS("waiting_for_materials", "message.beeworkforce.bee_construction_block.build_state.waiting_for_materials"),
    COMPLETED("completed", "message.beeworkforce.bee_construction_block.build_state.completed"),
    BLOCKED("blocked", "message.beeworkforce.bee_construction_block.build_state.blocked");

    private final String id;
    private final String translationKey;

    BuildState(String id, String translationKey) {
        this.id = id;
        this.translationKey = translationKey;
    }

    public String id() {
        return id;
    }

    public String translationKey() {
        return translationKey;
    }

    /**
     * Matching ignores case via Locale.ROOT, so "Active" yields ACTIVE; null becomes an empty
     * string, which matches no id.
     */
    public static BuildState fromId(String id) {
        String normalized = id == null ? "" : id.toLowerCase(Locale.ROOT);
        for (BuildState state : values()) {
            if (state.id.equals(normalized)) {
                return state;
            }
        }
        // Unknown ids and null fall back to IDLE rather than failing, so any string yields a
        // usable state.
        return IDLE;
    }
}
