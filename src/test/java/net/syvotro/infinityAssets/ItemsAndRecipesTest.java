/*
 * Covers how configured items become item stacks and how recipes are registered, gated by
 * permission and replaced. The tests give items through /iaget and read their meta back, fire
 * PrepareItemCraftEvent to see what a player may craft, rewrite and reload the content, and load
 * deliberately flawed recipes to show that only the bad part is dropped and logged as a warning.
 */
package net.syvotro.infinityAssets;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.EquipmentSlotGroup;
import org.bukkit.inventory.FurnaceRecipe;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.SmithingTransformRecipe;
import org.bukkit.inventory.SmokingRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 13 (making items) and 14 (recipes), and the recipe parsing rules. */
class ItemsAndRecipesTest {

    /**
     * Every recipe is registered in the infinityassets namespace under the content namespace,
     * section and recipe name joined by underscores, e.g. "shop_crafting_table_ruby_block".
     */
    private static NamespacedKey key(String k) {
        return new NamespacedKey("infinityassets", k);
    }

    /** The result a crafting grid shows to the viewer once the plug-in has seen the recipe. */
    private static ItemStack craft(Harness h, Recipe r, Player viewer) {
        // The grid starts out showing the recipe's result; the plug-in's listener may change or
        // clear it, and a cleared result comes back as null.
        CraftingInventory inv = new CraftingInventory(r.getResult());
        h.server.getPluginManager().callEvent(new PrepareItemCraftEvent(inv, r, List.of(viewer)));
        return inv.getResult();
    }

    @Test
    void givenItemsCarryTheirComponentsAndAreRecognised(@TempDir Path tmp) throws Exception {
        try (Harness h = Harness.withContent(tmp)) {
            Player p = h.join("ana", true);
            // The op starts with an empty inventory, so the three gives land in slots 0, 1 and 2
            // in this order.
            for (String id : List.of("blade", "ruby", "ruby_helmet")) h.run(p, "/iaget " + id);
            ItemStack blade = p.getInventory().getItem(0), ruby = p.getInventory().getItem(1);
            ItemMeta b = blade.getItemMeta();
            // The &b colour code in name is turned into a section-sign code.
            assertEquals("\u00a7bBlade", b.getItemName());
            assertEquals(NamespacedKey.fromString("shop:blade_model"), b.getItemModel());
            // resource.model_id 7 becomes the custom model data.
            assertEquals(7, b.getCustomModelData());
            assertEquals(100, b.getMaxDamage());
            // durability 80 out of a custom maximum of 100 is stored as damage 100 − 80 = 20.
            assertEquals(20, b.getDamage());
            AttributeModifier dmg = b.getAttributeModifiers(
                    Registry.ATTRIBUTE.get(NamespacedKey.minecraft("attack_damage"))).iterator().next();
            // The configured mainhand damage of 8 shows up as a modifier amount of 7.0.
            assertEquals(7.0, dmg.getAmount());
            assertEquals(EquipmentSlotGroup.MAINHAND, dmg.getSlotGroup());
            assertEquals(3, b.getEnchantLevel(Registry.ENCHANTMENT.get(NamespacedKey.minecraft("sharpness"))));
            assertTrue(b.hasItemFlag(ItemFlag.HIDE_ENCHANTS));

            // The glyph character assigned to the font image gem.
            char gem = h.plugin.registry().fontImages().get("shop:gem").glyph;
            assertEquals("\u00a7cRuby", ruby.getItemMeta().getItemName());
            // display_name is looked up in the dictionary (ruby_name → "&cRuby"), and ":gem:" in
            // the lore becomes §f, the glyph and §r.
            assertEquals(List.of("\u00a77Brilha \u00a7f" + gem + "\u00a7r"), ruby.getItemMeta().getLore());
            LeatherArmorMeta helmet = (LeatherArmorMeta) p.getInventory().getItem(2).getItemMeta();
            // The helmet's "#FF0000" is parsed to the RGB value 0xFF0000 on the leather meta.
            assertEquals(0xFF0000, helmet.getColor().asRGB());
            // idOf reads the namespaced id back from the stack itself.
            assertEquals("shop:blade", h.plugin.factory().idOf(blade));
            assertEquals("shop:ruby", h.plugin.factory().idOf(ruby));
        }
    }

    @Test
    void recipesAreRegisteredGatedDiscoveredAndReplacedOnReload(@TempDir Path tmp) throws Exception {
        try (Harness h = Harness.withContent(tmp)) {
            Player denied = h.join("ana", false);
            // The recipe's permission "ruby" is checked as ia.user.recipe.ruby.
            Player allowed = h.join("bia", false, "ia.user.recipe.ruby");
            // pattern_2 adds a second shaped recipe whose key ends in "_1", and each cooking
            // machine gets its own recipe: furnace gives a FurnaceRecipe and smoker a
            // SmokingRecipe.
            Map.<String, Class<?>>of("crafting_table_ruby_block", ShapedRecipe.class,
                    "crafting_table_ruby_block_1", ShapedRecipe.class,
                    "crafting_table_ruby_dust", ShapelessRecipe.class,
                    "cooking_baked_ruby_furnace", FurnaceRecipe.class,
                    "cooking_baked_ruby_smoker", SmokingRecipe.class,
                    "smithing_ruby_blade", SmithingTransformRecipe.class).forEach((k, type) -> {
                        assertInstanceOf(type, h.server.getRecipe(key("shop_" + k)), k);
                        // The player without permission has still discovered every recipe; the
                        // permission gates only the crafting result.
                        assertTrue(denied.discovered.contains(key("shop_" + k)), k);
                    });

            Recipe block = h.server.getRecipe(key("shop_crafting_table_ruby_block"));
            // Without ia.user.recipe.ruby the grid result is cleared.
            assertNull(craft(h, block, denied));
            assertEquals("shop:ruby", h.plugin.factory().idOf(craft(h, block, allowed)));

            // Renaming ruby_dust and reloading shows that a reload drops the old recipe key rather
            // than keeping it next to the new one.
            h.write("contents/shop/configs/shop.yml", Harness.CONTENT.replace("ruby_dust:", "ruby_powder:"));
            h.run(h.server.console(), "/iareload");
            assertNull(h.server.getRecipe(key("shop_crafting_table_ruby_dust")));
            assertNotNull(h.server.getRecipe(key("shop_crafting_table_ruby_powder")));
        }
    }

    @Test
    void badPatternsAndUnknownMachinesSkipOnlyWhatIsWrong(@TempDir Path tmp) throws Exception {
        // Built without withContent, so this test's file is the only content loaded.
        Harness h = new Harness(tmp);
        h.write("contents/t/configs/t.yml", """
                info:
                  namespace: t
                recipes:
                  crafting_table:
                    missing:
                      result: {item: diamond}
                      ingredients: {A: diamond}
                      pattern: ["AZ"]
                    blanks:
                      result: {item: diamond}
                      ingredients: {A: stick}
                      pattern: ["AX_"]
                    with_x:
                      result: {item: diamond}
                      ingredients: {A: stick, X: diamond}
                      pattern: ["AX"]
                  cooking:
                    grill:
                      ingredient: stick
                      result: {item: diamond}
                      machines: [furnace, oven, blast_furnace]
                """);
        // on is the same object as h; the try only makes sure it is closed.
        try (Harness on = h.enable()) {
            // Pattern "AZ" uses Z, which is not an ingredient, so the whole recipe is skipped and
            // the warning names it.
            assertNull(h.server.getRecipe(key("t_crafting_table_missing")));
            assertTrue(h.log.stream().anyMatch(l -> l.startsWith("WARNING") && l.contains("'missing'")), "" + h.log);

            ShapedRecipe blanks = assertInstanceOf(ShapedRecipe.class,
                    h.server.getRecipe(key("t_crafting_table_blanks")));
            // In "AX_" only A is defined, yet the recipe is kept: X and _ become blanks, giving "A
            // " and a choice map with just A.
            assertArrayEquals(new String[] {"A  "}, blanks.getShape());
            assertEquals(Set.of('A'), blanks.getChoiceMap().keySet());
            ShapedRecipe withX = assertInstanceOf(ShapedRecipe.class,
                    h.server.getRecipe(key("t_crafting_table_with_x")));
            // Once X is defined as an ingredient it stays a real slot rather than a blank.
            assertArrayEquals(new String[] {"AX"}, withX.getShape());
            assertEquals(Set.of('A', 'X'), withX.getChoiceMap().keySet());

            assertNotNull(h.server.getRecipe(key("t_cooking_grill_furnace")));
            assertNotNull(h.server.getRecipe(key("t_cooking_grill_blast_furnace")));
            // The unknown machine oven is the only one dropped; furnace and blast_furnace are
            // still registered.
            assertNull(h.server.getRecipe(key("t_cooking_grill_oven")));
            assertTrue(h.log.stream().anyMatch(l -> l.startsWith("WARNING") && l.contains("'oven'")), "" + h.log);
        }
    }
}
