/*
 * Names the kind of plan a construction block holds, each kind paired with a lowercase string id
 * that fromId maps back to the constant.
 */
package com.valvoza.beeworkforce.blockentity;

import java.util.Locale;

/** Distinguishes regular printed blueprints from saved large projects. */
enum ConstructionPlanKind {
    NONE("none"),
    NORMAL_BLUEPRINT("normal_blueprint"),
    LARGE_PROJECT("large_project");

    private final String id;

    ConstructionPlanKind(String id) {
        this.id = id;
    }

    String id() {
        return id;
    }

    /**
     * Trims and lowercases with Locale.ROOT before matching, so " Large_Project " gives
     * LARGE_PROJECT; null, blank or unknown ids give NONE.
     */
    static ConstructionPlanKind fromId(String id) {
        String normalized = id == null ? "" : id.trim().toLowerCase(Locale.ROOT);
        for (ConstructionPlanKind kind : values()) {
            if (kind.id.equals(normalized)) {
                return kind;
            }
        }
        return NONE;
    }
}
