// Stand-in for Minecraft 1.20.1's HopperBlock: faces down or toward the face it was placed against, with the hopper block entity.
package net.minecraft.world.level.block;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Containers;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/**
 * Unlike Minecraft's hopper, using it opens no screen, and redstone never turns it off, because it
 * has no enabled property.
 */
public class HopperBlock extends BaseEntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.FACING_HOPPER;

    public HopperBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    /** Toward the clicked block when placed against its side; down when placed on its top or bottom. */
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        Direction facing = context.getClickedFace().m_122424_();
        return this.m_49966_().m_61124_(FACING, facing.m_122434_().m_122478_() ? Direction.DOWN : facing);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new HopperBlockEntity(pos, state);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        return level.f_46443_ ? null : m_152132_(type, BlockEntityType.HOPPER, HopperBlockEntity::pushItemsTick);
    }

    /** The items drop when the hopper becomes another block. */
    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        if (!level.f_46443_ && !state.m_60713_(newState.m_60734_()) && level.m_7702_(pos) instanceof HopperBlockEntity hopper) {
            Containers.m_19002_(level, pos, hopper);
        }
        // Minecraft also updates comparators that read the hopper when it is removed, which this
        // class does not do.
        super.m_6810_(state, level, pos, newState, isMoving);
    }
}
