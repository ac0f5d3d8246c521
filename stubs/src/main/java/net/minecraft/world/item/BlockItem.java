// Stand-in for Minecraft 1.20.1's BlockItem: places its block where the player clicks.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;

/**
 * Maps each block to its item in a shared table and places the block on use; unlike the game's
 * BlockItem, placement here never checks whether entities stand in the way, plays no sound and
 * copies no block-entity data from the stack.
 */
public class BlockItem extends Item {
    /** Each block's item, filled as block items are made. */
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    public Block getBlock() {
        return this.block;
    }

    @Override
    public String getDescriptionId() {
        return this.block.getDescriptionId();
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        return this.place(new BlockPlaceContext(context));
    }

    /** Sets the placement state, lets the block finish (setPlacedBy), posts the place event and uses one item. */
    public InteractionResult place(BlockPlaceContext context) {
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_();
        if (!context.canPlace() || !level.isInWorldBounds(pos)) {
            return InteractionResult.FAIL;
        }
        BlockState state = this.block.m_5573_(context);
        if (state == null || !state.m_60710_(level, pos)) {
            return InteractionResult.FAIL;
        }
        Player player = context.m_43723_();
        ItemStack stack = context.m_43722_();
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }
        BlockState replaced = level.m_8055_(pos);
        level.m_7731_(pos, state, 11);
        this.block.m_6402_(level, pos, state, player, stack);
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, replaced, state, player))) {
            level.m_7731_(pos, replaced, 3);
            return InteractionResult.FAIL;
        }
        if (player == null || !player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        return InteractionResult.CONSUME;
    }
}
