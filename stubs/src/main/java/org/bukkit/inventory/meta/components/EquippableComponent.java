// Stand-in for the server's Bukkit API (stubs/, not part of the plug-in): only the members the plug-in calls.
package org.bukkit.inventory.meta.components;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.EquipmentSlot;

/** Where an item is worn and which equipment model it shows there. */
public class EquippableComponent implements Cloneable {

    private EquipmentSlot slot = EquipmentSlot.HEAD;
    private NamespacedKey model;

    public void setSlot(EquipmentSlot slot) { this.slot = slot; }
    public void setModel(NamespacedKey model) { this.model = model; }

    @Override
    public EquippableComponent clone() {
        try {
            return (EquippableComponent) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "{slot:" + slot + ",asset_id:\"" + model + "\"}";
    }
}
