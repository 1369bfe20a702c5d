// Stand-in for the server's Bukkit API (stubs/, not part of the plug-in): only the members the plug-in calls.
package org.bukkit.event.inventory;

import java.util.List;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Recipe;

/** The crafting grid matched a recipe and its result is about to be shown. */
public class PrepareItemCraftEvent extends Event {

    private final CraftingInventory inventory;
    private final Recipe recipe;
    private final List<HumanEntity> viewers;

    public PrepareItemCraftEvent(CraftingInventory inventory, Recipe recipe, List<HumanEntity> viewers) {
        this.inventory = inventory;
        this.recipe = recipe;
        this.viewers = viewers;
    }

    public CraftingInventory getInventory() { return inventory; }
    public Recipe getRecipe() { return recipe; }
    public List<HumanEntity> getViewers() { return viewers; }
}
