// Stand-in for the server's Bukkit API (stubs/, not part of the plug-in): only the members the plug-in calls.
package org.bukkit.inventory;

import org.bukkit.Material;

/** A player's 36 slots (slot 0 is the main hand) and the helmet slot. */
public class PlayerInventory extends Inventory {

    private ItemStack helmet;

    public PlayerInventory(InventoryHolder holder) {
        super(holder, 36, "Inventory");
    }

    public ItemStack getHelmet() { return helmet == null || helmet.getAmount() <= 0 ? null : helmet; }
    public void setHelmet(ItemStack stack) { helmet = stack == null ? null : stack.clone(); }

    /** The live stack in hand, or air. */
    public ItemStack getItemInMainHand() {
        ItemStack s = getItem(0);
        return s == null ? new ItemStack(Material.AIR) : s;
    }

    public void setItemInMainHand(ItemStack stack) {
        setItem(0, stack);
    }
}
