// Stand-in for the server's Bukkit API (stubs/, not part of the plug-in): only the members the plug-in calls.
package org.bukkit.inventory;

import org.bukkit.NamespacedKey;

/** A recipe of one of the furnace-like machines. */
public abstract class CookingRecipe extends KeyedRecipe {

    protected CookingRecipe(NamespacedKey key, ItemStack result, RecipeChoice input, float experience, int cookingTime) {
        super(key, result);
    }
}
