// Stand-in for org.bukkit.event.block.BlockPlaceEvent.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class BlockPlaceEvent extends Event {
    private final Block placed;
    private final ItemStack inHand;
    private final Player player;

    public BlockPlaceEvent(Block placed, ItemStack inHand, Player player) {
        this.placed = placed; this.inHand = inHand; this.player = player;
    }

    public Block getBlockPlaced() { return placed; }
    public ItemStack getItemInHand() { return inHand; }
    public Player getPlayer() { return player; }
}
