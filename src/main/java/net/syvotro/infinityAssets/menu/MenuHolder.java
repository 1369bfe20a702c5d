/*
 * Marks an inventory as a menu view, recording whether it lists categories or one category page,
 * and which id sits in each slot so clicks resolve back to content.
 */
package net.syvotro.infinityAssets.menu;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public final class MenuHolder implements InventoryHolder {

    public enum Type {MAIN, CATEGORY}

    public final Type type;
    public final String categoryId;
    public final int page;
    /** Slot to namespaced category or item id mapping for this view. */
    public final Map<Integer, String> slots = new HashMap<>();

    public MenuHolder(Type type, String categoryId, int page) {
        this.type = type;
        this.categoryId = categoryId;
        this.page = page;
    }

    @Override
    public Inventory getInventory() {
        // Builds a new 9-slot inventory owned by this holder on each call.
        return Bukkit.createInventory(this, 9);
    }
}
