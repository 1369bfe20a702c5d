/*
 * Equips custom items flagged as hats into the helmet slot, either by right-click while the helmet
 * slot is empty or by clicking the cursor stack onto that slot. It also rewrites chat, replacing
 * :id: or :namespace:id: tags with font-image glyphs the sender may use. Both hat paths move one
 * item and reduce the source stack by one. Only the right-click path skips furniture items.
 */
package net.syvotro.infinityAssets.behaviour;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.syvotro.infinityAssets.content.CustomItem;
import net.syvotro.infinityAssets.content.FontImage;
import net.syvotro.infinityAssets.item.ItemFactory;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Wearable hats (right-click or helmet slot equips) and chat
 * {@code :image_id:} substitution.
 */
public final class HatAndChatListener implements Listener {

    /**
     * Matches lower-case ids with at most one namespace part; group 1 is the id without the outer
     * colons. For example, "hi :pack:smile:" gives "pack:smile".
     */
    private static final Pattern TAG = Pattern.compile(":([a-z0-9_]+(?::[a-z0-9_]+)?):");

    private final ItemFactory factory;
    private final boolean chatEmojis;

    public HatAndChatListener(ItemFactory factory, boolean chatEmojis) {
        this.factory = factory;
        this.chatEmojis = chatEmojis;
    }

    // ---------- hats ----------

    @EventHandler
    public void onRightClick(PlayerInteractEvent e) {
        if (e.getAction() != Action.RIGHT_CLICK_AIR && e.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        ItemStack hand = e.getItem();
        CustomItem item = factory.itemOf(hand);
        if (item == null || !item.hat || item.furniture != null) return; // furniture takes precedence
        Player p = e.getPlayer();
        ItemStack helmet = p.getInventory().getHelmet();
        // With a helmet already worn the event is left untouched, so the item is used normally.
        if (helmet != null && !helmet.getType().isAir()) return;
        e.setCancelled(true);
        ItemStack worn = hand.clone();
        worn.setAmount(1);
        p.getInventory().setHelmet(worn);
        // The hand stack is reduced even in creative mode.
        hand.setAmount(hand.getAmount() - 1);
        p.playSound(p.getLocation(), Sound.ITEM_ARMOR_EQUIP_GENERIC, 1f, 1f);
    }

    @EventHandler(ignoreCancelled = true)
    public void onHelmetSlot(InventoryClickEvent e) {
        // In a player inventory view, raw slot 5 is the helmet slot.
        if (e.getSlotType() != InventoryType.SlotType.ARMOR || e.getRawSlot() != 5) return;
        ItemStack cursor = e.getCursor();
        CustomItem item = factory.itemOf(cursor);
        if (item == null || !item.hat) return;
        if (!(e.getWhoClicked() instanceof Player p)) return;
        e.setCancelled(true);
        ItemStack current = e.getCurrentItem();
        ItemStack worn = cursor.clone();
        worn.setAmount(1);
        cursor.setAmount(cursor.getAmount() - 1);
        p.getInventory().setHelmet(worn);
        // If the slot was empty, the rest of the cursor stays held. If the cursor is used up, the
        // old helmet moves onto the cursor. Otherwise the old helmet goes into the inventory.
        if (current == null || current.getType().isAir()) {
            p.setItemOnCursor(cursor.getAmount() <= 0 ? null : cursor);
        } else if (cursor.getAmount() <= 0) {
            p.setItemOnCursor(current);
        } else {
            // Whatever does not fit in the inventory is dropped at the player's feet.
            p.getInventory().addItem(current).values()
                    .forEach(x -> p.getWorld().dropItem(p.getLocation(), x));
        }
        p.playSound(p.getLocation(), Sound.ITEM_ARMOR_EQUIP_GENERIC, 1f, 1f);
    }

    // ---------- chat ----------

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onChat(AsyncPlayerChatEvent e) {
        // Skips the regex entirely when the message holds no colon.
        if (!chatEmojis || e.getMessage().indexOf(':') < 0) return;
        Player p = e.getPlayer();
        Matcher m = TAG.matcher(e.getMessage());
        StringBuilder sb = new StringBuilder();
        boolean changed = false;
        while (m.find()) {
            FontImage fi = factory.findFontImage(m.group(1));
            // A glyph of 0 counts as absent. Both the image's own permission, when set, and the
            // general chat permission are required.
            boolean ok = fi != null && fi.glyph != 0
                    && (fi.permission == null || p.hasPermission(fi.permission))
                    && p.hasPermission("ia.user.image.chat");
            // quoteReplacement keeps '$' or '\' in the glyph literal. Tags that fail the checks
            // are written back verbatim; §f makes the glyph white and §r resets the formatting
            // afterwards.
            m.appendReplacement(sb, Matcher.quoteReplacement(ok ? "\u00a7f" + fi.glyph + "\u00a7r" : m.group()));
            changed |= ok;
        }
        m.appendTail(sb);
        if (changed) e.setMessage(sb.toString());
    }

}
