/*
 * Runs the whole game test suite in the shared test world and checks its output for a pass of the
 * serialized size validator test in the empty structure.
 */
package com.valvoza.beeworkforce.gametest;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valvoza.beeworkforce.TestWorld;

import org.junit.jupiter.api.Test;

class BlueprintSerializedSizeGameTestsTest {
    @Test
    void testRunallPassesTheSerializedSizeGameTestInItsEmptyStructure() {
        String output = TestWorld.get().run("test runall");

        assertTrue(output.contains("[chat] passed: blueprintserializedsizegametests.dev_020_001_validator_enforces_serialized_size_limit"
                + " (beeworkforce:empty)"), output);
        assertTrue(output.contains("required tests passed :)"), output);
        // Any "failed" anywhere in the output fails this test, not only a failure of the size
        // test.
        assertFalse(output.contains("failed"), output);
    }
}
