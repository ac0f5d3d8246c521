/*
 * Exercises the operator debug commands for hive owners, chunk loading tickets and bee recovery.
 * Commands run in two ways. Through world.run they run as the player, and their chat lines are
 * matched in order with assertLinesInOrder. Through console, one line runs from the server
 * console; its replies are kept in consoleOutput and its int result is returned, so counts can be
 * checked. Tests build state either with commands or directly through the hive data, the recovery
 * ledger and the chunk-loading helper, and then compare what the commands report with that state.
 */
package com.valvoza.beeworkforce.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.IntStream;

import com.valvoza.beeworkforce.TestWorld;
import com.valvoza.beeworkforce.data.BeeWorkforceHiveData;
import com.valvoza.beeworkforce.data.ConstructionBeeRecoveryData;
import com.valvoza.beeworkforce.data.ConstructionBeeRecoveryData.RecoveryLedgerState;
import com.valvoza.beeworkforce.data.ConstructionBeeRecoveryData.RecoveryRecord;
import com.valvoza.beeworkforce.entity.ConstructionBeeEntity;
import com.valvoza.beeworkforce.logic.BeeWorkforceChunkLoading;
import com.valvoza.beeworkforce.registry.ModItems;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.world.ForgeChunkManager;
import org.junit.jupiter.api.Test;

/** The operator's `/beeworkforce debug` commands, as the program registers them; each test keeps to its own area. */
class BeeWorkforceDebugCommandsTest {
    /**
     * The dimension id that every ledger record built by record carries.
     */
    private static final String OVERWORLD = "minecraft:overworld";
    private final TestWorld world = TestWorld.get();
    /**
     * Holds only the replies of the latest console call, because console clears it first.
     */
    private final List<String> consoleOutput = new ArrayList<>();

    /**
     * A set with a name stores that name. A set with only a UUID shows the UUID where the name
     * would be. set_self takes the running player, set_dummy a fixed debug owner, and clear
     * removes the owner, so get reads each state in turn.
     */
    @Test
    void hiveOwnerIsSetReadAndCleared() {
        String output = this.world.run(
                "setblock -20 64 -20 minecraft:beehive",
                "beeworkforce debug hive_owner set -20 64 -20 11111111-2222-3333-4444-555555555555 Alice Smith",
                "beeworkforce debug hive_owner get -20 64 -20",
                "beeworkforce debug hive_owner set -20 64 -20 11111111-2222-3333-4444-555555555555",
                "beeworkforce debug hive_owner get -20 64 -20",
                "beeworkforce debug hive_owner set_self -20 64 -20",
                "beeworkforce debug hive_owner get -20 64 -20",
                "beeworkforce debug hive_owner set_dummy -20 64 -20",
                "beeworkforce debug hive_owner get -20 64 -20",
                "beeworkforce debug hive_owner clear -20 64 -20",
                "beeworkforce debug hive_owner get -20 64 -20");
        // The player's own UUID, which set_self stores and get reports.
        String dev = this.world.player().m_20148_().toString();
        assertLinesInOrder(output,
                "[chat] Set the owner of the hive at -20 64 -20 to Alice Smith (11111111-2222-3333-4444-555555555555).",
                "[chat] The hive at -20 64 -20 is owned by Alice Smith (11111111-2222-3333-4444-555555555555).",
                "[chat] The hive at -20 64 -20 is owned by 11111111-2222-3333-4444-555555555555 (11111111-2222-3333-4444-555555555555).",
                "[chat] The hive at -20 64 -20 is owned by Dev (" + dev + ").",
                "[chat] The hive at -20 64 -20 is owned by DebugOwner (00000000-0000-0000-0000-000000000001).",
                "[chat] Cleared the owner of the hive at -20 64 -20.",
                "[chat] The hive at -20 64 -20 has no owner.");

        // The results count what was found: nothing left to clear or read, then an owner again.
        assertEquals(0, this.console("beeworkforce debug hive_owner clear -20 64 -20"));
        // Clearing a hive that has no owner returns 0 with this one reply and leaves the hive
        // ownerless.
        assertEquals(List.of("The hive at -20 64 -20 had no owner to clear."), this.consoleOutput);
        assertEquals(0, this.console("beeworkforce debug hive_owner get -20 64 -20"));
        // set_dummy succeeds with 1, and get then returns 1 because an owner exists again.
        assertEquals(1, this.console("beeworkforce debug hive_owner set_dummy -20 64 -20"));
        assertEquals(1, this.console("beeworkforce debug hive_owner get -20 64 -20"));
    }

    /**
     * The eleven targets at x 0 to 160 in steps of 16, with z 160, fall in chunks x 0 to 10 at
     * chunk z 10. The owner's block ticket holds all eleven as ticking chunks.
     */
    @Test
    void chunkloadListsChecksAndClearsTheForcedChunks() {
        ServerLevel level = this.world.level();
        BlockPos owner = new BlockPos(5, 64, 165);
        // Eleven chunks in a row along z 160: the list shows eight and counts the rest.
        List<BlockPos> targets = IntStream.range(0, 11).mapToObj(i -> new BlockPos(i * 16, 64, 160)).toList();
        BeeWorkforceChunkLoading.forceBuildWorkChunks(level, owner, owner, targets);
        assertEquals(11, ForgeChunkManager.getBlockTickets(level, "beeworkforce").get(owner).ticking().size());

        // Block 150 70 170 is in chunk (9, 10), one of the forced row. Block 5 64 200 is in chunk
        // (0, 12), outside it. clear_all then leaves the list empty.
        String output = this.world.run(
                "beeworkforce debug chunkload list",
                "beeworkforce debug chunkload check 150 70 170",
                "beeworkforce debug chunkload check 5 64 200",
                "beeworkforce debug chunkload clear_all",
                "beeworkforce debug chunkload list");
        assertLinesInOrder(output,
                "[chat] Chunk loading tickets: 1",
                "[chat] - minecraft:overworld: owner 5 64 165, home 5 64 165, 11 chunks: 0 10, 1 10, 2 10, 3 10, 4 10, 5 10, 6 10, 7 10 ... +3",
                "[chat] 150 70 170 (chunk 9, 10) is kept loaded by 1 tickets:",
                "[chat] - owner 5 64 165, home 5 64 165, 11 chunks",
                "[chat] No bee keeps 5 64 200 loaded (chunk 0, 12).",
                "[chat] Cleared chunk loading for 1 owners.",
                "[chat] No chunks are kept loaded by bees.");
        // clear_all removes every block ticket the mod holds, not only the chunks in this test's
        // row.
        assertTrue(ForgeChunkManager.getBlockTickets(level, "beeworkforce").isEmpty());

        // Two owners with no targets: the second sits 16 blocks further along z, and both use home
        // 5 64 165. The list, the check of chunk (0, 10) and the first clear_all each return 2; a
        // second clear_all finds nothing and returns 0.
        BeeWorkforceChunkLoading.forceBuildWorkChunks(level, owner, owner, List.of());
        BeeWorkforceChunkLoading.forceBuildWorkChunks(level, owner.m_7918_(0, 0, 16), owner, List.of());
        assertEquals(2, this.console("beeworkforce debug chunkload list"));
        assertEquals(2, this.console("beeworkforce debug chunkload check 0 0 160"));
        assertEquals(2, this.console("beeworkforce debug chunkload clear_all"));
        assertEquals(0, this.console("beeworkforce debug chunkload clear_all"));
    }

    /**
     * Builder honey turns a vanilla bee into a construction bee item, and using that item on the
     * hive releases it as a registered bee. While the bee is loaded, check skips it.
     * simulate_disappear removes it the way an unloading chunk would; after that, check lists it
     * as a candidate and restore spawns it again.
     */
    @Test
    void aVanishedBeeIsFoundAndRestoredAtItsHive() {
        BlockPos hive = new BlockPos(20, 64, -20);
        this.world.run("setblock 20 64 -20 minecraft:beehive", "summon minecraft:bee 22 64 -20", "give @s beeworkforce:builder_honey");
        // Finds the summoned vanilla bee within 4 blocks of the hive block.
        Entity vanillaBee = this.world.level().m_6443_(Entity.class, new AABB(hive).m_82400_(4.0D),
                entity -> entity.m_6095_() == EntityType.f_20550_).get(0);
        this.world.run("interact " + vanillaBee.m_19879_());
        // Only hotbar slots 0-8 are searched, because select takes a hotbar index.
        int slot = IntStream.range(0, 9)
                .filter(i -> this.world.player().getInventory().m_8020_(i).m_41720_() == ModItems.CONSTRUCTION_BEE_ITEM.get())
                .findFirst().orElseThrow();
        String released = this.world.run("select " + slot, "use 20 64 -20");
        assertTrue(released.contains("Construction Bee registered to this hive (1 / 3)."), released);
        ConstructionBeeEntity bee = this.constructionBeesNear(hive).get(0);
        String beeUuid = bee.m_20148_().toString();

        String output = this.world.run(
                "beeworkforce debug recovery check 20 64 -20",
                "beeworkforce debug recovery simulate_disappear 20 64 -20",
                "beeworkforce debug recovery check 20 64 -20",
                "beeworkforce debug recovery restore 20 64 -20",
                "entities");
        assertLinesInOrder(output,
                "[chat] Chunk at 20 64 -20 (1, -2): 1 records checked, 0 candidates, 1 skipped",
                "[chat] - skipped because entity_already_loaded: 1",
                "[chat] Removed bee " + beeUuid + " at 20 65 -20 as if its chunk had unloaded.",
                "[chat] Chunk at 20 64 -20 (1, -2): 1 records checked, 1 candidates, 0 skipped",
                "[chat] - bee " + beeUuid + " (active), home 20 64 -20, last seen at 20 65 -20",
                "[chat] Chunk at 20 64 -20 (1, -2): 1 records checked, 1 candidates, 1 restored, 0 skipped, 0 not restored",
                "[chat] - restored bee " + beeUuid + " (active), home 20 64 -20, last seen at 20 65 -20");
        // Removed as unloaded, not killed: the ledger kept the bee, and it comes back under its own UUID.
        assertTrue(bee.m_213877_());
        ConstructionBeeEntity restored = this.constructionBeesNear(hive).get(0);
        assertEquals(bee.m_20148_(), restored.m_20148_());
        assertTrue(output.contains("beeworkforce:construction_bee 'Construction Bee' at 20.5 65.8 -19.5"), output);
        assertEquals(RecoveryLedgerState.ACTIVE, ConstructionBeeRecoveryData.get(this.world.level()).getRecord(bee.m_20148_()).state());

        // From the console, the results count bees: one removed, one restored, then 0 once nothing
        // is missing, and 0 at z 20 where there is no bee.
        assertEquals(1, this.console("beeworkforce debug recovery simulate_disappear 20 64 -20"));
        assertEquals(1, this.console("beeworkforce debug recovery restore 20 64 -20"));
        assertEquals(0, this.console("beeworkforce debug recovery restore 20 64 -20"));
        assertEquals(0, this.console("beeworkforce debug recovery simulate_disappear 20 64 20"));
        assertEquals(List.of("No construction bee found near 20 64 20."), this.consoleOutput);
        ConstructionBeeRecoveryData ledger = ConstructionBeeRecoveryData.get(this.world.level());
        // summary returns the ledger's record count, and its first reply begins with that total.
        assertEquals(ledger.recordCount(), this.console("beeworkforce debug recovery summary"));
        assertTrue(this.consoleOutput.get(0).startsWith("Recovery records: " + ledger.recordCount() + " (active "), this.consoleOutput.toString());
    }

    /**
     * Seven records share chunk (2, 2). A loaded entity, a bee that isn't a member of the hive and
     * a passed deadline are each skipped. A waiting bee, a bee with a free hive nearby and a
     * registered bee become candidates. The retired record is neither.
     */
    @Test
    void recoverySkipsLoadedUnregisteredAndExpiredBees() {
        // Chunk (2, 2): x 32..47, z 32..47.
        ServerLevel level = this.world.level();
        ConstructionBeeRecoveryData ledger = ConstructionBeeRecoveryData.get(level);
        // The deadlines below are set relative to this game time, in ticks.
        long now = level.m_46467_();
        UUID owner = UUID.randomUUID();
        this.world.run("summon minecraft:bee 40 64 40", "setblock 44 64 44 minecraft:beehive", "setblock 38 64 38 minecraft:beehive");
        Entity living = this.world.level().m_6443_(Entity.class, new AABB(new BlockPos(40, 64, 40)).m_82400_(1.0D),
                entity -> entity.m_6095_() == EntityType.f_20550_).get(0);
        UUID registered = UUID.randomUUID();
        // Only this UUID is registered with the hive at 38 64 38. The record for the unregistered
        // bee has its home at 36 64 36, where no hive was placed.
        assertTrue(BeeWorkforceHiveData.get(level).registerBee(new BlockPos(38, 64, 38), owner, "Owner", registered, 3));

        // This record belongs to the vanilla bee that is alive in the chunk, so it is skipped as
        // already loaded.
        ledger.upsert(record(living.m_20148_(), owner, new BlockPos(38, 64, 38), RecoveryLedgerState.ACTIVE, false, 0));
        UUID unregistered = UUID.randomUUID();
        ledger.upsert(record(unregistered, owner, new BlockPos(36, 64, 36), RecoveryLedgerState.ACTIVE, false, 0));
        UUID expired = UUID.randomUUID();
        // A deadline equal to the current time already counts as expired.
        ledger.upsert(record(expired, owner, new BlockPos(34, 64, 34), RecoveryLedgerState.HOME_MISSING_WAITING, true, now));
        UUID waiting = UUID.randomUUID();
        // A deadline 600 ticks ahead is still open, so this waiting bee is a candidate.
        ledger.upsert(record(waiting, owner, new BlockPos(35, 64, 35), RecoveryLedgerState.HOME_MISSING_WAITING, true, now + 600));
        // Past its deadline, but a free hive lies within 3 blocks of where it was last seen.
        UUID rescued = UUID.randomUUID();
        // Its last-seen position is 2 blocks from the hive at 44 64 44.
        ledger.upsert(record(rescued, owner, new BlockPos(42, 64, 44), RecoveryLedgerState.HOME_MISSING_WAITING, true, now - 1));
        ledger.upsert(record(registered, owner, new BlockPos(38, 64, 38), RecoveryLedgerState.ACTIVE, false, 0));
        // This retired record is neither a candidate nor a skip in the counts below.
        ledger.upsert(record(UUID.randomUUID(), owner, new BlockPos(38, 64, 38), RecoveryLedgerState.RETIRED, false, 0));

        // The result 3 is the candidate count. The first reply adds them up: six checked, three
        // candidates plus three skips.
        assertEquals(3, this.console("beeworkforce debug recovery check 40 64 40"));
        assertEquals("Chunk at 40 64 40 (2, 2): 6 records checked, 3 candidates, 3 skipped", this.consoleOutput.get(0));
        assertTrue(this.consoleOutput.containsAll(List.of(
                "- skipped because entity_already_loaded: 1",
                "- skipped because hive_membership_mismatch: 1",
                "- skipped because home_missing_deadline_expired: 1")), this.consoleOutput.toString());
        List<String> candidates = this.consoleOutput.stream().filter(line -> line.startsWith("- bee ")).toList();
        assertEquals(3, candidates.size());
        // Each of the three expected candidates must appear in some "- bee" line.
        for (UUID candidate : List.of(waiting, rescued, registered)) {
            assertTrue(candidates.stream().anyMatch(line -> line.contains(candidate.toString())), candidates.toString());
        }

        // Restore brings back exactly the candidates: a waiting bee above its home, others where last seen.
        assertEquals(3, this.console("beeworkforce debug recovery restore 40 64 40"));
        // All three candidates are restored, none fail, and the three skips are reported again.
        assertEquals("Chunk at 40 64 40 (2, 2): 6 records checked, 3 candidates, 3 restored, 3 skipped, 0 not restored", this.consoleOutput.get(0));
        // The waiting bee appears at its home block's center, 1.25 above y 64. The registered bee
        // appears at its last-seen block's center, 0.75 above.
        assertEquals(new Vec3(35.5D, 65.25D, 35.5D), level.m_8791_(waiting).m_20182_());
        assertEquals(new Vec3(38.5D, 64.75D, 38.5D), level.m_8791_(registered).m_20182_());
        // The expired and unregistered bees are not spawned, so no entity has their UUIDs.
        assertNull(level.m_8791_(expired));
        assertNull(level.m_8791_(unregistered));
    }

    /**
     * Running debug commands needs both a player, for the commands that act as one, and operator
     * level 2.
     */
    @Test
    void theConsoleWithoutAPlayerAndAnOperatorBelowLevelTwoAreRefused() {
        this.world.run("setblock -40 64 20 minecraft:beehive");

        // The console is an operator but no player.
        assertEquals(0, this.console("beeworkforce debug hive_owner set_self -40 64 20"));
        // The console passes the permission check, but set_self returns 0 with this reply because
        // there is no player.
        assertEquals(List.of("A player is required to run this command here"), this.consoleOutput);

        // Level 1 does not reach "debug"; level 2 does.
        MinecraftServer server = this.world.level().m_7654_();
        UUID dev = this.world.player().m_20148_();
        String allowed;
        try {
            server.setOperator(dev, 1);
            // At level 1, set_dummy changes nothing, so the hive still has no owner.
            this.world.run("beeworkforce debug hive_owner set_dummy -40 64 20");
            assertFalse(BeeWorkforceHiveData.get(this.world.level()).hasOwner(new BlockPos(-40, 64, 20)));
            server.setOperator(dev, 2);
            allowed = this.world.run("beeworkforce debug hive_owner set_dummy -40 64 20");
        } finally {
            // finally leaves the player at level 4 even if an assertion fails, so later tests are
            // not run at level 1 or 2.
            server.setOperator(dev, 4);
        }
        assertTrue(allowed.contains("[chat] Set the owner of the hive at -40 64 20 to DebugOwner"), allowed);
    }

    /**
     * pos fills both position fields, so the last-seen position and the home are the same, which
     * the restore positions above rely on. deadline is true only for the HOME_MISSING_WAITING
     * records, each with its own deadline tick. The other fields take the same fixed values in
     * every record.
     */
    private static RecoveryRecord record(UUID bee, UUID owner, BlockPos pos, RecoveryLedgerState state, boolean deadline, long deadlineTime) {
        return new RecoveryRecord(bee, OVERWORLD, pos, owner, "Owner", pos, 50, 1.0F, 1, new CompoundTag(), 10.0F, "",
                deadline, deadlineTime, state, 0L);
    }

    /**
     * Removed entities are left out, so the bee taken away by simulate_disappear is not mistaken
     * for the one restore brings back.
     */
    private List<ConstructionBeeEntity> constructionBeesNear(BlockPos pos) {
        return this.world.level().m_6443_(ConstructionBeeEntity.class, new AABB(pos).m_82400_(4.0D), bee -> !bee.m_213877_());
    }

    /** Runs the line from the server console and keeps its replies; returns the command's result. */
    private int console(String line) {
        // Clearing first keeps replies from an earlier call out of the checks.
        this.consoleOutput.clear();
        MinecraftServer server = this.world.level().m_7654_();
        // A console source at 0 64 0 whose reply sink keeps each message's text.
        // performPrefixedCommand returns the command's int result, which the tests compare with
        // counts.
        CommandSourceStack source = CommandSourceStack.forConsole(server, new Vec3(0.0D, 64.0D, 0.0D), message -> this.consoleOutput.add(message.getString()));
        return server.getCommands().performPrefixedCommand(source, line);
    }

    /**
     * Each expected line must equal a whole output line found after the previous match, and other
     * lines may come between. from moves past each hit, so a line expected twice needs two
     * occurrences. For expected A, B and output lines A, x, B: A is at 0 and from becomes 1; B is
     * at 1 in the sublist, and from becomes 3.
     */
    private static void assertLinesInOrder(String output, String... expected) {
        List<String> lines = output.lines().toList();
        int from = 0;
        for (String line : expected) {
            int at = lines.subList(from, lines.size()).indexOf(line);
            assertTrue(at >= 0, "missing in order: " + line + "\n" + output);
            from += at + 1;
        }
    }
}
