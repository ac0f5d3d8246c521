/*
 * Releases bees of each working species on fresh vanilla hives, then ticks the world until chests,
 * blocks, dropped items or honey levels reach the expected state. release builds a bee item and
 * returns the spawned bee. tickUntil advances time in steps of 20 ticks up to a limit. The later
 * tests call the planning services directly: chest-to-chest transfers, collecting dropped items,
 * worksite areas and mining reservations. Those tests pin which source is chosen, how much is
 * taken and what stops the work.
 */
package com.valvoza.beeworkforce.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import com.valvoza.beeworkforce.TestWorld;
import com.valvoza.beeworkforce.bee.BeeSpecies;
import com.valvoza.beeworkforce.blockentity.BeeBuilderChestBlockEntity;
import com.valvoza.beeworkforce.blockentity.BeeLogisticsChestBlockEntity;
import com.valvoza.beeworkforce.blockentity.BeeWorksiteBlockEntity;
import com.valvoza.beeworkforce.item.ConstructionBeeItemData;
import com.valvoza.beeworkforce.logic.BeeDroppedItemAccess;
import com.valvoza.beeworkforce.logic.BeeLogisticsChestAccess;
import com.valvoza.beeworkforce.logic.WorkReservationService;
import com.valvoza.beeworkforce.registry.ModBlocks;
import com.valvoza.beeworkforce.registry.ModItems;
import com.valvoza.beeworkforce.worksite.BeeWorksiteArea;
import com.valvoza.beeworkforce.worksite.BeeWorksiteType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BeehiveBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Carrier, finder, forager, mining, landfill and idle bees at work; each test keeps to its own x range. */
class WorkerBeesTest {
    private final TestWorld world = TestWorld.get();
    /**
     * The ids carry no namespace, so ResourceLocation resolves them in the minecraft namespace.
     */
    private final Item cobblestone = item("cobblestone"), dirt = item("dirt"), sand = item("sand");

    @BeforeEach
    void emptyHandsByDay() {
        // Bees of nocturnality 1 start few jobs at night.
        this.world.player().getInventory().m_6211_();
        this.world.run("select 0", "sneak off", "time set day");
    }

    @Test
    void aCarrierBeeCarriesItsCapacityPerTripAndDropsWhatNoLongerFitsAboveTheReceivingChest() {
        // A carry capacity of 4 means one trip can move at most 4 items.
        this.release(BeeSpecies.ITEM_CARRIER, 100, 4);
        // The shipping chest goes at 104 from slot 0 and the receiving chest at 96 from slot 1;
        // the 10 cobblestone are then quick-moved into the open shipping chest.
        this.world.run("give @s beeworkforce:bee_shipping_chest", "give @s beeworkforce:bee_receiving_chest",
                "place 104 64 0", "select 1", "place 96 64 0", "give @s minecraft:cobblestone 10", "tp @s 102 64 2", "use 104 64 0", "quick 54", "close");
        Container shipping = this.chest(104), receiving = this.chest(96);
        assertEquals(10, count(shipping, cobblestone));

        this.tickUntil(() -> count(receiving, cobblestone) > 0, 120);
        // The first delivery holds exactly the capacity: 4 of the 10.
        assertEquals(4, count(receiving, cobblestone), "one trip carries the carry capacity");
        this.tickUntil(() -> count(receiving, cobblestone) == 10, 600);
        assertEquals(0, count(shipping, cobblestone));

        // The plan sees one slot with room for 2; the 4 carried, 2 go in and 2 drop above the chest.
        for (int slot = 0; slot < 26; slot++) {
            receiving.m_6836_(slot, new ItemStack(dirt, 64));
        }
        receiving.m_6836_(26, new ItemStack(cobblestone, 62));
        shipping.m_6836_(0, new ItemStack(cobblestone, 4));
        // The box spans x 95 to 97 and y 64 to 66 around the receiving chest at 96, so it catches
        // items dropped just above it.
        AABB aboveReceiving = new AABB(95, 64, -1, 98, 67, 2);
        this.tickUntil(() -> count(shipping, cobblestone) == 0 && !this.itemsIn(aboveReceiving).isEmpty(), 300);
        assertEquals(64, receiving.m_8020_(26).m_41613_());
        ItemEntity dropped = this.itemsIn(aboveReceiving).get(0);
        // 62 plus room for 2 fills slot 26 to 64, and the remaining 2 of the 4 carried are
        // dropped.
        assertEquals(2, dropped.m_32055_().m_41613_());
        assertEquals(new BlockPos(96, 65, 0), dropped.m_20183_(), "in the block above the chest");
    }

    @Test
    void aFinderBeeFetchesDroppedItemsOnlyOnceABuilderChestHasRoom() {
        this.release(BeeSpecies.ITEM_FINDER, 200, 1);
        // Two drops put two single cobblestones on the ground; the third stays in hand.
        this.world.run("tp @s 205 64 5", "give @s minecraft:cobblestone 3", "drop", "drop", "tick 600");
        AABB around = new AABB(184, 48, -16, 217, 81, 17);
        // After 600 ticks without a builder chest, both dropped items still lie within 16 blocks
        // of the hive.
        assertEquals(2, this.itemsIn(around).stream().mapToInt(entity -> entity.m_32055_().m_41613_()).sum(), "no builder chest: left lying");

        this.world.run("give @s beeworkforce:bee_builder_chest", "select 1", "place 202 64 0");
        Container chest = (BeeBuilderChestBlockEntity) this.world.level().m_7702_(new BlockPos(202, 64, 0));
        // Once the chest exists, both items end up in it within 450 rounds of 20 ticks.
        this.tickUntil(() -> count(chest, cobblestone) == 2, 450);
        assertTrue(this.itemsIn(around).isEmpty());
    }

    @Test
    void aForagerVisitsFlowersAndRaisesTheHoneyLevelOfItsVanillaHive() {
        this.release(BeeSpecies.HONEY_FORAGER, 300, 1);
        // Flowers are placed near 300 and 340 only, so the forager at 380 has none in reach.
        this.release(BeeSpecies.CONSTRUCTION, 340, 1);
        this.release(BeeSpecies.HONEY_FORAGER, 380, 1);
        this.world.run("setblock 303 64 0 minecraft:dandelion", "setblock 300 64 -4 minecraft:poppy",
                "setblock 343 64 0 minecraft:dandelion", "setblock 340 64 -4 minecraft:poppy");
        // Twenty rounds of 24000 ticks are twenty full day cycles.
        for (int day = 0; day < 20; day++) {
            this.world.run("tick 24000");
        }

        assertTrue(this.honeyLevel(300) >= 1, "the forager brought honey home");
        assertEquals(0, this.honeyLevel(340), "a construction bee visits flowers but brings no honey");
        assertEquals(0, this.honeyLevel(380), "no flower in reach, no foraging");
        // Speed 1 aims at half a honey a day over six attempts, speed 10 at one a day.
        assertEquals(0.5F / 6.0F, ConstructionBeeIdleBehaviorWorkflow.honeyForagerHoneyGainChance(1.0F), 1e-3F);
        assertEquals(1.0F / 6.0F, ConstructionBeeIdleBehaviorWorkflow.honeyForagerHoneyGainChance(10.0F), 1e-3F);
    }

    @Test
    void aMiningBeeDigsTheBoxBelowItsSiteTopLayerFirstIntoTheBuilderChest() {
        this.release(BeeSpecies.MINING, 400, 1);
        this.world.run("give @s beeworkforce:bee_mining_block", "give @s beeworkforce:bee_builder_chest",
                "tp @s 404 64 2", "look south", "place 404 64 4", "fill 403 62 4 404 63 5 minecraft:stone", "tick 600");
        assertTrue(this.world.run("use 404 64 4").contains(
                "Bee Mining Block at 404, 63, 4 | area 389, 48, 4 to 404, 63, 19 | owner: Dev | status: idle (0 / 0)"), "no builder chest: idle");
        assertEquals(8, this.countBlocks(new BlockPos(403, 62, 4), new BlockPos(404, 63, 5), Blocks.f_50069_));
        // The outline ends one past the area's maximum corner because a block's box covers the
        // whole block: 404 becomes 405.
        assertTrue(this.world.run("render").contains("line box (389.00, 48.00, 4.00) to (405.00, 64.00, 20.00)"));

        this.world.run("select 1", "place 402 64 0");
        Container chest = (BeeBuilderChestBlockEntity) this.world.level().m_7702_(new BlockPos(402, 64, 0));
        // The site shows one reservation as soon as a builder chest exists.
        this.tickUntil(() -> this.world.run("use 404 64 4").contains("status: reserved (1 / 0)"), 120);
        this.tickUntil(() -> this.countBlocks(new BlockPos(403, 62, 4), new BlockPos(404, 62, 5), Blocks.f_50069_) < 4, 1200);
        // Once the lower layer has lost a block, the upper layer must already be empty.
        assertEquals(0, this.countBlocks(new BlockPos(403, 63, 4), new BlockPos(404, 63, 5), Blocks.f_50069_), "the top layer went first");
        // The 8 stone blocks arrive in the chest as 8 cobblestone.
        this.tickUntil(() -> count(chest, cobblestone) == 8, 1200);
    }

    @Test
    void aLandfillBeeFillsAirAndWaterBelowItsSiteWithMaterialFromTheBuilderChest() {
        this.release(BeeSpecies.LANDFILL, 500, 1);
        this.world.run("give @s beeworkforce:bee_landfill_block", "give @s beeworkforce:bee_builder_chest", "tp @s 504 64 2", "look south",
                "place 504 64 4", "select 1", "place 502 64 0", "fill 489 63 4 504 63 16 minecraft:stone",
                "fill 502 63 5 504 63 7 minecraft:air", "setblock 503 63 6 minecraft:water", "tick 600");
        BlockPos holeMin = new BlockPos(502, 63, 5), holeMax = new BlockPos(504, 63, 7);
        assertEquals(8, this.countBlocks(holeMin, holeMax, Blocks.f_50016_), "no material: the hole stays");
        assertTrue(this.world.run("use 504 64 4").contains("area 489, 63, 4 to 504, 63, 19 | owner: Dev | status: idle (0 / 0)"));

        this.world.run("give @s minecraft:sand 9", "use 502 64 0", "quick 54", "close");
        Container chest = (BeeBuilderChestBlockEntity) this.world.level().m_7702_(new BlockPos(502, 64, 0));
        // All 9 sand are used, so the block that held water is filled too.
        this.tickUntil(() -> count(chest, sand) == 0 && this.countBlocks(holeMin, holeMax, Blocks.SAND) == 9, 1200);
    }

    @Test
    void idleBeesFlyAboutVisitFlowersAndRestInTheHive() {
        ConstructionBeeEntity bee = this.release(BeeSpecies.CONSTRUCTION, 600, 1);
        this.world.run("setblock 603 64 2 minecraft:poppy");
        Set<String> goals = new HashSet<>();
        List<String> idle = List.of("off_duty_random_flight", "off_duty_flower_visit", "waiting_inside_hive");
        // At most 4800 steps of 5 ticks, which is one 24000-tick day; the loop stops once all
        // three idle goals have been seen.
        for (int step = 0; step < 4800 && !goals.containsAll(idle); step++) {
            this.world.run("tick 5");
            goals.add(bee.getCurrentGoal());
            // The bee must stay within 10 blocks of the point above its hive the whole time.
            assertTrue(bee.m_20238_(new Vec3(600.5, 65, 0.5)) < 10 * 10, "it keeps near home");
        }
        assertTrue(goals.containsAll(idle), goals.toString());
    }

    @Test
    void theTransferPlanTakesTheNearestOwnedShippingStackCappedAtCapacityThatAReceivingChestInRangeHasRoomFor() {
        ServerLevel level = this.world.level();
        UUID dev = this.world.player().m_20148_(), other = UUID.randomUUID();
        BlockPos home = new BlockPos(700, 64, 0);
        // Shipping chests sit 3, 10 and 17 blocks east of home; the receiving chest 4 blocks west
        // starts out owned by another player.
        BeeLogisticsChestBlockEntity near = this.logisticsChest(703, true, dev), far = this.logisticsChest(710, true, dev);
        BeeLogisticsChestBlockEntity outOfRange = this.logisticsChest(717, true, dev), receiving = this.logisticsChest(696, false, other);
        near.m_6836_(0, new ItemStack(dirt, 10));
        near.m_6836_(1, new ItemStack(cobblestone, 10));
        far.m_6836_(0, new ItemStack(cobblestone, 30));
        outOfRange.m_6836_(0, new ItemStack(sand, 5));

        assertNull(BeeLogisticsChestAccess.findTransferPlan(level, home, dev, 4), "the receiving chest is another player's");
        receiving.setOwner(dev, "Dev");
        assertNull(BeeLogisticsChestAccess.findTransferPlan(level, home, null, 4), "a hive without owner");
        // A capacity of 0 yields no plan.
        assertNull(BeeLogisticsChestAccess.findTransferPlan(level, home, dev, 0));

        BeeLogisticsChestAccess.TransferPlan plan = BeeLogisticsChestAccess.findTransferPlan(level, home, dev, 4);
        assertEquals(new BlockPos(703, 64, 0), plan.shippingChestPos());
        assertEquals(new BlockPos(696, 64, 0), plan.receivingChestPos());
        assertEquals(dirt, plan.plannedStack().m_41720_());
        // The nearest shipping chest is chosen and its first stack, 10 dirt, is capped at the
        // capacity of 4.
        assertEquals(4, plan.plannedStack().m_41613_());

        // A full receiving chest that still takes cobblestone: the dirt is passed over.
        for (int slot = 0; slot < 27; slot++) {
            receiving.m_6836_(slot, new ItemStack(slot == 26 ? cobblestone : sand, slot == 26 ? 60 : 64));
        }
        plan = BeeLogisticsChestAccess.findTransferPlan(level, home, dev, 64);
        assertEquals(cobblestone, plan.plannedStack().m_41720_());
        // With capacity 64 the whole stack of 10 is planned, because it is less than the capacity.
        assertEquals(10, plan.plannedStack().m_41613_());
        ItemStack taken = BeeLogisticsChestAccess.extractPlannedStack(level, home, dev, plan.shippingChestPos(), plan.receivingChestPos(), plan.plannedStack(), 64);
        assertEquals(10, taken.m_41613_());
        // Slot 26 has room for 4 of the 10, so 6 come back as the remainder.
        assertEquals(6, BeeLogisticsChestAccess.depositIntoReceivingChest(level, home, dev, plan.receivingChestPos(), taken).m_41613_());
        // This deposit, made for the other owner into the now full chest, returns all 5 sand.
        assertEquals(5, BeeLogisticsChestAccess.depositIntoReceivingChest(level, home, other, plan.receivingChestPos(), new ItemStack(sand, 5)).m_41613_());
        assertTrue(BeeLogisticsChestAccess.extractPlannedStack(level, home, dev, new BlockPos(717, 64, 0), plan.receivingChestPos(),
                new ItemStack(sand, 5), 4).m_41619_(), "a shipping chest 17 blocks off is out of range");
        // The refused extraction leaves the out-of-range chest's 5 sand in place.
        assertEquals(5, count(outOfRange, sand));
    }

    @Test
    void theFinderPlanSkipsItemsStillOnPickupDelayTakesTheNearestUpToCapacityAndNeedsRoom() {
        ServerLevel level = this.world.level();
        BlockPos home = new BlockPos(800, 64, 0);
        // The cobblestone at 802 is closest but its pickup delay is 40; the dirt at 805 has none.
        ItemEntity delayed = this.drop(802, new ItemStack(cobblestone, 5), 40), near = this.drop(805, new ItemStack(dirt, 5), 0);
        this.drop(812, new ItemStack(sand, 5), 0);
        this.drop(817, new ItemStack(sand, 5), 0);
        // A plan needs a builder chest, so none is made without one.
        assertNull(BeeDroppedItemAccess.findCollectionPlan(level, home, 3), "no builder chest");

        this.world.run("setblock 798 64 0 beeworkforce:bee_builder_chest");
        Container chest = (BeeBuilderChestBlockEntity) level.m_7702_(new BlockPos(798, 64, 0));
        BeeDroppedItemAccess.CollectionPlan plan = BeeDroppedItemAccess.findCollectionPlan(level, home, 3);
        assertEquals(near, plan.itemEntity());
        // Capacity 3 caps the planned stack of 5 at 3.
        assertEquals(3, plan.plannedStack().m_41613_());
        assertEquals(3, BeeDroppedItemAccess.extractPlannedStack(near, plan.plannedStack(), 3).m_41613_());
        assertEquals(2, near.m_32055_().m_41613_(), "the rest stays on the ground");
        // An item still on pickup delay gives an empty stack when extracted.
        assertTrue(BeeDroppedItemAccess.extractPlannedStack(delayed, new ItemStack(cobblestone, 5), 3).m_41619_());

        // Dirt fills every slot, one with room left: the dirt still goes in, the sand at 812 is passed over.
        for (int slot = 0; slot < chest.m_6643_(); slot++) {
            chest.m_6836_(slot, new ItemStack(dirt, slot == 0 ? 60 : 64));
        }
        assertEquals(near, BeeDroppedItemAccess.findCollectionPlan(level, home, 3).itemEntity());
        near.m_146870_();
        // With the dirt gone, the only items left are sand, which the full chest has no room for,
        // so there is no plan.
        assertNull(BeeDroppedItemAccess.findCollectionPlan(level, home, 3));
    }

    @Test
    void theWorksiteAreaFollowsTheFacingAndTheType() {
        BlockPos site = new BlockPos(900, 64, 0);
        // Forward along the facing and to its right, 16 blocks each, down from the block below the site.
        assertArea(BeeWorksiteArea.mining(site, Direction.EAST), 900, 48, 0, 915, 63, 15);
        // South: forward is +z and right is −x, so x runs 885 to 900 and z runs 0 to 15.
        assertArea(BeeWorksiteArea.mining(site, Direction.SOUTH), 885, 48, 0, 900, 63, 15);
        assertArea(BeeWorksiteArea.mining(site, Direction.WEST), 885, 48, -15, 900, 63, 0);
        assertArea(BeeWorksiteArea.mining(site, Direction.NORTH), 900, 48, -15, 915, 63, 0);
        // Up is not horizontal and gives the same area as east.
        assertArea(BeeWorksiteArea.mining(site, Direction.UP), 900, 48, 0, 915, 63, 15);
        assertArea(BeeWorksiteArea.landfill(site, Direction.WEST), 885, 63, -15, 900, 63, 0);
        assertTrue(BeeWorksiteArea.landfill(site, Direction.EAST).contains(new BlockPos(915, 63, 15)));
        // A landfill area is the single layer at y 63, so y 62 lies outside it.
        assertFalse(BeeWorksiteArea.landfill(site, Direction.EAST).contains(new BlockPos(915, 62, 15)));

        // Each block takes its facing from where the player looks: the landfill block faces west
        // and the mining block faces north.
        this.world.run("give @s beeworkforce:bee_landfill_block", "give @s beeworkforce:bee_mining_block", "look west",
                "place 900 64 0", "select 1", "look north", "place 930 64 0");
        BeeWorksiteBlockEntity landfill = (BeeWorksiteBlockEntity) this.world.level().m_7702_(new BlockPos(900, 64, 0));
        BeeWorksiteBlockEntity mining = (BeeWorksiteBlockEntity) this.world.level().m_7702_(new BlockPos(930, 64, 0));
        assertEquals(BeeWorksiteType.LANDFILL, landfill.getWorksiteType());
        assertEquals(BeeWorksiteArea.landfill(site, Direction.WEST), landfill.getWorkArea());
        assertEquals(BeeWorksiteType.MINING, mining.getWorksiteType());
        assertEquals(Direction.NORTH, mining.getWorkFacing());

        // Mining work goes only to a site of the hive's owner, and only with a builder chest by the hive.
        ServerLevel level = this.world.level();
        BlockPos home = new BlockPos(930, 64, 4);
        // The stone at 930, 63, −1 lies in the north-facing area of the mining block at 930; the
        // hive starts out owned by the debug owner, and the builder chest stands 2 blocks from it.
        this.world.run("setblock 930 64 4 minecraft:beehive", "beeworkforce debug hive_owner set_dummy 930 64 4",
                "setblock 930 63 -1 minecraft:stone", "setblock 930 64 6 beeworkforce:bee_builder_chest");
        assertFalse(WorkReservationService.tryReserveNextMiningWork(level, home, UUID.randomUUID()).hasWork(), "another player's site");
        this.world.run("beeworkforce debug hive_owner set_self 930 64 4");
        // With the hive now owned by the player, the one stone block in the area becomes the
        // target.
        assertEquals(new BlockPos(930, 63, -1), WorkReservationService.tryReserveNextMiningWork(level, home, UUID.randomUUID()).targetPos());
        this.world.run("setblock 930 64 6 minecraft:air");
        assertFalse(WorkReservationService.tryReserveNextMiningWork(level, home, UUID.randomUUID()).hasWork(), "no builder chest");
    }

    /** A bee stack as the creative tab makes it, released on a fresh vanilla hive at (x, 64, 0). */
    private ConstructionBeeEntity release(BeeSpecies species, int x, int carryCapacity) {
        // The stack is set up in slot 8 so that slots 0 onward stay free for the test; slot 0 is
        // selected again afterwards.
        ItemStack stack = new ItemStack(ModItems.CONSTRUCTION_BEE_ITEM.get());
        ConstructionBeeItemData.ensureInitialized(stack);
        ConstructionBeeItemData.setBeeSpecies(stack, species);
        ConstructionBeeItemData.setCarryCapacity(stack, carryCapacity);
        this.world.player().getInventory().m_6836_(8, stack);
        String output = this.world.run("setblock " + x + " 64 0 minecraft:beehive", "select 8", "use " + x + " 64 0", "select 0");
        // Only a fresh hive shows 1 / 3, so this also checks that nothing else is registered at x.
        assertTrue(output.contains("registered to this hive (1 / 3)"), output);
        BlockPos home = new BlockPos(x, 64, 0);
        // Returns the first bee at the new home and fails if none joined.
        return this.world.level().getWorldState().entities().stream()
                .filter(entity -> entity instanceof ConstructionBeeEntity bee && bee.hasBeeWorkforceHome(home))
                .map(ConstructionBeeEntity.class::cast).findFirst().orElseThrow();
    }

    private void tickUntil(BooleanSupplier done, int rounds) {
        // The condition is checked before each round, so a condition already met costs no ticks.
        for (int round = 0; round < rounds && !done.getAsBoolean(); round++) {
            this.world.run("tick 20");
        }
        // The message gives the budget in ticks, for example 120 rounds as 2400 ticks.
        assertTrue(done.getAsBoolean(), "done within " + rounds * 20 + " ticks");
    }

    private Container chest(int x) {
        return (Container) this.world.level().m_7702_(new BlockPos(x, 64, 0));
    }

    private BeeLogisticsChestBlockEntity logisticsChest(int x, boolean shipping, UUID owner) {
        Block block = shipping ? ModBlocks.BEE_SHIPPING_CHEST.get() : ModBlocks.BEE_RECEIVING_CHEST.get();
        // The block is set directly rather than placed by the player; flag 3 sends block updates
        // and notifies clients.
        this.world.level().m_7731_(new BlockPos(x, 64, 0), block.m_49966_(), 3);
        BeeLogisticsChestBlockEntity chest = (BeeLogisticsChestBlockEntity) this.world.level().m_7702_(new BlockPos(x, 64, 0));
        // Setting the owner is what makes the chest count for a hive of that UUID.
        chest.setOwner(owner, "someone");
        return chest;
    }

    private ItemEntity drop(int x, ItemStack stack, int pickupDelay) {
        // The item is centred on the block at (x, 64, 0) so distances to home are whole blocks.
        ItemEntity entity = new ItemEntity(this.world.level(), x + 0.5, 64, 0.5, stack);
        // The delay is set before the item is added, so the plans see it from the start.
        entity.setPickUpDelay(pickupDelay);
        this.world.level().m_7967_(entity);
        return entity;
    }

    private List<ItemEntity> itemsIn(AABB box) {
        // Removed entities are left out, so items that were picked up no longer count.
        return this.world.level().m_6443_(ItemEntity.class, box, entity -> !entity.m_213877_());
    }

    private int countBlocks(BlockPos from, BlockPos to, Block block) {
        int count = 0;
        // The box includes both corners: 403 to 404, 62 to 63, 4 to 5 gives 8 positions.
        for (BlockPos pos : BlockPos.m_121940_(from, to)) {
            count += this.world.level().m_8055_(pos).m_60713_(block) ? 1 : 0;
        }
        return count;
    }

    private int honeyLevel(int x) {
        // Reads the hive's block-state property that the forager test treats as the honey level.
        return this.world.level().m_8055_(new BlockPos(x, 64, 0)).m_61143_(BeehiveBlock.f_49564_);
    }

    private static int count(Container container, Item item) {
        int count = 0;
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            // Counts the matching item across every slot, ignoring other items.
            count += container.m_8020_(slot).m_41720_() == item ? container.m_8020_(slot).m_41613_() : 0;
        }
        return count;
    }

    private static void assertArea(BeeWorksiteArea area, int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        // The area's toString is used as the failure message, so a wrong corner shows the whole
        // area.
        assertEquals(new BlockPos(minX, minY, minZ), area.min(), area.toString());
        assertEquals(new BlockPos(maxX, maxY, maxZ), area.max(), area.toString());
    }

    private static Item item(String id) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
    }
}
