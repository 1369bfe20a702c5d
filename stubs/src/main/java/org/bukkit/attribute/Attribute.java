// Stand-in for the server's Bukkit API (stubs/, not part of the plug-in): only the members the plug-in calls.
package org.bukkit.attribute;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/** An entity attribute; Registry.ATTRIBUTE holds the registered ones. */
public record Attribute(NamespacedKey getKey) implements Keyed {

    public static final Map<NamespacedKey, Attribute> BY_KEY = new LinkedHashMap<>();

    static {
        for (String k : new String[]{"armor", "armor_toughness", "attack_damage", "attack_knockback",
                "attack_speed", "block_interaction_range", "entity_interaction_range", "gravity",
                "jump_strength", "knockback_resistance", "luck", "max_absorption", "max_health",
                "mining_efficiency", "movement_speed", "scale", "step_height"}) {
            BY_KEY.put(NamespacedKey.minecraft(k), new Attribute(NamespacedKey.minecraft(k)));
        }
    }
}
