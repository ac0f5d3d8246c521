/*
 * Places a breeding hive whose block entity holds its contents and state, and wires that entity to
 * ticking, its menu and neighbour changes. A ticker runs BeeBreedingHiveBlockEntity.serverTick
 * only where level.f_46443_ is false. Opening the menu and a change at a horizontal neighbour both
 * call refreshAdjacentHiveStatus, keeping the entity's record of nearby hives current. When the
 * block is replaced by a different block, the entity is passed to Containers.m_19002_ before the
 * superclass handles removal.
 */
package com.valvoza.beeworkforce.block;

import com.valvoza.beeworkforce.blockentity.BeeBreedingHiveBlockEntity;
import com.valvoza.beeworkforce.registry.ModBlockEntityTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

public class BeeBreedingHiveBlock extends BaseEntityBlock {

    public BeeBreedingHiveBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new BeeBreedingHiveBlockEntity(pos, state);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        // No ticker is returned when f_46443_ is true, so serverTick runs only where it is false.
        if (level.f_46443_) {
            return null;
        }
        return m_152132_(blockEntityType, ModBlockEntityTypes.BEE_BREEDING_HIVE_BLOCK_ENTITY.get(), (tickLevel, tickPos, tickState, tickEntity) -> BeeBreedingHiveBlockEntity.serverTick(tickLevel, tickPos, tickState, tickEntity));
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        BlockEntity rawBlockEntity = level.m_7702_(pos);
        // The type check comes first, so a missing or foreign block entity returns PASS on either
        // side.
        if (!(rawBlockEntity instanceof BeeBreedingHiveBlockEntity blockEntity)) {
            return InteractionResult.PASS;
        }

        // When f_46443_ is true this returns SUCCESS without touching the entity; the refresh and
        // screen opening below run only where it is false.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }

        if (player instanceof ServerPlayer serverPlayer) {
            // The refresh runs before the screen opens, so the status is recomputed even if no
            // neighbour change has happened since the last one.
            blockEntity.refreshAdjacentHiveStatus(level, pos);
            // The hive position is the only extra data written into the buffer sent with the open
            // request.
            NetworkHooks.openScreen(serverPlayer, blockEntity, buffer -> buffer.m_130064_(pos));
        }
        // Players that are not a ServerPlayer still get CONSUME, with no refresh and no screen
        // opened.
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean isMoving) {
        super.m_6861_(state, level, pos, block, fromPos, isMoving);
        // Only same-height neighbours one step along a single horizontal axis trigger a refresh;
        // changes above, below or diagonal are ignored.
        if (!level.f_46443_ && isHorizontalNeighbor(pos, fromPos)) {
            BlockEntity rawBlockEntity = level.m_7702_(pos);
            if (rawBlockEntity instanceof BeeBreedingHiveBlockEntity blockEntity) {
                blockEntity.refreshAdjacentHiveStatus(level, pos);
            }
        }
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Skipped when the new state is still this block, so a state change that keeps the block
        // leaves the entity alone.
        if (!level.f_46443_ && !state.m_60713_(newState.m_60734_())) {
            BlockEntity rawBlockEntity = level.m_7702_(pos);
            if (rawBlockEntity instanceof BeeBreedingHiveBlockEntity blockEntity) {
                Containers.m_19002_(level, pos, blockEntity);
                level.m_46717_(pos, this);
            }
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    // Same height and exactly one block apart along X or Z.
    private static boolean isHorizontalNeighbor(BlockPos pos, BlockPos fromPos) {
        // Example: differences of 1 and 0 on the two compared axes sum to 1, giving true; a
        // diagonal with 1 and 1 sums to 2, giving false; any height difference fails the first
        // test.
        return pos.m_123342_() == fromPos.m_123342_()
                && Math.abs(pos.m_123341_() - fromPos.m_123341_()) + Math.abs(pos.m_123343_() - fromPos.m_123343_()) == 1;
    }
}
