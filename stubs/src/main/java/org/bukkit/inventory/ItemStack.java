// Stand-in for the server's Bukkit API (stubs/, not part of the plug-in): only the members the plug-in calls.
package org.bukkit.inventory;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

/** A stack of one material; getItemMeta hands out a copy that only setItemMeta writes back. */
public class ItemStack implements Cloneable {

    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public boolean hasItemMeta() { return meta != null; }

    /** A copy of the meta (a fresh one when none was set); null for air. */
    public ItemMeta getItemMeta() {
        return meta != null ? meta.clone() : ItemMeta.forMaterial(type);
    }

    public boolean setItemMeta(ItemMeta m) {
        meta = m == null ? null : m.clone();
        return true;
    }

    /** The meta's own maximum when it sets one, else the material's. */
    public int getMaxStackSize() {
        return meta != null && meta.getMaxStackSize() != null ? meta.getMaxStackSize() : type.getMaxStackSize();
    }

    /** Same material and same meta; the amount may differ. */
    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type
                && Objects.equals(meta == null ? "" : meta.getAsString(), other.meta == null ? "" : other.meta.getAsString());
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack s = (ItemStack) super.clone();
            s.meta = meta == null ? null : meta.clone();
            return s;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return amount + "x " + type + (meta == null || meta.getItemName() == null ? "" : " \"" + meta.getItemName() + "\"");
    }
}
