// Stand-in for the server's Bukkit API (stubs/, not part of the plug-in): only the members the plug-in calls.
package org.bukkit.inventory;

import org.bukkit.NamespacedKey;

/** A smithing table recipe: template, base and addition make the result. */
public class SmithingTransformRecipe extends KeyedRecipe {

    public SmithingTransformRecipe(NamespacedKey key, ItemStack result, RecipeChoice template, RecipeChoice base,
                                   RecipeChoice addition) {
        super(key, result);
    }
}
