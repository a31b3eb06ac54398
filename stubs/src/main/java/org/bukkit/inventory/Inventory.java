// Stand-in for the Bukkit API's Inventory: a fixed number of slots, each empty (null) or holding a stack.
package org.bukkit.inventory;

import java.util.Arrays;

public class Inventory {
    private final ItemStack[] slots;

    public Inventory(int size) {
        slots = new ItemStack[size];
    }

    public ItemStack[] getContents() {
        return slots.clone();
    }

    /** Fills the slots in order; slots beyond the array given are emptied. */
    public void setContents(ItemStack[] items) {
        Arrays.fill(slots, null);
        System.arraycopy(items, 0, slots, 0, Math.min(items.length, slots.length));
    }

    public void clear() {
        Arrays.fill(slots, null);
    }
}
