/*
 * Defines a block with a fixed BlueprintTransferMode and no facing property, backed by a
 * BlueprintTransferBlockEntity. Using it opens the entity's screen with pos in the extra buffer.
 * When it is replaced by a different block while f_46443_ is unset, the entity's contents go to
 * Containers.m_19002_ before the base removal.
 */
package com.valvoza.beeworkforce.block;

import com.valvoza.beeworkforce.blockentity.BlueprintTransferBlockEntity;
import com.valvoza.beeworkforce.blueprint.BlueprintTransferMode;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

public class BlueprintTransferBlock extends BaseEntityBlock {
	/**
	 * Set once in the constructor; the block entity is not given it, so readers go through mode().
	 */
	private final BlueprintTransferMode mode;

	public BlueprintTransferBlock(BlueprintTransferMode mode, BlockBehaviour.Properties properties) {
		super(properties);
		this.mode = mode;
	}

	public BlueprintTransferMode mode() {
		return this.mode;
	}

	@Override
	public BlockEntity m_142194_(BlockPos pos, BlockState state) {
		return new BlueprintTransferBlockEntity(pos, state);
	}

	@Override
	public RenderShape m_7514_(BlockState state) {
		return RenderShape.MODEL;
	}

	@Override
	public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
		BlockEntity blockEntity = level.m_7702_(pos);
		// With no transfer entity at pos the block returns PASS and opens nothing.
		if (blockEntity instanceof BlueprintTransferBlockEntity transferBlock) {
			if (level.f_46443_) {
				return InteractionResult.SUCCESS;
			}
			if (player instanceof ServerPlayer serverPlayer) {
				// Writing pos lets the receiving side locate this exact block entity for the
				// screen.
				NetworkHooks.openScreen(serverPlayer, transferBlock, buffer -> buffer.m_130064_(pos));
			}
			return InteractionResult.CONSUME;
		}
		return InteractionResult.PASS;
	}

	@Override
	public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
		// Same-block state changes are skipped, so the contents are dropped only when the block
		// itself is replaced.
		if (!level.f_46443_ && !state.m_60713_(newState.m_60734_())) {
			BlockEntity blockEntity = level.m_7702_(pos);
			if (blockEntity instanceof BlueprintTransferBlockEntity transferBlock) {
				Containers.m_19002_(level, pos, transferBlock);
			}
		}
		super.m_6810_(state, level, pos, newState, isMoving);
	}
}
