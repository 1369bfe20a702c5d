// Stand-in for the server's Bukkit API (stubs/, not part of the plug-in): only the members the plug-in calls.
package org.bukkit.inventory;

import org.bukkit.NamespacedKey;

/** A smithing table recipe: template, base and addition make the result. */
public class SmithingTransformRecipe extends KeyedRecipe {

    private final RecipeChoice template, base, addition;

    public SmithingTransformRecipe(NamespacedKey key, ItemStack result, RecipeChoice template, RecipeChoice base,
                                   RecipeChoice addition) {
        super(key, result);
        this.template = template;
        this.base = base;
        this.addition = addition;
    }

    public RecipeChoice getTemplate() { return template; }
    public RecipeChoice getBase() { return base; }
    public RecipeChoice getAddition() { return addition; }
}
