// Stand-in for org.bukkit.event.player.PlayerInteractEvent: a click on a block.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;

public class PlayerInteractEvent extends Event {
    private final Player player;
    private final Action action;
    private final Block clicked;
    private final EquipmentSlot hand;

    public PlayerInteractEvent(Player player, Action action, Block clicked, EquipmentSlot hand) {
        this.player = player; this.action = action; this.clicked = clicked; this.hand = hand;
    }

    public Player getPlayer() { return player; }
    public Action getAction() { return action; }
    public Block getClickedBlock() { return clicked; }
    public EquipmentSlot getHand() { return hand; }
}
