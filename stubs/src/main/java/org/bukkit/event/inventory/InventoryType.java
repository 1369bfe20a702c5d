// Stand-in for the server's Bukkit API (stubs/, not part of the plug-in): only the members the plug-in calls.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST, PLAYER, WORKBENCH, SMITHING;

    public enum SlotType { CONTAINER, ARMOR, QUICKBAR, RESULT, CRAFTING, OUTSIDE }
}
