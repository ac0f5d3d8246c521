/*
 * Declares the mod's common Forge config: blueprint size and block-count limits, the bee lifetime
 * mode and whether hostile mobs may target the bees, each in its own TOML section. A static block
 * builds COMMON_SPEC once, with every value bounded or typed and flagged as needing a world
 * restart. The static getters read the live values once the spec is loaded and fall back to
 * defaults before that. Lifetime behaviour comes from the chosen mode's action interval, where
 * zero turns consumption off.
 */
package com.valvoza.beeworkforce.config;

import net.minecraftforge.common.ForgeConfigSpec;

public final class BeeWorkforceConfig {
    /**
     * The default 16 matches the default stored-block cap, since a 16 by 16 by 16 box holds 4096
     * positions; likewise the upper bound 64 cubed is 262144, the top of the stored-block range.
     */
    public static final int DEFAULT_MAX_BLUEPRINT_SIZE = 16;
    public static final int MIN_MAX_BLUEPRINT_SIZE = 8;
    public static final int MAX_MAX_BLUEPRINT_SIZE = 64;
    public static final int DEFAULT_MAX_BLUEPRINT_STORED_BLOCKS = 4096;
    public static final int MIN_MAX_BLUEPRINT_STORED_BLOCKS = 1;
    public static final int MAX_MAX_BLUEPRINT_STORED_BLOCKS = 262144;
    public static final int DEFAULT_MAX_BLUEPRINT_SERIALIZED_BYTES = 262144;
    public static final int MIN_MAX_BLUEPRINT_SERIALIZED_BYTES = 1;
    public static final int MAX_MAX_BLUEPRINT_SERIALIZED_BYTES = 1048576;
    /**
     * A full default large volume, 256 by 128 by 256, is 8388608 positions, well above the default
     * large stored-block cap of 262144. For Y the default and the maximum are both 128, so Y can
     * only be lowered.
     */
    public static final int DEFAULT_MAX_LARGE_BLUEPRINT_SIZE_X = 256;
    public static final int DEFAULT_MAX_LARGE_BLUEPRINT_SIZE_Y = 128;
    public static final int DEFAULT_MAX_LARGE_BLUEPRINT_SIZE_Z = 256;
    public static final int MIN_MAX_LARGE_BLUEPRINT_SIZE = 16;
    public static final int MAX_MAX_LARGE_BLUEPRINT_SIZE_X = 512;
    public static final int MAX_MAX_LARGE_BLUEPRINT_SIZE_Y = 128;
    public static final int MAX_MAX_LARGE_BLUEPRINT_SIZE_Z = 512;
    public static final int DEFAULT_MAX_LARGE_BLUEPRINT_STORED_BLOCKS = 262144;
    public static final int MIN_MAX_LARGE_BLUEPRINT_STORED_BLOCKS = 1;
    public static final int MAX_MAX_LARGE_BLUEPRINT_STORED_BLOCKS = 1048576;
    public static final ForgeConfigSpec COMMON_SPEC;
    public static final ForgeConfigSpec.IntValue MAX_BLUEPRINT_SIZE;
    public static final ForgeConfigSpec.IntValue MAX_BLUEPRINT_STORED_BLOCKS;
    public static final ForgeConfigSpec.IntValue MAX_BLUEPRINT_SERIALIZED_BYTES;
    public static final ForgeConfigSpec.IntValue MAX_LARGE_BLUEPRINT_SIZE_X;
    public static final ForgeConfigSpec.IntValue MAX_LARGE_BLUEPRINT_SIZE_Y;
    public static final ForgeConfigSpec.IntValue MAX_LARGE_BLUEPRINT_SIZE_Z;
    public static final ForgeConfigSpec.IntValue MAX_LARGE_BLUEPRINT_STORED_BLOCKS;
    public static final ForgeConfigSpec.BooleanValue ENEMIES_TARGET_CONSTRUCTION_BEES;
    public static final ForgeConfigSpec.EnumValue<BeeLifetimeMode> BEE_LIFETIME_MODE;

    static {
        // Every spec field is a static final and must be assigned here before build(), because
        // only definitions made on the builder before build() become part of COMMON_SPEC.
        final ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        // push and pop nest the keys, so this value lives at blueprint.maxBlueprintSize in the
        // file; each push needs its pop before the next section opens.
        builder.push("blueprint");
        // defineInRange has Forge hold the file value between the MIN and MAX constants, and
        // worldRestart flags the value as needing a world restart to change.
        MAX_BLUEPRINT_SIZE = builder
                .comment("Maximum X/Y/Z dimension for normal Blueprint creation.")
                .worldRestart()
                .defineInRange("maxBlueprintSize", DEFAULT_MAX_BLUEPRINT_SIZE, MIN_MAX_BLUEPRINT_SIZE, MAX_MAX_BLUEPRINT_SIZE);
        MAX_BLUEPRINT_STORED_BLOCKS = builder
                .comment("Maximum stored block entries for one normal Blueprint.")
                .worldRestart()
                .defineInRange(
                        "maxBlueprintStoredBlocks",
                        DEFAULT_MAX_BLUEPRINT_STORED_BLOCKS,
                        MIN_MAX_BLUEPRINT_STORED_BLOCKS,
                        MAX_MAX_BLUEPRINT_STORED_BLOCKS
                );
        MAX_BLUEPRINT_SERIALIZED_BYTES = builder
                .comment("Maximum serialized byte size for one Printed Blueprint Paper.")
                .worldRestart()
                .defineInRange(
                        "maxBlueprintSerializedBytes",
                        DEFAULT_MAX_BLUEPRINT_SERIALIZED_BYTES,
                        MIN_MAX_BLUEPRINT_SERIALIZED_BYTES,
                        MAX_MAX_BLUEPRINT_SERIALIZED_BYTES
                );
        MAX_LARGE_BLUEPRINT_SIZE_X = builder
                .comment("Maximum X width for a Large Blueprint Project.")
                .worldRestart()
                .defineInRange(
                        "maxLargeBlueprintSizeX",
                        DEFAULT_MAX_LARGE_BLUEPRINT_SIZE_X,
                        MIN_MAX_LARGE_BLUEPRINT_SIZE,
                        MAX_MAX_LARGE_BLUEPRINT_SIZE_X
                );
        MAX_LARGE_BLUEPRINT_SIZE_Y = builder
                .comment("Maximum Y height for a Large Blueprint Project.")
                .worldRestart()
                .defineInRange(
                        "maxLargeBlueprintSizeY",
                        DEFAULT_MAX_LARGE_BLUEPRINT_SIZE_Y,
                        MIN_MAX_LARGE_BLUEPRINT_SIZE,
                        MAX_MAX_LARGE_BLUEPRINT_SIZE_Y
                );
        MAX_LARGE_BLUEPRINT_SIZE_Z = builder
                .comment("Maximum Z depth for a Large Blueprint Project.")
                .worldRestart()
                .defineInRange(
                        "maxLargeBlueprintSizeZ",
                        DEFAULT_MAX_LARGE_BLUEPRINT_SIZE_Z,
                        MIN_MAX_LARGE_BLUEPRINT_SIZE,
                        MAX_MAX_LARGE_BLUEPRINT_SIZE_Z
                );
        MAX_LARGE_BLUEPRINT_STORED_BLOCKS = builder
                .comment("Maximum stored block entries for one Large Blueprint Project.")
                .worldRestart()
                .defineInRange(
                        "maxLargeBlueprintStoredBlocks",
                        DEFAULT_MAX_LARGE_BLUEPRINT_STORED_BLOCKS,
                        MIN_MAX_LARGE_BLUEPRINT_STORED_BLOCKS,
                        MAX_MAX_LARGE_BLUEPRINT_STORED_BLOCKS
                );
        builder.pop();

        builder.push("bee");
        // The value is stored by constant name, so the file accepts EASY, NORMAL or HARD, with
        // NORMAL as the default.
        BEE_LIFETIME_MODE = builder
                .comment("Bee lifetime consumption mode.")
                .worldRestart()
                .defineEnum("lifetimeMode", BeeLifetimeMode.NORMAL);
        builder.pop();

        builder.push("combat");
        ENEMIES_TARGET_CONSTRUCTION_BEES = builder
                .comment("Whether hostile mobs can target Bee Workforce bees.")
                .worldRestart()
                .define("enemiesTargetConstructionBees", true);
        builder.pop();

        COMMON_SPEC = builder.build();
    }

    private BeeWorkforceConfig() {
    }

    /**
     * Forge refuses get() on a spec that is not loaded yet, so this returns the compiled default
     * 16 instead; every getter below uses the same guard.
     */
    public static int maxBlueprintSize() {
        if (!COMMON_SPEC.isLoaded()) {
            return DEFAULT_MAX_BLUEPRINT_SIZE;
        }
        return MAX_BLUEPRINT_SIZE.get();
    }

    public static int maxBlueprintStoredBlocks() {
        if (!COMMON_SPEC.isLoaded()) {
            return DEFAULT_MAX_BLUEPRINT_STORED_BLOCKS;
        }
        return MAX_BLUEPRINT_STORED_BLOCKS.get();
    }

    public static int maxBlueprintSerializedBytes() {
        if (!COMMON_SPEC.isLoaded()) {
            return DEFAULT_MAX_BLUEPRINT_SERIALIZED_BYTES;
        }
        return MAX_BLUEPRINT_SERIALIZED_BYTES.get();
    }

    public static int maxLargeBlueprintSizeX() {
        if (!COMMON_SPEC.isLoaded()) {
            return DEFAULT_MAX_LARGE_BLUEPRINT_SIZE_X;
        }
        return MAX_LARGE_BLUEPRINT_SIZE_X.get();
    }

    public static int maxLargeBlueprintSizeY() {
        if (!COMMON_SPEC.isLoaded()) {
            return DEFAULT_MAX_LARGE_BLUEPRINT_SIZE_Y;
        }
        return MAX_LARGE_BLUEPRINT_SIZE_Y.get();
    }

    public static int maxLargeBlueprintSizeZ() {
        if (!COMMON_SPEC.isLoaded()) {
            return DEFAULT_MAX_LARGE_BLUEPRINT_SIZE_Z;
        }
        return MAX_LARGE_BLUEPRINT_SIZE_Z.get();
    }

    public static int maxLargeBlueprintStoredBlocks() {
        if (!COMMON_SPEC.isLoaded()) {
            return DEFAULT_MAX_LARGE_BLUEPRINT_STORED_BLOCKS;
        }
        return MAX_LARGE_BLUEPRINT_STORED_BLOCKS.get();
    }

    public static boolean enemiesTargetConstructionBees() {
        if (!COMMON_SPEC.isLoaded()) {
            // Falls back to the spec's own default, true, not to a separate constant.
            return ENEMIES_TARGET_CONSTRUCTION_BEES.getDefault();
        }
        return ENEMIES_TARGET_CONSTRUCTION_BEES.get();
    }

    public static BeeLifetimeMode beeLifetimeMode() {
        if (!COMMON_SPEC.isLoaded()) {
            // Falls back to the spec's default, NORMAL.
            return BEE_LIFETIME_MODE.getDefault();
        }
        return BEE_LIFETIME_MODE.get();
    }

    /**
     * For example, EASY has interval 0, so this returns false, while NORMAL with 3 and HARD with 1
     * return true. Before loading it follows NORMAL and returns true.
     */
    public static boolean consumeBeeLifetimeActions() {
        return beeLifetimeActionInterval() > 0;
    }

    public static int beeLifetimeActionInterval() {
        return beeLifetimeMode().actionInterval();
    }

    /**
     * Each mode carries a fixed action interval, and only a positive interval turns on lifetime
     * consumption. The file chooses only which constant applies, never the interval itself.
     */
    public enum BeeLifetimeMode {
        EASY(0),
        NORMAL(3),
        HARD(1);

        private final int actionInterval;

        BeeLifetimeMode(int actionInterval) {
            this.actionInterval = actionInterval;
        }

        public int actionInterval() {
            return actionInterval;
        }
    }
}
