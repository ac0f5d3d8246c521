// Stand-in for Minecraft 1.20.1's BedBlock: foot and head, placed and broken together.
package net.minecraft.world.level.block;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class BedBlock extends HorizontalDirectionalBlock {
    public BedBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.m_49959_(this.m_49966_().m_61124_(BlockStateProperties.f_61391_, BedPart.FOOT).m_61124_(BlockStateProperties.OCCUPIED, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_, BlockStateProperties.f_61391_, BlockStateProperties.OCCUPIED);
    }

    @Override
    @Nullable
    public BlockState m_5573_(BlockPlaceContext context) {
        Direction facing = context.m_8125_();
        // Vanilla accepts any replaceable block at the head and checks the world border; this stub
        // needs air.
        if (!context.m_43725_().m_8055_(context.m_8083_().m_121945_(facing)).m_60795_()) {
            return null;
        }
        return this.m_49966_().m_61124_(f_54117_, facing).m_61124_(BlockStateProperties.f_61391_, BedPart.FOOT);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        level.m_7731_(pos.m_121945_(state.m_61143_(f_54117_)), state.m_61124_(BlockStateProperties.f_61391_, BedPart.HEAD), 3);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Vanilla clears the other half through shape updates, not onRemove; this stub does it
        // here when this half becomes a non-bed block.
        if (!newState.m_60713_(this)) {
            Direction facing = state.m_61143_(f_54117_);
            BlockPos other = state.m_61143_(BlockStateProperties.f_61391_) == BedPart.FOOT ? pos.m_121945_(facing) : pos.m_121945_(facing.m_122424_());
            if (level.m_8055_(other).m_60713_(this)) {
                level.m_7731_(other, Blocks.f_50016_.m_49966_(), 3);
            }
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }
}
