// Stand-in for Minecraft 1.20.1's Blocks: the vanilla blocks Bee Workforce names, and a few a world needs.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.ForgeRegistries;

public final class Blocks {
    /** AIR */
    public static final Block f_50016_ = register("air", new Block(BlockBehaviour.Properties.of().air()));
    /** STONE */
    public static final Block f_50069_ = register("stone", new Block(BlockBehaviour.Properties.of().strength(1.5F).requiresCorrectToolForDrops().drops(() -> item("cobblestone"))));
    public static final Block COBBLESTONE = register("cobblestone", new Block(BlockBehaviour.Properties.of().strength(2F).requiresCorrectToolForDrops()));
    public static final Block DIRT = register("dirt", new Block(BlockBehaviour.Properties.of().strength(0.5F)));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(BlockBehaviour.Properties.of().strength(0.6F).drops(() -> item("dirt"))));
    public static final Block SAND = register("sand", new Block(BlockBehaviour.Properties.of().strength(0.5F)));
    public static final Block RED_SAND = register("red_sand", new Block(BlockBehaviour.Properties.of().strength(0.5F)));
    /**
     * Vanilla gravel sometimes drops flint; with no drop override here, breaking it gives gravel's
     * own block item, if it has one, every time.
     */
    public static final Block GRAVEL = register("gravel", new Block(BlockBehaviour.Properties.of().strength(0.6F)));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(BlockBehaviour.Properties.of().strength(2F)));
    public static final Block OAK_STAIRS = register("oak_stairs", new StairBlock(BlockBehaviour.Properties.of().strength(2F)));
    public static final Block OAK_DOOR = register("oak_door", new DoorBlock(BlockBehaviour.Properties.of().strength(3F)));
    public static final Block OAK_FENCE = register("oak_fence", new FenceBlock(BlockBehaviour.Properties.of().strength(2F)));
    public static final Block RED_BED = register("red_bed", new BedBlock(BlockBehaviour.Properties.of().strength(0.2F)));
    /**
     * Vanilla glass drops nothing unless mined with Silk Touch; with no drop override here, it
     * gives its own block item, if it has one.
     */
    public static final Block GLASS = register("glass", new Block(BlockBehaviour.Properties.of().strength(0.3F)));
    public static final Block WATER = register("water", new LiquidBlock(BlockBehaviour.Properties.of().strength(100F)));
    /** IRON_ORE */
    public static final Block f_49996_ = register("iron_ore", new Block(BlockBehaviour.Properties.of().strength(3F).requiresCorrectToolForDrops().drops(() -> item("raw_iron"))));
    /** DEEPSLATE_IRON_ORE */
    public static final Block f_152468_ = register("deepslate_iron_ore", new Block(BlockBehaviour.Properties.of().strength(4.5F).requiresCorrectToolForDrops().drops(() -> item("raw_iron"))));
    /** DIAMOND_ORE */
    public static final Block f_50089_ = register("diamond_ore", new Block(BlockBehaviour.Properties.of().strength(3F).requiresCorrectToolForDrops().drops(() -> item("diamond"))));
    /** DEEPSLATE_DIAMOND_ORE */
    public static final Block f_152474_ = register("deepslate_diamond_ore", new Block(BlockBehaviour.Properties.of().strength(4.5F).requiresCorrectToolForDrops().drops(() -> item("diamond"))));
    /** EMERALD_ORE */
    public static final Block f_50264_ = register("emerald_ore", new Block(BlockBehaviour.Properties.of().strength(3F).requiresCorrectToolForDrops().drops(() -> item("emerald"))));
    /** DEEPSLATE_EMERALD_ORE */
    public static final Block f_152479_ = register("deepslate_emerald_ore", new Block(BlockBehaviour.Properties.of().strength(4.5F).requiresCorrectToolForDrops().drops(() -> item("emerald"))));
    /** ANCIENT_DEBRIS */
    public static final Block f_50722_ = register("ancient_debris", new Block(BlockBehaviour.Properties.of().strength(30F).requiresCorrectToolForDrops()));
    /** IRON_BLOCK */
    public static final Block f_50075_ = register("iron_block", new Block(BlockBehaviour.Properties.of().strength(5F).requiresCorrectToolForDrops()));
    /** DIAMOND_BLOCK */
    public static final Block f_50090_ = register("diamond_block", new Block(BlockBehaviour.Properties.of().strength(5F).requiresCorrectToolForDrops()));
    /** EMERALD_BLOCK */
    public static final Block f_50268_ = register("emerald_block", new Block(BlockBehaviour.Properties.of().strength(5F).requiresCorrectToolForDrops()));
    /** NETHERITE_BLOCK */
    public static final Block f_50721_ = register("netherite_block", new Block(BlockBehaviour.Properties.of().strength(50F).requiresCorrectToolForDrops()));
    /** AMETHYST_BLOCK */
    public static final Block f_152490_ = register("amethyst_block", new Block(BlockBehaviour.Properties.of().strength(1.5F).requiresCorrectToolForDrops()));
    /** AMETHYST_CLUSTER */
    public static final Block f_152492_ = register("amethyst_cluster", new Block(BlockBehaviour.Properties.of().strength(1.5F)));
    /** SCULK_SENSOR */
    public static final Block f_152500_ = register("sculk_sensor", new Block(BlockBehaviour.Properties.of().strength(1.5F)));
    /** SCULK */
    public static final Block f_220855_ = register("sculk", new Block(BlockBehaviour.Properties.of().strength(0.2F)));
    /** SCULK_VEIN */
    public static final Block f_220856_ = register("sculk_vein", new Block(BlockBehaviour.Properties.of().strength(0.2F)));
    /** SCULK_CATALYST */
    public static final Block f_220857_ = register("sculk_catalyst", new Block(BlockBehaviour.Properties.of().strength(3F)));
    /** SCULK_SHRIEKER */
    public static final Block f_220858_ = register("sculk_shrieker", new Block(BlockBehaviour.Properties.of().strength(3F)));
    /** DRIPSTONE_BLOCK */
    public static final Block f_152537_ = register("dripstone_block", new Block(BlockBehaviour.Properties.of().strength(1.5F).requiresCorrectToolForDrops()));
    /** POINTED_DRIPSTONE */
    public static final Block f_152588_ = register("pointed_dripstone", new Block(BlockBehaviour.Properties.of().strength(1.5F)));
    /** MOSS_BLOCK */
    public static final Block f_152544_ = register("moss_block", new Block(BlockBehaviour.Properties.of().strength(0.1F)));
    /** MOSS_CARPET */
    public static final Block f_152543_ = register("moss_carpet", new Block(BlockBehaviour.Properties.of().strength(0.1F)));
    /** DEEPSLATE */
    public static final Block f_152550_ = register("deepslate", new Block(BlockBehaviour.Properties.of().strength(3F).requiresCorrectToolForDrops().drops(() -> item("cobbled_deepslate"))));
    /** COBBLED_DEEPSLATE */
    public static final Block f_152551_ = register("cobbled_deepslate", new Block(BlockBehaviour.Properties.of().strength(3.5F).requiresCorrectToolForDrops()));
    /** POLISHED_DEEPSLATE */
    public static final Block f_152555_ = register("polished_deepslate", new Block(BlockBehaviour.Properties.of().strength(3.5F).requiresCorrectToolForDrops()));
    /** DEEPSLATE_TILES */
    public static final Block f_152559_ = register("deepslate_tiles", new Block(BlockBehaviour.Properties.of().strength(3.5F).requiresCorrectToolForDrops()));
    /** DEEPSLATE_BRICKS */
    public static final Block f_152589_ = register("deepslate_bricks", new Block(BlockBehaviour.Properties.of().strength(3.5F).requiresCorrectToolForDrops()));
    /** PACKED_MUD */
    public static final Block f_220843_ = register("packed_mud", new Block(BlockBehaviour.Properties.of().strength(1F)));
    /** MUD_BRICKS */
    public static final Block f_220844_ = register("mud_bricks", new Block(BlockBehaviour.Properties.of().strength(1.5F).requiresCorrectToolForDrops()));
    /** OAK_LEAVES */
    public static final Block f_50050_ = register("oak_leaves", new Block(BlockBehaviour.Properties.of().strength(0.2F)));
    /** SPRUCE_LEAVES */
    public static final Block f_50051_ = register("spruce_leaves", new Block(BlockBehaviour.Properties.of().strength(0.2F)));
    /** CRAFTING_TABLE */
    public static final Block f_50091_ = register("crafting_table", new Block(BlockBehaviour.Properties.of().strength(2.5F)));
    /** ENCHANTING_TABLE */
    public static final Block f_50201_ = register("enchanting_table", new Block(BlockBehaviour.Properties.of().strength(5F).requiresCorrectToolForDrops()));
    /** BARREL */
    public static final Block f_50618_ = register("barrel", new Block(BlockBehaviour.Properties.of().strength(2.5F)));
    /** CARTOGRAPHY_TABLE */
    public static final Block f_50621_ = register("cartography_table", new Block(BlockBehaviour.Properties.of().strength(2.5F)));
    /** DANDELION */
    public static final Block f_50111_ = register("dandelion", new Block(BlockBehaviour.Properties.of().strength(0F)));
    /** POPPY */
    public static final Block f_50112_ = register("poppy", new Block(BlockBehaviour.Properties.of().strength(0F)));
    /** ALLIUM */
    public static final Block f_50114_ = register("allium", new Block(BlockBehaviour.Properties.of().strength(0F)));
    /** AZURE_BLUET */
    public static final Block f_50115_ = register("azure_bluet", new Block(BlockBehaviour.Properties.of().strength(0F)));
    /** RED_TULIP */
    public static final Block f_50116_ = register("red_tulip", new Block(BlockBehaviour.Properties.of().strength(0F)));
    /** ORANGE_TULIP */
    public static final Block f_50117_ = register("orange_tulip", new Block(BlockBehaviour.Properties.of().strength(0F)));
    /** WHITE_TULIP */
    public static final Block f_50118_ = register("white_tulip", new Block(BlockBehaviour.Properties.of().strength(0F)));
    /** PINK_TULIP */
    public static final Block f_50119_ = register("pink_tulip", new Block(BlockBehaviour.Properties.of().strength(0F)));
    /** CACTUS */
    public static final Block f_50128_ = register("cactus", new Block(BlockBehaviour.Properties.of().strength(0.4F)));
    /** CLAY */
    public static final Block f_50129_ = register("clay", new Block(BlockBehaviour.Properties.of().strength(0.6F).drops(() -> item("clay_ball"))));
    /** PUMPKIN */
    public static final Block f_50133_ = register("pumpkin", new Block(BlockBehaviour.Properties.of().strength(1F)));
    /** CARROTS */
    public static final Block f_50249_ = register("carrots", new Block(BlockBehaviour.Properties.of().strength(0F).drops(() -> item("carrot"))));
    /** SWEET_BERRY_BUSH */
    public static final Block f_50685_ = register("sweet_berry_bush", new Block(BlockBehaviour.Properties.of().strength(0F).drops(() -> item("sweet_berries"))));
    /** PACKED_ICE */
    public static final Block f_50354_ = register("packed_ice", new Block(BlockBehaviour.Properties.of().strength(0.5F)));
    /** BLUE_ICE */
    public static final Block f_50568_ = register("blue_ice", new Block(BlockBehaviour.Properties.of().strength(2.8F)));
    /** MAGMA_BLOCK */
    public static final Block f_50450_ = register("magma_block", new Block(BlockBehaviour.Properties.of().strength(0.5F).requiresCorrectToolForDrops()));
    /** HONEYCOMB_BLOCK */
    public static final Block f_50720_ = register("honeycomb_block", new Block(BlockBehaviour.Properties.of().strength(0.6F)));
    /** BEE_NEST */
    public static final Block f_50717_ = register("bee_nest", new BeehiveBlock(BlockBehaviour.Properties.of().strength(0.3F)));
    /** BEEHIVE */
    public static final Block f_50718_ = register("beehive", new BeehiveBlock(BlockBehaviour.Properties.of().strength(0.6F)));
    public static final Block HOPPER = register("hopper", new HopperBlock(BlockBehaviour.Properties.of().strength(3F).requiresCorrectToolForDrops()));

    private Blocks() {
    }

    private static Item item(String path) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation(path));
    }

    private static Block register(String path, Block block) {
        ForgeRegistries.BLOCKS.register(new ResourceLocation(path), block);
        return block;
    }
}
