// Stand-in for Minecraft 1.20.1's Items: the vanilla items Bee Workforce names, each block's item, and the drops.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Registers air, then a plain BlockItem for each block except air, water and two more, then the
 * named items, which is why the sand and gravel lookups find items; the game gives some blocks no
 * item or a special one.
 */
public final class Items {
    /** AIR (no item) */
    public static final Item f_41852_ = register("air", new BlockItem(Blocks.f_50016_, new Item.Properties()));

    static {
        for (ResourceLocation id : ForgeRegistries.BLOCKS.getKeys()) {
            Block block = ForgeRegistries.BLOCKS.getValue(id);
            if (block != Blocks.f_50016_ && block != Blocks.WATER && block != Blocks.f_50249_ && block != Blocks.f_50685_) {
                ForgeRegistries.ITEMS.register(id, new BlockItem(block, new Item.Properties()));
            }
        }
    }

    /** SAND */
    public static final Item f_41830_ = ForgeRegistries.ITEMS.getValue(new ResourceLocation("sand"));
    /** RED_SAND */
    public static final Item f_41831_ = ForgeRegistries.ITEMS.getValue(new ResourceLocation("red_sand"));
    /** GRAVEL */
    public static final Item f_41832_ = ForgeRegistries.ITEMS.getValue(new ResourceLocation("gravel"));
    /** CHEST_MINECART */
    public static final Item f_42519_ = register("chest_minecart", new Item(new Item.Properties().m_41487_(1)));
    /** LAPIS_LAZULI */
    public static final Item f_42534_ = register("lapis_lazuli", new Item(new Item.Properties()));
    /** HONEYCOMB */
    public static final Item f_42784_ = register("honeycomb", new Item(new Item.Properties()));
    public static final Item RAW_IRON = register("raw_iron", new Item(new Item.Properties()));
    public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));
    public static final Item EMERALD = register("emerald", new Item(new Item.Properties()));
    public static final Item CLAY_BALL = register("clay_ball", new Item(new Item.Properties()));
    public static final Item CARROT = register("carrot", new Item(new Item.Properties()));
    public static final Item SWEET_BERRIES = register("sweet_berries", new Item(new Item.Properties()));

    private Items() {
    }

    private static Item register(String path, Item item) {
        ForgeRegistries.ITEMS.register(new ResourceLocation(path), item);
        return item;
    }
}
