// Stand-in for Minecraft 1.20.1's BlockPlaceContext: places against the clicked face unless the clicked block can be replaced.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Only air and liquids count as replaceable here; the game also replaces plants, snow layers and
 * the like.
 */
public class BlockPlaceContext extends UseOnContext {
    private final BlockPos placePos;

    public BlockPlaceContext(UseOnContext context) {
        super(context);
        BlockPos clicked = super.m_8083_();
        this.placePos = isReplaceable(this.m_43725_().m_8055_(clicked)) ? clicked : clicked.m_121945_(this.getClickedFace());
    }

    private static boolean isReplaceable(BlockState state) {
        return state.m_60795_() || state.m_60734_() instanceof LiquidBlock;
    }

    @Override
    public BlockPos m_8083_() {
        return this.placePos;
    }

    public boolean canPlace() {
        return isReplaceable(this.m_43725_().m_8055_(this.placePos));
    }
}
