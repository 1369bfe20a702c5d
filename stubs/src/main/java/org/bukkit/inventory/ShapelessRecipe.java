// Stand-in for the server's Bukkit API (stubs/, not part of the plug-in): only the members the plug-in calls.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.NamespacedKey;

/** A crafting recipe of up to nine ingredients in any cells. */
public class ShapelessRecipe extends KeyedRecipe {

    private final List<RecipeChoice> ingredients = new ArrayList<>();

    public ShapelessRecipe(NamespacedKey key, ItemStack result) {
        super(key, result);
    }

    public ShapelessRecipe addIngredient(RecipeChoice choice) {
        if (ingredients.size() == 9) throw new IllegalArgumentException("no maximo 9 ingredientes");
        ingredients.add(choice);
        return this;
    }
}
