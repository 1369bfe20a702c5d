// Stand-in for the server's Bukkit API (stubs/, not part of the plug-in): only the members the plug-in calls.
package org.bukkit.event.inventory;

import java.util.List;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.SmithingInventory;

/** The smithing table matched a recipe and its result is about to be shown. */
public class PrepareSmithingEvent extends Event {

    private final SmithingInventory inventory;
    private final List<HumanEntity> viewers;
    private ItemStack result;

    public PrepareSmithingEvent(SmithingInventory inventory, List<HumanEntity> viewers) {
        this.inventory = inventory;
        this.viewers = viewers;
        this.result = inventory.getRecipe() == null ? null : inventory.getRecipe().getResult();
    }

    public SmithingInventory getInventory() { return inventory; }
    public List<HumanEntity> getViewers() { return viewers; }
    public ItemStack getResult() { return result; }
    public void setResult(ItemStack result) { this.result = result; }
}
