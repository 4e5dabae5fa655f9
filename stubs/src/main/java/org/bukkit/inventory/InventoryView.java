// Stand-in for org.bukkit.inventory.InventoryView: what a player has open; "Crafting" when nothing is.
package org.bukkit.inventory;

public class InventoryView {
    private final Inventory top;

    public InventoryView(Inventory top) { this.top = top; }

    public Inventory getTopInventory() { return top; }
    public String getTitle() { return top == null ? "Crafting" : top.getTitle(); }
}
