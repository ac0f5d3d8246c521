/*
 * Defines the breeding selection policies, each carrying a string id and a screen translation key.
 * A static map built from the ids turns stored strings back into constants. Blank or unknown ids
 * fall back to BALANCED through byIdOrDefault, and next cycles through the constants in
 * declaration order.
 */
package com.valvoza.beeworkforce.genetics;

import java.util.Arrays;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

public enum BreedingSelectionPolicy {
    BALANCED("balanced", "screen.beeworkforce.bee_breeding_hive.selection_policy.balanced"),
    PIONEER("pioneer", "screen.beeworkforce.bee_breeding_hive.selection_policy.pioneer"),
    STEWARD("steward", "screen.beeworkforce.bee_breeding_hive.selection_policy.steward");

    public static final BreedingSelectionPolicy DEFAULT = BALANCED;

    /**
     * Built after the constants exist. toUnmodifiableMap throws during class initialisation if two
     * constants share an id.
     */
    private static final Map<String, BreedingSelectionPolicy> BY_ID = Arrays.stream(values())
            .collect(Collectors.toUnmodifiableMap(BreedingSelectionPolicy::id, Function.identity()));

    private final String id;
    private final String translationKey;

    BreedingSelectionPolicy(String id, String translationKey) {
        this.id = id;
        this.translationKey = translationKey;
    }

    public String id() {
        return this.id;
    }

    public String translationKey() {
        return this.translationKey;
    }

    /**
     * Wraps from the last constant to the first, so STEWARD goes to BALANCED. Reordering the
     * constants changes the cycle.
     */
    public BreedingSelectionPolicy next() {
        BreedingSelectionPolicy[] policies = values();
        return policies[(this.ordinal() + 1) % policies.length];
    }

    public static Optional<BreedingSelectionPolicy> byId(String id) {
        // Null and blank ids return empty before the map is consulted. The lookup is exact and
        // case-sensitive.
        if (id == null || id.isBlank()) {
            return Optional.empty();
        }
        return Optional.ofNullable(BY_ID.get(id));
    }

    public static BreedingSelectionPolicy byIdOrDefault(String id) {
        return byId(id).orElse(DEFAULT);
    }
}
