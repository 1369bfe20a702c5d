// Stand-in for the server's Bukkit API (stubs/, not part of the plug-in): only the members the plug-in calls.
package org.bukkit.inventory.meta;

/** Meta of an item that wears down. */
public interface Damageable {
    int getDamage();

    void setDamage(int damage);

    Integer getMaxDamage();

    void setMaxDamage(Integer max);
}
