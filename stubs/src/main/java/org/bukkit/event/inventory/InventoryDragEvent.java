// Stand-in for the server's Bukkit API (stubs/, not part of the plug-in): only the members the plug-in calls.
package org.bukkit.event.inventory;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

/** Items dragged across slots of the top inventory. */
public class InventoryDragEvent extends Event implements Cancellable {

    private final Inventory top;

    public InventoryDragEvent(Inventory top) {
        this.top = top;
    }

    public Inventory getInventory() { return top; }
}
