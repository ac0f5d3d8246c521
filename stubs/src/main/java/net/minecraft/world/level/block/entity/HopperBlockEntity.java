// Stand-in for Minecraft 1.20.1's HopperBlockEntity (with Forge's item handler hooks): five slots that move one item at a time (no screen).
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.wrapper.SidedInvWrapper;

public class HopperBlockEntity extends RandomizableContainerBlockEntity {
    private static final int MOVE_COOLDOWN = 8;
    private NonNullList<ItemStack> items = NonNullList.m_122780_(5, ItemStack.f_41583_);
    private int cooldownTime = -1;

    public HopperBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.HOPPER, pos, state);
    }

    @Override
    public int m_6643_() {
        return this.items.size();
    }

    @Override
    protected Component m_6820_() {
        return Component.m_237115_("container.hopper");
    }

    /** There is no hopper screen here. */
    @Override
    @Nullable
    protected AbstractContainerMenu m_6555_(int containerId, Inventory playerInventory) {
        return null;
    }

    @Override
    protected NonNullList<ItemStack> m_7086_() {
        return this.items;
    }

    @Override
    protected void m_6520_(NonNullList<ItemStack> items) {
        this.items = items;
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        this.items = NonNullList.m_122780_(this.m_6643_(), ItemStack.f_41583_);
        if (!this.m_59631_(tag)) {
            ContainerHelper.m_18980_(tag, this.items);
        }
        this.cooldownTime = tag.m_128451_("TransferCooldown");
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (!this.m_59634_(tag)) {
            ContainerHelper.m_18973_(tag, this.items);
        }
        tag.m_128405_("TransferCooldown", this.cooldownTime);
    }

    /** Once the cooldown has run out: one item into the block it faces, one from the block above; a move starts the cooldown again. */
    public static void pushItemsTick(Level level, BlockPos pos, BlockState state, HopperBlockEntity hopper) {
        if (--hopper.cooldownTime > 0) {
            return;
        }
        hopper.cooldownTime = 0;
        Direction facing = state.m_61143_(HopperBlock.FACING);
        boolean moved = hopper.pushOne(level, pos.m_121945_(facing), facing.m_122424_());
        moved |= hopper.pullOne(level, pos.m_121945_(Direction.UP));
        if (moved) {
            hopper.cooldownTime = MOVE_COOLDOWN;
            hopper.m_6596_();
        }
    }

    /** The first item of its slots that the target takes through that face, by its item handler, else as a container. */
    private boolean pushOne(Level level, BlockPos targetPos, Direction face) {
        BlockEntity target = level.m_7702_(targetPos);
        IItemHandler handler = handler(target, face);
        for (int slot = 0; slot < this.items.size(); slot++) {
            ItemStack one = oneOf(this.items.get(slot));
            if (!one.m_41619_() && (handler != null ? insertIntoHandler(handler, one)
                    : target instanceof Container container && insertOne(container, one))) {
                this.m_7407_(slot, 1);
                return true;
            }
        }
        return false;
    }

    /** The first item the block above gives out through its bottom face and this hopper has room for. */
    private boolean pullOne(Level level, BlockPos sourcePos) {
        BlockEntity source = level.m_7702_(sourcePos);
        IItemHandler handler = handler(source, Direction.DOWN);
        if (handler != null) {
            for (int slot = 0; slot < handler.getSlots(); slot++) {
                ItemStack one = handler.extractItem(slot, 1, true);
                if (!one.m_41619_() && insertOne(this, one)) {
                    handler.extractItem(slot, 1, false);
                    return true;
                }
            }
        } else if (source instanceof Container container) {
            for (int slot = 0; slot < container.m_6643_(); slot++) {
                ItemStack stack = container.m_8020_(slot);
                if (!stack.m_41619_() && container.m_271862_(this, slot, stack) && insertOne(this, oneOf(stack))) {
                    container.m_7407_(slot, 1);
                    container.m_6596_();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The block entity's item handler for the face: the one it offers, else, for a worldly container, its slots for that
     * face as Forge wraps them; null for a plain container (or none).
     */
    @Nullable
    private static IItemHandler handler(@Nullable BlockEntity blockEntity, Direction face) {
        IItemHandler handler = blockEntity == null ? null : blockEntity.getCapability(ForgeCapabilities.ITEM_HANDLER, face).resolve().orElse(null);
        return handler == null && blockEntity instanceof WorldlyContainer worldly ? new SidedInvWrapper(worldly, face) : handler;
    }

    private static boolean insertIntoHandler(IItemHandler handler, ItemStack one) {
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            if (handler.insertItem(slot, one, false).m_41619_()) {
                return true;
            }
        }
        return false;
    }

    /** One item into the first slot of a plain container that allows it and has room. */
    private static boolean insertOne(Container container, ItemStack one) {
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            ItemStack current = container.m_8020_(slot);
            boolean allowed = container.m_7013_(slot, one);
            if (allowed && current.m_41619_()) {
                container.m_6836_(slot, one);
            } else if (allowed && ItemStack.m_150942_(current, one) && current.m_41613_() < Math.min(current.m_41741_(), container.m_6893_())) {
                current.m_41769_(1);
            } else {
                continue;
            }
            container.m_6596_();
            return true;
        }
        return false;
    }

    /** A copy of one item of the stack (empty for an empty stack). */
    private static ItemStack oneOf(ItemStack stack) {
        ItemStack one = stack.m_41777_();
        if (!one.m_41619_()) {
            one.m_41764_(1);
        }
        return one;
    }
}
