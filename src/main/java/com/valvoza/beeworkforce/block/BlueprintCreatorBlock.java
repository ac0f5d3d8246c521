/*
 * Defines a horizontally facing block backed by a BlueprintCreatorBlockEntity. Using it opens that
 * entity's screen through NetworkHooks.openScreen, with the entity as the menu provider and pos
 * written into the extra buffer so the receiving side can find the same entity. When the block is
 * replaced by a different block, the entity's contents go to Containers.m_19002_ before the base
 * removal runs. Facing defaults to EAST and otherwise comes from the placement context.
 */
package com.valvoza.beeworkforce.block;

import com.valvoza.beeworkforce.blockentity.BlueprintCreatorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

public class BlueprintCreatorBlock extends BaseEntityBlock {
	public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

	public BlueprintCreatorBlock(BlockBehaviour.Properties properties) {
		super(properties);
		this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.EAST));
	}

	@Override
	public BlockEntity m_142194_(BlockPos pos, BlockState state) {
		return new BlueprintCreatorBlockEntity(pos, state);
	}

	@Override
	public RenderShape m_7514_(BlockState state) {
		return RenderShape.MODEL;
	}

	@Override
	public BlockState m_5573_(BlockPlaceContext context) {
		Direction facing = context == null ? Direction.EAST : context.m_8125_();
		return this.m_49966_().m_61124_(FACING, facing);
	}

	@Override
	protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
		builder.m_61104_(FACING);
	}

	@Override
	public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
		BlockEntity blockEntity = level.m_7702_(pos);
		// The entity check comes first, so a missing entity yields PASS whatever the value of
		// f_46443_.
		if (blockEntity instanceof BlueprintCreatorBlockEntity blueprintCreatorBlock) {
			if (level.f_46443_) {
				return InteractionResult.SUCCESS;
			}
			// openScreen needs a ServerPlayer; any other Player still gets CONSUME but no screen.
			if (player instanceof ServerPlayer serverPlayer) {
				NetworkHooks.openScreen(serverPlayer, blueprintCreatorBlock, buffer -> buffer.m_130064_(pos));
			}
			return InteractionResult.CONSUME;
		}
		return InteractionResult.PASS;
	}

	@Override
	public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
		// This condition does not test level.f_46443_, so the drop step runs whenever the block
		// changes, regardless of that flag.
		if (!state.m_60713_(newState.m_60734_())) {
			BlockEntity blockEntity = level.m_7702_(pos);
			if (blockEntity instanceof BlueprintCreatorBlockEntity creatorBlock) {
				// Must happen before the super call, which removes the block entity, or there
				// would be nothing left to read.
				Containers.m_19002_(level, pos, creatorBlock);
			}
		}
		super.m_6810_(state, level, pos, newState, isMoving);
	}
}
