// Stand-in for the server's Bukkit API (stubs/, not part of the plug-in): only the members the plug-in calls.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

/** A dropped item lying in the world. */
public class Item extends Entity {

    private ItemStack item;

    public ItemStack getItemStack() { return item.clone(); }
    public void setItemStack(ItemStack stack) { item = stack.clone(); }
}
