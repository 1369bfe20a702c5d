/*
 * Tests the item menu through synthetic inventory clicks and drags: opening categories, paging
 * with arrows, going back, taking items, and cancelling clicks that must not move items. A 50-item
 * content set checks the 45-slot page boundary. The shared content checks that categories and
 * items appear only with the right permissions.
 */
package net.syvotro.infinityAssets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 10: clicks in the item menu; then the paging and visibility rules. */
class MenuTest {

    /** Content with 50 items in category "all" and the first 45 of them in category "first". */
    private static Harness fifty(Path tmp) throws Exception {
        // Builds the YAML by hand: items i0 to i49, all paper. The category "all" uses the prefix
        // pattern "big:*", and "first" uses a regex where [0-3]?[0-9] matches 0 to 39 and 4[0-4]
        // matches 40 to 44, which makes 45 items.
        StringBuilder y = new StringBuilder("info:\n  namespace: big\nitems:\n");
        for (int i = 0; i < 50; i++) y.append("  i").append(i).append(":\n    material: paper\n");
        y.append("categories:\n  all:\n    icon: i0\n    items: [\"big:*\"]\n");
        y.append("  first:\n    items: [\"big:i([0-3]?[0-9]|4[0-4])\"]\n");
        Harness h = new Harness(tmp);
        h.write("contents/big/configs/big.yml", y.toString());
        return h.enable();
    }

    @Test
    void clicksOpenCategoriesTurnPagesGoBackAndTakeItemsWithPermission(@TempDir Path tmp) throws Exception {
        try (Harness h = fifty(tmp)) {
            Player p = h.join("Bob", false);
            h.run(p, "/ia");
            // Slot 0 of the category list opens the first category; the click is cancelled so the
            // icon does not move.
            assertTrue(click(h, p, 0, false).isCancelled());
            assertEquals("§8All", p.getOpenInventory().getTitle());
            // Page one shows i0 to i44 in slots 0 to 44.
            assertEquals("big:i44", id(h, p, 44));
            // Slot 53 is the next arrow: page two starts with i45, and the five remaining items
            // fill slots 0 to 4, so slot 5 is empty.
            click(h, p, 53, false);
            assertEquals("big:i45", id(h, p, 0));
            assertNull(p.getOpenInventory().getItem(5));
            // Slot 45 is the previous arrow and slot 49 goes back to the category list.
            click(h, p, 45, false);
            assertEquals("big:i44", id(h, p, 44));
            click(h, p, 49, false);
            assertEquals("§8Itens", p.getOpenInventory().getTitle());
            click(h, p, 0, false);
            // Slot 3 holds i3; without either take permission the click only sends the refusal
            // message.
            click(h, p, 3, false);
            assertEquals("Voce nao tem permissao para pegar itens do menu.", Harness.last(p));
            assertNull(p.getInventory().getItem(0));
            // One plain click with ia.admin.iaget, then a shift-click with ia.user.ia.getitem;
            // together they put 65 of i3 into the inventory, starting at slot 0.
            p.permit("ia.admin.iaget", true);
            click(h, p, 3, false);
            p.permit("ia.admin.iaget", false);
            p.permit("ia.user.ia.getitem", true);
            click(h, p, 3, true);
            assertEquals("big:i3", h.plugin.factory().idOf(p.getInventory().getItem(0)));
            assertEquals(65, held(p));
            // A click in the player's own inventory is cancelled and gives nothing.
            InventoryClickEvent own = new InventoryClickEvent(p, p.getInventory(), 3, SlotType.CONTAINER, true);
            h.server.getPluginManager().callEvent(own);
            assertTrue(own.isCancelled());
            assertEquals(65, held(p));
            InventoryDragEvent drag = new InventoryDragEvent(p.getOpenInventory());
            h.server.getPluginManager().callEvent(drag);
            assertTrue(drag.isCancelled());
        }
    }

    @Test
    void arrowsAppearOnlyWhereAPageExists(@TempDir Path tmp) throws Exception {
        try (Harness h = fifty(tmp)) {
            Player p = h.join("Steve", true);
            h.run(p, "/ia all");
            Inventory first = p.getOpenInventory();
            // On the first page there is no previous arrow, and clicking the empty slot keeps the
            // very same inventory open.
            assertNull(first.getItem(45));
            assertEquals(Material.ARROW, first.getItem(53).getType());
            click(h, p, 45, false);
            assertSame(first, p.getOpenInventory());
            click(h, p, 53, false);
            Inventory last = p.getOpenInventory();
            assertEquals(Material.ARROW, last.getItem(45).getType());
            assertNull(last.getItem(53));
            // On the last page, slot 53 is empty and clicking it changes nothing.
            click(h, p, 53, false);
            assertSame(last, p.getOpenInventory());
            // Exactly 45 items fit on one page.
            h.run(p, "/ia first");
            // With exactly 45 items, slot 44 is filled and no next arrow appears, because there is
            // no second page.
            assertEquals("big:i44", id(h, p, 44));
            assertNull(p.getOpenInventory().getItem(53));
        }
    }

    @Test
    void itemsAndCategoriesShowOnlyWithTheirPermissions(@TempDir Path tmp) throws Exception {
        try (Harness h = Harness.withContent(tmp)) {
            Player p = h.join("Bob", false, "ia.user.ia.categories");
            h.run(p, "/ia");
            // Without ia.menu.seecategory.tools the tools category is left out, so slot 1 is
            // empty.
            assertNull(p.getOpenInventory().getItem(1));
            for (String perm : new String[] {"ia.menu.seecategory.tools", "ia.menu.seecategory.*"}) {
                p.permit(perm, true);
                h.run(p, "/ia");
                // Either the exact permission or the wildcard shows the tools category in slot 1.
                assertEquals("shop:blade", id(h, p, 1), perm);
                p.permit(perm, false);
            }
            h.run(p, "/ia tools");
            // blade needs shop.blade, so without it longbow moves up to slot 0.
            assertEquals("shop:longbow", id(h, p, 0));
            for (String perm : new String[] {"shop.blade", "ia.user.ia.seeitem.*"}) {
                p.permit(perm, true);
                h.run(p, "/ia tools");
                assertEquals("shop:blade", id(h, p, 0), perm);
                p.permit(perm, false);
            }
        }
    }

    /** Clicks a slot of the open menu, as the player. */
    private static InventoryClickEvent click(Harness h, Player p, int slot, boolean shift) {
        // Always a CONTAINER slot of the view currently open; shift is passed through as the
        // shift-click flag.
        InventoryClickEvent e = new InventoryClickEvent(p, p.getOpenInventory(), slot, SlotType.CONTAINER, shift);
        h.server.getPluginManager().callEvent(e);
        return e;
    }

    private static String id(Harness h, Player p, int slot) {
        return h.plugin.factory().idOf(p.getOpenInventory().getItem(slot));
    }

    private static int held(Player p) {
        // Sums the amounts over slots 0 to 35 of the player inventory, counting empty slots as
        // zero.
        int n = 0;
        for (int i = 0; i < 36; i++) n += p.getInventory().getItem(i) == null ? 0 : p.getInventory().getItem(i).getAmount();
        return n;
    }
}
