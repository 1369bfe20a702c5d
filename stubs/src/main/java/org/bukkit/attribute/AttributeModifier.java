// Stand-in for the server's Bukkit API (stubs/, not part of the plug-in): only the members the plug-in calls.
package org.bukkit.attribute;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.EquipmentSlotGroup;

/** A change to an attribute while the item is in the slot group. */
public record AttributeModifier(NamespacedKey getKey, double getAmount, Operation getOperation,
                                EquipmentSlotGroup getSlotGroup) {

    public enum Operation { ADD_NUMBER, ADD_SCALAR, MULTIPLY_SCALAR_1 }
}
