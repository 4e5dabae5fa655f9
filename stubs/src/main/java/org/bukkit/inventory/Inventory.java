// Stand-in for org.bukkit.inventory.Inventory: slots of item stacks that stack like items up to 64.
package org.bukkit.inventory;

import java.util.HashMap;

public class Inventory {
    private final ItemStack[] slots;
    private final String title;

    public Inventory(int size, String title) {
        this.slots = new ItemStack[size];
        this.title = title;
    }

    public String getTitle() { return title; }
    public int getSize() { return slots.length; }
    public ItemStack getItem(int slot) { return slots[slot]; }
    public void setItem(int slot, ItemStack item) { slots[slot] = item == null || item.getType().isAir() ? null : item; }
    public void clear() { java.util.Arrays.fill(slots, null); }

    public int firstEmpty() {
        for (int i = 0; i < slots.length; i++) if (slots[i] == null) return i;
        return -1;
    }

    /** Tops up like stacks first, then fills empty slots; returns what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int n = 0; n < items.length; n++) {
            int amount = items[n].getAmount();
            for (int i = 0; i < slots.length && amount > 0; i++) {
                // Every material stacks to 64 here, where Bukkit uses each material's own limit,
                // such as 16 for ender pearls.
                if (slots[i] != null && slots[i].isSimilar(items[n]) && slots[i].getAmount() < ItemStack.MAX_STACK) {
                    int moved = Math.min(amount, ItemStack.MAX_STACK - slots[i].getAmount());
                    slots[i].setAmount(slots[i].getAmount() + moved);
                    amount -= moved;
                }
            }
            for (int i = 0; i < slots.length && amount > 0; i++) {
                if (slots[i] == null) {
                    slots[i] = items[n].clone();
                    slots[i].setAmount(Math.min(amount, ItemStack.MAX_STACK));
                    amount -= slots[i].getAmount();
                }
            }
            if (amount > 0) {
                ItemStack rest = items[n].clone();
                rest.setAmount(amount);
                left.put(n, rest);
            }
        }
        return left;
    }
}
