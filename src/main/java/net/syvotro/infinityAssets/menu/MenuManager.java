/*
 * Builds and handles a chest-style item browser: openMain lays out the categories the player may
 * see, one icon per slot, and openCategory lays out one page of a category's visible items with
 * paging and back buttons. Each opened inventory carries a new MenuHolder whose slot map the click
 * handler reads to turn a clicked slot into a category or item id. Clicks and drags in a menu are
 * cancelled, so players get items only through the handler, which gives out copies built by the
 * plugin's factory.
 */
package net.syvotro.infinityAssets.menu;

import java.util.ArrayList;
import java.util.List;

import net.syvotro.infinityAssets.InfinityAssets;
import net.syvotro.infinityAssets.content.CustomCategory;
import net.syvotro.infinityAssets.content.CustomItem;
import net.syvotro.infinityAssets.util.Text;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** Item browser: the main view shows category icons, a category view shows its items. */
public final class MenuManager implements Listener {

    /**
     * Items per category page: the top five rows of a 54-slot chest, leaving the bottom row (slots
     * 45 to 53) for buttons.
     */
    private static final int PAGE_SIZE = 45;
    private final InfinityAssets plugin;

    public MenuManager(InfinityAssets plugin) {
        this.plugin = plugin;
    }

    /**
     * Keeps categories with no or blank permission, plus those whose node or the wildcard node the
     * player holds, in the registry map's iteration order.
     */
    private List<CustomCategory> visibleCategories(Player p) {
        List<CustomCategory> out = new ArrayList<>();
        for (CustomCategory c : plugin.registry().categories().values()) {
            if (c.permission() == null || c.permission().isBlank()
                    || p.hasPermission(c.permission()) || p.hasPermission("ia.menu.seecategory.*")) {
                out.add(c);
            }
        }
        return out;
    }

    public void openMain(Player p) {
        List<CustomCategory> cats = visibleCategories(p);
        MenuHolder holder = new MenuHolder(MenuHolder.Type.MAIN, null, 0);
        // Six rows of 54 slots; the loop below drops any categories past the 54th.
        Inventory inv = Bukkit.createInventory(holder, 54, ChatColor.DARK_GRAY + "Itens");
        holder.slots.clear();

        int slot = 0;
        for (CustomCategory c : cats) {
            if (slot >= 54) break;
            ItemStack icon = icon(c);
            ItemMeta meta = icon.getItemMeta();
            if (meta != null) {
                meta.setItemName(Text.color(c.name()));
                meta.setLore(List.of(ChatColor.GRAY + "Itens: " + ChatColor.YELLOW + c.items().size()));
                icon.setItemMeta(meta);
            }
            // The slot map is filled in step with the inventory, so the click handler's raw slot
            // index finds this category's namespaced id.
            holder.slots.put(slot, c.namespacedId());
            inv.setItem(slot++, icon);
        }
        p.openInventory(inv);
    }

    public void openCategory(Player p, CustomCategory c, int page) {
        List<CustomItem> items = new ArrayList<>();
        for (String id : c.items()) {
            CustomItem i = plugin.registry().getItem(id);
            if (i != null && canSee(p, i)) {
                items.add(i);
            }
        }
        // Ceiling division with at least one page: 0 items gives 1 page, 45 gives 1, 46 gives 2.
        int pages = Math.max(1, (items.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        // Clamps the requested page into 0 to pages-1, so a page number from a click still opens a
        // valid page; page 5 with 2 pages opens page 1.
        page = Math.max(0, Math.min(page, pages - 1));

        MenuHolder holder = new MenuHolder(MenuHolder.Type.CATEGORY, c.namespacedId(), page);
        Inventory inv = Bukkit.createInventory(holder, 54,
                Text.color("&8" + ChatColor.stripColor(Text.color(c.name()))));

        int slot = 0;
        // Starts at this page's first item and stops after 45 slots or at the list end; page 1 of
        // 50 items fills slots 0 to 4 with items 45 to 49.
        for (int i = page * PAGE_SIZE; i < items.size() && slot < PAGE_SIZE; i++, slot++) {
            holder.slots.put(slot, items.get(i).namespacedId());
            inv.setItem(slot, plugin.factory().create(items.get(i), 1));
        }

        // Previous only after page 0 and next only before the last page; onClick treats an empty
        // slot 53 as the last page.
        if (page > 0) {
            inv.setItem(45, button(Material.ARROW, "&e<- Pagina anterior"));
        }
        inv.setItem(49, button(Material.BARRIER, "&cVoltar"));
        if (page < pages - 1) {
            inv.setItem(53, button(Material.ARROW, "&eProxima pagina ->"));
        }
        p.openInventory(inv);
    }

    private static boolean canSee(Player p, CustomItem i) {
        // Items without a permission are visible to all; otherwise the player needs the item's
        // node or the wildcard node.
        return i.permission == null || p.hasPermission(i.permission) || p.hasPermission("ia.user.ia.seeitem.*");
    }

    private ItemStack icon(CustomCategory c) {
        // Tries a registered custom item id first, then a vanilla material name, and uses a chest
        // when neither matches or the material cannot be held as an item.
        CustomItem i = c.icon() == null ? null : plugin.registry().getItem(c.icon());
        if (i != null) {
            return plugin.factory().create(i, 1);
        }
        Material m = c.icon() == null ? null : Material.matchMaterial(c.icon());
        return new ItemStack(m != null && m.isItem() ? m : Material.CHEST);
    }

    private static ItemStack button(Material m, String name) {
        ItemStack s = new ItemStack(m);
        ItemMeta meta = s.getItemMeta();
        if (meta != null) {
            meta.setItemName(Text.color(name));
            s.setItemMeta(meta);
        }
        return s;
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if (!(e.getInventory().getHolder() instanceof MenuHolder holder)) return;
        e.setCancelled(true);
        if (!(e.getWhoClicked() instanceof Player p)) return;
        // Ignores clicks in the player's own inventory below the menu, whose raw slots start at 54
        // and fall outside the slot map.
        if (e.getClickedInventory() != e.getInventory()) return;
        int slot = e.getRawSlot();

        if (holder.type == MenuHolder.Type.MAIN) {
            String id = holder.slots.get(slot);
            CustomCategory c = id == null ? null : plugin.registry().categories().get(id);
            if (c != null) {
                click(p);
                openCategory(p, c, 0);
            }
            return;
        }

        // If the registry no longer has this view's category, the menu is closed instead of being
        // redrawn.
        CustomCategory c = plugin.registry().categories().get(holder.categoryId);
        if (c == null) {
            p.closeInventory();
            return;
        }

        switch (slot) {
            case 45 -> {
                if (holder.page > 0) {
                    click(p);
                    openCategory(p, c, holder.page - 1);
                }
            }
            case 53 -> {
                // The next button exists only when another page follows, so an empty slot 53 means
                // there is nothing further.
                if (e.getCurrentItem() != null) {
                    click(p);
                    openCategory(p, c, holder.page + 1);
                }
            }
            case 49 -> {
                click(p);
                openMain(p);
            }
            default -> {
                // Slots 0 to 44 map to item ids; empty slots and the unused bottom-row slots find
                // no id and do nothing.
                String id = holder.slots.get(slot);
                CustomItem item = id == null ? null : plugin.registry().getItem(id);
                if (item == null) return;
                if (!p.hasPermission("ia.admin.iaget") && !p.hasPermission("ia.user.ia.getitem")) {
                    p.sendMessage(ChatColor.RED + "Voce nao tem permissao para pegar itens do menu.");
                    return;
                }
                // Shift-click gives a full stack of the item's material, such as 64 or 16; a plain
                // click gives one.
                int amount = e.isShiftClick() ? item.material.getMaxStackSize() : 1;
                // addItem returns the stacks that did not fit, and each is dropped at the player's
                // location so none is lost.
                p.getInventory().addItem(plugin.factory().create(item, amount))
                        .values().forEach(left -> p.getWorld().dropItem(p.getLocation(), left));
                p.playSound(p.getLocation(), Sound.ENTITY_ITEM_PICKUP, 0.5f, 1.2f);
            }
        }
    }

    private static void click(Player p) {
        p.playSound(p.getLocation(), Sound.UI_BUTTON_CLICK, 0.5f, 1f);
    }

    @EventHandler
    public void onDrag(InventoryDragEvent e) {
        // Drags are cancelled whenever the top inventory is a menu, since a drag can place items
        // into its slots.
        if (e.getInventory().getHolder() instanceof MenuHolder) {
            e.setCancelled(true);
        }
    }
}
