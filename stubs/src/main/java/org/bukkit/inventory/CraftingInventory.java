// Stand-in for the server's Bukkit API (stubs/, not part of the plug-in): only the members the plug-in calls.
package org.bukkit.inventory;

/** A crafting grid with its result slot. */
public class CraftingInventory extends Inventory {

    private ItemStack result;

    public CraftingInventory(ItemStack result) {
        super(null, 10, "Crafting");
        this.result = result;
    }

    public ItemStack getResult() { return result; }
    public void setResult(ItemStack result) { this.result = result; }
}
