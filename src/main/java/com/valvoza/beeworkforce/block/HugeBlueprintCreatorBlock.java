/*
 * Defines a horizontally facing block backed by a HugeBlueprintCreatorBlockEntity that, unlike a
 * plain block, also ticks. When f_46443_ is unset, m_142354_ supplies a ticker that forwards each
 * tick to HugeBlueprintCreatorBlockEntity.serverTick, but only for the registered
 * HUGE_BLUEPRINT_CREATOR_BLOCK_ENTITY type. Using the block opens the entity's screen with pos
 * sent in the extra buffer. Replacing it with a different block while f_46443_ is unset passes the
 * entity to Containers.m_19002_ before the base removal runs.
 */
package com.valvoza.beeworkforce.block;

import com.valvoza.beeworkforce.blockentity.HugeBlueprintCreatorBlockEntity;
import com.valvoza.beeworkforce.registry.ModBlockEntityTypes;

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
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

public class HugeBlueprintCreatorBlock extends BaseEntityBlock {
	public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

	public HugeBlueprintCreatorBlock(BlockBehaviour.Properties properties) {
		super(properties);
		// FACING must be registered in m_7926_ for this default EAST state to be valid.
		this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.EAST));
	}

	@Override
	public BlockEntity m_142194_(BlockPos pos, BlockState state) {
		return new HugeBlueprintCreatorBlockEntity(pos, state);
	}

	@Override
	public RenderShape m_7514_(BlockState state) {
		return RenderShape.MODEL;
	}

	@Override
	public BlockState m_5573_(BlockPlaceContext context) {
		// A null context gives EAST, matching the default state.
		Direction facing = context == null ? Direction.EAST : context.m_8125_();
		return this.m_49966_().m_61124_(FACING, facing);
	}

	@Override
	protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
		builder.m_61104_(FACING);
	}

	@Override
	public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
		// Returning null means no ticker at all where f_46443_ is set, so serverTick never runs
		// there.
		if (level.f_46443_) {
			return null;
		}
		// m_152132_ compares the requested type with the registered one and yields null on a
		// mismatch; the lambda just forwards its four arguments to serverTick.
		return m_152132_(blockEntityType, ModBlockEntityTypes.HUGE_BLUEPRINT_CREATOR_BLOCK_ENTITY.get(), (tickLevel, pos, tickState, blockEntity) -> HugeBlueprintCreatorBlockEntity.serverTick(tickLevel, pos, tickState, blockEntity));
	}

	@Override
	public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
		BlockEntity blockEntity = level.m_7702_(pos);
		// The entity check precedes the f_46443_ test, so a missing entity gives PASS on either
		// side.
		if (blockEntity instanceof HugeBlueprintCreatorBlockEntity hugeCreatorBlock) {
			if (level.f_46443_) {
				return InteractionResult.SUCCESS;
			}
			// Only a ServerPlayer can be handed to openScreen; other players get CONSUME without a
			// screen.
			if (player instanceof ServerPlayer serverPlayer) {
				NetworkHooks.openScreen(serverPlayer, hugeCreatorBlock, buffer -> buffer.m_130064_(pos));
			}
			return InteractionResult.CONSUME;
		}
		return InteractionResult.PASS;
	}

	@Override
	public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
		// Both conditions must hold: f_46443_ unset and a different block replacing this one; a
		// state change of the same block keeps the contents.
		if (!level.f_46443_ && !state.m_60713_(newState.m_60734_())) {
			BlockEntity blockEntity = level.m_7702_(pos);
			if (blockEntity instanceof HugeBlueprintCreatorBlockEntity hugeCreatorBlock) {
				Containers.m_19002_(level, pos, hugeCreatorBlock);
			}
		}
		// Called last so the entity is still present for the drop step above.
		super.m_6810_(state, level, pos, newState, isMoving);
	}
}
