/*
 * Runs the plug-in's commands through the Harness as an op, a non-op or the console and checks
 * replies, inventories, open views and tab completion. Harness.last reads the latest message a
 * player received, and h.run is the usual way to send a command. Where a command must still be in
 * progress, as the pack build in the reload test, the test dispatches on the server directly and
 * later calls h.settle. Each test opens its own Harness on a temporary folder.
 */
package net.syvotro.infinityAssets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 3, 7, 8, 9, 11 and 12: the commands; then the give amount and item detection rules. */
class CommandsTest {

    @Test
    void iareloadReportsNewCountsAndIsRefusedWhileABuildRuns(@TempDir Path tmp) throws Exception {
        try (Harness h = Harness.withContent(tmp)) {
            Player p = h.join("Steve", true);
            // Adding a config file with one more item should raise the reported count to 8 items
            // in 2 categories.
            h.write("contents/shop/configs/more.yml", "info:\n  namespace: shop\nitems:\n  opal:\n    material: paper\n");
            h.run(p, "/iareload");
            assertTrue(Harness.last(p).startsWith("Configs recarregadas: 8 itens, 2 categorias"), Harness.last(p));
            // /iazip is dispatched without waiting, so the build is still running when /iareload
            // arrives and must be refused; settle lets it finish before the next reload is
            // accepted.
            h.server.dispatch(p, "/iazip");
            h.server.dispatch(p, "/iareload");
            assertEquals("O resource pack ja esta sendo gerado, aguarde.", Harness.last(p));
            h.settle();
            h.run(p, "/iareload");
            assertTrue(Harness.last(p).startsWith("Configs recarregadas"), Harness.last(p));
        }
    }

    @Test
    void iagetFillsStacksAndDropsWhatDoesNotFit(@TempDir Path tmp) throws Exception {
        try (Harness h = Harness.withContent(tmp)) {
            Player p = h.join("Steve", true);
            // 100 rubies fill slot 0 with 64 and slot 1 with the remaining 36.
            h.run(p, "/iaget ruby 100");
            Inventory inv = p.getInventory();
            assertEquals(64, inv.getItem(0).getAmount());
            assertEquals(36, inv.getItem(1).getAmount());
            assertEquals("shop:ruby", h.plugin.factory().idOf(inv.getItem(1)));
            // Filling slots 2 to 35 leaves all 36 storage slots taken, slots 0 and 1 by rubies, so
            // the blades have nowhere to go and must be dropped.
            for (int i = 2; i < 36; i++) inv.setItem(i, new ItemStack(Material.STONE));
            // The blade stacks to 1, so two blades are two dropped entities.
            h.run(p, "/iaget shop:blade 2");
            assertEquals(List.of(1, 1), drops(h).map(ItemStack::getAmount).toList());
            assertEquals("shop:blade", h.plugin.factory().idOf(drops(h).findFirst().get()));
        }
    }

    @Test
    void iagiveFromTheConsoleGivesTheTargetAndSilentSendsNoConfirmation(@TempDir Path tmp) throws Exception {
        try (Harness h = Harness.withContent(tmp)) {
            h.join("Steve", false);
            Player alex = h.join("Alex", false);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Console output is captured through the echo stream; only lines starting with
            // "[console]" are compared, with colour codes stripped, so exactly one confirmation
            // for the 5 rubies and none for the silent give.
            h.server.echo = new PrintStream(out, true);
            h.run(h.server.console(), "/iagive Alex ruby 5");
            h.run(h.server.console(), "/iagive Alex blade 1 silent");
            assertEquals(5, alex.getInventory().getItem(0).getAmount());
            assertEquals("shop:blade", h.plugin.factory().idOf(alex.getInventory().getItem(1)));
            assertEquals(List.of("[console] Entregue 5x shop:ruby para Alex."), out.toString().lines()
                    .filter(l -> l.startsWith("[console]")).map(ChatColor::stripColor).toList());
        }
    }

    @Test
    void iaOpensTheMainViewOrACategoryBehindItsPermissions(@TempDir Path tmp) throws Exception {
        try (Harness h = Harness.withContent(tmp)) {
            Player op = h.join("Steve", true);
            Player bob = h.join("Bob", false);
            h.run(op, "/ia gems");
            assertEquals("§8Gems", op.getOpenInventory().getTitle());
            // Only the first two slots of each view are compared.
            assertEquals(List.of("shop:ruby", "shop:ruby_helmet"), ids(h, op.getOpenInventory(), 2));
            h.run(op, "/ia");
            assertEquals("§8Itens", op.getOpenInventory().getTitle());
            assertEquals(List.of("shop:ruby", "shop:blade"), ids(h, op.getOpenInventory(), 2));
            // The main view's first slot is the Gems category entry, named after the category.
            assertEquals("Gems", op.getOpenInventory().getItem(0).getItemMeta().getItemName());
            h.run(bob, "/ia gems");
            assertEquals("Sem permissao.", Harness.last(bob));
            // A refused /ia opens no view for the sender.
            assertNull(bob.getOpenInventory());
            // The categories permission lets Bob browse, but opening a view for another player is
            // still refused, and Steve's view must stay as it was.
            bob.permit("ia.user.ia.categories", true);
            h.run(bob, "/ia gems Steve");
            assertEquals("Sem permissao.", Harness.last(bob));
            assertEquals("§8Itens", op.getOpenInventory().getTitle());
            // An op may open a category for another player.
            h.run(op, "/ia tools Bob");
            assertEquals("§8Tools", bob.getOpenInventory().getTitle());
        }
    }

    @Test
    void iatagNamesTheHeldCustomItem(@TempDir Path tmp) throws Exception {
        try (Harness h = Harness.withContent(tmp)) {
            Player p = h.join("Steve", true);
            h.run(p, "/iaget ruby");
            h.run(p, "/iatag");
            assertEquals("Item customizado: shop:ruby", Harness.last(p));
            p.getInventory().setItemInMainHand(new ItemStack(Material.DIAMOND));
            h.run(p, "/iatag");
            assertEquals("O item na mao nao e customizado.", Harness.last(p));
        }
    }

    @Test
    void tabCompletionListsItemsPlayersCategoriesAndSilent(@TempDir Path tmp) throws Exception {
        try (Harness h = Harness.withContent(tmp)) {
            Player p = h.join("Steve", true);
            h.join("Alex", false);
            // "/iaget " must offer 7 suggestions.
            assertEquals(7, h.server.tabComplete(p, "/iaget ").size());
            assertEquals(List.of("Steve", "Alex"), h.server.tabComplete(p, "/iagive "));
            // The partial "a" matches Alex regardless of case.
            assertEquals(List.of("Alex"), h.server.tabComplete(p, "/iagive a"));
            assertEquals(List.of("gems", "tools"), h.server.tabComplete(p, "/ia "));
            // /iatexture offers "all" before the player names.
            assertEquals(List.of("all", "Steve", "Alex"), h.server.tabComplete(p, "/iatexture "));
            // After the amount, the only suggestion is the silent flag.
            assertEquals(List.of("silent"), h.server.tabComplete(p, "/iagive Alex shop:ruby 5 "));
        }
    }

    @Test
    void giveClampsTheAmountAndRejectsUnknownItems(@TempDir Path tmp) throws Exception {
        try (Harness h = Harness.withContent(tmp)) {
            Player p = h.join("Steve", true);
            // An amount of 0 and a non-number both fall back to 1.
            for (String a : List.of("0", "abc")) {
                h.run(p, "/iaget ruby " + a);
                assertEquals("Entregue 1x shop:ruby para Steve.", Harness.last(p));
            }
            // 10000 is clamped to 6400 (100 stacks of 64); with the 2 rubies given before, 6402
            // must be found across the 36 slots and the dropped items.
            h.run(p, "/iaget ruby 10000");
            assertEquals("Entregue 6400x shop:ruby para Steve.", Harness.last(p));
            int held = 0;
            for (int i = 0; i < 36; i++) held += p.getInventory().getItem(i).getAmount();
            assertEquals(6402, held + drops(h).mapToInt(ItemStack::getAmount).sum());
            h.run(p, "/iaget nope");
            assertEquals("Item 'nope' nao encontrado.", Harness.last(p));
        }
    }

    @Test
    void iatagReadsTheLegacyKeyAndTheOtherPluginsTag(@TempDir Path tmp) throws Exception {
        try (Harness h = Harness.withContent(tmp)) {
            Player p = h.join("Steve", true);
            // The key under the infinityassets namespace is read as a custom id.
            assertEquals("Item customizado: shop:ruby", tag(h, p, m -> m.getPersistentDataContainer().set(
                    new NamespacedKey("infinityassets", "custom_item_id"), PersistentDataType.STRING, "shop:ruby")));
            // Custom data with the other plug-in's prefix counts when it names both namespace and
            // id; with the id alone the item is not recognised.
            assertEquals("Item customizado: shop:ruby",
                    tag(h, p, m -> m.setCustomData("itemsadder:{namespace:\"shop\",id:\"ruby\"}")));
            assertEquals("O item na mao nao e customizado.", tag(h, p, m -> m.setCustomData("itemsadder:{id:\"ruby\"}")));
        }
    }

    /** Runs /iatag holding a diamond whose meta was edited; answers the reply. */
    private static String tag(Harness h, Player p, Consumer<ItemMeta> edit) throws InterruptedException {
        ItemStack s = new ItemStack(Material.DIAMOND);
        ItemMeta m = s.getItemMeta();
        edit.accept(m);
        s.setItemMeta(m);
        p.getInventory().setItemInMainHand(s);
        h.run(p, "/iatag");
        return Harness.last(p);
    }

    /**
     * Returns a new stream on each call, since a Stream can be consumed only once and some tests
     * read the drops twice.
     */
    private static Stream<ItemStack> drops(Harness h) {
        return h.server.world().getEntities().stream().filter(e -> e instanceof Item).map(e -> ((Item) e).getItemStack());
    }

    private static List<String> ids(Harness h, Inventory inv, int n) {
        // Custom ids of slots 0 to n - 1 of the view, in slot order.
        return Stream.iterate(0, i -> i + 1).limit(n).map(i -> h.plugin.factory().idOf(inv.getItem(i))).toList();
    }
}
