// Stand-in for the server's Bukkit API (stubs/, not part of the plug-in): only the members the plug-in calls.
package org.bukkit.inventory;

import org.bukkit.Material;

/** What a recipe cell accepts. */
public interface RecipeChoice {

    boolean test(ItemStack stack);

    /** Only stacks similar to this one (same material and meta). */
    record ExactChoice(ItemStack getItemStack) implements RecipeChoice {
        public boolean test(ItemStack stack) { return getItemStack.isSimilar(stack); }
    }

    /** Any stack of the material. */
    record MaterialChoice(Material getMaterial) implements RecipeChoice {
        public boolean test(ItemStack stack) { return stack != null && stack.getType() == getMaterial; }
    }
}
