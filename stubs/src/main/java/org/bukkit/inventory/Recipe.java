// Stand-in for the server's Bukkit API (stubs/, not part of the plug-in): only the members the plug-in calls.
package org.bukkit.inventory;

/** Something the server can make. */
public interface Recipe {
    ItemStack getResult();
}
