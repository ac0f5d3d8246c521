/*
 * Checks the mod's client-side output through TestWorld text dumps: the bee status screen's pages
 * and buttons, the construction bee renderer's draw calls, the species model property on a bee
 * item, and the contents of the creative tab. Each test sends commands with run and matches
 * substrings, or the order of lines, in the text it returns. The first three tests begin by
 * emptying the player's inventory, so earlier tests' items don't change what is held.
 */
package com.valvoza.beeworkforce.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valvoza.beeworkforce.TestWorld;
import com.valvoza.beeworkforce.entity.ConstructionBeeEntity;
import com.valvoza.beeworkforce.registry.ModItems;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class BeeWorkforceClientTest {
    private final TestWorld world = TestWorld.get();

    /**
     * Next replaces the whole page, so the Type line is gone from the details page. Back brings it
     * and the Next button back, and Done closes the screen, so the next screen dump reports an
     * error.
     */
    @Test
    void theBeeStatusScreenTurnsBetweenItsTwoPagesAndDoneClosesIt() {
        this.world.player().getInventory().m_6211_();
        // The given bee item is the only one in the emptied inventory, so useitem opens the status
        // screen for it.
        String basic = this.world.run("give @s beeworkforce:construction_bee_item", "useitem", "screen");
        assertTrue(basic.contains("screen: Construction Bee Status (ConstructionBeeStatusScreen)"), basic);
        assertTrue(basic.contains("text \"Type: Construction Bee\"") && basic.contains("text \"Remaining life: 100 / 100\""), basic);
        assertTrue(basic.contains("button 0: [Next]") && basic.contains("button 1: [Done]"), basic);

        String details = this.world.run("press Next", "screen");
        assertTrue(details.contains("pressed [Next]") && details.contains("button 0: [Back]"), details);
        assertTrue(details.contains("text \"Combat\"") && details.contains("text \"Friendliness: 1.0\""), details);
        assertFalse(details.contains("Type:"), details);

        String back = this.world.run("press Back", "screen");
        assertTrue(back.contains("text \"Type: Construction Bee\"") && back.contains("button 0: [Next]"), back);

        assertTrue(this.world.run("press Done", "screen").contains("error: no screen is open"));
    }

    /**
     * Without a carried item, only the bee model is drawn. With one, the item line must follow the
     * model line in the same render output.
     */
    @Test
    void theConstructionBeeRendererDrawsTheBeeAndThenTheItemItCarries() {
        this.world.player().getInventory().m_6211_();
        this.world.run("setblock 30 64 30 minecraft:beehive", "give @s beeworkforce:construction_bee_item", "use 30 64 30");
        // The hive at 30 64 30 puts the released bee at the block center 30.5, 30.5, and the same
        // x picks it out below.
        String bee = "model minecraft:bee#main at (30.50, 65.25, 30.50) as entity_cutout_no_cull[minecraft:textures/entity/bee/bee.png]";

        String empty = this.world.run("render");
        assertTrue(empty.contains(bee), empty);
        assertFalse(empty.contains("(GUI)"), empty);

        // Matching x exactly to 30.5 tells this bee apart from construction bees left by other
        // tests elsewhere in the world state.
        ConstructionBeeEntity constructionBee = (ConstructionBeeEntity) this.world.level().getWorldState().entities().stream()
                .filter(entity -> entity instanceof ConstructionBeeEntity && entity.m_20185_() == 30.5D).findFirst().orElseThrow();
        constructionBee.setCarriedItem(new ItemStack(ModItems.BUILDER_HONEY.get()));
        String carrying = this.world.run("render");
        int model = carrying.indexOf(bee);
        // The item is drawn 0.2 below the model's y, at scale 0.35.
        int item = carrying.indexOf("item 1 beeworkforce:builder_honey (GUI) at (30.50, 65.05, 30.50) scale 0.35");
        // item > model checks the drawing order, not just that both lines are present.
        assertTrue(model >= 0 && item > model, carrying);
    }

    @Test
    void aBeeTurnedByCombatHoneyShowsItsSpeciesModelValue() {
        this.world.player().getInventory().m_6211_();
        this.world.run("summon minecraft:bee 50 64 50", "give @s beeworkforce:combat_honey");
        // The summoned bee is found by its vanilla bee type and its block-centered x of 50.5.
        Entity bee = this.world.level().getWorldState().entities().stream()
                .filter(entity -> entity.m_6095_() == EntityType.f_20550_ && entity.m_20185_() == 50.5D).findFirst().orElseThrow();

        // Interacting while holding combat honey turns the bee into an item named Combat Bee. The
        // inventory dump prints its model property on the next, indented line.
        String output = this.world.run("interact " + bee.m_19879_(), "inventory");
        assertTrue(output.contains("1 beeworkforce:construction_bee_item \"Combat Bee\"\n      model property beeworkforce:bee_species = 0.4"),
                output);
    }

    @Test
    void theCreativeTabListsItsItemsInOrderWithOneBeePerSpecies() {
        // contains over a text block compares the tab text exactly, so item order, indentation and
        // each item's property or tooltip line all count. The bee items are not sorted by species
        // value: 0.1 comes before 0.0.
        String tabs = this.world.run("creative");
        assertTrue(tabs.contains("""
                tab beeworkforce:bee_workforce: Bee Workforce, icon 1 beeworkforce:builder_honey "Builder Honey"
                  1 beeworkforce:forager_honey "Forager Honey"
                  1 beeworkforce:builder_honey "Builder Honey"
                  1 beeworkforce:combat_honey "Combat Honey"
                  1 beeworkforce:bee_catching_net "Bee Catching Net"
                  1 beeworkforce:construction_bee_item "Honey Forager Bee"
                      model property beeworkforce:bee_species = 0.1
                  1 beeworkforce:construction_bee_item "Construction Bee"
                      model property beeworkforce:bee_species = 0.0
                  1 beeworkforce:construction_bee_item "Mining Bee"
                      model property beeworkforce:bee_species = 0.2
                  1 beeworkforce:construction_bee_item "Landfill Bee"
                      model property beeworkforce:bee_species = 0.3
                  1 beeworkforce:construction_bee_item "Combat Bee"
                      model property beeworkforce:bee_species = 0.4
                  1 beeworkforce:construction_bee_item "Item Finder Bee"
                      model property beeworkforce:bee_species = 0.5
                  1 beeworkforce:construction_bee_item "Item Carrier Bee"
                      model property beeworkforce:bee_species = 0.6
                  1 beeworkforce:blank_blueprint_paper "Blank Blueprint Paper"
                  1 beeworkforce:blueprint_project_card "Blueprint Project Card"
                      | No project
                  1 beeworkforce:blueprint_creator_block "Blueprint Creator"
                  1 beeworkforce:huge_blueprint_creator_block "Huge Blueprint Creator"
                  1 beeworkforce:blueprint_export_block "Blueprint Exporter"
                  1 beeworkforce:blueprint_import_block "Blueprint Importer"
                  1 beeworkforce:bee_construction_block "Bee Construction Block"
                  1 beeworkforce:bee_builder_chest "Bee Builder Chest"
                  1 beeworkforce:bee_shipping_chest "Bee Shipping Chest"
                  1 beeworkforce:bee_receiving_chest "Bee Receiving Chest"
                  1 beeworkforce:bee_breeding_hive "Bee Breeding Hive"
                  1 beeworkforce:bee_enchantment_table "Bee Enchantment Table"
                  1 beeworkforce:bee_mining_block "Bee Mining Block"
                  1 beeworkforce:bee_landfill_block "Bee Landfill Block"
                """), tabs);
    }
}
