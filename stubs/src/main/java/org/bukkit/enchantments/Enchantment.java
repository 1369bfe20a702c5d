// Stand-in for the server's Bukkit API (stubs/, not part of the plug-in): only the members the plug-in calls.
package org.bukkit.enchantments;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/** An enchantment; Registry.ENCHANTMENT holds the registered ones. */
public record Enchantment(NamespacedKey getKey) implements Keyed {

    public static final Map<NamespacedKey, Enchantment> BY_KEY = new LinkedHashMap<>();
    /** The old upper-case names that differ from the key. */
    private static final Map<String, String> LEGACY = Map.of("DAMAGE_ALL", "sharpness", "DURABILITY", "unbreaking",
            "DIG_SPEED", "efficiency", "PROTECTION_ENVIRONMENTAL", "protection", "LOOT_BONUS_BLOCKS", "fortune",
            "LOOT_BONUS_MOBS", "looting", "ARROW_DAMAGE", "power", "ARROW_INFINITE", "infinity");

    static {
        for (String k : new String[]{"efficiency", "fortune", "infinity", "looting", "mending", "power",
                "protection", "sharpness", "silk_touch", "unbreaking"}) {
            BY_KEY.put(NamespacedKey.minecraft(k), new Enchantment(NamespacedKey.minecraft(k)));
        }
    }

    /** By legacy name ("DAMAGE_ALL") or by upper-case key ("SHARPNESS"); null when unknown. */
    @Deprecated
    public static Enchantment getByName(String name) {
        String key = LEGACY.getOrDefault(name, name.toLowerCase(Locale.ROOT));
        NamespacedKey k = NamespacedKey.fromString(key);
        return k == null ? null : BY_KEY.get(k);
    }
}
