// Stand-in for the server's Bukkit API (stubs/, not part of the plug-in): only the members the plug-in calls.
package org.bukkit.entity;

import java.util.Set;

import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.PlayerInventory;

/** A player-like entity with a name, permissions and an inventory. */
public class HumanEntity extends LivingEntity implements InventoryHolder {

    private final String name;
    private final Set<String> permissions;
    private final PlayerInventory inventory = new PlayerInventory(this);
    public boolean op;

    protected HumanEntity(String name, boolean op, Set<String> permissions) {
        this.name = name;
        this.op = op;
        this.permissions = permissions;
    }

    public String getName() { return name; }
    public PlayerInventory getInventory() { return inventory; }

    /** An operator has every permission; anyone else has the ones given to them. */
    public boolean hasPermission(String permission) {
        return op || permissions.contains(permission);
    }

    /** Stand-in side: grants (true) or takes away (false) a permission. */
    public void permit(String permission, boolean granted) {
        if (granted) permissions.add(permission); else permissions.remove(permission);
    }
}
