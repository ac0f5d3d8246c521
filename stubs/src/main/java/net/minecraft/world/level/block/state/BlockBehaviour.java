// Stand-in for Minecraft 1.20.1's BlockBehaviour: only what Bee Workforce calls.
package net.minecraft.world.level.block.state;

import java.util.Map;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    public int m_6782_(BlockState state, Level level, BlockPos pos) {
        return 0;
    }

    public boolean m_7278_(BlockState state) {
        return false;
    }

    /** Removes the block entity when the block itself changes. */
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        if (state.m_155947_() && !state.m_60713_(newState.m_60734_())) {
            level.removeBlockEntity(pos);
        }
    }

    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean isMoving) {
    }

    @Nullable
    public MenuProvider m_7246_(BlockState state, Level level, BlockPos pos) {
        return null;
    }

    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return true;
    }

    /** Turns every horizontal direction property of the state. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public BlockState rotate(BlockState state, Rotation rotation) {
        // The game's base method returns the state unchanged and leaves turning to subclasses;
        // this stub turns every direction property whose rotated value is an allowed one.
        BlockState rotated = state;
        for (Property<?> property : state.m_61147_()) {
            if (property.getValueClass() == Direction.class) {
                Direction direction = rotation.rotate((Direction) state.m_61143_((Property) property));
                if (property.getPossibleValues().contains(direction)) {
                    rotated = rotated.m_61124_((EnumProperty) property, direction);
                }
            }
        }
        return rotated;
    }

    /** The item set to drop in place of the block's own one, or null. */
    @Nullable
    protected Item dropOverride() {
        return this.properties.drops == null ? null : this.properties.drops.get();
    }

    public FluidState getFluidState(BlockState state) {
        // The game's base method always gives the empty fluid and waterlogged blocks override it;
        // here any state whose waterlogged value is true gives still water.
        return state.m_61138_(BlockStateProperties.f_61362_) && state.m_61143_(BlockStateProperties.f_61362_)
                ? Fluids.WATER.defaultFluidState()
                : Fluids.EMPTY.defaultFluidState();
    }

    public static class Properties {
        float destroyTime;
        boolean requiresCorrectToolForDrops;
        boolean air;
        @Nullable
        Supplier<? extends Item> drops;

        public static Properties of() {
            return new Properties();
        }

        public static Properties m_60926_(BlockBehaviour block) {
            // Copies only the destroy time and the tool rule, not air or the drop item, whereas
            // the game's copy also takes air, sound, light and most other settings.
            Properties copy = new Properties();
            copy.destroyTime = block.properties.destroyTime;
            copy.requiresCorrectToolForDrops = block.properties.requiresCorrectToolForDrops;
            return copy;
        }

        public Properties strength(float destroyTime) {
            // The game's strength with one value also sets explosion resistance to it; this stub
            // keeps only the destroy time.
            this.destroyTime = destroyTime;
            return this;
        }

        public Properties requiresCorrectToolForDrops() {
            this.requiresCorrectToolForDrops = true;
            return this;
        }

        public Properties air() {
            this.air = true;
            return this;
        }

        /** The item this block drops in place of its own (what the game's loot table for it gives). */
        public Properties drops(Supplier<? extends Item> item) {
            this.drops = item;
            return this;
        }
    }

    public abstract static class BlockStateBase extends StateHolder<Block, BlockState> {
        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values) {
            super(owner, values);
        }

        public Block m_60734_() {
            return this.owner;
        }

        public boolean m_60713_(Block block) {
            return this.owner == block;
        }

        public boolean m_204336_(TagKey<Block> tag) {
            return tag.contains(this.owner);
        }

        public boolean m_155947_() {
            return this.owner instanceof EntityBlock;
        }

        public boolean m_60795_() {
            return ((BlockBehaviour) this.owner).properties.air;
        }

        public boolean m_60710_(LevelReader level, BlockPos pos) {
            return this.owner.canSurvive(this.asState(), level, pos);
        }

        public BlockState m_60717_(Rotation rotation) {
            return this.owner.rotate(this.asState(), rotation);
        }

        public float m_60800_(BlockGetter level, BlockPos pos) {
            return ((BlockBehaviour) this.owner).properties.destroyTime;
        }

        public boolean m_60834_() {
            return ((BlockBehaviour) this.owner).properties.requiresCorrectToolForDrops;
        }

        public FluidState m_60819_() {
            return this.owner.getFluidState(this.asState());
        }

        @Nullable
        public BlockEntity newBlockEntity(BlockPos pos) {
            return this.owner instanceof EntityBlock entityBlock ? entityBlock.m_142194_(pos, this.asState()) : null;
        }

        protected abstract BlockState asState();
    }
}
