// Stand-in for the server's Bukkit API (stubs/, not part of the plug-in): only the members the plug-in calls.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

/** A display of an item; it keeps a copy of the stack. */
public class ItemDisplay extends Display {

    public enum ItemDisplayTransform { NONE, THIRDPERSON_LEFTHAND, THIRDPERSON_RIGHTHAND, FIRSTPERSON_LEFTHAND,
        FIRSTPERSON_RIGHTHAND, HEAD, GUI, GROUND, FIXED }

    private ItemStack item;
    private ItemDisplayTransform transform = ItemDisplayTransform.NONE;

    public ItemStack getItemStack() { return item == null ? null : item.clone(); }
    public void setItemStack(ItemStack stack) { item = stack == null ? null : stack.clone(); }
    public void setItemDisplayTransform(ItemDisplayTransform t) { transform = t; }
}
