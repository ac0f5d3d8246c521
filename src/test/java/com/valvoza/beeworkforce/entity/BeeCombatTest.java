/*
 * Tests how bees defend themselves, how combat bees guard their hive, and how hostile mobs hunt
 * bees. Scenes are built in the shared TestWorld through console commands: release places a hive
 * and lets a bee out of its item, then sets its species and trait scores directly. Most scene
 * tests advance time with tickUntil and watch the bee's goal name or the zombie's health and
 * target. The config test edits the common file and reloads it, and the last test calls the damage
 * and chance formulas directly with fixed rolls.
 */
package com.valvoza.beeworkforce.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valvoza.beeworkforce.TestWorld;
import com.valvoza.beeworkforce.bee.BeeSpecies;
import com.valvoza.beeworkforce.genetics.ConstructionBeeTraitScores;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Bees defending themselves, combat bees guarding their hive and enemies hunting bees; each test keeps to its own z range, far from the player. */
class BeeCombatTest {
    private final TestWorld world = TestWorld.get();

    @BeforeEach
    void daytimeEmptyHands() {
        this.world.player().getInventory().m_6211_();
        this.world.run("select 0", "time set day", "weather clear");
    }

    @AfterEach
    void noZombiesLeft() {
        // After the kill, 21 ticks let the dying zombies finish and leave the world before the
        // next test.
        this.world.run("kill @e[type=minecraft:zombie]", "tick 21");
    }

    @Test
    void itsOwnersHitSendsEvenTheBravestCombatBeeFleeingAndThenHome() {
        // A combat bee with bravery 10 would fight a stranger, so fleeing here is caused by the
        // hit coming from its owner.
        ConstructionBeeEntity bee = this.release(100, 200, BeeSpecies.COMBAT, 10.0F);
        double before = bee.m_20270_(this.world.player());
        // After the first hit the status is read; the second hit comes 20 ticks later, while the
        // bee is already fleeing.
        String output = this.world.run("attack " + bee.m_19879_(), "interact " + bee.m_19879_(), "tick 20", "attack " + bee.m_19879_());

        assertTrue(output.contains("Current task: Fleeing"), output);
        assertEquals("fleeing", bee.getCurrentGoal(), "a second hit keeps it fleeing, never fighting its owner");
        assertTrue(bee.m_20270_(this.world.player()) > before + 2.0D, "it flew away from its owner");
        // The player's health stays at full, so the bee never struck back.
        assertEquals(20.0F, this.world.player().m_21223_());
        this.world.run("tick 400");
        assertEquals("returning_home", bee.getCurrentGoal(), "400 ticks after the hit it stops fleeing and flies home");
    }

    @Test
    void aZombieHuntsABeeThatFightsBackOrFlees() {
        // A construction bee with bravery 1 may fight back or flee, so either answer passes.
        ConstructionBeeEntity bee = this.release(100, 400, BeeSpecies.CONSTRUCTION, 1.0F);
        Zombie zombie = this.summonZombie(103, 400);

        // A bee resting inside its hive (up to 600 ticks) is out of the zombie's sight.
        this.tickUntil(() -> zombie.m_5448_() == bee, 1500, "the zombie targets the bee");
        // The console's entity listing must show the same targeting, with the line ending in the
        // bee's id.
        assertTrue(this.world.run("entities").lines()
                .anyMatch(line -> line.startsWith(zombie.m_19879_() + " minecraft:zombie ") && line.endsWith(" target " + bee.m_19879_())));
        this.tickUntil(() -> bee.getCurrentGoal().equals("counter_attacking") || bee.getCurrentGoal().equals("fleeing"), 200,
                "the bee answers the zombie's strike");
        String status = this.world.run("interact " + bee.m_19879_());
        assertTrue(status.contains("Current task: Fighting back") || status.contains("Current task: Fleeing"), status);
        // The zombie is still alive, so the bee's answer did not kill it within these ticks.
        assertTrue(zombie.m_6084_());
    }

    @Test
    void aBraveBeeClosesInAndStrikesWithPoison() {
        // An item carrier (0.5) with bravery 10 always counter-attacks; a combat bee might join its hive's engagement instead.
        ConstructionBeeEntity bee = this.release(100, 600, BeeSpecies.ITEM_CARRIER, 10.0F);
        Zombie zombie = this.summonZombie(103, 600);

        // Up to 1500 ticks, because the bee may first rest inside its hive out of the zombie's
        // sight.
        this.tickUntil(() -> zombie.m_21223_() < 20.0F, 1500, "the bee strikes back");
        assertEquals("counter_attacking", bee.getCurrentGoal(), "a counter-attack chance of 1 never flees a stranger");
        float damage = 20.0F - zombie.m_21223_();
        // 1 + attack damage 3 + the item carrier's 1, or half again on a critical hit.
        assertTrue(damage == 5.0F || damage == 7.5F, "damage " + damage);
        assertTrue(zombie.getActiveEffects().containsKey(MobEffects.f_19614_), "the sting poisons");
        // Within 1.5 blocks of the zombie, so the bee flew in to strike rather than attacking from
        // afar.
        assertTrue(bee.m_20270_(zombie) <= 1.5D, "it closed in");
    }

    @Test
    void combatBeesOfAHiveEngageAVisibleEnemyTogetherWithinTheLeash() {
        // Two combat bees and a construction bee share the hive at (100, 64, 800), and the zombie
        // stands 5 blocks east of it.
        ConstructionBeeEntity first = this.release(100, 800, BeeSpecies.COMBAT, 1.0F);
        ConstructionBeeEntity second = this.release(100, 800, BeeSpecies.COMBAT, 1.0F);
        ConstructionBeeEntity builder = this.release(100, 800, BeeSpecies.CONSTRUCTION, 1.0F);
        Zombie zombie = this.summonZombie(105, 800);
        zombie.m_21557_(true);
        // A stone wall 11 blocks wide and 7 high at x 102 stands between the hive and the zombie.
        this.world.run("fill 102 64 795 102 70 805 minecraft:stone");

        this.world.run("tick 400");
        // The zombie still has full health after 400 ticks, so no bee saw it through the wall.
        assertEquals(20.0F, zombie.m_21223_(), "a wall hides the zombie from the hive");
        assertFalse(first.getCurrentGoal().equals("combat_attacking") || second.getCurrentGoal().equals("combat_attacking"));

        this.world.run("fill 102 64 795 102 70 805 minecraft:air");
        // Once the wall is gone, the first combat bee must engage within 201 ticks, which bounds
        // how often the hive scans.
        this.tickUntil(() -> first.getCurrentGoal().equals("combat_attacking"), 201, "the hive's scan finds the zombie");
        assertEquals("combat_attacking", second.getCurrentGoal(), "every idle combat bee of the hive joins");
        assertFalse(builder.getCurrentGoal().equals("combat_attacking"), "a construction bee stays out");

        // z 817 is 17 blocks from the hive at z 800, past the 16-block leash, and a single tick is
        // enough to end the fight.
        this.world.run("tp " + zombie.m_19879_() + " 100 64 817", "tick 1");
        assertEquals("returning_home", first.getCurrentGoal(), "more than 16 blocks from the hive the fight ends");
        assertEquals("returning_home", second.getCurrentGoal());
    }

    @Test
    void hostileMobsHuntBeesOnlyWithTheConfigOn() throws IOException {
        Zombie hunter = this.summonZombie(103, 1000);
        // A zombie created under the default config gets the construction bee target goal.
        assertTrue(this.goalNames(hunter).contains("ConstructionBeeTargetGoal"), this.goalNames(hunter).toString());

        Path configDir = this.world.gameDir().resolve("config");
        Path file = configDir.resolve("beeworkforce-common.toml");
        String original = Files.readString(file);
        try {
            Files.writeString(file, original.replace("enemiesTargetConstructionBees = true", "enemiesTargetConstructionBees = false"));
            // Goals are added when a mob is created, so after reloading the common config a new
            // zombie is summoned to see the change.
            ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON, configDir);
            Zombie zombie = this.summonZombie(103, 1010);
            assertFalse(this.goalNames(zombie).contains("ConstructionBeeTargetGoal"), this.goalNames(zombie).toString());
            // With the option off, the zombie has only one target goal.
            assertEquals(List.of("NearestAttackableTargetGoal"), this.goalNames(zombie), "only its own player goal");
        } finally {
            // The original file is restored and reloaded even when an assertion fails, so later
            // tests keep the default config.
            Files.writeString(file, original);
            ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON, configDir);
        }
    }

    @Test
    void theDodgeDefenseAndCounterAttackRollsFollowTheTraits() {
        DamageSource hit = this.world.player().m_269291_().playerAttack(this.world.player());
        DamageSource magic = this.world.player().m_269291_().magic();
        // Dodge: 5% a point, only against a living attacker.
        assertTrue(ConstructionBeeCombatDamage.isDodged(hit, 4.0F, 0.19F));
        assertFalse(ConstructionBeeCombatDamage.isDodged(hit, 4.0F, 0.2F));
        // Magic damage is never dodged, even with 10 points and a roll of 0.
        assertFalse(ConstructionBeeCombatDamage.isDodged(magic, 10.0F, 0.0F));
        // Defense: a flat cut then 5% a point, never below 1; the species adds to the score; other damage passes.
        assertEquals(6.4F, ConstructionBeeCombatDamage.defendedDamage(hit, 10.0F, 4.0F, BeeSpecies.HONEY_FORAGER), 1.0E-4F);
        assertEquals(5.6F, ConstructionBeeCombatDamage.defendedDamage(hit, 10.0F, 4.0F, BeeSpecies.COMBAT), 1.0E-4F);
        // 2 damage against 10 points would drop below 1, so it stays at 1.
        assertEquals(1.0F, ConstructionBeeCombatDamage.defendedDamage(hit, 2.0F, 10.0F, BeeSpecies.COMBAT));
        assertEquals(10.0F, ConstructionBeeCombatDamage.defendedDamage(magic, 10.0F, 10.0F, BeeSpecies.COMBAT));
        // Counter-attack: the species' base plus 5% a bravery point, at most 1.
        assertEquals(0.3F, ConstructionBeeDefenseWorkflow.counterAttackChance(BeeSpecies.MINING, 2.0F), 1.0E-6F);
        // A combat bee with bravery 5 reaches the cap of 1.
        assertEquals(1.0F, ConstructionBeeDefenseWorkflow.counterAttackChance(BeeSpecies.COMBAT, 5.0F));
        // A null species uses a base of 0.45.
        assertEquals(0.45F, ConstructionBeeDefenseWorkflow.counterAttackChance(null, 0.0F), 1.0E-6F);
        // The strike: species bonus with a floor of 1, criticals at 5% a point for half again, a faster bee strikes sooner.
        assertEquals(3.0F, ConstructionBeeCombatAttack.attackDamage(3.0F, BeeSpecies.MINING));
        assertTrue(ConstructionBeeCombatAttack.isCritical(4.0F, 0.19F) && !ConstructionBeeCombatAttack.isCritical(4.0F, 0.2F));
        // A critical hit adds half again: 6 becomes 9.
        assertEquals(9.0F, ConstructionBeeCombatAttack.criticalDamage(6.0F));
        // With a score of 5, the cooldown is 20 ticks.
        assertEquals(20, ConstructionBeeCombatAttack.attackCooldownTicks(5.0F));
    }

    /** Releases a bee from its item at a hive (x 64 z) and gives it the species and combat traits under test. */
    private ConstructionBeeEntity release(int x, int z, BeeSpecies species, float bravery) {
        BlockPos hive = new BlockPos(x, 64, z);
        // The bees already at this hive are recorded first, so the bee found afterwards is the one
        // just released, even when several bees share a hive.
        List<ConstructionBeeEntity> before = this.beesOf(hive);
        this.world.run("setblock " + x + " 64 " + z + " minecraft:beehive", "give @s beeworkforce:construction_bee_item", "use " + x + " 64 " + z);
        ConstructionBeeEntity bee = this.beesOf(hive).stream().filter(found -> !before.contains(found)).findFirst().orElseThrow();
        bee.setBeeSpecies(species);
        // Every score is 1 except bravery and a single 3, which the poison-strike test's damage
        // sum relies on.
        bee.setTraitScores(new ConstructionBeeTraitScores(1, 1, 1, 1, 3, 1, 1, 1, 1, 1, 1, 1, bravery, 1, 1, 1));
        return bee;
    }

    private List<ConstructionBeeEntity> beesOf(BlockPos home) {
        // Lists the construction bees that have not been removed and whose home is this hive.
        return this.world.level().getWorldState().entities().stream()
                .filter(entity -> entity instanceof ConstructionBeeEntity bee && !bee.m_213877_() && bee.hasBeeWorkforceHome(home))
                .map(ConstructionBeeEntity.class::cast).toList();
    }

    private Zombie summonZombie(int x, int z) {
        this.world.run("summon minecraft:zombie " + x + " 64 " + z);
        // A freshly summoned zombie stands exactly on the block center, so exact matching on x +
        // 0.5 and z + 0.5 finds it.
        return (Zombie) this.world.level().getWorldState().entities().stream()
                .filter(entity -> entity instanceof Zombie && entity.m_20185_() == x + 0.5 && entity.m_20189_() == z + 0.5)
                .findFirst().orElseThrow();
    }

    private List<String> goalNames(Mob mob) {
        try {
            // Reads a private goal selector field of the mob by reflection and lists each wrapped
            // goal by the simple name of its class.
            GoalSelector targets = (GoalSelector) ObfuscationReflectionHelper.findField(Mob.class, "f_21346_").get(mob);
            return targets.m_148105_().stream().map(wrapped -> wrapped.m_26015_().getClass().getSimpleName()).toList();
        } catch (IllegalAccessException exception) {
            throw new AssertionError(exception);
        }
    }

    private void tickUntil(BooleanSupplier condition, int maxTicks, String what) {
        // The condition is checked before each tick, so the loop stops as soon as it holds and
        // never ticks more than maxTicks times.
        for (int tick = 0; tick < maxTicks && !condition.getAsBoolean(); tick++) {
            this.world.run("tick 1");
        }
        // The final check uses the message, so a timeout names what never happened.
        assertTrue(condition.getAsBoolean(), what);
    }
}
