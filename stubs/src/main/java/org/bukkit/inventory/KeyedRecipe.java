// Stand-in for the server's Bukkit API (stubs/, not part of the plug-in): the stand-in's own base of the recipes.
package org.bukkit.inventory;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/** A recipe by key, with the stack it makes. */
abstract class KeyedRecipe implements Recipe, Keyed {

    private final NamespacedKey key;
    private final ItemStack result;

    KeyedRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result.clone();
    }

    @Override
    public NamespacedKey getKey() { return key; }

    @Override
    public ItemStack getResult() { return result.clone(); }
}
