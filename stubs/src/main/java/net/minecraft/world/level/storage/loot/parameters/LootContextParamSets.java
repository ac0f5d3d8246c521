// Stand-in for Minecraft 1.20.1's LootContextParamSets: only what Bee Workforce calls.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

public final class LootContextParamSets {
    /** EMPTY: requires nothing. */
    public static final LootContextParamSet f_81410_ = new LootContextParamSet(Set.of());

    private LootContextParamSets() {
    }
}
