/*
 * Defines a horizontally facing block tied to one BeeWorksiteType and backed by a
 * BeeWorksiteBlockEntity at each position. When placed with level.f_46443_ unset, it stores the
 * placer's m_20148_ value and name string as the entity's owner and calls
 * BuildChangeTracker.markChanged. Using it sends the entity's statusMessage to the player.
 * Replacing it with a different block calls markChanged again, so the tracker hears of both
 * placement and removal.
 */
package com.valvoza.beeworkforce.block;

import com.valvoza.beeworkforce.blockentity.BeeWorksiteBlockEntity;
import com.valvoza.beeworkforce.logic.BuildChangeTracker;
import com.valvoza.beeworkforce.worksite.BeeWorksiteType;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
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

public class BeeWorksiteBlock extends BaseEntityBlock {
	public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
	/**
	 * Fixed per block instance and not handed to the block entity, so code that needs the type
	 * reads it through worksiteType().
	 */
	private final BeeWorksiteType worksiteType;

	public BeeWorksiteBlock(BeeWorksiteType worksiteType, BlockBehaviour.Properties properties) {
		super(properties);
		this.worksiteType = worksiteType;
		// FACING is valid on this state only because m_7926_ adds it to the state definition; EAST
		// is the default.
		this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.EAST));
	}

	public BeeWorksiteType worksiteType() {
		return this.worksiteType;
	}

	@Override
	public BlockEntity m_142194_(BlockPos pos, BlockState state) {
		return new BeeWorksiteBlockEntity(pos, state);
	}

	@Override
	public RenderShape m_7514_(BlockState state) {
		return RenderShape.MODEL;
	}

	@Override
	public BlockState m_5573_(BlockPlaceContext context) {
		// A null context falls back to EAST, the same value as the default state.
		Direction facing = context == null ? Direction.EAST : context.m_8125_();
		return this.m_49966_().m_61124_(FACING, facing);
	}

	@Override
	protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
		builder.m_61104_(FACING);
	}

	@Override
	public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
		super.m_6402_(level, pos, state, placer, stack);
		// The instanceof check skips owner setup when no BeeWorksiteBlockEntity is at pos; a null
		// placer also leaves the owner unset.
		if (!level.f_46443_ && placer != null && level.m_7702_(pos) instanceof BeeWorksiteBlockEntity worksite) {
			worksite.setOwner(placer.m_20148_(), placer.m_7755_().getString());
		}
		// Runs even when no owner was recorded, so every placement with f_46443_ unset is
		// reported.
		if (!level.f_46443_) {
			BuildChangeTracker.markChanged();
		}
	}

	@Override
	public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
		// Returns before reading the entity, so the status message is only sent from the branch
		// where f_46443_ is unset.
		if (level.f_46443_) {
			return InteractionResult.SUCCESS;
		}
		if (level.m_7702_(pos) instanceof BeeWorksiteBlockEntity worksite) {
			player.m_5661_(worksite.statusMessage(), false);
			return InteractionResult.CONSUME;
		}
		// PASS is returned only when pos holds no BeeWorksiteBlockEntity.
		return InteractionResult.PASS;
	}

	@Override
	public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
		// m_60713_ compares blocks, not states, so a new state of this same block (for example a
		// different FACING) does not count as a change, while replacing it with another block
		// does.
		if (!level.f_46443_ && !state.m_60713_(newState.m_60734_())) {
			BuildChangeTracker.markChanged();
		}
		super.m_6810_(state, level, pos, newState, isMoving);
	}
}
