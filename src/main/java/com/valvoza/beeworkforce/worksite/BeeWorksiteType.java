/*
 * Names the two worksite kinds with a string id and a translation key, and maps each kind to its
 * work area. It also converts ids and block states back to a kind, falling back to MINING in both
 * cases.
 */
package com.valvoza.beeworkforce.worksite;

import com.valvoza.beeworkforce.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

public enum BeeWorksiteType {
    MINING("mining", "block.beeworkforce.bee_mining_block"),
    LANDFILL("landfill", "block.beeworkforce.bee_landfill_block");

    private final String id;
    private final String translationKey;

    BeeWorksiteType(String id, String translationKey) {
        this.id = id;
        this.translationKey = translationKey;
    }

    public String id() {
        return id;
    }

    public String translationKey() {
        return translationKey;
    }

    public BeeWorksiteArea workArea(BlockPos worksitePos) {
        return workArea(worksitePos, Direction.EAST);
    }

    public BeeWorksiteArea workArea(BlockPos worksitePos, Direction facing) {
        // The switch expression has no default, so a new constant will not compile until it gets a
        // case here.
        return switch (this) {
            case MINING -> BeeWorksiteArea.mining(worksitePos, facing);
            case LANDFILL -> BeeWorksiteArea.landfill(worksitePos, facing);
        };
    }

    /**
     * An unknown or null id matches no constant, since equals on a null argument is false, so it
     * yields MINING.
     */
    public static BeeWorksiteType byIdOrDefault(String id) {
        for (BeeWorksiteType type : values()) {
            if (type.id.equals(id)) return type;
        }
        return MINING;
    }

    public static BeeWorksiteType fromBlockState(BlockState state) {
        // Only a landfill block state maps to LANDFILL. Any other block, and a null state, both
        // give MINING.
        if (state != null && state.m_60713_(ModBlocks.BEE_LANDFILL_BLOCK.get())) {
            return LANDFILL;
        }
        return MINING;
    }
}
