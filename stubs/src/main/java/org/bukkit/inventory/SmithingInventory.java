// Stand-in for the server's Bukkit API (stubs/, not part of the plug-in): only the members the plug-in calls.
package org.bukkit.inventory;

/** A smithing table whose inputs matched a recipe (or none). */
public class SmithingInventory extends Inventory {

    private final Recipe recipe;

    public SmithingInventory(Recipe recipe) {
        super(null, 4, "Smithing");
        this.recipe = recipe;
    }

    public Recipe getRecipe() { return recipe; }
}
