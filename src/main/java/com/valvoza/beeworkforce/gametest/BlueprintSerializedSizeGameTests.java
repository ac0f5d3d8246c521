/*
 * Game test checking that blueprint validation rejects a stack whose serialized byte size is over
 * the given limit, and that it reports the measured size either way. It writes a one-block
 * blueprint onto a printed blueprint paper stack and measures it with BlueprintSerializedSize. It
 * then validates twice, first with the byte limit exactly at that measurement and then one byte
 * below it.
 */
package com.valvoza.beeworkforce.gametest;

import com.valvoza.beeworkforce.item.BlueprintItemData;
import com.valvoza.beeworkforce.item.BlueprintSerializedSize;
import com.valvoza.beeworkforce.item.BlueprintValidationResult;
import com.valvoza.beeworkforce.item.BlueprintValidator;
import com.valvoza.beeworkforce.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("beeworkforce")
@PrefixGameTestTemplate(false)
public final class BlueprintSerializedSizeGameTests {
    /**
     * Holds only static test methods, so it is never instantiated.
     */
    private BlueprintSerializedSizeGameTests() {
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 40)
    public static void DEV_020_001_validator_enforces_serialized_size_limit(GameTestHelper helper) {
        ItemStack blueprint = new ItemStack(ModItems.PRINTED_BLUEPRINT_PAPER.get());
        List<BlueprintItemData.BlockEntry> blocks = List.of(
                new BlueprintItemData.BlockEntry(0, 0, 0, Blocks.f_50069_.m_49966_())
        );
        // A single block at relative 0,0,0 with dimensions 1 by 1 by 1 gives the smallest
        // blueprint the test needs.
        BlueprintItemData.writeBlueprint(blueprint, BlockPos.f_121853_, 1, 1, 1, blocks);

        int serializedSize = BlueprintSerializedSize.itemStackBytes(blueprint);
        // A measurement of zero would make the boundary checks below meaningless, because the
        // rejection case passes a limit of size minus one.
        helper.m_246336_(serializedSize > 0, "Blueprint ItemStack must have serialized bytes.");

        // The byte limit equals the measured size, so this checks that the limit is inclusive. The
        // other two limits stay the same in both calls, so only the byte limit differs.
        BlueprintValidationResult accepted = BlueprintValidator.validateForLimits(blueprint, 64, 262144, serializedSize);
        helper.m_246336_(accepted.isValid(), "Blueprint at the serialized byte limit must be accepted.");
        helper.m_246336_(accepted.serializedBytes() == serializedSize, "Accepted validation result must report the measured serialized size.");

        // Lowering the limit by one byte must flip the outcome, which pins the boundary to exactly
        // the measured size.
        BlueprintValidationResult rejected = BlueprintValidator.validateForLimits(blueprint, 64, 262144, serializedSize - 1);
        helper.m_246336_(
                rejected.status() == BlueprintValidationResult.Status.SERIALIZED_SIZE_LIMIT_EXCEEDED,
                "Blueprint above the serialized byte limit must be rejected."
        );
        // Even on rejection, the result must carry the measured size and not the limit it was
        // compared against.
        helper.m_246336_(rejected.serializedBytes() == serializedSize, "Rejected validation result must report the measured serialized size.");

        helper.m_177412_();
    }
}
