/*
 * Registers crafting-table, cooking and smithing recipes from the content registry with the
 * server, and gates them by permission. reload first removes everything it registered before, then
 * stores the registry and item factory that result and choice use to look up items. It then hands
 * each entry to a builder chosen by its kind. Builders pass finished recipes to add, which records
 * the key and any permission node. The prepare-craft and prepare-smithing handlers clear the
 * output when the first viewer lacks that node, and the join handler discovers the recorded
 * recipes when unlocking is on.
 */
package net.syvotro.infinityAssets.recipe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import net.syvotro.infinityAssets.Settings;
import net.syvotro.infinityAssets.content.ContentRegistry;
import net.syvotro.infinityAssets.content.CustomItem;
import net.syvotro.infinityAssets.item.ItemFactory;

import org.bukkit.Bukkit;
import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.inventory.PrepareSmithingEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.BlastingRecipe;
import org.bukkit.inventory.CampfireRecipe;
import org.bukkit.inventory.FurnaceRecipe;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.SmithingTransformRecipe;
import org.bukkit.inventory.SmokingRecipe;
import org.bukkit.plugin.Plugin;

/**
 * Loads crafting, cooking and smithing recipes and permission gates them. Permission checks happen when the
 * crafting result is computed; recipes can be discovered on join to show them in the recipe book.
 */
public final class RecipeManager implements Listener {

    private final Plugin plugin;
    private final Logger logger;
    /**
     * Keys of the recipes the server accepted, in registration order. They are used for removal on
     * reload and shutdown and for recipe-book discovery.
     */
    private final List<NamespacedKey> registered = new ArrayList<>();
    /**
     * Maps a recipe key to its full permission node, only for recipes that declared a permission.
     * A key missing here is never denied.
     */
    private final Map<NamespacedKey, String> permissions = new HashMap<>();
    /**
     * Set by reload before any builder runs, because result and choice look items up through the
     * registry and factory.
     */
    private ContentRegistry registry;
    private ItemFactory factory;
    private boolean unlockOnJoin;

    public RecipeManager(Plugin plugin) {
        this.plugin = plugin;
        this.logger = plugin.getLogger();
    }

    public void reload(ContentRegistry registry, ItemFactory factory, Settings settings) {
        // Clearing first means recipes dropped from the configuration don't stay on the server
        // after a reload.
        unregisterAll();
        this.registry = registry;
        this.factory = factory;
        this.unlockOnJoin = settings.unlockRecipes;
        for (ContentRegistry.RecipeEntry e : registry.recipes()) {
            try {
                switch (e.kind()) {
                    case "crafting_table" -> {
                        if (settings.craftingEnabled) crafting(e);
                    }
                    case "cooking" -> {
                        if (settings.cookingEnabled) cooking(e);
                    }
                    case "smithing" -> {
                        if (settings.smithingEnabled) smithing(e);
                    }
                    default -> logger.warning("[" + e.namespace() + "] Tipo de receita nao suportado: recipes." + e.kind());
                }
            } catch (Exception ex) {
                logger.warning("[" + e.namespace() + "] Receita '" + e.id()
                        + "' (" + e.file().getName() + ") invalida: " + ex.getMessage());
            }
        }
        if (unlockOnJoin) {
            // Players who are already online get the new recipes now, since onJoin only covers
            // players who join later.
            for (Player p : Bukkit.getOnlinePlayers()) {
                p.discoverRecipes(registered);
            }
        }
    }

    public int count() {
        return registered.size();
    }

    /** Shaped ("pattern") and shapeless ("shapeless: true") crafting-table recipes. */
    private void crafting(ContentRegistry.RecipeEntry e) {
        ConfigurationSection s = e.section();
        ItemStack result = result(e.namespace(), s.getConfigurationSection("result"));
        ConfigurationSection ing = s.getConfigurationSection("ingredients");
        if (result == null || ing == null) throw new IllegalArgumentException("faltando result/ingredients");
        String perm = permission(s);

        // Shapeless recipes add each ingredient entry once. An entry whose reference is missing or
        // blank gives a null choice and is skipped rather than rejected.
        if (s.getBoolean("shapeless", false)) {
            NamespacedKey key = key(e, "");
            ShapelessRecipe r = new ShapelessRecipe(key, result);
            for (String k : ing.getKeys(false)) {
                RecipeChoice c = choice(e.namespace(), ing.get(k));
                if (c != null) r.addIngredient(c);
            }
            add(r, perm);
            return;
        }

        // shaped: every list key starting with "pattern" becomes its own recipe
        int n = 0;
        // With keys "pattern" and "pattern2", the first recipe gets the base key and the second
        // gets the suffix "_1". n counts the shaped recipes built and picks each suffix.
        for (String pk : s.getKeys(false)) {
            if (!pk.startsWith("pattern") || !s.isList(pk)) continue;
            List<String> rows = new ArrayList<>(s.getStringList(pk));
            if (rows.isEmpty()) continue;
            // '_' is an empty slot, and so is 'X' unless an "X" ingredient is defined
            Set<Character> used = new HashSet<>();
            for (int i = 0; i < rows.size(); i++) {
                StringBuilder sb = new StringBuilder();
                for (char ch : rows.get(i).toCharArray()) {
                    // && binds tighter than ||, so this reads as "an X with no X ingredient, or an
                    // underscore". For example, row "I_I" becomes "I I" and records only 'I' as
                    // used.
                    if (ch == 'X' && !ing.contains("X") || ch == '_') {
                        sb.append(' ');
                    } else {
                        sb.append(ch);
                        // Only characters left in the shape are collected, so each one must map to
                        // an ingredient below.
                        if (ch != ' ') used.add(ch);
                    }
                }
                rows.set(i, sb.toString());
            }
            ShapedRecipe r = new ShapedRecipe(key(e, n == 0 ? "" : "_" + n), result);
            r.shape(rows.toArray(new String[0]));
            for (char ch : used) {
                RecipeChoice c = choice(e.namespace(), ing.get(String.valueOf(ch)));
                // Unlike the shapeless case, a used character with no ingredient that resolves
                // fails the whole entry.
                if (c == null) throw new IllegalArgumentException("ingrediente '" + ch + "' invalido ou ausente");
                r.setIngredient(ch, c);
            }
            add(r, perm);
            n++;
        }
        // Reached when no list key starting with "pattern" had any rows.
        if (n == 0) throw new IllegalArgumentException("sem pattern (use shapeless: true para receitas sem forma)");
    }

    /** Furnace-family recipes: one entry per machine listed in "machines". */
    private void cooking(ContentRegistry.RecipeEntry e) {
        ConfigurationSection s = e.section();
        ItemStack result = result(e.namespace(), s.getConfigurationSection("result"));
        // "ingredient" may be a section or a plain item reference
        Object rawIng = s.isConfigurationSection("ingredient")
                ? s.getConfigurationSection("ingredient") : s.get("ingredient");
        RecipeChoice input = choice(e.namespace(), rawIng);
        if (result == null || input == null) throw new IllegalArgumentException("faltando result/ingredient");
        float exp = (float) s.getDouble("exp", 0.0);
        // Defaults are 0 experience and a cook time of 200 ticks. With no machines listed, the
        // recipe goes to the furnace only.
        int time = s.getInt("cook_time", 200);
        List<String> machines = s.getStringList("machines");
        if (machines.isEmpty()) machines = List.of("FURNACE");
        String perm = permission(s);
        for (String m : machines) {
            String machine = m.toUpperCase(Locale.ROOT);
            // Each machine gets its own key. For example, machine "Blast_Furnace" gives the suffix
            // "_blast_furnace", so several machines in one entry don't collide.
            NamespacedKey key = key(e, "_" + machine.toLowerCase(Locale.ROOT));
            Recipe recipe = switch (machine) {
                case "FURNACE" -> new FurnaceRecipe(key, result, input, exp, time);
                case "BLAST_FURNACE" -> new BlastingRecipe(key, result, input, exp, time);
                case "SMOKER" -> new SmokingRecipe(key, result, input, exp, time);
                case "CAMPFIRE", "SOUL_CAMPFIRE" ->
                        new CampfireRecipe(key, result, input, exp, time);
                default -> null;
            };
            // An unknown machine name skips only that machine; the other machines in the list
            // still register.
            if (recipe == null) {
                logger.warning("[" + e.namespace() + "] Maquina desconhecida '" + m
                        + "' na receita " + e.id());
                continue;
            }
            add(recipe, perm);
        }
    }

    private void smithing(ContentRegistry.RecipeEntry e) {
        ConfigurationSection s = e.section();
        ItemStack result = result(e.namespace(), s.getConfigurationSection("result"));
        RecipeChoice template = choice(e.namespace(), s.get("template"));
        RecipeChoice base = choice(e.namespace(), s.get("base"));
        RecipeChoice addition = choice(e.namespace(), s.get("addition"));
        if (result == null || template == null || base == null || addition == null) {
            throw new IllegalArgumentException("smithing precisa de template, base, addition e result");
        }
        add(new SmithingTransformRecipe(key(e, ""), result, template, base, addition),
                permission(s));
    }

    private void add(Recipe r, String perm) {
        NamespacedKey key = ((Keyed) r).getKey();
        // Removing any recipe with the same key first lets reload register a key that already
        // exists on the server.
        Bukkit.removeRecipe(key);
        // Only recipes the server accepted are tracked, so the permission map only holds
        // registered keys.
        if (Bukkit.addRecipe(r)) {
            registered.add(key);
            if (perm != null) permissions.put(key, perm);
        }
    }

    private NamespacedKey key(ContentRegistry.RecipeEntry e, String suffix) {
        // The regex keeps only lowercase letters, digits and _./-, so capitals and spaces become
        // '_'. For example, namespace "demo", kind "cooking", id "Iron Ingot" and suffix "_smoker"
        // give "demo_cooking__ron__ngot_smoker".
        return new NamespacedKey(plugin,
                (e.namespace() + "_" + e.kind() + "_" + e.id() + suffix).replaceAll("[^a-z0-9_./-]", "_"));
    }

    private static String permission(ConfigurationSection s) {
        // "permission_suffix" takes precedence over "permission". For example, "ruby" gives
        // "ia.user.recipe.ruby", and a missing or blank value means the recipe has no gate.
        String p = s.getString("permission_suffix", s.getString("permission"));
        return p == null || p.isBlank() ? null : "ia.user.recipe." + p;
    }

    private ItemStack result(String ns, ConfigurationSection r) {
        if (r == null) return null;
        String ref = r.getString("item");
        if (ref == null) return null;
        int amount = r.getInt("amount", 1);
        // A registered custom item wins over a vanilla material of the same name; otherwise the
        // reference must match a Material or the entry fails. A missing section or item key
        // returns null, which each builder turns into its own error.
        CustomItem ci = registry.getItem(registry.qualify(ns, ref));
        if (ci != null) return factory.create(ci, amount);
        Material m = Material.matchMaterial(ref);
        if (m == null) throw new IllegalArgumentException("resultado desconhecido '" + ref + "'");
        return new ItemStack(m, amount);
    }

    /** CustomItem -> ExactChoice; material ref -> MaterialChoice. */
    private RecipeChoice choice(String ns, Object raw) {
        String ref;
        if (raw instanceof ConfigurationSection sec) {
            ref = sec.getString("item");
        } else if (raw instanceof Map<?, ?> map) {
            ref = map.get("item") == null ? null : String.valueOf(map.get("item"));
        } else {
            ref = raw == null ? null : String.valueOf(raw);
        }
        if (ref == null || ref.isBlank()) return null;
        String r = ref.trim();
        // A "minecraft:" prefix, in any letter case, skips the custom-item lookup so the reference
        // resolves to a vanilla material.
        if (!r.toLowerCase(Locale.ROOT).startsWith("minecraft:")) {
            CustomItem ci = registry.getItem(registry.qualify(ns, r));
            // Custom items match by exact stack, built with amount 1. Vanilla references match by
            // material only and must name a material that is an item.
            if (ci != null) return new RecipeChoice.ExactChoice(factory.create(ci, 1));
        }
        Material m = Material.matchMaterial(r);
        if (m == null || !m.isItem()) {
            throw new IllegalArgumentException("ingrediente desconhecido '" + ref + "'");
        }
        return new RecipeChoice.MaterialChoice(m);
    }

    private void unregisterAll() {
        for (NamespacedKey k : registered) Bukkit.removeRecipe(k);
        registered.clear();
        permissions.clear();
    }

    public void shutdown() {
        unregisterAll();
    }

    private boolean denied(HumanEntity who, Recipe recipe) {
        if (recipe instanceof Keyed k) {
            String perm = permissions.get(k.getKey());
            // Only recipes with a recorded node can be denied; a recipe without one, or a recipe
            // that isn't Keyed, is allowed.
            return perm != null && !who.hasPermission(perm);
        }
        return false;
    }

    @EventHandler
    public void onPrepareCraft(PrepareItemCraftEvent e) {
        if (e.getRecipe() == null || e.getViewers().isEmpty()) return;
        // Only the first viewer is checked, and clearing the result leaves nothing in the output
        // slot to take.
        if (denied(e.getViewers().get(0), e.getRecipe())) e.getInventory().setResult(null);
    }

    @EventHandler
    public void onPrepareSmithing(PrepareSmithingEvent e) {
        Recipe r = e.getInventory().getRecipe();
        if (r == null || e.getViewers().isEmpty()) return;
        if (denied(e.getViewers().get(0), r)) e.setResult(null);
    }

    // ---- recipe book unlock on join ----------------------------------------

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        // Discovery is skipped when nothing is registered or when unlocking was off in the
        // settings of the last reload.
        if (unlockOnJoin && !registered.isEmpty()) e.getPlayer().discoverRecipes(registered);
    }
}
