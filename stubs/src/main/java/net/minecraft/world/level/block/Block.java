// Stand-in for Minecraft 1.20.1's Block: only what Bee Workforce calls.
package net.minecraft.world.level.block;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraftforge.registries.ForgeRegistries;

public class Block extends BlockBehaviour implements ItemLike {
    protected final StateDefinition<Block, BlockState> f_49792_;
    private BlockState defaultState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        this.m_7926_(builder);
        this.f_49792_ = builder.create(BlockState::new);
        this.m_49959_(this.f_49792_.m_61090_());
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void m_49959_(BlockState state) {
        this.defaultState = state;
    }

    public final BlockState m_49966_() {
        return this.defaultState;
    }

    public StateDefinition<Block, BlockState> m_49965_() {
        return this.f_49792_;
    }

    @Nullable
    public BlockState m_5573_(BlockPlaceContext context) {
        return this.m_49966_();
    }

    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
    }

    /** The block item that places this block, or air. */
    @Override
    public Item m_5456_() {
        return BlockItem.BY_BLOCK.getOrDefault(this, Items.f_41852_);
    }

    public static Block m_49814_(Item item) {
        return item instanceof BlockItem blockItem ? blockItem.getBlock() : Blocks.f_50016_;
    }

    /** What breaking the block gives: its drop item, else its own item (none for air or an itemless block). */
    public static List<ItemStack> m_49869_(BlockState state, ServerLevel level, BlockPos pos, @Nullable BlockEntity blockEntity) {
        Block block = state.m_60734_();
        // Vanilla rolls the block's loot table, whose counts and drops can depend on the tool;
        // this stub gives at most one item and ignores requiresCorrectToolForDrops.
        Item item = block.dropOverride() != null ? block.dropOverride() : block.m_5456_();
        return item == Items.f_41852_ ? List.of() : List.of(new ItemStack(item));
    }

    public String getDescriptionId() {
        return "block." + ForgeRegistries.BLOCKS.getKey(this).toString().replace(':', '.');
    }

    @Override
    public String toString() {
        return "Block{" + ForgeRegistries.BLOCKS.getKey(this) + "}";
    }
}
