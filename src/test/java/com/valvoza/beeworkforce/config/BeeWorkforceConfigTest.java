package com.valvoza.beeworkforce.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class BeeWorkforceConfigTest {
    @Test
    void gettersFallBackToTheirDefaultsBeforeTheSpecIsLoaded() {
        assertFalse(BeeWorkforceConfig.COMMON_SPEC.isLoaded());
        assertEquals(16, BeeWorkforceConfig.maxBlueprintSize());
        assertEquals(4096, BeeWorkforceConfig.maxBlueprintStoredBlocks());
        assertEquals(262144, BeeWorkforceConfig.maxBlueprintSerializedBytes());
        assertEquals(256, BeeWorkforceConfig.maxLargeBlueprintSizeX());
        assertEquals(128, BeeWorkforceConfig.maxLargeBlueprintSizeY());
        assertTrue(BeeWorkforceConfig.enemiesTargetConstructionBees());
        assertEquals(BeeWorkforceConfig.BeeLifetimeMode.NORMAL, BeeWorkforceConfig.beeLifetimeMode());
    }
}
