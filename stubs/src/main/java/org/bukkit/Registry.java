// Stand-in for the server's Bukkit API (stubs/, not part of the plug-in): only the members the plug-in calls.
package org.bukkit;

import org.bukkit.attribute.Attribute;
import org.bukkit.enchantments.Enchantment;

/** Lookup of the game's registered things by key. */
public interface Registry<T> {

    Registry<Attribute> ATTRIBUTE = Attribute.BY_KEY::get;
    Registry<Enchantment> ENCHANTMENT = Enchantment.BY_KEY::get;

    T get(NamespacedKey key);
}
