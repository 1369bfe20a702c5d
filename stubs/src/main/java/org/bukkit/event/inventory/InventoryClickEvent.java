// Stand-in for the server's Bukkit API (stubs/, not part of the plug-in): only the members the plug-in calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * A click in the player's view: the top inventory is the one they have open (their own when none
 * is), and the clicked one is either that or their own.
 */
public class InventoryClickEvent extends Event implements Cancellable {

    private final Player who;
    private final Inventory clicked;
    private final int rawSlot;
    private final InventoryType.SlotType slotType;
    private final boolean shift;

    public InventoryClickEvent(Player who, Inventory clicked, int rawSlot, InventoryType.SlotType slotType, boolean shift) {
        this.who = who;
        this.clicked = clicked;
        this.rawSlot = rawSlot;
        this.slotType = slotType;
        this.shift = shift;
    }

    public Inventory getInventory() { return who.getOpenInventory() != null ? who.getOpenInventory() : who.getInventory(); }
    public Inventory getClickedInventory() { return clicked; }
    public HumanEntity getWhoClicked() { return who; }
    public int getRawSlot() { return rawSlot; }
    public InventoryType.SlotType getSlotType() { return slotType; }
    public boolean isShiftClick() { return shift; }
    public ItemStack getCursor() { return who.getItemOnCursor(); }

    /** In the player's own view raw slot 5 is the helmet. */
    public ItemStack getCurrentItem() {
        if (clicked instanceof PlayerInventory p && slotType == InventoryType.SlotType.ARMOR) return p.getHelmet();
        return clicked == null || rawSlot < 0 || rawSlot >= clicked.getSize() ? null : clicked.getItem(rawSlot);
    }
}
