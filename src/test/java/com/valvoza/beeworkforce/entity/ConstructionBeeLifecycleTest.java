/*
 * Drives the game world through console commands to check how construction bees are made from
 * vanilla bees, released on hives, inspected, healed, collected, spent and recovered after their
 * hive is lost or the world is saved and read back. Most tests release a bee item on a hive, then
 * check three things: the chat and action-bar output, the bee entity, and the hive and recovery
 * records. Bees are looked up by the home they hold and other entities by their x position. Two
 * static event-bus listeners let one test refuse bee joins and another test inspect every bee join
 * event, including canceled ones.
 */
package com.valvoza.beeworkforce.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import com.valvoza.beeworkforce.TestWorld;
import com.valvoza.beeworkforce.bee.BeeSpecies;
import com.valvoza.beeworkforce.data.BeeWorkforceHiveData;
import com.valvoza.beeworkforce.data.ConstructionBeeRecoveryData;
import com.valvoza.beeworkforce.data.ConstructionBeeRecoveryData.RecoveryLedgerState;
import com.valvoza.beeworkforce.enchantment.BeeEnchantmentEffects;
import com.valvoza.beeworkforce.item.ConstructionBeeItemData;
import com.valvoza.beeworkforce.registry.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Making, releasing, tending and losing construction bees, as the console drives them; each test keeps to its own x range. */
class ConstructionBeeLifecycleTest {
    /**
     * Read by the NORMAL-priority listener; the refusal test sets it only inside try/finally, so
     * bees can join again in every later test even if that test fails.
     */
    private static final AtomicBoolean REFUSE_BEE_JOINS = new AtomicBoolean();
    /**
     * Filled by the LOWEST-priority listener with every construction bee join, across all tests;
     * the reload test clears it first so it only sees the joins that its own reload causes.
     */
    private static final List<EntityJoinLevelEvent> BEE_JOINS = new ArrayList<>();

    static {
        // One listener refuses bees while a test asks it to; the last one sees every bee join, canceled or not.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, EntityJoinLevelEvent.class, event -> {
            if (REFUSE_BEE_JOINS.get() && event.getEntity() instanceof ConstructionBeeEntity) {
                event.setCanceled(true);
            }
        });
        // The true argument makes this listener receive events that were already canceled, so the
        // reload test can see the mod's own refusal on the copy's event.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, EntityJoinLevelEvent.class, event -> {
            if (event.getEntity() instanceof ConstructionBeeEntity) {
                BEE_JOINS.add(event);
            }
        });
    }

    private final TestWorld world = TestWorld.get();

    /**
     * Runs before each test so every test starts on slot 0 and not sneaking; a sneaking empty hand
     * collects a bee instead of printing its status.
     */
    @BeforeEach
    void emptyHandsStanding() {
        this.world.player().getInventory().m_6211_();
        this.world.run("select 0", "sneak off");
    }

    @Test
    void honeyTurnsAVanillaBeeIntoABeeItemOfItsSpecies() {
        // Builder honey lands in slot 0 (two of them, stacked), forager honey in slot 1 and combat
        // honey in slot 2; the last interaction goes back to slot 0 to try the builder honey on
        // the zombie.
        this.world.run("give @s beeworkforce:builder_honey 2", "give @s beeworkforce:forager_honey", "give @s beeworkforce:combat_honey",
                "summon minecraft:bee 100 64 0", "summon minecraft:bee 102 64 0", "summon minecraft:bee 104 64 0", "summon minecraft:zombie 106 64 0");
        String output = this.world.run(
                "interact " + this.entityAt(100).m_19879_(),
                "select 1", "interact " + this.entityAt(102).m_19879_(),
                "select 2", "interact " + this.entityAt(104).m_19879_(),
                "select 0", "interact " + this.entityAt(106).m_19879_());

        assertTrue(output.contains("[action bar] Converted the bee into a new Construction Bee."), output);
        assertTrue(output.contains("[action bar] Converted the bee into a new Honey Forager Bee."), output);
        assertTrue(output.contains("[action bar] Converted the bee into a new Combat Bee."), output);
        assertTrue(output.endsWith("interaction: PASS\n"), "a zombie is left alone: " + output);
        // entityAt returns null once an entity is removed, so null at 100, 102 and 104 means each
        // vanilla bee was consumed.
        assertTrue(this.entityAt(106) != null && this.entityAt(100) == null && this.entityAt(102) == null && this.entityAt(104) == null,
                "the bees are gone, the zombie stays");
        List<BeeSpecies> species = new ArrayList<>();
        for (ItemStack stack : this.world.player().getInventory().items) {
            if (stack.m_41720_() == ModItems.CONSTRUCTION_BEE_ITEM.get()) {
                species.add(ConstructionBeeItemData.getBeeSpecies(stack));
                // Each new bee item starts with 100 remaining actions, whatever its species.
                assertEquals(100, ConstructionBeeItemData.getRemainingActions(stack));
            }
        }
        assertEquals(3, species.size());
        assertTrue(species.containsAll(List.of(BeeSpecies.CONSTRUCTION, BeeSpecies.HONEY_FORAGER, BeeSpecies.COMBAT)), species.toString());
        // One builder honey was used on a bee, none on the zombie; the other two honeys are gone.
        assertEquals(1, this.world.player().getInventory().m_8020_(0).m_41613_());
    }

    @Test
    void theBeeItemReleasesABeeRegisteredToTheHiveThatStaysAtHome() {
        // Bee items land one per slot, so the release uses the item in slot 0.
        BlockPos hive = new BlockPos(200, 64, 0);
        this.world.run("setblock 200 64 0 minecraft:beehive", "give @s beeworkforce:construction_bee_item");
        String output = this.world.run("use 200 64 0");

        assertTrue(output.contains("[action bar] Construction Bee registered to this hive (1 / 3)."), output);
        assertTrue(this.world.player().getInventory().m_8020_(0).m_41619_(), "the item is used up");
        ConstructionBeeEntity bee = this.beeOf(hive).get(0);
        // The bee spawns centred on the hive's x and 1.25 above the block's base: y 64 gives
        // 65.25.
        assertEquals(200.5, bee.m_20185_());
        assertEquals(65.25, bee.m_20186_());
        assertEquals(this.world.player().m_20148_(), bee.getHiveOwnerUuid());
        BeeWorkforceHiveData hives = BeeWorkforceHiveData.get(this.world.level());
        assertEquals(this.world.player().m_20148_(), hives.getOwnerUuid(hive));

        this.world.run("tick 200");
        assertTrue(bee.m_6084_() && hives.isBeeRegistered(hive, bee.m_20148_()));
        // Squared distances are compared, so 16 * 16 stands for 16 blocks from the hive centre.
        assertTrue(bee.m_20238_(Vec3.m_82512_(hive)) < 16 * 16, "it keeps near its hive");
        assertEquals(RecoveryLedgerState.ACTIVE, this.ledger().getRecord(bee.m_20148_()).state());
    }

    @Test
    void releaseIsRefusedOnAFullHiveAnotherOwnersHiveAndAFailedSpawn() {
        this.world.run("setblock 250 64 0 minecraft:beehive", "setblock 254 64 0 minecraft:bee_nest",
                "beeworkforce debug hive_owner set_dummy 254 64 0", "setblock 258 64 0 minecraft:beehive",
                "give @s beeworkforce:construction_bee_item 4");
        // Slots 0 to 2 fill the hive at 250 up to 3 / 3; slot 3 is refused there because the hive
        // is full, then refused at 254 because that nest belongs to the debug owner.
        String output = this.world.run("use 250 64 0", "select 1", "use 250 64 0", "select 2", "use 250 64 0", "select 3", "use 250 64 0",
                "use 254 64 0");
        REFUSE_BEE_JOINS.set(true);
        try {
            // Slot 3 is still selected, so the same item is tried a third time, now with its spawn
            // canceled by the static listener.
            output += this.world.run("use 258 64 0");
        } finally {
            REFUSE_BEE_JOINS.set(false);
        }

        assertTrue(output.contains("(3 / 3)"), output);
        assertTrue(output.contains("[action bar] This hive is full: it holds at most 3 bees."), output);
        assertTrue(output.contains("[action bar] This hive belongs to DebugOwner."), output);
        assertTrue(output.contains("[action bar] The bee could not be released here."), output);
        assertEquals(3, this.beeOf(new BlockPos(250, 64, 0)).size());
        assertTrue(this.beeOf(new BlockPos(254, 64, 0)).isEmpty() && this.beeOf(new BlockPos(258, 64, 0)).isEmpty());
        // After all three refusals slot 3 still holds its item.
        assertFalse(this.world.player().getInventory().m_8020_(3).m_41619_(), "every refusal keeps the item");
        // A canceled spawn leaves no registration behind at the hive.
        assertEquals(0, BeeWorkforceHiveData.get(this.world.level()).getRegisteredBeeCount(new BlockPos(258, 64, 0)));
    }

    @Test
    void theItemUsedOnAnotherBlockOpensTheStatusScreenAndAnEmptyHandPrintsTheBeesStatus() {
        this.world.run("setblock 300 64 0 minecraft:beehive", "setblock 302 64 0 minecraft:stone", "give @s beeworkforce:construction_bee_item 2");
        // Using the bee item on a block that is not a hive opens the status screen.
        String screen = this.world.run("use 302 64 0", "screen", "close");
        assertTrue(screen.contains("screen: Construction Bee Status (ConstructionBeeStatusScreen)"), screen);
        assertEquals(2, this.countBeeItems(), "opening the screen uses nothing up");

        // Slot 5 is empty, so the next interaction is with an empty hand while standing, which
        // prints the status in chat.
        this.world.run("use 300 64 0", "select 5");
        String status = this.world.run("interact " + this.beeOf(new BlockPos(300, 64, 0)).get(0).m_19879_());
        assertTrue(status.contains("[chat] Bee Status\n[chat] Type: Construction Bee\n[chat] Home: 300, 64, 0\n[chat] Owner: Dev\n"
                + "[chat] Remaining life: 100 / 100 actions\n"), status);
    }

    @Test
    void theNetOrASneakingEmptyHandCollectsTheBeeWithItsStatsEnchantmentsAndName() {
        BlockPos hive = new BlockPos(400, 64, 0);
        // Two items in slots 0 and 1 give two bees at one hive; the test takes the first bee in
        // the world's entity list as the one to net.
        this.world.run("setblock 400 64 0 minecraft:beehive", "give @s beeworkforce:construction_bee_item 2", "use 400 64 0", "select 1", "use 400 64 0");
        ConstructionBeeEntity netted = this.beeOf(hive).get(0);
        ConstructionBeeEntity handPicked = this.beeOf(hive).get(1);
        netted.m_6593_(Component.m_237113_("Bzzt"));
        netted.setBeeEnchantments(BeeEnchantmentEffects.createSingleEnchantmentTag(BeeEnchantmentEffects.RAIN_TOLERANCE_ID));
        netted.setRemainingActions(42);
        netted.setBeeWorkforceMaxHealth(14.0F);

        // The net goes into slot 0, which the first release emptied; slot 8 is empty, so the
        // second pickup is done with a sneaking empty hand.
        this.world.player().getInventory().m_6836_(0, new ItemStack(ModItems.BEE_CATCHING_NET.get()));
        String output = this.world.run("select 0", "interact " + netted.m_19879_(), "select 8", "sneak on", "interact " + handPicked.m_19879_());

        // Splitting with limit -1 keeps trailing empty pieces, so the number of pieces minus one
        // is the number of times the message appears.
        assertEquals(2, output.split("\\[action bar] Picked up the Construction Bee\\.", -1).length - 1, output);
        assertTrue(netted.m_213877_() && handPicked.m_213877_());
        // Only the netted bee was renamed, so its stack is picked by the name filter; its name, 42
        // actions, 14 max health and rain tolerance must all carry over to the item.
        ItemStack item = this.beeItems().stream().filter(ItemStack::m_41788_).findFirst().orElseThrow();
        assertEquals("Bzzt", item.m_41786_().getString());
        assertEquals(42, ConstructionBeeItemData.getRemainingActions(item));
        assertEquals(14.0F, ConstructionBeeItemData.getMaxHealth(item));
        assertTrue(BeeEnchantmentEffects.hasEnchantment(BeeEnchantmentEffects.copyEnchantmentsFromStack(item), BeeEnchantmentEffects.RAIN_TOLERANCE_ID));
        assertEquals(2, this.countBeeItems());
        // Both pickups take their bees off the hive, so no bee stays registered there.
        assertEquals(0, BeeWorkforceHiveData.get(this.world.level()).getRegisteredBeeCount(hive));
        assertEquals(RecoveryLedgerState.RETIRED, this.ledger().getRecord(netted.m_20148_()).state());
    }

    @Test
    void honeycombHealsAHurtBeeByThreeAndAFullOneKeepsTheComb() {
        this.world.run("setblock 500 64 0 minecraft:beehive", "give @s beeworkforce:construction_bee_item", "use 500 64 0");
        ConstructionBeeEntity bee = this.beeOf(new BlockPos(500, 64, 0)).get(0);
        // The bee item in slot 0 was used up, so the two honeycombs go into slot 0.
        this.world.run("give @s minecraft:honeycomb 2");
        String full = this.world.run("interact " + bee.m_19879_());
        assertTrue(full.contains("[action bar] Construction Bee is already at full health."), full);
        // A bee at full health takes no honeycomb.
        assertEquals(2, this.world.player().getInventory().m_8020_(0).m_41613_());

        this.hitUntilHealth(bee, 6.0F);
        String healed = this.world.run("interact " + bee.m_19879_());
        assertTrue(healed.contains("[action bar] Construction Bee was healed by 3.0 health."), healed);
        // Health 6 healed by 3 gives exactly 9, which means the hits stopped at exactly 6.
        assertEquals(9.0F, bee.m_21223_());
        assertEquals(1, this.world.player().getInventory().m_8020_(0).m_41613_());
        // Near full it heals only what is missing.
        assertTrue(this.world.run("interact " + bee.m_19879_()).contains("healed by 1.0 health."));
    }

    @Test
    void everyThirdCombatHitSpendsAnActionAndTheLastOneDropsTheCargoAndEndsTheBee() {
        BlockPos hive = new BlockPos(600, 64, 0);
        this.world.run("setblock 600 64 0 minecraft:beehive", "give @s beeworkforce:construction_bee_item", "use 600 64 0");
        ConstructionBeeEntity bee = this.beeOf(hive).get(0);
        // Two actions left, so the second spent action ends the bee.
        bee.setRemainingActions(2);

        // The default lifetimeMode NORMAL spends one action every 3 counted actions.
        this.hitUntilHealth(bee, 8.0F);
        // Falling to 8 health leaves both actions; the hit that brings it to 7 is the third
        // counted action and spends one, and the progress counter goes back to 0.
        assertEquals(2, bee.getRemainingActions());
        this.hitUntilHealth(bee, 7.0F);
        assertEquals(1, bee.getRemainingActions());
        assertEquals(0, bee.getLifetimeConsumptionProgress());

        bee.setCarriedItem(new ItemStack(Items.DIAMOND));
        this.hitUntilHealth(bee, 5.0F);
        // Health 5 is two more counted actions, not yet a third, so the bee is still present.
        assertFalse(bee.m_213877_());
        this.hitUntilHealth(bee, 4.0F);
        assertTrue(bee.m_213877_() && bee.m_21223_() > 0.0F, "spent, not killed");
        // The carried diamond must drop within 2 blocks of the spent bee; 4.0 is that distance
        // squared.
        assertTrue(this.world.level().getWorldState().entities().stream().anyMatch(entity -> entity instanceof ItemEntity item
                && item.m_32055_().m_41720_() == Items.DIAMOND && entity.m_20238_(bee.m_20182_()) < 4.0));
        assertFalse(BeeWorkforceHiveData.get(this.world.level()).isBeeRegistered(hive, bee.m_20148_()));
        assertEquals(RecoveryLedgerState.RETIRED, this.ledger().getRecord(bee.m_20148_()).state());
    }

    @Test
    void aBrokenHivesBeeWaitsThenDiesAfter600TicksOrMovesToANearbyHiveWithRoom() {
        // Three cases: at 700 no other hive; at 740 a free hive of the same owner at 742; at 780 a
        // neighbour at 782 that belongs to the debug owner.
        this.world.run("setblock 700 64 0 minecraft:beehive", "setblock 740 64 0 minecraft:beehive", "setblock 742 64 0 minecraft:beehive",
                "setblock 780 64 0 minecraft:beehive", "setblock 782 64 0 minecraft:beehive", "beeworkforce debug hive_owner set_dummy 782 64 0",
                "give @s beeworkforce:construction_bee_item 3", "use 700 64 0", "select 1", "use 740 64 0", "select 2", "use 780 64 0", "tick 5");
        ConstructionBeeEntity alone = this.beeOf(new BlockPos(700, 64, 0)).get(0);
        ConstructionBeeEntity rescued = this.beeOf(new BlockPos(740, 64, 0)).get(0);
        ConstructionBeeEntity refused = this.beeOf(new BlockPos(780, 64, 0)).get(0);
        // Breaking the hives puts the bees into the waiting state, which the status of the lone
        // bee shows as its current task.
        String broken = this.world.run("break 700 64 0", "break 740 64 0", "break 780 64 0", "tick 5", "interact " + alone.m_19879_());

        assertTrue(broken.contains("[chat] Current task: Waiting: home is missing"), broken);
        assertFalse(BeeWorkforceHiveData.get(this.world.level()).hasOwner(new BlockPos(700, 64, 0)), "the hive's record is cleared");
        assertEquals(RecoveryLedgerState.HOME_MISSING_WAITING, this.ledger().getRecord(alone.m_20148_()).state());
        // 5 ticks plus 594 ticks is 599 ticks since the break, one short of the 600-tick deadline,
        // so the bee is still alive at full health.
        this.world.run("tick 594");
        assertTrue(alone.m_6084_() && alone.m_21223_() == 10.0F, "it waits out the 600 ticks");
        this.world.run("tick 1");
        assertFalse(alone.m_6084_());
        // The bee whose only neighbour is another owner's hive finds no new home and dies at the
        // same deadline.
        assertFalse(refused.m_6084_(), "a hive of another owner takes nobody in");
        // The bee at 740 has moved to the free hive at 742 and is registered there.
        assertTrue(rescued.m_6084_() && rescued.getBeeWorkforceHomePos().equals(new BlockPos(742, 64, 0)));
        assertTrue(BeeWorkforceHiveData.get(this.world.level()).isBeeRegistered(new BlockPos(742, 64, 0), rescued.m_20148_()));
        // The dead bee is only removed from the world after 25 more ticks.
        this.world.run("tick 25");
        assertTrue(alone.m_213877_());
        // The dead bee's retired record stays retired through its dying ticks.
        assertEquals(RecoveryLedgerState.RETIRED, this.ledger().getRecord(alone.m_20148_()).state());
        assertEquals(RecoveryLedgerState.ACTIVE, this.ledger().getRecord(rescued.m_20148_()).state());
    }

    @Test
    void anExplosionClearsTheHiveAndTellsItsBeeAndAPlacedHiveStartsAfresh() {
        this.world.run("setblock 800 64 0 minecraft:beehive", "give @s beeworkforce:construction_bee_item", "use 800 64 0", "tick 5");
        ConstructionBeeEntity bee = this.beeOf(new BlockPos(800, 64, 0)).get(0);
        // Raising health to 100 lets the bee survive the blast, so the test can check that it
        // learned of the lost home.
        bee.setBeeWorkforceMaxHealth(100.0F);
        bee.m_21153_(100.0F);
        // 81 ticks outlasts the TNT fuse, so the blast has happened before the checks.
        this.world.run("summon minecraft:tnt 800 64 1", "tick 81");

        assertTrue(this.world.run("block 800 64 0").contains("800 64 0: minecraft:air"));
        assertTrue(bee.m_6084_() && bee.hasHomeMissingDeathDeadline(), "the surviving bee knows its home is gone");
        assertFalse(BeeWorkforceHiveData.get(this.world.level()).hasOwner(new BlockPos(800, 64, 0)));

        // A hive put back where an owned record was left (setblock fires no break) gets a fresh identity and no owner.
        this.world.run("setblock 820 64 0 minecraft:beehive", "beeworkforce debug hive_owner set_dummy 820 64 0", "setblock 820 64 0 minecraft:air");
        this.world.run("give @s minecraft:beehive", "select 0");
        // Placing a beehive from the inventory runs the placement logic that setblock skips; the
        // new hive gets a BeeWorkforceHiveUuid and no owner, although an owned record was left at
        // that position.
        String placed = this.world.run("place 820 64 0", "blockdata 820 64 0", "beeworkforce debug hive_owner get 820 64 0");
        assertTrue(placed.contains("BeeWorkforceHiveUuid"), placed);
        assertTrue(placed.contains("[chat] The hive at 820 64 0 has no owner."), placed);
    }

    @Test
    void aSavedBeeReadBackWhileItsRestoredTwinLivesIsRefused() {
        BlockPos hive = new BlockPos(900, 64, 0);
        this.world.run("setblock 900 64 0 minecraft:beehive", "give @s beeworkforce:construction_bee_item", "use 900 64 0", "tick 1");
        ConstructionBeeEntity bee = this.beeOf(hive).get(0);
        ServerLevel level = this.world.level();
        // What stop writes is read back as on the next start: the saved copies join after the next tick.
        level.save();
        // Only the joins caused by the reload below are kept.
        BEE_JOINS.clear();
        level.loadSaved();
        this.world.run("tick 1");

        // The saved copy has the same UUID as the live bee, so it is found by UUID.
        EntityJoinLevelEvent copy = BEE_JOINS.stream().filter(event -> event.getEntity().m_20148_().equals(bee.m_20148_())).findFirst().orElseThrow();
        assertNotSame(bee, copy.getEntity());
        assertTrue(copy.isCanceled(), "the mod's own listener refuses the copy");
        // Looking up the UUID in the level still returns the original bee, and the hive has only
        // one bee.
        assertSame(bee, level.m_8791_(bee.m_20148_()));
        assertEquals(1, this.beeOf(hive).size());
        assertEquals(RecoveryLedgerState.ACTIVE, this.ledger().getRecord(bee.m_20148_()).state());
    }

    @Test
    void aBeeSavedAndReadBackKeepsItsHomeOwnerStatsCargoAndHealth() {
        BlockPos hive = new BlockPos(1000, 64, 0);
        // The combat honey in slot 0 turns the bee at 1002 into a bee item, which the test then
        // uses from slot 1.
        this.world.run("setblock 1000 64 0 minecraft:beehive", "give @s beeworkforce:combat_honey", "summon minecraft:bee 1002 64 0");
        this.world.run("interact " + this.entityAt(1002).m_19879_(), "select 1", "use 1000 64 0", "tick 1");
        ConstructionBeeEntity bee = this.beeOf(hive).get(0);
        bee.setBeeWorkforceMaxHealth(20.0F);
        bee.m_21153_(15.0F);
        bee.setCarryCapacity(4);
        bee.setCarriedItem(new ItemStack(Items.DIAMOND, 3));
        bee.setRemainingActions(42);
        bee.m_6593_(Component.m_237113_("Stinger"));
        UUID uuid = bee.m_20148_();
        // The world is saved, the bee leaves as its chunk would unload it (keeping its hive place), and the save is read back.
        this.world.level().save();
        bee.m_142687_(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        this.world.run("tick 1");
        this.world.level().loadSaved();
        this.world.run("tick 1");

        // After the reload, the UUID lookup returns a new entity rebuilt from the save.
        ConstructionBeeEntity loaded = (ConstructionBeeEntity) this.world.level().m_8791_(uuid);
        assertNotSame(bee, loaded);
        assertEquals(hive, loaded.getBeeWorkforceHomePos());
        assertEquals(BeeSpecies.COMBAT, loaded.getBeeSpecies());
        assertEquals(this.world.player().m_20148_(), loaded.getHiveOwnerUuid());
        assertEquals(42, loaded.getRemainingActions());
        assertEquals(20.0F, loaded.m_21233_());
        assertEquals(15.0F, loaded.m_21223_());
        assertEquals(3, loaded.getCarriedItem().m_41613_());
        assertEquals("Stinger", loaded.m_7755_().getString());
        assertTrue(loaded.isNoAi());
        // The loaded bee keeps the exact position that was saved.
        assertEquals(bee.m_20182_(), loaded.m_20182_());
        assertTrue(BeeWorkforceHiveData.get(this.world.level()).isBeeRegistered(hive, uuid));
    }

    /**
     * Stops when health reaches the target or the bee is removed; the cap of 40 swings keeps a bee
     * that is never hit from looping forever, and the assert then fails.
     */
    private void hitUntilHealth(ConstructionBeeEntity bee, float health) {
        // A hit may be dodged (5% at dodge 1), so the player swings until it lands.
        for (int swing = 0; swing < 40 && bee.m_21223_() > health && !bee.m_213877_(); swing++) {
            this.world.run("attack " + bee.m_19879_());
        }
        assertTrue(bee.m_21223_() <= health, "hits landed");
    }

    /**
     * Removed bees are left out, so bees that were picked up or spent no longer count; the list
     * follows the order of the world's entity list.
     */
    private List<ConstructionBeeEntity> beeOf(BlockPos home) {
        return this.world.level().getWorldState().entities().stream()
                .filter(entity -> entity instanceof ConstructionBeeEntity bee && !bee.m_213877_() && bee.hasBeeWorkforceHome(home))
                .map(ConstructionBeeEntity.class::cast).toList();
    }

    /**
     * Matches x + 0.5 exactly and skips removed entities; returns null when nothing is there,
     * which the honey test uses to check that a bee is gone.
     */
    private Entity entityAt(int x) {
        return this.world.level().getWorldState().entities().stream()
                .filter(entity -> !entity.m_213877_() && entity.m_20185_() == x + 0.5).findFirst().orElse(null);
    }

    private List<ItemStack> beeItems() {
        Inventory inventory = this.world.player().getInventory();
        // Only the main inventory list is searched, and every matching stack counts once.
        return inventory.items.stream().filter(stack -> stack.m_41720_() == ModItems.CONSTRUCTION_BEE_ITEM.get()).toList();
    }

    private int countBeeItems() {
        // Counts stacks, not items; bee items are one per slot, so this equals the number of bees
        // held.
        return this.beeItems().size();
    }

    private ConstructionBeeRecoveryData ledger() {
        return ConstructionBeeRecoveryData.get(this.world.level());
    }
}
