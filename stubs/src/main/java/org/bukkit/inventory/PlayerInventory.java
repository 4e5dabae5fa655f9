// Stand-in for org.bukkit.inventory.PlayerInventory: 36 slots and the selected hand slot.
package org.bukkit.inventory;

public class PlayerInventory extends Inventory {
    private int heldSlot;

    public PlayerInventory() { super(36, "Inventory"); }

    public int getHeldItemSlot() { return heldSlot; }
    public void setHeldItemSlot(int slot) { heldSlot = slot; }
    public ItemStack getItemInMainHand() { return getItem(heldSlot); }
}
