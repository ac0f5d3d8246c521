// Stand-in for Minecraft 1.20.1's DoorBlock: two halves, placed and broken together.
package net.minecraft.world.level.block;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/**
 * Unlike Minecraft's door, this class has no use action to open it and no response to redstone.
 */
public class DoorBlock extends Block {
    public DoorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.m_49959_(this.m_49966_().m_61124_(BlockStateProperties.f_61401_, DoubleBlockHalf.LOWER)
                .m_61124_(BlockStateProperties.OPEN, false).m_61124_(BlockStateProperties.POWERED, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(BlockStateProperties.f_61401_, BlockStateProperties.f_61374_, BlockStateProperties.OPEN,
                BlockStateProperties.f_61394_, BlockStateProperties.POWERED);
    }

    @Override
    @Nullable
    public BlockState m_5573_(BlockPlaceContext context) {
        BlockPos pos = context.m_8083_();
        if (!context.m_43725_().m_8055_(pos.m_7494_()).m_60795_()) {
            return null;
        }
        // Minecraft also sets the hinge side, and the open and powered states from redstone, when
        // placing.
        return this.m_49966_().m_61124_(BlockStateProperties.f_61374_, context.m_8125_())
                .m_61124_(BlockStateProperties.f_61401_, DoubleBlockHalf.LOWER);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        level.m_7731_(pos.m_7494_(), state.m_61124_(BlockStateProperties.f_61401_, DoubleBlockHalf.UPPER), 3);
    }

    /** Breaking either half takes the other one with it. */
    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        if (!newState.m_60713_(this)) {
            BlockPos other = state.m_61143_(BlockStateProperties.f_61401_) == DoubleBlockHalf.LOWER ? pos.m_7494_() : pos.m_7495_();
            if (level.m_8055_(other).m_60713_(this)) {
                level.m_7731_(other, Blocks.f_50016_.m_49966_(), 3);
            }
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }
}
