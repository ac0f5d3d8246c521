/*
 * Checks the printed blueprint's data rules on item stacks built through the blueprint writer. It
 * covers the validator's side, block count and serialized byte limits, the status returned for
 * each kind of missing or malformed root data, and how bad block entries are skipped and counted.
 * It also checks how the block state codec writes and decodes states. The one-time setup brings up
 * the shared test world before the stairs state the tests reuse is built. The malformed cases
 * start from a valid one-block plan and change its root before validating it as a stored plan.
 */
package com.valvoza.beeworkforce.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valvoza.beeworkforce.TestWorld;
import com.valvoza.beeworkforce.item.BlueprintValidationResult.Status;
import com.valvoza.beeworkforce.registry.ModItems;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Half;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The printed blueprint's data rules: the validator's limits and statuses, and the block state codec. */
class BlueprintValidatorAndCodecTest {
    /**
     * Oak stairs facing east in the top half, built once after the registries exist and reused as
     * a state with non-default properties.
     */
    private static BlockState STAIRS;

    @BeforeAll
    static void registries() {
        // Loads the test world first so the block registries are ready before the stairs state is
        // built.
        TestWorld.get();
        STAIRS = Blocks.OAK_STAIRS.m_49966_().m_61124_(BlockStateProperties.f_61374_, Direction.EAST).m_61124_(BlockStateProperties.HALF, Half.TOP);
    }

    @Test
    void theValidatorAcceptsABlueprintWithinEachLimitAndRejectsOnePastIt() {
        ItemStack stack = printed(2, 2, 2, List.of(
                new BlueprintItemData.BlockEntry(0, 0, 0, Blocks.f_50069_.m_49966_()),
                new BlueprintItemData.BlockEntry(1, 1, 1, Blocks.GLASS.m_49966_()),
                new BlueprintItemData.BlockEntry(1, 0, 1, STAIRS)));
        // The measured size of this stack becomes the byte limit, so the stack sits exactly on
        // that limit.
        int bytes = BlueprintSerializedSize.itemStackBytes(stack);

        // The limits are side 2, blocks 3 and the measured bytes, matching the 2-by-2-by-2 size
        // and three entries. The result reports version 1, the three sides, 3 blocks and the
        // bytes.
        BlueprintValidationResult valid = BlueprintValidator.validateForLimits(stack, 2, 3, bytes);
        assertEquals(BlueprintValidationResult.valid(1, 2, 2, 2, 3, bytes), valid);
        // Going one below any single limit flips the status: side 1, blocks 2, then bytes - 1.
        assertEquals(Status.DIMENSION_LIMIT_EXCEEDED, BlueprintValidator.validateForLimits(stack, 1, 3, bytes).status());
        assertEquals(Status.BLOCK_LIMIT_EXCEEDED, BlueprintValidator.validateForLimits(stack, 2, 2, bytes).status());
        BlueprintValidationResult tooBig = BlueprintValidator.validateForLimits(stack, 2, 3, bytes - 1);
        assertEquals(Status.SERIALIZED_SIZE_LIMIT_EXCEEDED, tooBig.status());
        // A rejected size still reports the measured byte count.
        assertEquals(bytes, tooBig.serializedBytes());

        // Limits of zero or below count as one.
        ItemStack single = printed(1, 1, 1, List.of(new BlueprintItemData.BlockEntry(0, 0, 0, Blocks.GLASS.m_49966_())));
        assertTrue(BlueprintValidator.validateForLimits(single, 0, -5, 1_000_000).isValid());
        // A byte limit of 0 also becomes 1, which the one-block stack still exceeds.
        assertEquals(Status.SERIALIZED_SIZE_LIMIT_EXCEEDED, BlueprintValidator.validateForLimits(single, 1, 1, 0).status());

        // The config's side limit (16) binds current creations; stored plans go up to 64.
        ItemStack wide = printed(17, 1, 1, List.of(new BlueprintItemData.BlockEntry(16, 0, 0, Blocks.GLASS.m_49966_())));
        // 17 across is one over the side limit of 16.
        assertEquals(Status.DIMENSION_LIMIT_EXCEEDED, BlueprintValidator.validateForCurrentLimits(wide).status());
        assertTrue(BlueprintValidator.validateStoredPlan(wide).isValid());
    }

    @Test
    void malformedBlueprintDataFailsWithItsStatus() {
        assertEquals(Status.MISSING_DATA, BlueprintValidator.validateStoredPlan(new ItemStack(ModItems.PRINTED_BLUEPRINT_PAPER.get())).status());
        // Removing Version gives MALFORMED_VERSION, while a Version of 2 is read and rejected as
        // unsupported with that number kept.
        assertEquals(Status.MALFORMED_VERSION, validateChanged(root -> root.m_128473_("Version")).status());
        BlueprintValidationResult newer = validateChanged(root -> root.m_128405_("Version", 2));
        assertEquals(Status.UNSUPPORTED_VERSION, newer.status());
        assertEquals(2, newer.version());
        // A missing SizeY and a zero SizeZ both count as malformed dimensions.
        assertEquals(Status.MALFORMED_DIMENSIONS, validateChanged(root -> root.m_128473_("SizeY")).status());
        assertEquals(Status.MALFORMED_DIMENSIONS, validateChanged(root -> root.m_128405_("SizeZ", 0)).status());
        assertEquals(Status.MISSING_BLOCK_LIST, validateChanged(root -> root.m_128473_("Blocks")).status());
        // A missing Blocks key and one holding an empty list give different statuses.
        assertEquals(Status.EMPTY_BLOCK_LIST, validateChanged(root -> root.m_128365_("Blocks", new ListTag())).status());
    }

    @Test
    void badEntriesAreCountedAndSkippedUnlessNoEntryIsLeft() {
        // Five entries in a 2-by-2-by-2 plan: stone at the origin, glass again at the origin,
        // glass at x 2 outside the size, and two glass entries that are altered below.
        ItemStack stack = printed(2, 2, 2, List.of(
                new BlueprintItemData.BlockEntry(0, 0, 0, Blocks.f_50069_.m_49966_()),
                new BlueprintItemData.BlockEntry(0, 0, 0, Blocks.GLASS.m_49966_()),
                new BlueprintItemData.BlockEntry(2, 0, 0, Blocks.GLASS.m_49966_()),
                new BlueprintItemData.BlockEntry(1, 0, 0, Blocks.GLASS.m_49966_()),
                new BlueprintItemData.BlockEntry(1, 1, 0, Blocks.GLASS.m_49966_())));
        ListTag blocks = BlueprintItemData.getBlueprintRoot(stack).m_128437_("Blocks", 10);
        // The fourth entry is renamed to an unknown block and the fifth gets an unknown property.
        blocks.m_128728_(3).m_128469_("State").m_128359_("Name", "minecraft:no_such_block");
        blocks.m_128728_(4).m_128469_("State").m_128365_("Properties", properties("glow", "bright"));

        BlueprintValidationResult result = BlueprintValidator.validateStoredPlan(stack);
        // Reading the expected result: stone and the fifth entry are kept as 2 blocks. The
        // duplicate, out-of-bounds and unknown-block entries make 3 skipped, and the unknown
        // property makes 1 warning.
        assertEquals(BlueprintValidationResult.valid(1, 2, 2, 2, 2, result.serializedBytes(), 3, 1), result);

        ItemStack allBad = printed(1, 1, 1, List.of(new BlueprintItemData.BlockEntry(3, 0, 0, Blocks.GLASS.m_49966_())));
        // The only entry sits at x 3 in a one-wide plan, so no entry is left and the whole plan
        // fails.
        assertEquals(Status.INVALID_BLOCK_STATE, BlueprintValidator.validateStoredPlan(allBad).status());
    }

    @Test
    void theCodecRoundTripsAStateWithPropertiesAndWritesOnlyWhatDiffersFromTheDefault() {
        // The third property, set here to true, is left out of the written tag, which holds only
        // facing and half.
        CompoundTag tag = BlueprintBlockStateCodec.writeBlockState(STAIRS.m_61124_(BlockStateProperties.f_61362_, true));
        assertEquals("minecraft:oak_stairs", tag.m_128461_("Name"));
        assertEquals(properties("facing", "east", "half", "top"), tag.m_128469_("Properties"));
        BlueprintBlockStateCodec.DecodeResult decoded = BlueprintBlockStateCodec.decodeBlockState(tag);
        // Decoding returns the very same state instance, not just an equal one.
        assertSame(STAIRS, decoded.state());
        assertFalse(decoded.hasWarning());

        CompoundTag stone = BlueprintBlockStateCodec.writeBlockState(Blocks.f_50069_.m_49966_());
        assertEquals("minecraft:stone", stone.m_128461_("Name"));
        assertFalse(stone.m_128441_("Properties"));
        // Air and water give no tag at all.
        assertNull(BlueprintBlockStateCodec.writeBlockState(Blocks.f_50016_.m_49966_()));
        assertNull(BlueprintBlockStateCodec.writeBlockState(Blocks.WATER.m_49966_()));

        CompoundTag unknownProperty = tag.m_6426_();
        unknownProperty.m_128469_("Properties").m_128359_("glow", "bright");
        // The unknown property is dropped with a warning, and the rest still decodes to the
        // stairs.
        assertSame(STAIRS, BlueprintBlockStateCodec.decodeBlockState(unknownProperty).state());
        assertTrue(BlueprintBlockStateCodec.decodeBlockState(unknownProperty).hasWarning());
        CompoundTag badValue = tag.m_6426_();
        badValue.m_128469_("Properties").m_128359_("facing", "up");
        CompoundTag notCompound = tag.m_6426_();
        notCompound.m_128359_("Properties", "facing=east");
        CompoundTag air = new CompoundTag();
        air.m_128359_("Name", "minecraft:air");
        // A bad property value, properties stored as a string, an air name and an empty tag are
        // each rejected outright.
        for (CompoundTag rejected : List.of(badValue, notCompound, air, new CompoundTag())) {
            assertTrue(BlueprintBlockStateCodec.decodeBlockState(rejected).isRejected(), rejected.toString());
        }
    }

    /**
     * Writes the entries into a fresh printed blueprint paper with the given size.
     */
    private static ItemStack printed(int sizeX, int sizeY, int sizeZ, List<BlueprintItemData.BlockEntry> entries) {
        ItemStack stack = new ItemStack(ModItems.PRINTED_BLUEPRINT_PAPER.get());
        BlueprintItemData.writeBlueprint(stack, BlockPos.f_121853_, sizeX, sizeY, sizeZ, entries);
        return stack;
    }

    /**
     * Starts from a valid one-glass plan, so the change alone decides the status.
     */
    private static BlueprintValidationResult validateChanged(Consumer<CompoundTag> change) {
        ItemStack stack = printed(1, 1, 1, List.of(new BlueprintItemData.BlockEntry(0, 0, 0, Blocks.GLASS.m_49966_())));
        change.accept(BlueprintItemData.getBlueprintRoot(stack));
        return BlueprintValidator.validateStoredPlan(stack);
    }

    /**
     * Builds a properties tag from alternating names and values.
     */
    private static CompoundTag properties(String... namesAndValues) {
        CompoundTag tag = new CompoundTag();
        for (int index = 0; index < namesAndValues.length; index += 2) {
            tag.m_128359_(namesAndValues[index], namesAndValues[index + 1]);
        }
        return tag;
    }
}
