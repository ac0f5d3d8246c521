/*
 * Places a builder chest whose block entity acts as its container and menu provider. Placement
 * where f_46443_ is false calls BuildChangeTracker.markChanged, and interaction opens whatever
 * MenuProvider m_7246_ finds at the position. Replacement by a different block passes the entity
 * to Containers.m_19002_ and calls m_46717_, and two overrides expose a value
 * AbstractContainerMenu.m_38918_ computes from the block entity.
 */
package com.valvoza.beeworkforce.block;

import com.valvoza.beeworkforce.blockentity.BeeBuilderChestBlockEntity;
import com.valvoza.beeworkforce.logic.BuildChangeTracker;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class BeeBuilderChestBlock extends BaseEntityBlock {

    public BeeBuilderChestBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new BeeBuilderChestBlockEntity(pos, state);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // A new chest is a change for bees whose last search found no builder chest, as for a
        // worksite.
        if (!level.f_46443_) {
            BuildChangeTracker.markChanged();
        }
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // SUCCESS is returned before any lookup when f_46443_ is true, so the provider lookup and
        // m_5893_ run only where it is false.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }

        // Going through m_7246_ makes interaction and that override share one rule: the block
        // entity is used only if it is itself a MenuProvider.
        MenuProvider menuProvider = m_7246_(state, level, pos);
        if (menuProvider == null) {
            // PASS when the position holds no MenuProvider entity, for example when no block
            // entity exists there.
            return InteractionResult.PASS;
        }

        player.m_5893_(menuProvider);
        return InteractionResult.CONSUME;
    }

    @Override
    public MenuProvider m_7246_(BlockState state, Level level, BlockPos pos) {
        BlockEntity blockEntity = level.m_7702_(pos);
        return blockEntity instanceof MenuProvider menuProvider ? menuProvider : null;
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Same-block state replacements skip this branch, so the chest is handed to
        // Containers.m_19002_ only when the block itself changes.
        if (!level.f_46443_ && !state.m_60713_(newState.m_60734_())) {
            BlockEntity blockEntity = level.m_7702_(pos);
            if (blockEntity instanceof BeeBuilderChestBlockEntity chest) {
                Containers.m_19002_(level, pos, chest);
                level.m_46717_(pos, this);
            }
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    @Override
    public boolean m_7278_(BlockState state) {
        return true;
    }

    @Override
    public int m_6782_(BlockState state, Level level, BlockPos pos) {
        // The block entity at pos goes straight to AbstractContainerMenu.m_38918_ without a type
        // check, unlike the menu lookup above.
        return AbstractContainerMenu.m_38918_(level.m_7702_(pos));
    }
}
