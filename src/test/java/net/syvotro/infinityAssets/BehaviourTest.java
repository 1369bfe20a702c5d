/*
 * Drives the plug-in through a test Harness by firing Bukkit events by hand, then checks blocks,
 * entities, inventories and player messages. The helpers join a player holding a custom item, lay
 * a stone floor block at y = 63, fire main-hand interact events and list world entities by type.
 * The Veto and Region listeners act as other plug-ins cancelling events; each is registered around
 * one call and unregistered straight after, so later steps in the same test run unhindered. Each
 * test opens its own Harness on a temporary folder and closes it with try-with-resources.
 */
package net.syvotro.infinityAssets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Interaction;
import org.bukkit.entity.Item;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 15 to 18: placing and breaking furniture, hats and chat images, and the placement rules. */
class BehaviourTest {

    /** Another plug-in that forbids every block placement. */
    public static class Veto implements Listener {
        /**
         * Cancelling every BlockPlaceEvent means any placement tried while this listener is
         * registered must leave no furniture and keep the held items.
         */
        @EventHandler
        public void on(BlockPlaceEvent e) {
            e.setCancelled(true);
        }
    }

    /** Another plug-in's region: no block may be placed west of x = 0, and none broken. */
    public static class Region implements Listener {
        @EventHandler
        public void on(BlockPlaceEvent e) {
            // Only cells with a negative x are refused, so at x = 0 a chair's first cell passes
            // while its cell at x = -1 is cancelled.
            if (e.getBlock().getX() < 0) e.setCancelled(true);
        }

        /**
         * Every break is cancelled, which lets the hitbox checks confirm that a vetoed break
         * leaves the furniture standing.
         */
        @EventHandler
        public void on(BlockBreakEvent e) {
            e.setCancelled(true);
        }
    }

    /**
     * Builds the held stack with the plug-in's own factory from the registry entry, so the tests
     * check the same items that /iaget would hand out.
     */
    private static Player holding(Harness h, String name, boolean op, String item, int amount, String... perms)
            throws InterruptedException {
        Player p = h.join(name, op, perms);
        p.getInventory().setItemInMainHand(h.plugin.factory().create(h.plugin.registry().getItem(item), amount));
        return p;
    }

    /**
     * The false argument skips physics updates; furniture placed on this block is expected one
     * cell higher, at y = 64.
     */
    private static Block stone(Harness h, int x) {
        Block b = h.server.world().getBlockAt(x, 63, 0);
        b.setType(Material.STONE, false);
        return b;
    }

    /**
     * Uses whatever the player holds at call time and the top face of the block; block is null for
     * air clicks.
     */
    private static void click(Harness h, Player p, Action action, Block block) {
        h.server.getPluginManager().callEvent(new PlayerInteractEvent(p, action,
                p.getInventory().getItemInMainHand(), block, BlockFace.UP, EquipmentSlot.HAND));
    }

    /**
     * A fresh snapshot of the world's entities, so it must be called again after each action to
     * see changes.
     */
    private static <T extends Entity> List<T> all(Harness h, Class<T> type) {
        return h.server.world().getEntities().stream().filter(type::isInstance).map(type::cast).toList();
    }

    private static String id(Harness h, ItemStack stack) {
        return h.plugin.factory().idOf(stack);
    }

    /**
     * Placing from a stack of 2 on stone at y = 63 should give one display at y = 64, a barrier in
     * that cell, and 1 left in hand.
     */
    @Test
    void rightClickingABlockWithFurniturePlacesItAndUsesOneUp(@TempDir Path tmp) throws Exception {
        try (Harness h = Harness.withContent(tmp)) {
            Player p = holding(h, "ana", true, "chair", 2);
            click(h, p, Action.RIGHT_CLICK_BLOCK, stone(h, 0));
            ItemDisplay d = all(h, ItemDisplay.class).get(0);
            assertEquals("shop:chair", id(h, d.getItemStack()));
            assertEquals(64, d.getLocation().getBlockY());
            assertEquals(Material.BARRIER, h.server.world().getBlockAt(0, 64, 0).getType());
            assertEquals(1, p.getInventory().getItemInMainHand().getAmount());
        }
    }

    @Test
    void hittingTheHitboxBreaksTheFurniture(@TempDir Path tmp) throws Exception {
        try (Harness h = Harness.withContent(tmp)) {
            Player p = holding(h, "ana", true, "chair", 1);
            Block stone = stone(h, 0), above = stone.getRelative(BlockFace.UP);
            click(h, p, Action.RIGHT_CLICK_BLOCK, stone);
            Region region = new Region();
            h.server.getPluginManager().registerEvents(region, h.plugin);
            // Region is registered, so this break is cancelled and the barrier must remain.
            click(h, p, Action.LEFT_CLICK_BLOCK, above);
            assertEquals(Material.BARRIER, above.getType());
            HandlerList.unregisterAll(region);
            // With Region gone the same click clears the clicked cell and the chair's cell to the
            // west, removes the display and drops exactly one chair item.
            click(h, p, Action.LEFT_CLICK_BLOCK, above);
            assertEquals(Material.AIR, above.getType());
            assertEquals(Material.AIR, above.getRelative(BlockFace.WEST).getType());
            assertTrue(all(h, ItemDisplay.class).isEmpty());
            assertEquals(List.of("shop:chair"), all(h, Item.class).stream().map(i -> id(h, i.getItemStack())).toList());

            // The lamp is checked through its Interaction hitbox instead: its cell becomes LIGHT
            // rather than a barrier, and damaging the Interaction entity is the break route.
            p.getInventory().setItemInMainHand(h.plugin.factory().create(h.plugin.registry().getItem("lamp"), 1));
            click(h, p, Action.RIGHT_CLICK_BLOCK, stone);
            assertEquals(Material.LIGHT, above.getType());
            Interaction box = all(h, Interaction.class).get(0);
            // Region only cancels BlockBreakEvent, yet the first hit must leave the lamp's
            // display, so the damage route is expected to pass through a break event too.
            h.server.getPluginManager().registerEvents(region, h.plugin);
            h.server.getPluginManager().callEvent(new EntityDamageByEntityEvent(p, box));
            assertEquals(1, all(h, ItemDisplay.class).size());
            HandlerList.unregisterAll(region);
            // Once Region is unregistered the same hit removes the light, the hitbox and the
            // display.
            h.server.getPluginManager().callEvent(new EntityDamageByEntityEvent(p, box));
            assertEquals(Material.AIR, above.getType());
            assertTrue(all(h, Interaction.class).isEmpty());
            assertTrue(all(h, ItemDisplay.class).isEmpty());
        }
    }

    @Test
    void aHatIsWornByRightClickOrFromTheCursorIntoTheHelmetSlot(@TempDir Path tmp) throws Exception {
        try (Harness h = Harness.withContent(tmp)) {
            Player p = holding(h, "ana", false, "cap", 2);
            // A right-click in air wears one cap from a stack of 2 and leaves the other in hand.
            click(h, p, Action.RIGHT_CLICK_AIR, null);
            assertEquals("shop:cap", id(h, p.getInventory().getHelmet()));
            assertEquals(1, p.getInventory().getItemInMainHand().getAmount());

            // Second route: the helmet is emptied, the remaining cap goes on the cursor and a
            // click on slot 5 of type ARMOR must move it to the helmet and clear the cursor.
            p.getInventory().setHelmet(null);
            p.setItemOnCursor(p.getInventory().getItemInMainHand());
            p.getInventory().setItemInMainHand(null);
            h.server.getPluginManager().callEvent(
                    new InventoryClickEvent(p, p.getInventory(), 5, InventoryType.SlotType.ARMOR, false));
            assertEquals("shop:cap", id(h, p.getInventory().getHelmet()));
            assertNull(p.getItemOnCursor());
        }
    }

    @Test
    void chatImageTagsNeedBothPermissions(@TempDir Path tmp) throws Exception {
        try (Harness h = Harness.withContent(tmp)) {
            // The glyph comes from the registry so the expected text holds whatever character the
            // build assigned.
            char gem = h.plugin.registry().fontImages().get("shop:gem").glyph;
            Player both = h.join("ana", false, "ia.user.image.chat", "ia.user.image.use.gem");
            // With both permissions ":gem:" becomes the glyph wrapped in the white code and a
            // reset.
            assertEquals("oi \u00a7f" + gem + "\u00a7r", h.server.chat(both, "oi :gem:").getMessage());
            Player chatOnly = h.join("bia", false, "ia.user.image.chat");
            Player imageOnly = h.join("caio", false, "ia.user.image.use.gem");
            // Either permission alone leaves the message untouched; the player's name is the
            // failure message so a broken case shows which player it was.
            for (Player p : List.of(chatOnly, imageOnly)) {
                assertEquals("oi :gem:", h.server.chat(p, "oi :gem:").getMessage(), p.getName());
            }
        }
    }

    @Test
    void placementIsRefusedWithoutPermissionOverTheChunkLimitOrWhenVetoed(@TempDir Path tmp) throws Exception {
        // The chunk limit is set to 1 for the last step of this test.
        try (Harness h = Harness.withContent(tmp, "entities.max_furniture_per_chunk", 1)) {
            // A non-op without permission must be told so with a message containing "permissao".
            Player guest = holding(h, "bia", false, "lamp", 1);
            click(h, guest, Action.RIGHT_CLICK_BLOCK, stone(h, 0));
            assertTrue(guest.messages.toString().contains("permissao"), "" + guest.messages);

            Player p = holding(h, "ana", true, "chair", 2);
            Veto veto = new Veto();
            h.server.getPluginManager().registerEvents(veto, h.plugin);
            // The vetoed placement must leave no display, no block at y = 64 and both items in
            // hand.
            click(h, p, Action.RIGHT_CLICK_BLOCK, stone(h, 0));
            HandlerList.unregisterAll(veto);
            assertTrue(all(h, ItemDisplay.class).isEmpty());
            assertEquals(Material.AIR, h.server.world().getBlockAt(0, 64, 0).getType());
            assertEquals(2, p.getInventory().getItemInMainHand().getAmount());

            // The chair's second cell, at x = -1, lies in a region; then a mob stands in its first.
            Region region = new Region();
            h.server.getPluginManager().registerEvents(region, h.plugin);
            click(h, p, Action.RIGHT_CLICK_BLOCK, stone(h, 0));
            HandlerList.unregisterAll(region);
            // The mob stands at the centre of the chair's first cell, 0.5, 64, 0.5, so that cell
            // is occupied.
            LivingEntity mob = h.server.world().spawn(new Location(h.server.world(), 0.5, 64, 0.5), LivingEntity.class, null);
            click(h, p, Action.RIGHT_CLICK_BLOCK, stone(h, 0));
            mob.remove();
            // Neither refused attempt may leave a display or a block at x = -1, so no half-placed
            // chair remains.
            assertTrue(all(h, ItemDisplay.class).isEmpty());
            assertEquals(Material.AIR, h.server.world().getBlockAt(-1, 64, 0).getType());

            // In creative mode the placement succeeds and the stack stays at 2.
            p.setGameMode(GameMode.CREATIVE);
            click(h, p, Action.RIGHT_CLICK_BLOCK, stone(h, 0));
            assertEquals(1, all(h, ItemDisplay.class).size());
            assertEquals(2, p.getInventory().getItemInMainHand().getAmount());

            // x = 2 lies in the same chunk as x = 0 (chunk 0 spans x 0 to 15), so with the limit
            // of 1 this placement is refused with a "Limite" message and still one display.
            click(h, p, Action.RIGHT_CLICK_BLOCK, stone(h, 2));
            assertTrue(p.messages.toString().contains("Limite"), "" + p.messages);
            assertEquals(1, all(h, ItemDisplay.class).size());
        }
    }
}
