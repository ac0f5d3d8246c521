/*
 * Places an enchantment table whose block entity is opened as a menu for server players, with the
 * position written into the request buffer. Replacement by a different block hands the entity to
 * Containers.m_19002_ and then calls level.m_46717_ with this block.
 */
package com.valvoza.beeworkforce.block;

import com.valvoza.beeworkforce.blockentity.BeeEnchantmentTableBlockEntity;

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

public class BeeEnchantmentTableBlock extends BaseEntityBlock {

    public BeeEnchantmentTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new BeeEnchantmentTableBlockEntity(pos, state);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        BlockEntity rawBlockEntity = level.m_7702_(pos);
        // The entity type is checked first, so a wrong or absent entity returns PASS on both
        // sides.
        if (!(rawBlockEntity instanceof BeeEnchantmentTableBlockEntity blockEntity)) {
            return InteractionResult.PASS;
        }

        // When f_46443_ is true only SUCCESS is returned; the screen opens only where it is false.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }

        if (player instanceof ServerPlayer serverPlayer) {
            // The table position is written into the buffer that accompanies the open request.
            NetworkHooks.openScreen(serverPlayer, blockEntity, buffer -> buffer.m_130064_(pos));
        }
        // CONSUME is returned even for a player that is not a ServerPlayer, with no screen opened.
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // A state change that keeps this block skips the branch, leaving the entity untouched.
        if (!level.f_46443_ && !state.m_60713_(newState.m_60734_())) {
            BlockEntity rawBlockEntity = level.m_7702_(pos);
            if (rawBlockEntity instanceof BeeEnchantmentTableBlockEntity blockEntity) {
                Containers.m_19002_(level, pos, blockEntity);
                level.m_46717_(pos, this);
            }
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }
}
