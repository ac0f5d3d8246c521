/*
 * Places a construction block whose block entity serves as its opened menu and holds a build plan.
 * Interaction opens that entity's screen for a server player, and replacement by a different block
 * passes the entity to Containers.m_19002_ and then clears its build plan.
 */
package com.valvoza.beeworkforce.block;

import com.valvoza.beeworkforce.blockentity.BeeConstructionBlockEntity;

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

public class BeeConstructionBlock extends BaseEntityBlock {

    public BeeConstructionBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new BeeConstructionBlockEntity(pos, state);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        BlockEntity rawBlockEntity = level.m_7702_(pos);
        // The entity type is checked before f_46443_, so a wrong or absent entity returns PASS on
        // both sides.
        if (!(rawBlockEntity instanceof BeeConstructionBlockEntity blockEntity)) {
            return InteractionResult.PASS;
        }

        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }

        if (player instanceof ServerPlayer serverPlayer) {
            // The block position is written into the buffer sent with the screen request.
            NetworkHooks.openScreen(serverPlayer, blockEntity, buffer -> buffer.m_130064_(pos));
        }
        // CONSUME is returned even when the player is not a ServerPlayer and nothing opens.
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Skipped when the new state is still this block, so a state-only change keeps both the
        // contents and the build plan.
        if (!level.f_46443_ && !state.m_60713_(newState.m_60734_())) {
            BlockEntity rawBlockEntity = level.m_7702_(pos);
            if (rawBlockEntity instanceof BeeConstructionBlockEntity blockEntity) {
                Containers.m_19002_(level, pos, blockEntity);
                // Unlike the other blocks here, this removal clears the build plan in place of
                // calling m_46717_.
                blockEntity.clearBuildPlan();
            }
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }
}
