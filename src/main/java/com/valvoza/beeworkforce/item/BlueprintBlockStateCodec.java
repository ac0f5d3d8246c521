/*
 * Decides which block states a blueprint may hold and converts them to and from a compact NBT
 * form. normalizeForBlueprint is the shared gate used by scanning, support checks, encoding and
 * decoding. It clears the boolean property handled by normalizeWaterlogged, then returns null
 * unless the state passes each of its checks. Encoding writes the block's registry id plus only
 * the properties that differ from the block's default state. Decoding rebuilds the state from the
 * default, then runs it through the same gate; DecodeResult separates rejection from success with
 * or without a warning.
 */
package com.valvoza.beeworkforce.item;

import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.registries.ForgeRegistries;

public final class BlueprintBlockStateCodec {

    private BlueprintBlockStateCodec() {
    }

    /**
     * A state with a block entity is dropped before any other check, whatever the state itself is.
     */
    public static BlockState normalizeScannedState(BlockState state, boolean hasBlockEntity) {
        if (hasBlockEntity) {
            return null;
        }

        return normalizeForBlueprint(state);
    }

    public static boolean isSupportedBlueprintState(BlockState state) {
        return normalizeForBlueprint(state) != null;
    }

    /**
     * Returns null when the state fails normalization or its block has no registry key. Otherwise
     * the tag always has "Name" and has "Properties" only when some value differs.
     */
    public static CompoundTag writeBlockState(BlockState sourceState) {
        BlockState state = normalizeForBlueprint(sourceState);
        if (state == null) {
            return null;
        }

        ResourceLocation blockId = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        if (blockId == null) {
            return null;
        }

        CompoundTag stateTag = new CompoundTag();
        stateTag.m_128359_("Name", blockId.toString());

        // The default is normalized in the same way so that both sides of the comparison below
        // have the cleared property set to false.
        BlockState defaultState = normalizeWaterlogged(state.m_60734_().m_49966_());
        CompoundTag propertiesTag = new CompoundTag();
        for (Property<?> property : state.m_61147_()) {
            // This property is never written, since normalization already forces it to false.
            if (property == BlockStateProperties.f_61362_) {
                continue;
            }

            Object currentValue = state.m_61143_(property);
            Object defaultValue = defaultState.m_61143_(property);
            // Values equal to the default are left out, and decoding restores them by starting
            // from block's default state.
            if (!Objects.equals(currentValue, defaultValue)) {
                putPropertyValue(propertiesTag, state, property);
            }
        }

        if (!propertiesTag.m_128431_().isEmpty()) {
            stateTag.m_128365_("Properties", propertiesTag);
        }

        return stateTag;
    }

    /**
     * Any malformed part rejects the whole tag. An unknown property name only sets the warning
     * flag, and the rest is still decoded.
     */
    static DecodeResult decodeBlockState(CompoundTag stateTag) {
        // NBT type ids: 8 = string, 10 = compound
        if (stateTag == null || !stateTag.m_128425_("Name", 8)) {
            return DecodeResult.rejected();
        }

        ResourceLocation blockId = ResourceLocation.m_135820_(stateTag.m_128461_("Name"));
        if (blockId == null) {
            return DecodeResult.rejected();
        }

        // An id that is not registered is rejected here, before getValue is asked for it.
        if (!ForgeRegistries.BLOCKS.containsKey(blockId)) {
            return DecodeResult.rejected();
        }

        Block block = ForgeRegistries.BLOCKS.getValue(blockId);
        if (block == null) {
            return DecodeResult.rejected();
        }

        BlockState state = block.m_49966_();
        boolean warning = false;

        if (stateTag.m_128441_("Properties")) {
            if (!stateTag.m_128425_("Properties", 10)) {
                return DecodeResult.rejected();
            }

            CompoundTag properties = stateTag.m_128469_("Properties");
            // Each key sets a different property on the running state, so the order of iteration
            // does not change the result.
            for (String propertyName : properties.m_128431_()) {
                if (!properties.m_128425_(propertyName, 8)) {
                    return DecodeResult.rejected();
                }

                Property<?> property = block.m_49965_().m_61081_(propertyName);
                if (property == null) {
                    warning = true;
                    continue;
                }

                // A value the property cannot parse, for example a misspelled value, rejects the
                // tag instead of being skipped.
                BlockState nextState = setPropertyValueStrict(state, property, properties.m_128461_(propertyName));
                if (nextState == null) {
                    return DecodeResult.rejected();
                }

                state = nextState;
            }
        }

        // A decoded state still has to pass the same gate as a scanned one, so a tag naming a
        // block that scanning would drop is rejected.
        state = normalizeForBlueprint(state);
        if (state == null) {
            return DecodeResult.rejected();
        }

        return DecodeResult.valid(state, warning);
    }

    /**
     * Checks run in order, and the first failing one returns null; the registry check means any
     * state that is returned has a block id that writeBlockState can use.
     */
    private static BlockState normalizeForBlueprint(BlockState sourceState) {
        if (sourceState == null || sourceState.m_60795_()) {
            return null;
        }

        BlockState state = normalizeWaterlogged(sourceState);
        if (state.m_155947_()) {
            return null;
        }

        if (!state.m_60819_().m_76178_()) {
            return null;
        }

        Item requiredItem = state.m_60734_().m_5456_();
        if (requiredItem == Items.f_41852_) {
            return null;
        }

        ResourceLocation blockId = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        if (blockId == null) {
            return null;
        }

        return state;
    }

    /**
     * Only a state that has this property set to true is changed; any other state is returned
     * unchanged.
     */
    private static BlockState normalizeWaterlogged(BlockState state) {
        if (state == null || !state.m_61138_(BlockStateProperties.f_61362_)) {
            return state;
        }

        if (state.m_61143_(BlockStateProperties.f_61362_)) {
            return state.m_61124_(BlockStateProperties.f_61362_, false);
        }

        return state;
    }

    /**
     * The type parameter ties the wildcard Property to its value type, so its own string form of
     * the value can be stored under its name.
     */
    private static <T extends Comparable<T>> void putPropertyValue(CompoundTag propertiesTag, BlockState state, Property<T> property) {
        propertiesTag.m_128359_(property.m_61708_(), property.m_6940_(state.m_61143_(property)));
    }

    /**
     * An unparsable string yields null, which decodeBlockState treats as a rejection.
     */
    private static <T extends Comparable<T>> BlockState setPropertyValueStrict(BlockState state, Property<T> property, String value) {
        return property.m_6215_(value)
                .map(propertyValue -> state.m_61124_(property, propertyValue))
                .orElse(null);
    }

    /**
     * A rejected result always has a null state and no warning. A valid one always has a state
     * that passed normalization, with warning true when some property name was unknown.
     */
    static final class DecodeResult {
        private final BlockState state;
        private final boolean rejected;
        private final boolean warning;

        private DecodeResult(BlockState state, boolean rejected, boolean warning) {
            this.state = state;
            this.rejected = rejected;
            this.warning = warning;
        }

        static DecodeResult valid(BlockState state, boolean warning) {
            return new DecodeResult(state, false, warning);
        }

        static DecodeResult rejected() {
            return new DecodeResult(null, true, false);
        }

        BlockState state() {
            return state;
        }

        boolean isRejected() {
            return rejected;
        }

        boolean hasWarning() {
            return warning;
        }
    }
}
