// Stand-in for org.bukkit.event.inventory.InventoryClickEvent: a click on a slot of the open inventory.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event {
    private final InventoryView view;
    private final HumanEntity who;
    private final int slot;
    private final ClickType click;

    public InventoryClickEvent(InventoryView view, HumanEntity who, int slot, ClickType click) {
        this.view = view; this.who = who; this.slot = slot; this.click = click;
    }

    public HumanEntity getWhoClicked() { return who; }
    public InventoryView getView() { return view; }
    /** The console clicks only the open (top) inventory. */
    public Inventory getClickedInventory() { return view.getTopInventory(); }
    public int getSlot() { return slot; }
    public ClickType getClick() { return click; }
    public ItemStack getCurrentItem() { return view.getTopInventory().getItem(slot); }
    public boolean isShiftClick() { return click.isShiftClick(); }
    public boolean isLeftClick() { return click.isLeftClick(); }
    public boolean isRightClick() { return click.isRightClick(); }
}
