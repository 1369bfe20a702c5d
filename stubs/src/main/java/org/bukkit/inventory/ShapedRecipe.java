// Stand-in for the server's Bukkit API (stubs/, not part of the plug-in): only the members the plug-in calls.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

/** A crafting recipe laid out in a rectangle of 1 to 3 rows of 1 to 3 characters; a space is an empty cell. */
public class ShapedRecipe extends KeyedRecipe {

    private String[] rows = new String[0];
    private final Map<Character, RecipeChoice> choices = new LinkedHashMap<>();

    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        super(key, result);
    }

    public ShapedRecipe shape(String... shape) {
        if (shape.length < 1 || shape.length > 3) throw new IllegalArgumentException("a receita precisa de 1 a 3 linhas");
        for (String row : shape) {
            if (row.length() < 1 || row.length() > 3) throw new IllegalArgumentException("cada linha precisa de 1 a 3 caracteres");
            if (row.length() != shape[0].length()) throw new IllegalArgumentException("a receita precisa ser retangular");
        }
        rows = shape.clone();
        return this;
    }

    public ShapedRecipe setIngredient(char key, RecipeChoice choice) {
        if (String.join("", rows).indexOf(key) < 0) throw new IllegalArgumentException("simbolo fora do formato: " + key);
        choices.put(key, choice);
        return this;
    }

    public String[] getShape() { return rows.clone(); }
    public Map<Character, RecipeChoice> getChoiceMap() { return choices; }
}
