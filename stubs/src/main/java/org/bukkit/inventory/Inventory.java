// Stand-in for the server's Bukkit API (stubs/, not part of the plug-in): only the members the plug-in calls.
package org.bukkit.inventory;

import java.util.HashMap;

/** Slots of item stacks; a stack whose amount reached 0 counts as an empty slot. */
public class Inventory {

    private final InventoryHolder holder;
    private final String title;
    private final ItemStack[] slots;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.title = title;
        this.slots = new ItemStack[size];
    }

    public InventoryHolder getHolder() { return holder; }
    public int getSize() { return slots.length; }
    /** Stand-in side: the title the inventory was created with. */
    public String getTitle() { return title; }

    public ItemStack getItem(int slot) {
        ItemStack s = slots[slot];
        return s == null || s.getAmount() <= 0 || s.getType().isAir() ? null : s;
    }

    public void setItem(int slot, ItemStack stack) {
        slots[slot] = stack == null ? null : stack.clone();
    }

    /** Tops up similar stacks, then fills empty slots; answers what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            int n = item.getAmount();
            int max = item.getMaxStackSize();
            for (int s = 0; s < slots.length && n > 0; s++) {
                ItemStack cur = getItem(s);
                if (cur == null || !cur.isSimilar(item)) continue;
                int add = Math.max(0, Math.min(n, max - cur.getAmount()));
                cur.setAmount(cur.getAmount() + add);
                n -= add;
            }
            for (int s = 0; s < slots.length && n > 0; s++) {
                if (getItem(s) != null) continue;
                slots[s] = item.clone();
                slots[s].setAmount(Math.min(n, max));
                n -= slots[s].getAmount();
            }
            if (n > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(n);
                left.put(i, rest);
            }
        }
        return left;
    }
}
